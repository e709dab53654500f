/*
 * Checks building spaces against floor-space accessibility requirements that a two-column table
 * assigns to space-usage classes, then reports and draws each violation. For each space, check
 * looks up the space's usage class, collects that class's requirements with getRequirements, and
 * passes each one to the helper that getHelperRequirement picks for its type. The helper runs the
 * requirement and files a Problem under a four-level category tree built from classes, requirement
 * parameters, space names and ids. Drawing works in reverse: visualize lets each helper parse the
 * problem key back into a matcher, find the table requirement behind it, and draw it. The helper
 * array is transient, so initUiComponents must run after construction and after deserialization,
 * before check or visualize.
 */
package com.renlerex.rules.accessibility;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibleArea;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture.FurnitureDistanceRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture.FurnitureSideRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeCircleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeCorridorRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeSpaceRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.RequirementCellEditor;
import com.renlerex.saf.plugins.accessibilityplugin.visualizations.AreaVisualizationTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationVisualizationTask;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import javax.media.j3d.Transform3D;
import javax.swing.JTable;
import javax.vecmath.Color3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * The Renlerex Check rule for evaluating accessibility for an empty polygon
 * within a space.
 * 
 */
public class FreeFloorSpaceRule extends DefaultRule
{
  /**
   * The table parameter is serialized with the rule, while the transient helper array is rebuilt
   * by readObject through initUiComponents.
   */
  private static final long serialVersionUID = -4560395512463511376L;

  /**
   * Each row pairs a space-usage classification with one requirement or an array of requirements.
   * getRequirements reads the table while checking, getMatchingRequirement reads it while drawing,
   * and getIrrelevantComment reads it to decide relevance.
   */
  private TableParameter cpFloorRequirements = new TableParameter(this, "cpFloorRequirements",
          new String[] {"classification", "requirement"});

  // Column indices of the requirement table parameter
  private static final int CLASSIFICATION_COLUMN = 0;
  private static final int REQUIREMENT_COLUMN = 1;

  /**
   * Accepts entities whose class under the "furnitures" classification equals the given class. It
   * collects furniture inside a space during checks and picks the furniture out of a problem's
   * involved entities when drawing.
   */
  private class FurnitureFilter implements EntityFilterInterface
  {
    private static final long serialVersionUID = 1L;
    /**
     * The class text each entity is compared against. It is fixed when the filter is built.
     */
    private final String classification;

    FurnitureFilter(final String classification)
    {
      this.classification = classification;
    }

    public boolean accept(final Entity entity)
    {
      // The "furnitures" classification is looked up on every call; without it no entity passes.
      // An entity passes only when its class equals the given one, so the given classification must
      // not be null.
      final Classification furnitureClassification = ClassificationPlugin.getInstance().getClassification(
              "furnitures");
      final String currentClassification = furnitureClassification == null ? null
              : furnitureClassification.getClassification(entity);
      return classification.equals(currentClassification);
    }
  }

  /**
   * Holds one instance of each of the five helpers, in the order corridor, circle, rectangle,
   * furniture side, furniture distance. This order decides which helper visualize tries first. The
   * array is null until initUiComponents runs.
   */
  private transient SpaceRequirement[] HELPER_REQUIREMENTS = null;

  /**
   * Class for implementing specific accessibility requirements. This class
   * provides the bridging between the general accessibility requirements and
   * Renlerex Check rule.
   * <p>
   * If the rule should be extended to check for other kind of accessibility
   * requirements, new representations should be added.
   * 
   */
  abstract class SpaceRequirement
  {
    /**
     * Blue, used by subclasses for requirement areas and polygons.
     */
    protected final Color3f COLOR = new Color3f(0, 0, 1);
    /**
     * The visualize methods that use this task replace it with a fresh one before adding geometry,
     * so it holds only the geometry of the problem drawn last.
     */
    protected AreaVisualizationTask SPACE_REQ_VISUALIZATION_TASK = new AreaVisualizationTask();

    /**
     * Runs the requirement and files a problem for each violation found. Each subclass decides
     * whether the space itself or the furniture inside it is checked.
     */
    protected abstract void check(SSpace space, LayoutRequirement requirement);

    /**
     * Finds the table requirement that produced a problem. It builds a matcher from the problem
     * key and returns the first requirement, in row order, that the matcher accepts. It returns
     * null when this helper does not recognise the key.
     */
    AccessibilityRequirement getMatchingRequirement(final DefaultTableParameterModel tm,
            final Problem problem)
    {
      // A null matcher means the key does not start with this helper's prefix, so the caller moves
      // on to the next helper.
      final RequirementMatcher matcher = getRequirementMatcher(problem);
      if (matcher != null)
      {
        for (int i = 0; i < tm.getRowCount(); ++i)
        {
          // Relies on initUiComponents having wrapped single requirements in arrays. The first row
          // and element that match win, even if another row holds an equal requirement. A row
          // with an empty requirement cell is passed over.
          final AccessibilityRequirement[] requirements = (AccessibilityRequirement[])tm
                  .getValueAt(i, REQUIREMENT_COLUMN);
          for (int j = 0; requirements != null && j < requirements.length; ++j)
          {
            if (matcher.matches(requirements[j]))
            {
              return requirements[j];
            }
          }
        }
      }
      return null;
    }

    /**
     * Parses the problem key back into requirement parameters. The key text starts with this
     * helper's getSubCategoryKey output. Returns null when the key belongs to another helper.
     */
    protected abstract RequirementMatcher getRequirementMatcher(final Problem problem);

    /**
     * Draws a problem using the requirement that getMatchingRequirement found. The rule's
     * visualize calls it.
     */
    protected abstract void visualize(final Problem problem, final AccessibilityRequirement req,
            final VisualizerInterface visualizer);

    /**
     * Files the violation against the spaces and obstacles that the accessibility plugin reports
     * for the space's accessible area, not against the checked space alone.
     */
    protected void newProblem(final SSpace space, final RequirementViolation violation,
            final LayoutRequirement req)
    {
      final AccessibleArea spaceArea = AccessibilityPlugin.getInstance().getAccessibleArea(space);
      newProblem(spaceArea.getSpaces(), spaceArea.getObstacles(), violation, req);
    }

