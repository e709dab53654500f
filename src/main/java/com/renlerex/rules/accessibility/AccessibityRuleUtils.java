package com.renlerex.rules.accessibility;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.SolidOps;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.TriangleIterator;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

import javax.media.j3d.Geometry;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;

public class AccessibityRuleUtils {
	private static final LocalizedString MISSING_CLASSIFICATION_SUB_CATEGORY_NAME =
			new LocalizedString("en", "Unclassified Components {0}");
	
	private static final LocalizedString MISSING_CLASSIFICATION_PROBLEM_DESCRIPTION =
			new LocalizedString("en", "The model has components, whose construction type is {1} and"
					+ " that are not classified in {0} classification.");
	
	private static final LocalizedString MISSING_PARAMETER_SUB_CATEGORY_NAME =
			new LocalizedString("en", "Missing parameter data");
	
	private static final LocalizedString MISSING_TABLE_PARAMETER_PROBLEM_NAME =
			new LocalizedString("en", "{0}, row {1}");
	
	private static final LocalizedString MISSING_TABLE_PARAMETER_PROBLEM_DESCRIPTION =
			new LocalizedString("en", "{0} table is missing values in columns: {1} on row {2}.");
	
	private static final LocalizedString MISSING_CLASSICATION =
			new LocalizedString("en", "Classification ''{0}'' is missing. Classifications are defined in Classification view.");
	
	static {
		// Finnish texts are added once at class load. They receive the same arguments as the
		// English ones, and a pattern without a placeholder just ignores them.
		MISSING_PARAMETER_SUB_CATEGORY_NAME.addValue("fi", "Puuttuvaa parameteridataa");
		MISSING_TABLE_PARAMETER_PROBLEM_NAME.addValue("fi", "{0}, rivi {1}");
		MISSING_TABLE_PARAMETER_PROBLEM_DESCRIPTION.addValue("fi",
				"{0} -taulukosta puuttuu tiedot sarakkeista: {1} rivillä {2}.");
		MISSING_CLASSIFICATION_SUB_CATEGORY_NAME.addValue("fi",
				"Luokittelemattomia komponentteja");
		MISSING_CLASSIFICATION_PROBLEM_DESCRIPTION.addValue("fi",
				"Mallissa on komponentteja, joiden rakennetyyppi on {1}, ja joita ei ole luokitteltu {0}-luokittelussa.");
		MISSING_CLASSICATION.addValue("fi",
				"Luokittelu-''{0}'' puuttuu. Luokittelut ovat määritelty Luokittelu-näkymässä.");
	}
	
	/**
	 * Does nothing when there is no current model or classification is null. Every entity the
	 * classification filter passes but that has no classification gets a MINOR problem.
	 */
	public static void checkClassification(Constraint constraint, Classification classification) {
		SModel model = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
		if (model != null && classification != null) {
			Enumeration<SEntity> entities =
				model.getEntities(SEntity.class, classification.getFilter());
			while (entities.hasMoreElements()) {
				SEntity component = entities.nextElement();
				if (classification.getClassification(component) == null) {
					String componentName = component.getType(true);
					// Index 0 is the classification's localized name and index 1 is the component
					// type, matching the placeholders of both messages.
					Object[] params =
						{ classification.getLocalizedName(), componentName };
					// add issues
					ProblemCategory informationCategory = ConstraintUtils.getInadequateInformationCategory(constraint);
					String nameID = "MISSING_CLASSIFICATION" + classification.getName();
					// The id depends only on the classification name, so all its unclassified
					// components share one sub-category, renamed on every hit.
					ProblemCategory category =
						constraint.getSubCategory(nameID, informationCategory);
					category.setName(MessageFormat.format(MISSING_CLASSIFICATION_SUB_CATEGORY_NAME.getValue(), params));

					// The id combines classification and component type, so components of the same
					// type produce the same problem id.
					Problem aProblem = constraint.createProblem(nameID + componentName, IssueSeverity.MINOR);
					aProblem.setGeneratedComment(MessageFormat.format(MISSING_CLASSIFICATION_PROBLEM_DESCRIPTION
							.getValue(), params));
					aProblem.setName(componentName);
					aProblem.addEntity(component);
					category.addIssue(aProblem);
				}
			}
		}
	}
	
