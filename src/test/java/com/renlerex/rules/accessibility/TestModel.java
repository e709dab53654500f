/*
 * Gives the accessibility rule tests a model builder and a recording visualizer in one object.
 * Every builder helper goes through add, which names the entity, gives it one prism part and puts
 * it into the shared model. The opening, door and window helpers build on add: an opening is
 * linked to its wall by SVoids, and a door or window to its opening by SFills. The static helpers
 * find a rule's parameters by name id and filter its problems by key prefix. The four drawing
 * callbacks turn each call into one short text line in drawn, so a test can compare what a rule
 * drew with a plain list of strings.
 */
package com.renlerex.rules.accessibility;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Builds a small current model the way the host's model builder would, and records what a rule's
 * visualize draws. Each test makes a new one, so the model, the classifications and the units
 * start fresh.
 */
class TestModel implements VisualizerInterface, VisualizationInterface
{
    /**
     * Every helper below adds into this one model, and the constructor makes it the current model
     * of the model-handling plugin.
     */
    final SModel model = new SModel();
    /**
     * Space usage applies to SSpace, while the other two apply to SElement; tests classify spaces
     * into classes of this one, such as "Office" or "Corridor".
     */
    final Classification usage = new Classification("spaceUsage", "Space usage", SSpace.class);
    final Classification vertical = new Classification("verticalAccess", "Vertical access", SElement.class);
    final Classification furnitures = new Classification("furnitures", "Furniture", SElement.class);

    /** What visualize drew, one line a drawing call. */
    final List drawn = new ArrayList();

    /**
     * The registrations go into plugin singletons, so a later TestModel in the same run replaces
     * the current model and resets the length unit.
     */
    TestModel()
    {
        ProductModelHandlingPlugin.getInstance().setCurrentModel(model);
        ClassificationPlugin.getInstance().addClassification(usage);
        ClassificationPlugin.getInstance().addClassification(vertical);
        ClassificationPlugin.getInstance().addClassification(furnitures);
        // Lengths in the tests therefore read as millimetres; a test that wants other units must
        // switch after construction, as the metre test in WindowRuleTest does.
        UnitSettingPlugin.getInstance().setLengthUnit(LengthUnitType.MILLIMETRE);
    }

    /**
     * Corners run (x0,y0), (x1,y0), (x1,y1), (x0,y1), all at z 0; with x0 < x1 and y0 < y1 that is
     * counter-clockwise in a y-up plan.
     */
    static Point[] rect(double x0, double y0, double x1, double y1)
    {
        return new Point[] {new Point(x0, y0, 0), new Point(x1, y0, 0), new Point(x1, y1, 0), new Point(x0, y1, 0)};
    }

    /** Adds the entity as one prism over the plan rectangle. */
    SEntity add(SEntity entity, String name, double x0, double y0, double x1, double y1, double bottom, double top)
    {
        // The name may be null, as it is for openings.
        entity.name.setValue(name);
        // The plan rectangle is extruded from bottom to top, so every entity built here is a
        // single upright box.
        entity.addPart(rect(x0, y0, x1, y1), bottom, top);
        // Returns what model.add gives back, which the callers cast to the concrete type they
        // passed in.
        return model.add(entity);
    }

    SSpace space(String name, String usageClass, double x0, double y0, double x1, double y1)
    {
        // Every space built here spans heights 0 to 3000; a space on another storey has to go
        // through add directly.
        SSpace space = (SSpace) add(new SSpace(), name, x0, y0, x1, y1, 0, 3000);
        // A null usage class leaves the space unclassified.
        if (usageClass != null)
        {
            usage.classify(space, usageClass);
        }
        return space;
    }

    SElement element(SElement element, String name, String className, Classification classification,
                     double x0, double y0, double x1, double y1, double bottom, double top)
    {
        add(element, name, x0, y0, x1, y1, bottom, top);
        if (className != null)
        {
            classification.classify(element, className);
        }
        return element;
    }

    /** An opening voiding the wall over the rectangle, from bottom to top. */
    SOpening opening(SWall wall, double x0, double y0, double x1, double y1, double bottom, double top)
    {
        SOpening opening = (SOpening) add(new SOpening(), null, x0, y0, x1, y1, bottom, top);
        // The width is the longer plan side, so the wall thickness is not taken as the width: a
        // window over x -200..0 and y 500..1000 gets max(200, 500) = 500.
        opening.width.setValue(new Double(Math.max(x1 - x0, y1 - y0)));
        opening.height.setValue(new Double(top - bottom));
        // The opening voids the wall, and this relation is what ties a door or window to its wall.
        model.addRelation(SVoids.class, opening, wall);
        return opening;
    }