    /**
     * Builds the category path and the problem, all from concatenated keys. The same class set,
     * requirement, problem type and space ids always produce the same problem key. That key text
     * must stay in step with getRequirementMatcher, which parses its front part.
     */
    protected Problem newProblem(final Collection spaces, final Collection obstacles,
            final RequirementViolation violation, final LayoutRequirement req)
    {
      String comment = violation.toString();
      final int problemType = violation.getViolationType();

      /*
       * Get classifications for all involved spaces
       */
      final HashSet classifications = new HashSet();
      final HashSet spaceNames = new HashSet();
      final StringBuffer spaceIds = new StringBuffer(); // comma-separated ids
      // Spaces without a usage class are filed as Classification.UNCLASSIFIED, so they still form
      // a category. Each id is followed by a comma: ids 12 and 40 give "12,40," in iteration
      // order.
      for (final Iterator iter = spaces.iterator(); iter.hasNext();)
      {
        final SSpace space = (SSpace)iter.next();
        String currentClassification = getUsageClassification().getClassification(space);
        if (currentClassification == null)
        {
          currentClassification = Classification.UNCLASSIFIED;
        }
        classifications.add(currentClassification);
        spaceNames.add(space.name.getStringValue());
        spaceIds.append(space.getId()).append(",");
      }

      /*
       * Construct the Renlerex Check cause mapping
       */
      // Level 1: categorization based on classifications.
      // Problems that relate to spaces belonging to multiple classes are
      // grouped to one category named e.g. "Office area, Kitchen area etc.".
      final String catKey = ConstraintUtils.collectionToString(classifications, true);

      // Put all base requirement problems in the same category since the
      // subcategories already differentiate between them.

      final ProblemCategory category = getCategory(catKey);
      // The name is set again on every call, so it always follows the current key text.
      category.setName(catKey);

      // Level 2: classification of problem type (e.g. no free circle, no
      // free corridor etc.).
      final String subCatKey = getSubCategoryKey(req, problemType) + catKey;
      // A circle requirement of dimension 1500 gives a level-2 key of "CirleRequirement,1500.0,"
      // followed by catKey. That same text then starts both the level-3 key and the problem key.
      final ProblemCategory subCategory = getSubCategory(subCatKey, category);
      subCategory.setName(getSubCategoryName(req, problemType));

      // Level 3: category for problems based on spaces.
      final String spaceNamesString = ConstraintUtils.collectionToString(spaceNames, true);
      // Space names are added to the level-2 key, so the same spaces under different requirements
      // fall into separate level-3 categories.
      final String subSubCatKey = subCatKey + spaceNamesString;
      final ProblemCategory subSubCategory = getSubCategory(subSubCatKey, subCategory);
      subSubCategory.setName(spaceNamesString);

      // Level 4: The actual problem.
      final String problemKey = subCatKey + spaceIds.toString();

      // The problem key is the level-2 key plus the space ids, for example subCatKey followed by
      // "12,40,". getRequirementMatcher later reads this text back through problem.getKey().
      final Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
      problem.setName(ConstraintUtils.collectionToString(spaces, false));

      problem.setGeneratedComment(comment);
      // Violating components are marked UNDEFINED, while info components and obstacles are marked
      // INFORMATION. The visualize methods later tell them apart with getForInformationEntities.
      problem.addInvolvedEntities(Arrays.asList(violation.getComponents()),
              DecisionState.UNDEFINED);
      problem.addInvolvedEntities(Arrays.asList(violation.getInfoComponents()),
              DecisionState.INFORMATION);
      // For visualization
      problem.addInvolvedEntities(obstacles, DecisionState.INFORMATION);

      // If a sorter key has been set to the violation, use it in
      // the problem.
      if (violation.getSorterKey() != null)
      {
        // RectangleRequirement.newProblem later replaces this sorter key with the violating
        // rectangle's cost.
        problem.setSorterKey(violation.getSorterKey());
      }
      // The problem is added only to the level-3 category.
      subSubCategory.addIssue(problem);
      return problem;
    }

    /**
     * Construct a category key for a problem subcategory. The key is based on
     * the requirement and the cause of the problem (its type).
     * 
     * @param req the layout requirement to be investigated
     * @param problemType the type of the problem (based on the requirement
     *            class)
     * @return the sub category key for problems that relate to the requirement
     *         and problem type
     */
    protected abstract String getSubCategoryKey(final LayoutRequirement req, final int problemType);

    /**
     * Get the presentable name of a sub category based on a layout requirement
     * and a problem type.
     * 
     * @param req a layout requirement
     * @param problemType the type of problem in the context of the requirement
     * @return the sub category name
     */
    protected abstract String getSubCategoryName(final LayoutRequirement req, final int problemType);
  }

  /**
   * Tests whether a table requirement has the parameters decoded from a problem key. Doubles are
   * compared with ==, so a match needs the key to carry the value's exact decimal text.
   */
  private interface RequirementMatcher
  {
    boolean matches(final AccessibilityRequirement req);
  }


  public FreeFloorSpaceRule()
  {
    super();
    // Builds the helpers and the table editors. Without this call HELPER_REQUIREMENTS stays null,
    // and visualize would dereference it.
    initUiComponents();
  }

  /**
   * Called from both the constructor and readObject. It builds the helper array, sets the column
   * classes and cell editors, and wraps single requirement cells into arrays.
   */
  private void initUiComponents()
  {
    // Each helper is a fresh inner instance, so per-helper state, such as RectangleRequirement's
    // transform map, starts empty after each rebuild.
    HELPER_REQUIREMENTS = new SpaceRequirement[] {new CorridorRequirement(), new CircleRequirement(),
            new RectangleRequirement(), new FurnitureRequirement(), new FurnitureDistRequirement()};

    // Fix the table parameter to one which expects Classifications in the
    // first column and LayoutRequirements (or arrays of them) in the second
    // column.
    final DefaultTableParameterModel tableModel = cpFloorRequirements.getTableModel();

    // Set the classes (mandatory when first (the "classification" column)
    // contains Classification)
    tableModel.setColumnClass(CLASSIFICATION_COLUMN, Classification.class);
    // Object[].class lets the requirement column hold arrays. Both getRequirements and
    // getMatchingRequirement expect arrays in that column.
    tableModel.setColumnClass(REQUIREMENT_COLUMN, Object[].class);

    // Set the custom cell editors
    final JTable table = cpFloorRequirements.getTable();
    // Classification cells are edited with a chooser for "spaceUsage", the same classification
    // that check uses to classify spaces.
    table.setDefaultEditor(Classification.class, Classification
            .getClassificationTableCellEditor("spaceUsage"));
    // The editor offers these prototype requirements: a circle of 1500, a corridor of 1000, a 2000
    // by 1000 rectangle, and default furniture side and furniture distance requirements.
    table.setDefaultEditor(Object[].class, new RequirementCellEditor(new AccessibilityRequirement[] {
            new FreeCircleRequirement(1500), new FreeCorridorRequirement(1000),
            new FreeRectangleRequirement(2000, 1000), new FurnitureSideRequirement(),
            new FurnitureDistanceRequirement()}));

    // Add the arrays for those rows which already have a non-null
    // "requirement" column value if they don't contain one.
    for (int i = 0; i < tableModel.getRowCount(); ++i)
    {
      final Object reqs = tableModel.getValueAt(i, REQUIREMENT_COLUMN);
      // A cell holding a single requirement is wrapped in a one-element array, so a
      // FreeCircleRequirement becomes a one-element AccessibilityRequirement[]. Empty cells stay
      // null.
      if (reqs != null && !(reqs instanceof AccessibilityRequirement[]))
      {
        tableModel.setValueAt(new AccessibilityRequirement[] {(AccessibilityRequirement)reqs}, i,
                REQUIREMENT_COLUMN);
      }
    }
  }

  /**
   * Restores the serialized fields first, then rebuilds the transient helpers and the table's
   * editors. The order matters because initUiComponents reads the restored table.
   */
  private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException
  {
    ois.defaultReadObject();
    initUiComponents();
  }

  /**
   * check casts every entity to SSpace, so the checked class must stay SSpace.
   */
  protected Class getCheckedClass()
  {
    return SSpace.class;
  }

  /**
   * Get the requirements associated to specific classification as parameters'
   * first column.
   * 
   * @param classification the classification for which the associated
   *            requirements should be retrieved
   * @return a collection of {@link LayoutRequirement}s
   */
  private Collection getRequirements(final String classification)
  {
    // A null class, as returned for an unclassified space, yields an empty list, so nothing is
    // checked for that space.
    if (classification == null)
    {
      return Collections.EMPTY_LIST;
    }
    final ArrayList requirements = new ArrayList();
    final DefaultTableParameterModel tableModel = cpFloorRequirements.getTableModel();
    final int rowCount = tableModel.getRowCount();
    // Add the associated requirements to the collection of requirements
    for (int i = 0; i < rowCount; ++i)
    {
      // Rows are matched by equals on the argument, and matching rows add up. Two rows for one
      // class holding 2 and 1 requirements give 3.
      if (classification.equals(tableModel.getValueAt(i, CLASSIFICATION_COLUMN)))
      {
        final Object reqs = tableModel.getValueAt(i, REQUIREMENT_COLUMN);
        // Array cells are flattened. Any other value, including null from an empty cell, is added
        // as one element. check later skips a null element, because getHelperRequirement returns
        // null for it.
        if (reqs instanceof Object[])
        {
          requirements.addAll(Arrays.asList((Object[])reqs));
        }
        else
        {
          requirements.add(reqs);
        }
      }
    }
    return requirements;
  }