	public static String getClassificationMissingComment(String classificationName) {
		Classification classification = ClassificationPlugin.getInstance().getClassification(classificationName);
		// Returns an empty string when the classification exists.
		return classification != null ? "" : MessageFormat.format(MISSING_CLASSICATION.getValue(), classificationName);
	}
	
	public static void checkTableContent(Constraint constraint, TableParameter parameter) {
		checkTableContent(constraint, parameter, null);
	}

	/**
	 * Checks that parameters which require tables have their values properly set.
	 * @param constraint The constraint that is currently running
	 * @param parameter The parameter
	 * @param requiredColumns A boolean array with which all required columns are marked
	 *        as true and non required columns are marked as false. This array should be
	 *        equal to number of columns. If null array is given, all columns are considered
	 *        to be required.
	 */
	public static void checkTableContent(Constraint constraint, TableParameter parameter, boolean[] requiredColumns) {
		DefaultTableParameterModel tableModel = parameter.getTableModel();
		ArrayList<Object> problemColumns = new ArrayList<Object>();
		for (int r=0; r < tableModel.getRowCount(); r++) {
			int index = 0;
			problemColumns.clear(); // clearing once in the beginning of each row.
			for (int c=0; c < tableModel.getColumnCount(); c++) {
				// A non-null requiredColumns needs an entry for every table column, or indexing
				// fails.
				if ((requiredColumns == null || requiredColumns[c]) && tableModel.getValueAt(r, c) == null) {
					problemColumns.add(new Integer(c));
				}
			}
			if (!problemColumns.isEmpty()) {
				
				ProblemCategory informationCategory = ConstraintUtils.getInadequateInformationCategory(constraint);
				ProblemCategory category =
					constraint.getSubCategory(parameter.getNameID(), informationCategory); // same category for all parameter table related problems
				category.setName(MISSING_PARAMETER_SUB_CATEGORY_NAME.getValue());
			
				//Problem item.
				Object nameItem = tableModel.getValueAt(r, 0);
				if (nameItem == null) {
					nameItem = Integer.toString(r);
				}
				// Rows with equal first-column values get equal problem ids.
				Problem aProblem = constraint.createProblem(parameter.getNameID() + nameItem, IssueSeverity.MINOR);
				aProblem.setName(MessageFormat.format(MISSING_TABLE_PARAMETER_PROBLEM_NAME.getValue(), new Object[] {
						parameter.getName(), nameItem }));
				// The sorter key is the negated row index, so later rows get smaller keys.
				aProblem.setSorterKey(new Integer(-r));
				category.addIssue(aProblem);
				
				// Table problems are attached to the whole current model, not to a component.
				aProblem.addEntity((Entity) ProductModelHandlingPlugin.getInstance().getCurrentModel());
				// Problem description replacing column index values with column names
				ListIterator<Object> it = problemColumns.listIterator();
				// Column indices are replaced in place by column names. Missing columns 1 and 3
				// become their two header names in the description.
				while (it.hasNext()) {
					index = ((Integer) it.next()).intValue();
					it.set(tableModel.getColumnName(index));
				}
				String stCollection = ConstraintUtils.collectionToString(problemColumns, false);
				String comment = MISSING_TABLE_PARAMETER_PROBLEM_DESCRIPTION.getValue();
				comment =
					MessageFormat.format(comment, new Object[] { parameter.getName(), stCollection, nameItem });
				aProblem.setGeneratedComment(comment);
			}
		}
	}

	/**
	 * Accepts an entity whose classification name starts with the given text, ignoring case. An
	 * unclassified entity passes only if it is an instance of defaultClass. A classified entity
	 * that does not match is rejected even if it is an instance of defaultClass.
	 */
	static private class ClassAndClassicationFilter implements EntityFilterInterface {
		private static final long serialVersionUID = 1L; // NOPMD
		private final Classification classification;
		private final Class defaultClass;
		private final String classificationString;
		