    /** A door of the given type filling a new opening in the wall; it swings toward (dx, dy). */
    SDoor door(String name, String type, SWall wall, double x0, double y0, double x1, double y1,
               double height, double dx, double dy)
    {
        // Door openings always start at height 0, so a door stands on the floor and its height is
        // the opening's height.
        SOpening opening = opening(wall, x0, y0, x1, y1, 0, height);
        SDoor door = (SDoor) add(new SDoor(), name, x0, y0, x1, y1, 0, height);
        door.setType(type);
        // The door takes the opening's width, which is the longer plan side of the rectangle.
        door.width.setValue(opening.width.getValue());
        door.height.setValue(new Double(height));
        door.setDirection(dx, dy);
        // The door fills the opening, which in turn voids the wall.
        model.addRelation(SFills.class, door, opening);
        return door;
    }

    SWindow window(String name, SWall wall, double x0, double y0, double x1, double y1, double bottom, double top)
    {
        // The window's opening spans the same rectangle and the same heights as the window itself.
        SOpening opening = opening(wall, x0, y0, x1, y1, bottom, top);
        SWindow window = (SWindow) add(new SWindow(), name, x0, y0, x1, y1, bottom, top);
        window.width.setValue(opening.width.getValue());
        window.height.setValue(new Double(top - bottom));
        model.addRelation(SFills.class, window, opening);
        return window;
    }

    /** The rule's parameter of the name id. */
    static ConstraintParameter param(Constraint rule, String nameID)
    {
        // The search is linear and returns the first parameter with a matching name id.
        for (Iterator iter = rule.getParameters().iterator(); iter.hasNext();)
        {
            ConstraintParameter parameter = (ConstraintParameter) iter.next();
            if (parameter.getNameID().equals(nameID))
            {
                return parameter;
            }
        }
        // An unknown name id throws, with the id as the message, so a misspelt parameter fails the
        // test at once instead of being ignored.
        throw new IllegalArgumentException(nameID);
    }

    /** Sets a rule's parameter to the value. */
    static void set(Constraint rule, String nameID, Object value)
    {
        param(rule, nameID).setValue(value);
    }

    /** Adds a row to a table parameter of the rule. */
    static void row(Constraint rule, String nameID, Object[] row)
    {
        ((TableParameter) param(rule, nameID)).getTableModel().addRow(row);
    }

    /** The problems of the last run whose key starts with the prefix. */
    static List problems(Constraint rule, String keyPrefix)
    {
        // The problems keep the order in which the rule lists them.
        List result = new ArrayList();
        for (Iterator iter = rule.getProblems().iterator(); iter.hasNext();)
        {
            Problem problem = (Problem) iter.next();
            // The key is compared through toString; a key such as "tooHighSillSpace" followed by
            // an id matches the prefix "tooHighSill".
            if (problem.getKey().toString().startsWith(keyPrefix))
            {
                result.add(problem);
            }
        }
        return result;
    }

    public void visualize(VisualizationTask task)
    {
        // Hands this object to the task, so the task calls back into the drawing methods below.
        task.visualize(this);
    }

    public void addPolygon(Point[] polygon, Color3f color, float transparency, float thickness)
    {
        // Records only the vertex count and the colour, so coordinates, transparency and thickness
        // never affect a test.
        drawn.add("polygon " + polygon.length + " " + color);
    }

    public void setTransparent(Entity entity, float transparency)
    {
        // Records the entity's toString and drops the transparency level.
        drawn.add("transparent " + entity);
    }

    public void setColor(Entity entity, Color3f color)
    {
        // The colour is printed by Color3f's toString, which is the form WindowRuleTest's YELLOW
        // suffix matches.
        drawn.add("color " + entity + " " + color);
    }

    public void addDimension(Point3d from, Point3d to, Vector3d normal, Vector3d up)
    {
        // The normal and up vectors are ignored, and the length is rounded to a whole unit: a
        // dimension from y 0 to y 900.4 is recorded as "dimension 900".
        drawn.add("dimension " + Math.round(from.distance(to)));
    }
}