  /**
   * Get the space usage classification based on which the spaces should be
   * evaluated.
   * 
   * @return a Classification
   */
  private static Classification getUsageClassification()
  {
    // Looked up by name on every call rather than cached.
    return ClassificationPlugin.getInstance().getClassification("spaceUsage");
  }

  @Override
  public boolean isEvaluationPossible()
  {
    // Evaluation is possible only when getIrrelevantComment finds no reason, that is, when it
    // returns the empty string.
    return (getIrrelevantComment().length() == 0);
  }

  /**
   * Check parameters for validation.
   * <p>
   * The rule is irrelevant when:
   * <ul>
   * <li>no parameters are set
   * <li>no classification for spaces is available
   * <li>no spaces matching the classification exist in the model
   * <li>no classified space has requirements associated to its classification
   * </ul>
   */
  public String getIrrelevantComment()
  {
    // An empty comment means the rule is relevant. Each test runs only while no earlier test has
    // produced a comment, so the first failing test's comment is returned.
    String comment = "";

    final DefaultTableParameterModel tableModel = cpFloorRequirements.getTableModel();
    final int rowCount = tableModel.getRowCount();
    if (rowCount == 0)
    {
      comment = ConstraintUtils.getCommonIrrelevantNoParametersComment();
    }
    if (comment.length() == 0)
    {
      // The helper's result becomes the comment. An empty result lets the next test run.
      comment = AccessibityRuleUtils.getClassificationMissingComment("spaceUsage");
    }
    if (comment.length() == 0)
    {
      final SModel model = (SModel)ProductModelFactory.getInstance().getModel();
      final Classification usage = getUsageClassification();
      if (usage != null)
      {
        // Only spaces that pass the usage classification's filter are collected.
        final Entity[] entities = model.findAll(SSpace.class, usage.getFilter());
        if (entities.length > 0)
        {
          // Get the classifications of the spaces, and check that the
          // requirements set by the user are associated to at least one
          // classification.
          boolean noRequiredSpaces = true;
          // Stops at the first space whose class has at least one requirement row. With three
          // spaces where only the second has a row, the loop ends after two lookups.
          for (int i = 0; i < entities.length; ++i)
          {
            final String classification = usage.getClassification(entities[i]);
            final Collection requirements = getRequirements(classification);
            if (!requirements.isEmpty())
            {
              noRequiredSpaces = false;
              break;
            }
          }
          if (noRequiredSpaces)
          {
            comment = getString("irrelevantComment");
          }
        }
        else
        {
          // When no classified space exists, the comment is built from the classification's
          // classes.
          comment = ConstraintUtils.getCommonIrrelevantComment(usage.getClassificationClasses());
        }
      }
    }
    return comment;
  }

  /**
   * Checks one space: skips space groups, then runs every requirement listed for the space's usage
   * class through its helper. Helpers file their problems themselves and return nothing.
   */
  public void check(final Entity entity)
  {
    // If the evaluated entity is a space, it is possible to check it against
    // the associated layout requirements.
    final SSpace space = (SSpace)entity;
    // Check that the space does not contain spaces
    if (space.isSpaceGroup())
    {
      return;
    }

    final String classification = getUsageClassification().getClassification(space);
    final Collection requirements = getRequirements(classification);

    if (!requirements.isEmpty())
    {
      final Iterator iter = requirements.iterator();
      while (iter.hasNext())
      {
        // Check the specific requirement.
        final LayoutRequirement req = (LayoutRequirement)iter.next();
        // Requirement types without a helper, and null entries, get null here and are passed over.
        final SpaceRequirement helperRequirement = getHelperRequirement(req);
        if (helperRequirement != null)
        {
          helperRequirement.check(space, req);
        }
      }
    }
  }

  /**
   * Runs after the checks and hands the table and the usage classification to AccessibityRuleUtils
   * for its own checks.
   */
  public void postCheck()
  {
    AccessibityRuleUtils.checkTableContent(this, cpFloorRequirements);
    AccessibityRuleUtils.checkClassification(this, getUsageClassification());
  }

  /**
   * Works in two steps. First it picks the helper class from the requirement's type, testing
   * corridor, circle, furniture side, rectangle, then distance, with the first match winning. Then
   * it returns the first helper in HELPER_REQUIREMENTS that is an instance of that class.
   */
  private SpaceRequirement getHelperRequirement(final LayoutRequirement req)
  {
    Class helperClass = null;
    if (req instanceof FreeCorridorRequirement)
    {
      helperClass = CorridorRequirement.class;
    }
    else if (req instanceof FreeCircleRequirement)
    {
      helperClass = CircleRequirement.class;
    }
    else if (req instanceof FurnitureSideRequirement)
    {
      helperClass = FurnitureRequirement.class;
    }
    else if (req instanceof FreeRectangleRequirement)
    {
      helperClass = RectangleRequirement.class;
    }
    else if (req instanceof FurnitureDistanceRequirement)
    {
      helperClass = FurnitureDistRequirement.class;
    }
    // For unknown types and for null the search is skipped and null is returned.
    if (helperClass != null)
    {
      for (int i = 0; i < HELPER_REQUIREMENTS.length; ++i)
      {
        if (helperClass.isInstance(HELPER_REQUIREMENTS[i]))
        {
          return HELPER_REQUIREMENTS[i];
        }
      }
    }
    return null;
  }

  /**
   * The base rule draws first. Then helpers, in array order, try to find the table requirement
   * behind the problem. Only the first helper that finds one draws, so each problem is drawn by at
   * most one helper.
   */
  public void visualize(final Problem problem, final VisualizerInterface visualizer)
  {
    super.visualize(problem, visualizer);
    final DefaultTableParameterModel tableModel = cpFloorRequirements.getTableModel();
    for (int i = 0; i < HELPER_REQUIREMENTS.length; ++i)
    {
      // A helper returns null when its matcher rejects the key, or when no row holds an equal
      // requirement, for example after the table was edited since the check. The loop then moves
      // on.
      final AccessibilityRequirement req = HELPER_REQUIREMENTS[i].getMatchingRequirement(tableModel, problem);
      if (req != null)
      {
        // If a requirement found, visualize the problem with the help of the
        // requirement.
        HELPER_REQUIREMENTS[i].visualize(problem, req, visualizer);
        break;
      }
    }
  }

  /**
   * Handles FreeCorridorRequirement. It checks the whole space, files the violation against the
   * accessible area, decodes keys starting with "CorridorRequirement", and draws where the
   * corridor does not fit.
   */
  private class CorridorRequirement extends SpaceRequirement
  {
    /**
     * The prefix written by getSubCategoryKey and tested by getRequirementMatcher. Both must use
     * the same text.
     */
    private static final String SUBCAT_KEY_START = "CorridorRequirement";
    protected void check(final SSpace space, final LayoutRequirement requirement)
    {
      // A null violation means the space passes, and no problem is filed.
      final RequirementViolation violation = requirement.check(space);
      if (violation != null)
      {
        newProblem(space, violation, requirement);
      }
    }

    private class CorridorRequirementMatcher implements RequirementMatcher
    {
      private final double dimension;

      /**
       * Reads the dimension from the second comma token: "CorridorRequirement,1000.0,2…" gives
       * 1000.0. Later tokens are ignored.
       */
      private CorridorRequirementMatcher(final String key)
      {
        // CorridorRequirement,<dimension>,<problemType>...
        final StringTokenizer tokens = new StringTokenizer(key, ",", false);
        tokens.nextToken(); // skip name
        dimension = Double.parseDouble(tokens.nextToken());
      }