		private ClassAndClassicationFilter(Class defaultClass, String classificationName, String classificationString) {
			this.defaultClass = defaultClass;
			this.classification = ClassificationPlugin.getInstance().getClassification(classificationName);
			// Lowercased once here so accept compares it with the lowercased classification name.
			this.classificationString = classificationString.toLowerCase();
		}
		@Override
		public boolean accept(Entity entity) {
			// Without the classification in the model every entity counts as unclassified.
			String classicationName = classification == null ? null : classification.getClassification(entity);
			if (classicationName != null) {
				classicationName = classicationName.toLowerCase();
				return classicationName.startsWith(classificationString);
			} else if (defaultClass.isInstance(entity)) {
				return true;
			} else {
				return false;
			}
		}
	}	
	
	static EntityFilterInterface getFilter(Class defaultClass, String classificationName, String classificationString) {
		return new ClassAndClassicationFilter(defaultClass, classificationName, classificationString);
	}
	
	/**
	 * Checks how much clear area there is for the route (which is a polyline) and for the space
	 * that is required for the clear route.
	 * @param routePoints Coordinates that describe the route
	 * @param edges the Minimum Bounding Box edges' coordinates describing the required clear route
	 * @param components the obstacle components checked against the route.
	 * @param swapDivision should the basic assumption that the route is along the long bounding box side be swapped or not
	 * @param intersecting this collection will be populated with components that
	 * intersect the clear area.
	 * @return The distance that is clear free
	 */
	static double getClearDistance(Point[] routePoints, Point[] edges, HashSet components, boolean swapDivision, Collection intersecting) {
		// Each obstacle is intersected with each half of the clear box along the route. A half
		// that it does not touch contributes its two original box corners. A half that it does
		// touch contributes the intersection vertices except the first. If components is empty, or
		// no pair qualifies, the result is sqrt(Double.MAX_VALUE), about 1.34e154.
		double curDistanceSq = 0.0;
		double minDistanceSq = Double.MAX_VALUE;
		Point[] firstHalf = getHalfBoundingBox(edges, true, swapDivision);
		Point[] secondHalf = getHalfBoundingBox(edges, false, swapDivision);
		ArrayList firstPoints = new ArrayList();
		ArrayList secondPoints = new ArrayList();
		Point[] newPoints = null;
		Iterator iter = components.iterator();
		while (iter.hasNext()) {
			IComponent component = (IComponent)iter.next();
			newPoints = intersectionPoints(routePoints, firstHalf, component);
			if (newPoints == null) {
				// Indices 0 and 1 of the first half, and 2 and 3 of the second, are always copies
				// of the input corners, never midpoints.
				firstPoints.add(firstHalf[0]);
				firstPoints.add(firstHalf[1]);
			} else {
				intersecting.add(component);
				for (int i=1; i < newPoints.length; i++) { // skip the first point
					firstPoints.add(newPoints[i]);
				}
			}
			newPoints = intersectionPoints(routePoints, secondHalf, component);
			if (newPoints == null) {
				secondPoints.add(secondHalf[2]);
				secondPoints.add(secondHalf[3]);
			} else {
				intersecting.add(component);
				for (int i=1; i < newPoints.length; i++) { // skip the first point
					secondPoints.add(newPoints[i]);
				}
			}
		}
		Point first = null;
		Point second = null;
		// find the smallest distance between the half clear areas that is larger than 200
		Iterator firstIter = firstPoints.iterator();
		while (firstIter.hasNext()) {
			first = (Point)(firstIter.next());
			Iterator secondIter = secondPoints.iterator();
			while (secondIter.hasNext()) {
				second = (Point)(secondIter.next());
				curDistanceSq = GeomUtils2D.lengthSquared(first, second);
				// Squared distances are compared, so 200*200 = 40000 keeps only pairs more than
				// 200 apart. A pair 300 apart (90000) counts; one 150 apart (22500) is ignored.
				if (curDistanceSq > 200*200) {
					minDistanceSq = Math.min(minDistanceSq, curDistanceSq);
				}
			}
		}
		return Math.sqrt(minDistanceSq);
	}
	