      /**
       * Only the type and the dimension are compared. Any corridor requirement with exactly the
       * same dimension matches.
       */
      public boolean matches(final AccessibilityRequirement req)
      {
        return req instanceof FreeCorridorRequirement
                && ((FreeCorridorRequirement)req).getDimension() == dimension;
      }
    }

    protected RequirementMatcher getRequirementMatcher(final Problem problem)
    {
      final String key = problem.getKey().toString();
      if (key.startsWith(SUBCAT_KEY_START))
      {
        return new CorridorRequirementMatcher(key);
      }
      return null;
    }

    /**
     * Each set bit among 1, 2, 4 and 8 adds one name. A value of 9 gives the missing-floor-space
     * name with the formatted dimension, then the inaccessible-doors name. A value with none of
     * these bits gives "UNKNOW_CATEGORY".
     */
    protected String getSubCategoryName(final LayoutRequirement req, final int problemType)
    {
      final ArrayList names = new ArrayList();
      // problemType is a bit mask of the corridor problems
      if ((problemType & 1) != 0)
      {
        final String unformattedName = getString("CorridorRequirement.NO_FREE_FLOOR_SPACE_FOR_CORRIDOR");
        // The dimension is formatted with the unit plugin's length format and put into the message
        // pattern.
        final double dimension = ((FreeSpaceRequirement)req).getDimension();
        names.add(MessageFormat.format(unformattedName,
                UnitSettingPlugin.getInstance().getLengthFormat().format(dimension)));
      }
      if ((problemType & 2) != 0)
      {
        names.add(getString("CorridorRequirement.TOO_NARROW_PASSAGE"));
      }
      if ((problemType & 4) != 0)
      {
        names.add(getString("CorridorRequirement.TOO_NARROW_PASSAGE_MANY_SPACES"));
      }
      if ((problemType & 8) != 0)
      {
        names.add(getString("CorridorRequirement.INACCESSIBLE_DOORS"));
      }
      if (names.size() == 0)
      {
        names.add("UNKNOW_CATEGORY");
      }
      return ConstraintUtils.collectionToString(names, false);
    }

    /**
     * Dimension 1000 with problemType 3 gives "CorridorRequirement,1000.0,3", so each bit
     * combination lands in its own subcategory.
     */
    protected String getSubCategoryKey(final LayoutRequirement req, final int problemType)
    {
      return SUBCAT_KEY_START + ','
              + Double.toString(((FreeSpaceRequirement)req).getDimension()) + ',' + problemType;
    }

    /**
     * Draws a corridor problem. Components appear in red and info components in the task default.
     * Issue spaces are drawn by usage class. The part of the merged area outside the reduced
     * accessible area is drawn in blue, and small separate fitting pieces in red.
     */
    protected void visualize(final Problem problem, final AccessibilityRequirement req,
            final VisualizerInterface visualizer)
    {
      double elevation = 0;
      final Set issueSpaces = new HashSet();
      final Set infoComponents = problem.getForInformationEntities();
      final Set issueComponents = new HashSet();
      SSpace space = null;

      // The last non-information space found supplies the elevation and the area source. Every
      // other non-information entity counts as an issue component.
      final Collection involvedEntities = problem.getAllInvolvedEntities();
      for (final Iterator iter = involvedEntities.iterator(); iter.hasNext();)
      {
        final Object object = iter.next();
        if (!infoComponents.contains(object))
        {
          if (object instanceof SSpace)
          {
            space = (SSpace)object;
            elevation = QtoUtils.getBottomElevation(space, false);
            issueSpaces.add(space);
          }
          else
          {
            issueComponents.add(object);
          }
        }
      }

      visualizer.visualize(new ComponentVisualizationTask(issueComponents, new Color3f(1, 0, 0)));
      visualizer.visualize(new ComponentVisualizationTask(infoComponents));

      final Classification spaceClassification = ClassificationPlugin.getInstance()
              .getClassification("spaceUsage");
      if (spaceClassification != null)
      {
        visualizer.visualize(new ClassificationVisualizationTask(spaceClassification, issueSpaces,
                false));
      }
      // visualize the corridor problem area
      final FreeSpaceRequirement lor = (FreeSpaceRequirement)req;

      final AccessibleArea accessibleArea = AccessibilityPlugin.getInstance().getAccessibleArea(
              space);
      final Area area = new Area(accessibleArea.getMergedArea());
      // The accessible area for a dimension 5 below the requirement, for example 995 for a 1000
      // corridor.
      final Area smallerArea = new Area(accessibleArea.getAccessibleArea(lor.getDimension() - 5));
      final HashSet polygons = new HashSet();
      LayoutPlugin.areaToPolygons(smallerArea, polygons, null);
      Point[] largest = null;
      // Use hack to raise the elevation of the visualized geometry so that it
      // appears on top of the space visualization.
      elevation += 10.0;
      // Only a polygon larger than 10000 can become the largest. If none exceeds that, none is
      // removed and all are outlined in red.
      double largestArea = 10000.0;
      for (final Iterator iter = polygons.iterator(); iter.hasNext();)
      {
        final Point[] current = (Point[])iter.next();
        final double currentArea = GeomUtils2D.polygonArea(current);
        if (currentArea > largestArea)
        {
          largestArea = currentArea;
          largest = current;
        }
        // Every polygon, including the largest, is lifted to the raised elevation.
        for (int i = 0; i < current.length; ++i)
        {
          current[i].z = elevation;
        }
      }
      // Visualize problem and remove largest area before visualizing comb
      area.subtract(smallerArea);
      // A new task for each problem, so areas of problems shown before are not drawn again.
      SPACE_REQ_VISUALIZATION_TASK = new AreaVisualizationTask();
      SPACE_REQ_VISUALIZATION_TASK.setElevation(elevation);
      // After the subtraction, only the merged-area parts that the reduced corridor cannot reach
      // remain. They are drawn in blue.
      SPACE_REQ_VISUALIZATION_TASK.addAreaAndColor(area, COLOR);
      visualizer.visualize(SPACE_REQ_VISUALIZATION_TASK);

      if (largest != null)
      {
        // Removing the largest piece leaves the smaller separate pieces, which are then outlined
        // in red.
        polygons.remove(largest);
      }
      if (!polygons.isEmpty())
      {
        visualizer.visualize(new PolygonVisualizationTask(polygons, new Color3f(1, 0, 0)));
      }

    }

  } // end class CorridorRequirement

  /**
   * Handles FreeCircleRequirement. Unlike the corridor and rectangle helpers, it files problems
   * against the checked space alone, with the accessible area's obstacles as information.
   */
  private class CircleRequirement extends SpaceRequirement
  {

    /**
     * This helper both writes and reads the prefix "CirleRequirement". The key builder and the
     * matcher must keep the same spelling.
     */
    private final String SUBCAT_KEY_START = "CirleRequirement";

    /**
     * Green marks the largest circle that fits, red marks the required circle, and cyan marks the
     * accessible area. Lines are drawn 2 thick.
     */
    private final Color3f largestCircleColor = new Color3f(0.0f, 1.0f, 0.0f);
    private final Color3f requirementCircleColor = new Color3f(1.0f, 0.0f, 0.0f);
    private final Color3f areaColor = new Color3f(0.0f, 1.0f, 1.0f);
    private final float lineThickness = 2f;

    protected void check(final SSpace space, final LayoutRequirement req)
    {
      RequirementViolation violation = req.check(space);
      if (violation != null)
      {
        final AccessibleArea spaceArea = AccessibilityPlugin.getInstance().getAccessibleArea(space);
        // Arrays.asList(space) limits the problem to this space, even when the accessible area
        // covers more spaces.
        newProblem(Arrays.asList(space), spaceArea.getObstacles(), violation, req);
      }
    }

    /**
     * Dimension 1500 gives the message, " ø" and 1500 in the unit plugin's length format.
     */
    protected String getSubCategoryName(final LayoutRequirement req, final int problemType)
    {
      return new StringBuffer().append(getString("CircleRequirement.NO_FREE_FLOOR_SPACE_FOR_CIRCLE"))
              .append(" \u00F8").append(
                      UnitSettingPlugin.getInstance().getLengthFormat().format(
                              ((FreeSpaceRequirement)req).getDimension())).toString();
    }

    /**
     * The key holds no problem type, so all circle violations of one requirement share a
     * subcategory. The trailing comma makes the second token exactly the dimension, as in
     * "CirleRequirement,1500.0,".
     */
    protected String getSubCategoryKey(final LayoutRequirement req, final int problemType)
    {
      return SUBCAT_KEY_START + ','
              + Double.toString(((FreeSpaceRequirement)req).getDimension()) + ',';
    }

    private class CircleRequirementMatcher implements RequirementMatcher
    {
      private final double dimension;

      /**
       * Reads the dimension from the second comma token and ignores the rest.
       */
      CircleRequirementMatcher(final String key)
      {
        // CirleRequirement,<dimension>,
        final StringTokenizer tokens = new StringTokenizer(key, ",", false);
        tokens.nextToken(); // skip name
        dimension = Double.parseDouble(tokens.nextToken());
      }

      public boolean matches(final AccessibilityRequirement req)
      {
        return req instanceof FreeCircleRequirement
                && ((FreeCircleRequirement)req).getDimension() == dimension;
      }
    }

    protected RequirementMatcher getRequirementMatcher(final Problem problem)
    {
      final String key = problem.getKey().toString();
      if (key.startsWith(SUBCAT_KEY_START))
      {
        return new CircleRequirementMatcher(key);
      }
      return null;
    }

    /**
     * Draws each involved space by usage class. Then, for the last space found, it draws the
     * largest circle, the required circle around the same center, and the accessible area.
     */
    protected void visualize(final Problem problem, final AccessibilityRequirement req,
            final VisualizerInterface visualizer)
    {
      double elevation = 0;
      final HashSet spaces = new HashSet();
      SSpace space = null;

      final Collection involvedEntities = problem.getAllInvolvedEntities();
      for (final Iterator iter = involvedEntities.iterator(); iter.hasNext();)
      {
        final Object object = iter.next();
        if (object instanceof SSpace)
        {
          space = (SSpace)object;
          elevation = QtoUtils.getBottomElevation(space, false);
          spaces.add(space);
        }
      }

      final Classification spaceClassification = ClassificationPlugin.getInstance()
              .getClassification("spaceUsage");
      if (spaceClassification != null)
      {
        visualizer.visualize(new ClassificationVisualizationTask(spaceClassification, spaces, false));
      }

      // Without any space, only the classification drawing is done.
      if (space == null)
      {
        return;
      }

      // visualize the circle problem area
      final AccessibleArea accessibleArea = AccessibilityPlugin.getInstance().getAccessibleArea(
              space);
      // The largest circle in the space's accessible area. Its center is reused for the required
      // circle.
      final AccessibleArea.Circle largestCircle = accessibleArea.getLargestCircle(space);
      SPACE_REQ_VISUALIZATION_TASK = new AreaVisualizationTask();
      SPACE_REQ_VISUALIZATION_TASK.addPolygonAndColor(LayoutPlugin.getLargestPolygon(
              largestCircle.area, 1.0), largestCircleColor, lineThickness);
      final Point largestCircleCenter = largestCircle.center;
      // The radius is half the requirement's dimension, so 1500 gives 750. The red circle shows
      // the required size at the position of the largest one.
      final Point[] largestCirclePoints = GeomUtils.getCirclePoints(largestCircleCenter.x,
              largestCircleCenter.y, ((FreeCircleRequirement)req).getDimension() / 2.0);
      SPACE_REQ_VISUALIZATION_TASK.addPolygonAndColor(largestCirclePoints, requirementCircleColor,
              lineThickness);

      SPACE_REQ_VISUALIZATION_TASK.setElevation(elevation);
      // The accessible area is fetched again from the plugin for the same space and drawn in cyan.
      final Area vizArea = AccessibilityPlugin.getInstance().getAccessibleArea(space)
              .getAccessibleArea();
      SPACE_REQ_VISUALIZATION_TASK.addAreaAndColor(vizArea, areaColor);
      visualizer.visualize(SPACE_REQ_VISUALIZATION_TASK);

    }

  } // end of CircleRequirement

  /**
   * Handles FreeRectangleRequirement. For each problem it stores the placement of the violating
   * rectangle, so visualize can draw the rectangle there.
   */
  private class RectangleRequirement extends SpaceRequirement
  {
    /**
     * Maps each problem to the Transform3D of its violating rectangle.
     */
    WeakHashMap problemToTransformMap = new WeakHashMap();

    protected void check(final SSpace space, final LayoutRequirement requirement)
    {
      final RequirementViolation violation = requirement.check(space);
      if (violation != null)
      {
        newProblem(space, violation, requirement);
      }
    }

    private class RectangleRequirementMatcher implements RequirementMatcher
    {
      private final double dimension;
      private final double width;

      /**
       * Keys that do not start with "RectangleRequirement" get -1 for both values. matches then
       * succeeds only for a rectangle requirement whose values are both -1.
       */
      RectangleRequirementMatcher(final String key)
      {
        if (key.startsWith("RectangleRequirement"))
        {
          // RectangleRequirement,<problemType>,<dimension>,<width>,
          final StringTokenizer tokens = new StringTokenizer(key, ",", false);
          tokens.nextToken(); // skip name
          tokens.nextToken(); // skip problem type
          dimension = Double.parseDouble(tokens.nextToken());
          width = Double.parseDouble(tokens.nextToken());
        }
        else
        {
          dimension = -1;
          width = -1;
        }
      }

      public boolean matches(final AccessibilityRequirement req)
      {
        if (req instanceof FreeRectangleRequirement)
        {
          final FreeRectangleRequirement requirement = (FreeRectangleRequirement)req;
          return dimension == requirement.getDimension() && width == requirement.getWidth();
        }
        return false;
      }
    }

    /**
     * Unlike the other helpers, this returns a matcher for every key, so other helpers' keys reach
     * the -1 branch of the matcher.
     */
    protected RequirementMatcher getRequirementMatcher(final Problem problem)
    {
      return new RectangleRequirementMatcher(problem.getKey().toString());
    }

    protected Problem newProblem(final Collection spaces, final Collection obstacles,
            final RequirementViolation violation, final LayoutRequirement req)
    {
      final Problem problem = super.newProblem(spaces, obstacles, violation, req);
      final ViolatingComponent[] violations = violation.getViolations();
      // With several violations, each pass overwrites the map entry and the sorter key, so the
      // last violating rectangle's transform and cost remain.
      for (int i = 0; i < violations.length; ++i)
      {
        final FreeRectangleRequirement.ViolatingRectangleComponent violatinComp = (FreeRectangleRequirement.ViolatingRectangleComponent)violations[i];
        final Transform3D transformation = violatinComp.getTransformation();
        // Transforms are keyed by the problem, so each requirement a space violates keeps its own,
        // and read back by visualize, so they exist only for problems found since this helper was
        // last created. Weak keys do not keep problems alive.
        problemToTransformMap.put(problem, transformation);
        // The cost replaces any sorter key that super.newProblem set from the violation.
        problem.setSorterKey(new Double(violatinComp.getCost()));
      }
      return problem;
    }