		/**
		 * Intersection points are counted on areas for route clearance and obstacles.
		 * @param routePoints the route along which the profile is extruded
		 * @param edges the profile of the clear area
		 * @param component the obstacle component
		 * @return the intersection point coordinates or null if no intersecting area was found
		 */
		private static Point[] intersectionPoints(Point[] routePoints, Point[] edges, IComponent component) {
			Point[] points = null;
			Geometry clearPath = GeometryFactory.getInstance().createExtrusion(edges, Collections.EMPTY_LIST, routePoints);
			SceneModel scene3D = Java3dPlugin.getInstance().getSceneModel();
			Shape3D shape = scene3D.getShape(component);
			if (shape != null) {
				TransformationMatrix tm = ((SEntity)component).getGlobalTransformation();
				Shape3D intersection = SolidOps.intersection(new Shape3D(clearPath), shape, new Transform3D(), tm);
				points = getPoints(intersection);
				// getPoints yields three vertices per triangle, so three or fewer points (zero or
				// one triangle) counts as no intersection and returns null.
				if (points != null && points.length <= 3) {
					points = null;
				}
			}
			return points;
		}

		/**
		 * Returns one half of the bounding box, divided across one of its edge pairs.
		 *
		 * @param edges the Minimum Bounding Box edges' coordinates describing the required clear route
		 * @param isFirstHalf whether the first or the second half is returned
		 * @param swapDivision whether the bounding box is divided across the other edge pair
		 * @return the four corner points of the half
		 */
		private static Point[] getHalfBoundingBox(Point[] edges, boolean isFirstHalf, boolean swapDivision) {
			Point[] boundingBoxHalf = { new Point(), new Point(), new Point(), new Point() };
			// Compares edge 0-1 with edge 1-2; edges needs at least four corners. With corners
			// (0,0),(100,0),(100,400),(0,400), edge 0-1 is shorter, and the first half is
			// (0,0),(100,0),(100,200),(0,200).
			boolean is1stEdgeShorter = edges[0].distanceSquared(edges[1]) < (edges[1].distanceSquared(edges[2]));
			// Swapping makes the cut run across the other edge pair.
			if (swapDivision) {
				is1stEdgeShorter = !is1stEdgeShorter;
			}
			if (is1stEdgeShorter) {
				if (isFirstHalf) {
					boundingBoxHalf[0].set(edges[0]);
					boundingBoxHalf[1].set(edges[1]);
					boundingBoxHalf[2].interpolate(edges[1], edges[2], 0.5);
					boundingBoxHalf[3].interpolate(edges[3], edges[0], 0.5);
				} else {
					boundingBoxHalf[0].interpolate(edges[3], edges[0], 0.5);
					boundingBoxHalf[1].interpolate(edges[1], edges[2], 0.5);
					boundingBoxHalf[2].set(edges[2]);
					boundingBoxHalf[3].set(edges[3]);
				}
			} else {
				if (isFirstHalf) {
					boundingBoxHalf[0].set(edges[1]);
					boundingBoxHalf[1].set(edges[2]);
					boundingBoxHalf[2].interpolate(edges[3], edges[2], 0.5);
					boundingBoxHalf[3].interpolate(edges[0], edges[1], 0.5);
				} else {
					boundingBoxHalf[0].interpolate(edges[3], edges[2], 0.5);
					boundingBoxHalf[1].interpolate(edges[0], edges[1], 0.5);
					boundingBoxHalf[2].set(edges[0]);
					boundingBoxHalf[3].set(edges[3]);
				}
			}
			return boundingBoxHalf;
		}

		/**
		 * Returns null for a null shape; otherwise vertices in consecutive groups of three, one
		 * group per triangle.
		 */
		static Point[] getPoints(final Shape3D shape) {
			Point[] points = null;
			if (shape != null) {
				Geometry geom = shape.getGeometry();
				TriangleIterator tris = new TriangleIterator(geom, null);
				points = new Point[tris.size()*3];
				int i = 0;
				while (tris.hasNext()) {
					points[i] = new Point();
					points[i + 1] = new Point();
					points[i + 2] = new Point();
					tris.next(points[i], points[i+1], points[i+2]);
					i += 3;
				}
			}
			return points;
		}
}