    protected String getSubCategoryKey(final LayoutRequirement req, final int problemType)
    {
      final FreeRectangleRequirement requirement = (FreeRectangleRequirement)req;
      // problemType 2, dimension 2000 and width 1000 give "RectangleRequirement,2,2000.0,1000.0,".
      // The matcher skips the type token.
      return "RectangleRequirement," + problemType + ','
              + Double.toString(requirement.getDimension()) + ','
              + Double.toString(requirement.getWidth()) + ',';
    }

    protected String getSubCategoryName(final LayoutRequirement req, final int problemType)
    {
      // The name comes from FreeRectangleRequirement.Result for the problem type.
      return FreeRectangleRequirement.Result.getResult(problemType).toString();
    }

    protected void visualize(final Problem problem, final AccessibilityRequirement req,
            final VisualizerInterface visualizer)
    {
      // The first of the problem's involved entities is taken as the space, for its elevation.
      final SSpace space = (SSpace)problem.getInvolvedEntities().iterator().next();
      final Transform3D tm = (Transform3D)problemToTransformMap.get(problem);
      // No transform is recorded for this problem when the check ran before the helpers were
      // rebuilt. In that case nothing is drawn.
      if (tm != null)
      {
        // Move the requirement polygon to the position stored for the problem.
        final FreeRectangleRequirement requirement = (FreeRectangleRequirement)req;
        final Point[] requirementPolygon = requirement.getRequirementPolygon();
        for (int i = 0; i < requirementPolygon.length; ++i)
        {
          // Each polygon point is transformed in place by the stored transform.
          tm.transform(requirementPolygon[i]);
        }
        // The drawing elevation is the space's global bottom elevation, read as a Double.
        final double z = ((Double)IdentificationType.GLOBAL_BOTTOM_ELEVATION.getValue(space))
                .doubleValue();
        SPACE_REQ_VISUALIZATION_TASK = new AreaVisualizationTask();
        SPACE_REQ_VISUALIZATION_TASK.setElevation(z);
        SPACE_REQ_VISUALIZATION_TASK.addPolygonAndColor(requirementPolygon, COLOR, 1f);
        visualizer.visualize(SPACE_REQ_VISUALIZATION_TASK);
      }
    }

  } // end of RectangleRequirement

  /**
   * Handles FurnitureSideRequirement. It finds furniture of the requirement's class inside the
   * space, checks each piece, and files one problem per violating piece.
   */
  private class FurnitureRequirement extends SpaceRequirement
  {
    /**
     * The set is reused between checks and cleared at the start of each one.
     */
    private final HashSet furniture = new HashSet();

    private final String SUBCAT_KEY_START = "FurnitureRequirement";

    private final Color3f intersectionColor = new Color3f(1, 0, 0);

    protected void check(final SSpace space, final LayoutRequirement requirement)
    {
      furniture.clear();
      final FurnitureSideRequirement fsr = (FurnitureSideRequirement)requirement;
      // Fills the furniture set with the components inside the space that pass the class filter.
      ConstructionUtils.findComponentsInsideComponent(space, new FurnitureFilter(fsr
              .getClassification()), furniture);
      final AccessibleArea accessibleArea = AccessibilityPlugin.getInstance()
              .getAccessibleArea(space);
      for (final Iterator iter = furniture.iterator(); iter.hasNext();)
      {
        final IComponent afurniture = (IComponent)iter.next();
        final RequirementViolation violation = requirement.check(afurniture);
        if (violation != null)
        {
          newProblem(accessibleArea, afurniture, requirement, violation);
        }
      }
    }

    /**
     * Works like SpaceRequirement.newProblem, with three differences. The problem key ends with
     * the furniture id, the area's spaces are marked involved, and no obstacles are added. So each
     * violating piece gets its own problem.
     */
    private void newProblem(final AccessibleArea area, final IComponent afurniture,
            final LayoutRequirement req, final RequirementViolation violation)
    {
      final Collection spaces = area.getSpaces();

      String comment = violation.toString();
      final int problemType = violation.getViolationType();

      /*
       * Get classifications and information for all involved spaces
       */
      final HashSet classifications = new HashSet();
      final HashSet spaceNames = new HashSet();
      final StringBuffer ids = new StringBuffer(); // comma-separated ids
      for (final Iterator iter = spaces.iterator(); iter.hasNext();)
      {
        final SSpace space = (SSpace)iter.next();
        String currentClassification = getUsageClassification().getClassification(space);
        if (currentClassification == null)
        {
          currentClassification = Classification.UNCLASSIFIED;
        }
        classifications.add(currentClassification);
        spaceNames.add(space.name.getStringValue());
        ids.append(space.getId()).append(",");
      }

      // Space ids "12,40," followed by furniture id 77 give "12,40,77".
      ids.append(((SEntity)afurniture).getId());

      /*
       * Construct the Renlerex Check cause mapping
       */
      // Level 1: categorization based on classifications.
      // Problems that relate to spaces belonging to multiple classes are
      // grouped to one category named e.g. "Office area, Kitchen area etc.".
      final String catKey = ConstraintUtils.collectionToString(classifications, true);

      // Put all base requirement problems in the same category since the
      // subcategories already differentiate between them.
      final ProblemCategory category = getCategory(catKey);
      category.setName(catKey);

      // Level 2: classification of problem type (no free distance etc.).
      final String subCatKey = getSubCategoryKey(req, problemType) + catKey;
      final ProblemCategory subCategory = getSubCategory(subCatKey, category);

      subCategory.setName(getSubCategoryName(req, problemType));

      // Level 3: category for problems based on spaces.
      final String spaceNamesString = ConstraintUtils.collectionToString(spaceNames, true);
      final String subSubCatKey = subCatKey + spaceNamesString;
      final ProblemCategory subSubCategory = getSubCategory(subSubCatKey, subCategory);

      subSubCategory.setName(spaceNamesString);

      // Level 4: The actual problem.
      final String problemKey = subCatKey + ids;
      final Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);

      problem.setName(ConstraintUtils.collectionToString(spaces, false));

      problem.setGeneratedComment(comment);
      // The spaces are marked UNDEFINED, so visualize counts them as issue spaces.
      problem.addInvolvedEntities(area.getSpaces(), DecisionState.UNDEFINED);
      problem.addInvolvedEntities(Arrays.asList(violation.getComponents()), DecisionState.UNDEFINED);
      problem.addInvolvedEntities(Arrays.asList(violation.getInfoComponents()),
              DecisionState.INFORMATION);
      // If a sorter key has been set to the violation, use it in
      // the problem.
      if (violation.getSorterKey() != null)
      {
        problem.setSorterKey(violation.getSorterKey());
      }
      subSubCategory.addIssue(problem);
    }

    private class FurnitureRequirementMatcher implements RequirementMatcher
    {
      private final String classification;
      private final double width;
      private final double depth;
      private final boolean freeDepth;

      /**
       * The parts are separated by "$". A classification containing "$" would shift the tokens.
       */
      private FurnitureRequirementMatcher(final String key)
      {
        // FurnitureRequirement$<classification>$<width>$<depth>$<freeDepth>$
        final StringTokenizer tokens = new StringTokenizer(key, "$");
        tokens.nextToken(); // skip name
        classification = tokens.nextToken();
        width = Double.parseDouble(tokens.nextToken());
        depth = Double.parseDouble(tokens.nextToken());
        freeDepth = Boolean.valueOf(tokens.nextToken()).booleanValue();
      }

      public boolean matches(final AccessibilityRequirement req)
      {
        if (req instanceof FurnitureSideRequirement)
        {
          final FurnitureSideRequirement fsr = (FurnitureSideRequirement)req;
          // All four fields must be equal: free depth, width, depth and classification.
          return fsr.isFreeDepth() == freeDepth && fsr.getWidth() == width
                  && fsr.getDepth() == depth && fsr.getClassification().equals(classification);
        }
        return false;
      }
    }

    protected RequirementMatcher getRequirementMatcher(final Problem problem)
    {
      final String key = problem.getKey().toString();
      if (key.startsWith(SUBCAT_KEY_START))
      {
        return new FurnitureRequirementMatcher(key);
      }
      return null;
    }

    protected String getSubCategoryKey(final LayoutRequirement req, final int problemType)
    {
      final FurnitureSideRequirement fsr = (FurnitureSideRequirement)req;
      // The key holds no problem type, so all violations of one requirement share a subcategory.
      return SUBCAT_KEY_START + '$' + fsr.getClassification() + '$' + fsr.getWidth() + '$'
              + fsr.getDepth() + '$' + fsr.isFreeDepth() + '$';
    }

    protected String getSubCategoryName(final LayoutRequirement req, final int problemType)
    {
      final FurnitureSideRequirement fsr = (FurnitureSideRequirement)req;
      // The message receives the furniture classification as its argument.
      return getString("FurnitureRequirement.NO_FREE_FLOOR_NEXT_TO", new Object[] {fsr
              .getClassification()});
    }

    /**
     * Picks the violating furniture from the non-information entities with the filter, and the
     * last match wins. Each footprint is drawn in blue and overlaps with violating entities in
     * red. Measures are added when any overlap exists.
     */
    protected void visualize(final Problem problem, final AccessibilityRequirement req,
        final VisualizerInterface visualizer)
    {
      final FurnitureSideRequirement fsr = (FurnitureSideRequirement)req;
      SEntity component = null;
      final FurnitureFilter filter = new FurnitureFilter(
          fsr.getClassification());

      final Collection entities = problem.getAllInvolvedEntities();
      final Set infoEntities = problem.getForInformationEntities();
      final Collection issueSpaces = new ArrayList(2);
      for (final Iterator iter = entities.iterator(); iter.hasNext();)
      {
        final SEntity current = (SEntity)iter.next();
        if (current != null
            && !infoEntities.contains(current)
            && filter.accept(current))
        {
          component = current;
        }
        // Spaces are collected whether or not they are marked as information.
        if (current instanceof SSpace)
        {
          issueSpaces.add(current);
        }
      }

      final Classification spaceClassification = ClassificationPlugin.getInstance()
          .getClassification("spaceUsage");
      if (spaceClassification != null)
      {
        visualizer.visualize(new ClassificationVisualizationTask(spaceClassification, issueSpaces,
            false));
      }

      if (component != null)
      {
        // visualize the furniture problem space
        final double elevation = QtoUtils.getBottomElevation(component, false);
        // One footprint per measured side of the furniture.
        final Point[][] footprints = fsr.getRequirementFootprints(component);
        SPACE_REQ_VISUALIZATION_TASK = new AreaVisualizationTask();
        for (int i = 0; i < footprints.length; ++i)
        {
          final Area area = LayoutPlugin.polygonToArea(footprints[i]);
          SPACE_REQ_VISUALIZATION_TASK.setElevation(elevation);
          SPACE_REQ_VISUALIZATION_TASK.addAreaAndColor(area, COLOR);
          // Iterate over possibly violating components and add them to the
          // visualization.
          final ArrayList intersectionAreas = new ArrayList();
          for (final Iterator iter2 = entities.iterator(); iter2.hasNext();)
          {
            final IComponent comp = (IComponent)iter2.next();
            // Every involved entity, including spaces and the furniture itself, is offered to
            // isViolatingComponent. Only the accepted ones are intersected.
            if (fsr.isViolatingComponent(component, comp))
            {
              // Get the intersection between the furniture measurement surface
              // (area) and the violating component.
              final Area intersectionArea = fsr.getIntersectionArea(component, comp, area);
              // Empty intersections are skipped, so they neither draw nor trigger measures.
              if (!intersectionArea.isEmpty())
              {
                SPACE_REQ_VISUALIZATION_TASK.addAreaAndColor(intersectionArea, intersectionColor);
                intersectionAreas.add(intersectionArea);
              }
            }
          }
          if (!intersectionAreas.isEmpty())
          {
            final Point[][] baselines = fsr.getMeasurementBaselines(component);
            // The measures are raised 10 above the furniture's base elevation.
            SPACE_REQ_VISUALIZATION_TASK.addMeasuresToAreas(area, baselines, visualizer, elevation
                + 10);
          }
        }
        visualizer.visualize(SPACE_REQ_VISUALIZATION_TASK);
      }
    }

  } // end of FurnitureRequirement

  /**
   * Handles FurnitureDistanceRequirement. It checks each furniture piece of the class against its
   * distances to walls, files one problem per piece, and draws the measured distances.
   */
  private class FurnitureDistRequirement extends SpaceRequirement
  {
    /**
     * Up direction passed to each dimension task.
     */
    private final Tuple3d UP = new Vector3d(0.0, 0.0, 1.0);
    private final HashSet furniture = new HashSet();

    private final String SUBCAT_KEY_START = "FurnitureDistanceRequirement";

    private class FurnitureDistRequirementMatcher implements RequirementMatcher
    {
      private final String classification;
      private final double minDistance;
      private final double maxDistance;
      private final boolean doubleSided;

      /**
       * The problem type is joined to the name in the first token, as in
       * "FurnitureDistanceRequirement3$…", so skipping that token also drops the type.
       */
      private FurnitureDistRequirementMatcher(final String key)
      {
        // FurnitureDistanceRequirement<problemType>$<classification>$<minDistance>
        // $<maxDistance>$<doubleSided>$
        final StringTokenizer tokens = new StringTokenizer(key, "$");
        tokens.nextToken(); // skip name
        classification = tokens.nextToken();
        minDistance = Double.parseDouble(tokens.nextToken());
        maxDistance = Double.parseDouble(tokens.nextToken());
        doubleSided = Boolean.valueOf(tokens.nextToken()).booleanValue();
      }

      public boolean matches(final AccessibilityRequirement req)
      {
        if (req instanceof FurnitureDistanceRequirement)
        {
          final FurnitureDistanceRequirement fdr = (FurnitureDistanceRequirement)req;
          // All four fields must be equal: double-sidedness, minimum, maximum and classification.
          return fdr.isDoubleSided() == doubleSided && fdr.getMinDistance() == minDistance
                  && fdr.getMaxDistance() == maxDistance
                  && fdr.getClassification().equals(classification);
        }
        return false;
      }
    }

    protected RequirementMatcher getRequirementMatcher(final Problem problem)
    {
      final String key = problem.getKey().toString();
      if (key.startsWith(SUBCAT_KEY_START))
      {
        return new FurnitureDistRequirementMatcher(key);
      }
      return null;
    }

    /**
     * The flow matches FurnitureRequirement.check: it collects furniture of the class inside the
     * space and checks each piece.
     */
    protected void check(final SSpace space, final LayoutRequirement requirement)
    {
      furniture.clear();
      final FurnitureDistanceRequirement fdr = (FurnitureDistanceRequirement)requirement;
      ConstructionUtils.findComponentsInsideComponent(space, new FurnitureFilter(fdr
              .getClassification()), furniture);
      final AccessibleArea accessibleArea = AccessibilityPlugin.getInstance()
              .getAccessibleArea(space);
      for (final Iterator iter = furniture.iterator(); iter.hasNext();)
      {
        final IComponent afurniture = (IComponent)iter.next();
        final RequirementViolation violation = requirement.check(afurniture);
        if (violation != null)
        {
          newProblem(accessibleArea, afurniture, requirement, violation);
        }
      }
    }

    /**
     * The furniture id is appended after the space ids, so each violating piece gets its own
     * problem key.
     */
    private void newProblem(final AccessibleArea area, final IComponent afurniture,
            final LayoutRequirement req, final RequirementViolation violation)
    {
      final Collection spaces = area.getSpaces();

      String comment = violation.toString();
      final int problemType = violation.getViolationType();

      /*
       * Get classifications and information for all involved spaces
       */
      final HashSet classifications = new HashSet();
      final HashSet spaceNames = new HashSet();
      final StringBuffer ids = new StringBuffer(); // comma-separated ids
      for (final Iterator iter = spaces.iterator(); iter.hasNext();)
      {
        final SSpace space = (SSpace)iter.next();
        String currentClassification = getUsageClassification().getClassification(space);
        if (currentClassification == null)
        {
          currentClassification = Classification.UNCLASSIFIED;
        }
        classifications.add(currentClassification);
        spaceNames.add(space.name.getStringValue());
        ids.append(space.getId()).append(",");
      }

      ids.append(((SEntity)afurniture).getId());

      /*
       * Construct the Renlerex Check cause mapping
       */
      // Level 1: categorization based on classifications.
      // Problems that relate to spaces belonging to multiple classes are
      // grouped to one category named e.g. "Office area, Kitchen area etc.".
      final String catKey = ConstraintUtils.collectionToString(classifications, true);

      // Put all base requirement problems in the same category since the
      // subcategories already differentiate between them.
      final ProblemCategory category = getCategory(catKey);
      category.setName(catKey);

      // Level 2: classification of problem type (no free distance etc.).
      final String subCatKey = getSubCategoryKey(req, problemType) + catKey;
      final ProblemCategory subCategory = getSubCategory(subCatKey, category);

      subCategory.setName(getSubCategoryName(req, problemType));

      // Level 3: category for problems based on spaces.
      final String spaceNamesString = ConstraintUtils.collectionToString(spaceNames, true);
      final String subSubCatKey = subCatKey + spaceNamesString;
      final ProblemCategory subSubCategory = getSubCategory(subSubCatKey, subCategory);

      subSubCategory.setName(spaceNamesString);

      // Level 4: The actual problem.
      final String problemKey = subCatKey + ids;
      final Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);

      problem.setName(ConstraintUtils.collectionToString(spaces, false));

      problem.setGeneratedComment(comment);
      problem.addInvolvedEntities(area.getSpaces(), DecisionState.UNDEFINED);
      problem.addInvolvedEntities(Arrays.asList(violation.getComponents()), DecisionState.UNDEFINED);
      problem.addInvolvedEntities(Arrays.asList(violation.getInfoComponents()),
              DecisionState.INFORMATION);
      // If a sorter key has been set to the violation, use it in
      // the problem.
      if (violation.getSorterKey() != null)
      {
        problem.setSorterKey(violation.getSorterKey());
      }
      subSubCategory.addIssue(problem);
    }

    protected String getSubCategoryKey(final LayoutRequirement req, final int problemType)
    {
      final FurnitureDistanceRequirement fdr = (FurnitureDistanceRequirement)req;
      // Because the problem type is in the key, each distance outcome gets its own subcategory.
      // Type 4 gives a key starting "FurnitureDistanceRequirement4$".
      return SUBCAT_KEY_START + problemType + '$' + fdr.getClassification() + '$'
              + fdr.getMinDistance() + '$' + fdr.getMaxDistance() + '$' + fdr.isDoubleSided() + '$';
    }

    protected String getSubCategoryName(final LayoutRequirement req, final int problemType)
    {
      final FurnitureDistanceRequirement fdr = (FurnitureDistanceRequirement)req;
      String name = "UNKNOWN SUBCATEGORY NAME";
      // Types 0 to 8 each map to a message with the classification as argument. Any other type
      // keeps "UNKNOWN SUBCATEGORY NAME".
      switch (problemType)
      {
        case 0:
        {
          name = getString("FurnitureDistRequirement.NO_WALLS_NEXT_TO",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 1:
        {
          name = getString("FurnitureDistRequirement.WALLS_TOO_CLOSE_BOTH_SIDES",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 2:
        {
          name = getString("FurnitureDistRequirement.WALLS_TOO_FAR_BOTH_SIDES",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 3:
        {
          name = getString("FurnitureDistRequirement.ONE_WALL_TOO_CLOSE_OTHER_TOO_FAR",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 4:
        {
          name = getString("FurnitureDistRequirement.WALL_TOO_CLOSE_ONE_SIDE",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 5:
        {
          name = getString("FurnitureDistRequirement.WALL_TOO_FAR_ONE_SIDE",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 6:
        {
          name = getString("FurnitureDistRequirement.WALL_OK_ONE_SIDE_NO_WALL_ON_OTHER_SIDE",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 7:
        {
          name = getString("FurnitureDistRequirement.WALL_TOO_CLOSE_ONE_SIDE_NO_WALL_ON_OTHER_SIDE",
                  new Object[] {fdr.getClassification()});
          break;
        }
        case 8:
        {
          name = getString("FurnitureDistRequirement.WALL_TOO_FAR_ONE_SIDE_NO_WALL_ON_OTHER_SIDE",
                  new Object[] {fdr.getClassification()});
          break;
        }
      }
      return name;
    }

    protected void visualize(final Problem problem, final AccessibilityRequirement req,
            final VisualizerInterface visualizer)
    {
      // Draw the distances from the furniture to the closest walls.
      final FurnitureDistanceRequirement fdr = (FurnitureDistanceRequirement)req;
      // The first involved entity that passes the class filter is taken as the furniture.
      final FurnitureFilter filter = new FurnitureFilter(
              fdr.getClassification());
      SProduct furniture = null;

      for (final Iterator iter = problem.getAllInvolvedEntities().iterator(); iter.hasNext();)
      {
        final Entity component = (Entity)iter.next();
        if (filter.accept(component))
        {
          furniture = (SProduct)component;
          break;
        }
      }
      if (furniture != null)
      {
        final Point[] center = fdr.getCenterSegment(furniture);
        final double elevation = QtoUtils.getBottomElevation(furniture, false);
        // normal for the drawn dimensions
        final Vector3d normal = new Vector3d();
        // The normal runs from center[0] to center[1] and has unit length.
        normal.sub(center[1], center[0]);
        normal.normalize();
        final Point[][] wallSegments = fdr.getClosestWallSegments(furniture);
        final Point point = new Point();
        // A single-sided requirement draws only the first wall segment, while a double-sided one
        // draws all of them.
        for (int i = 0, length = fdr.isDoubleSided() ? wallSegments.length : Math.min(
                wallSegments.length, 1); i < length; ++i)
        {
          // A null start point means there is no wall on that side, so nothing is drawn for it.
          if (wallSegments[i][0] == null)
          {
            continue;
          }
          // Drops center[1] onto the wall line and writes the foot into point, which is reused on
          // every pass.
          GeomUtils.dropPointOnLine(wallSegments[i][0], wallSegments[i][1], center[1], point, true);
          point.z = elevation;
          // Both ends are set to the furniture's base elevation, so the dimension lies flat.
          center[1].z = elevation;
          final DimensionVisualizationTask task = new DimensionVisualizationTask(center[1], point,
                  UP, normal);
          visualizer.visualize(task);
        }
      }
    }
  }

  /**
   * Visualization task which draws a collection of point polygons with a
   * single color.
   */
  private static class PolygonVisualizationTask extends VisualizationTask
  {
    /**
     * The polygon collection is stored as given, not copied.
     */
    private final Collection polygons;
    private final Color3f color;

    private PolygonVisualizationTask(final Collection polygons, final Color3f color)
    {
      this.polygons = polygons;
      this.color = color;
    }

    /**
     * Draws each Point[] in the collection as a polygon in the task's color.
     */
    public void visualize(final VisualizationInterface v)
    {
      for (final Iterator iter = polygons.iterator(); iter.hasNext();)
      {
        final Point[] polygon = (Point[])iter.next();
        v.addPolygon(polygon, color, 0.0f, 2f);
      }
    }
  }

}
