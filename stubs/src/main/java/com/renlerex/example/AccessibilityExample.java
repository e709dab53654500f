// Stand-in for the host: plays the checker's part on a small model and prints each rule's problems and drawings.
package com.renlerex.example;

import com.renlerex.rules.accessibility.DoorRule;
import com.renlerex.rules.accessibility.FreeFloorSpaceRule;
import com.renlerex.rules.accessibility.RampRule;
import com.renlerex.rules.accessibility.StairRule;
import com.renlerex.rules.accessibility.WindowRule;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.FrontDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture.FurnitureSideRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeCircleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.window.CorridorEndRequirement;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairLanding;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairStep;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.util.Iterator;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Runs five accessibility rules on a hand-built model as a console demo: run registers the three
 * classifications, builds the spaces, walls, doors, windows, furniture, stair and ramp, makes the
 * model current, then fills each rule's parameters by name ID through set, where a table parameter
 * gains one row per call. Each rule whose evaluation is possible is run, its categories are
 * printed as an indented tree with each problem's severity, entities and comment, and each problem
 * is then visualized with this object passed in, whose callbacks print polygons, colours,
 * transparency and dimensions as text instead of drawing them.
 */
public class AccessibilityExample implements VisualizerInterface, VisualizationInterface
{
    private final SModel model = new SModel();
    private final Classification usage = new Classification("spaceUsage", "Space usage", SSpace.class);
    private final Classification vertical = new Classification("verticalAccess", "Vertical access", SElement.class);
    private final Classification furnitures = new Classification("furnitures", "Furniture", SElement.class);

    public static void main(String[] args)
    {
        new AccessibilityExample().run();
    }

    private static Point[] rect(double x0, double y0, double x1, double y1)
    {
        return new Point[] {new Point(x0, y0, 0), new Point(x1, y0, 0), new Point(x1, y1, 0), new Point(x0, y1, 0)};
    }

    private SEntity add(SEntity e, String name, double x0, double y0, double x1, double y1, double bottom, double top)
    {
        e.name.setValue(name);
        e.addPart(rect(x0, y0, x1, y1), bottom, top);
        return model.add(e);
    }

    private SOpening opening(SWall wall, double x0, double y0, double x1, double y1, double bottom, double top)
    {
        SOpening opening = (SOpening) add(new SOpening(), null, x0, y0, x1, y1, bottom, top);
        opening.width.setValue(new Double(Math.max(x1 - x0, y1 - y0)));
        opening.height.setValue(new Double(top - bottom));
        model.addRelation(SVoids.class, opening, wall);
        return opening;
    }

    private SEntity filler(SEntity filler, String name, SWall wall, double x0, double y0, double x1, double y1, double bottom, double top)
    {
        SOpening opening = opening(wall, x0, y0, x1, y1, bottom, top);
        add(filler, name, x0, y0, x1, y1, bottom, top);
        model.addRelation(SFills.class, filler, opening);
        return filler;
    }

    private SDoor door(String name, SWall wall, double x0, double y0, double x1, double y1, double dx, double dy)
    {
        SDoor door = (SDoor) filler(new SDoor(), name, wall, x0, y0, x1, y1, 0, 2100);
        door.width.setValue(new Double(Math.max(x1 - x0, y1 - y0)));
        door.height.setValue(new Double(2100));
        door.setDirection(dx, dy);
        return door;
    }

    private SSpace space(String name, String usageClass, double x0, double y0, double x1, double y1)
    {
        SSpace space = (SSpace) add(new SSpace(), name, x0, y0, x1, y1, 0, 3000);
        usage.classify(space, usageClass);
        return space;
    }

    private SWall wall(double x0, double y0, double x1, double y1)
    {
        return (SWall) add(new SWall(), null, x0, y0, x1, y1, 0, 3000);
    }

    /** An office, a corridor and a toilet with walls, doors, windows and a desk; a stair and a ramp. */
    private void buildModel()
    {
        space("Office 1", "Office", 0, 0, 4000, 3000);
        space("Corridor", "Corridor", 0, 3200, 10000, 4800);
        space("WC", "Toilet", 4200, 0, 5400, 1400);
        SWall office = wall(0, 3000, 10000, 3200);
        SWall west = wall(-200, 0, 0, 4800);
        SWall east = wall(10000, 3200, 10200, 4800);
        wall(4000, 0, 4200, 3000);
        wall(-200, -200, 5400, 0);
        door("Office door", office, 1000, 3000, 1800, 3200, 0, 1);
        SDoor entrance = door("Entrance", east, 10000, 3600, 10200, 4400, -1, 0);
        entrance.operation.setValue(DoorOperationType.REVOLVING);
        filler(new SWindow(), "Office window", west, -200, 1000, 0, 2000, 1200, 2400);
        filler(new SWindow(), "Corridor window", west, -200, 3600, 0, 4400, 900, 2100);
        furnitures.classify(add(new SElement(), "Desk", 100, 100, 1700, 800, 0, 750), "Desk");
        add(new SElement(), "Plant", 1200, 3800, 1600, 4200, 0, 1000);

        SStair stair = (SStair) add(new SStair(), "Main stair", 12000, 0, 15000, 2400, 0, 2800);
        vertical.classify(stair, "Stair");
        StairStep[] lower = new StairStep[6];
        StairStep[] upper = new StairStep[6];
        for (int i = 0; i < 6; i++)
        {
            lower[i] = new StairStep(rect(12000 + 250 * i, 0, 12250 + 250 * i, 1000), 200 * (i + 1));
            upper[i] = new StairStep(rect(13250 - 250 * i, 1400, 13500 - 250 * i, 2400), 1400 + 200 * (i + 1));
        }
        RoutePlugin.getInstance().registerStair(stair, new StairProperties(new VerticalAccessElement[] {
            new StairFlight(lower, 0, 1400), new StairLanding(rect(13500, 0, 15000, 2400), 1400),
            new StairFlight(upper, 1400, 2800)}));

        // the ramp's top rises from 0 at its foot to 500 at its head
        SRamp ramp = new SRamp();
        ramp.name.setValue("Entrance ramp");
        ramp.addPart(new Point[] {new Point(16000, 0, 0), new Point(22000, 0, 500), new Point(22000, 1000, 500),
                                  new Point(16000, 1000, 0)}, 0, 0);
        vertical.classify(model.add(ramp), "Ramp");
        RoutePlugin.getInstance().registerRamp(ramp, new RampProperties(new VerticalAccessElement[] {
            new RampFlight(new Point[] {new Point(16000, 0, 0), new Point(16000, 1000, 0)},
                           new Point[] {new Point(22000, 0, 500), new Point(22000, 1000, 500)}, 0, 500)}));
    }

    private static void set(DefaultRule rule, String nameID, Object value)
    {
        for (Iterator iter = rule.getParameters().iterator(); iter.hasNext();)
        {
            ConstraintParameter parameter = (ConstraintParameter) iter.next();
            if (parameter.getNameID().equals(nameID))
            {
                if (parameter instanceof TableParameter)
                {
                    ((TableParameter) parameter).getTableModel().addRow((Object[]) value);
                }
                else
                {
                    parameter.setValue(value);
                }
            }
        }
    }

    private void run()
    {
        ClassificationPlugin.getInstance().addClassification(usage);
        ClassificationPlugin.getInstance().addClassification(vertical);
        ClassificationPlugin.getInstance().addClassification(furnitures);
        buildModel();
        ProductModelHandlingPlugin.getInstance().setCurrentModel(model);

        DoorRule doors = new DoorRule();
        FrontDoorRectangleRequirement front = new FrontDoorRectangleRequirement();
        front.setWidth(1500);
        front.setDepth(1500);
        set(doors, "cpDoorRequirements", new Object[] {"Office", "Corridor", new Double(850), new Double(2000),
            new Double(20), new Double(0), new LayoutRequirement[] {front}});
        set(doors, "cpDefaultFrameThickness", new Double(50));
        set(doors, "cpDefaultPanelThickness", new Double(40));
        set(doors, "cpRevolvingAccompaniedBySwing", Boolean.TRUE);

        WindowRule windows = new WindowRule();
        set(windows, "cpRequirements", new Object[] {"Office", new Double(900), null});
        set(windows, "cpRequirements", new Object[] {"Corridor", null, new AccessibilityRequirement[] {new CorridorEndRequirement()}});

        FreeFloorSpaceRule floors = new FreeFloorSpaceRule();
        FurnitureSideRequirement desk = new FurnitureSideRequirement();
        desk.setClassification("Desk");
        desk.setFreeDepth(true);
        set(floors, "cpFloorRequirements", new Object[] {"Office", new AccessibilityRequirement[] {desk}});
        set(floors, "cpFloorRequirements", new Object[] {"Toilet", new AccessibilityRequirement[] {new FreeCircleRequirement(1500)}});

        RampRule ramps = new RampRule();
        set(ramps, "cpRampRequirements", new Object[] {new Double(0.05), new Double(10000)});
        set(ramps, "cpRampRequirements", new Object[] {new Double(0.06), new Double(6000)});
        set(ramps, "cpMinimumRampWidth", new Double(1200));
        set(ramps, "cpCheckIndoors", Boolean.TRUE);
        set(ramps, "cpCheckOutdoors", Boolean.TRUE);

        StairRule stairs = new StairRule();
        set(stairs, "cpMinimumTotalWidth", new Double(1200));
        set(stairs, "cpMaximumRiserHeight", new Double(170));
        set(stairs, "cpMaximumStairFlightSteps", new Integer(5));
        set(stairs, "cpCheckIndoors", Boolean.TRUE);
        set(stairs, "cpCheckOutdoors", Boolean.TRUE);

        DefaultRule[] rules = {doors, windows, floors, ramps, stairs};
        for (int i = 0; i < rules.length; i++)
        {
            System.out.println("== " + rules[i].getClass().getSimpleName());
            if (!rules[i].isEvaluationPossible())
            {
                System.out.println("  not evaluated: " + rules[i].getIrrelevantComment());
                continue;
            }
            rules[i].run();
            for (Iterator iter = rules[i].getCategories().iterator(); iter.hasNext();)
            {
                print((ProblemCategory) iter.next(), "  ");
            }
            for (Iterator iter = rules[i].getProblems().iterator(); iter.hasNext();)
            {
                Problem problem = (Problem) iter.next();
                System.out.println("  visualize " + problem.getName() + ":");
                rules[i].visualize(problem, this);
            }
        }
    }

    private static void print(ProblemCategory category, String indent)
    {
        System.out.println(indent + category.getName());
        for (Iterator iter = category.getSubCategories().iterator(); iter.hasNext();)
        {
            print((ProblemCategory) iter.next(), indent + "  ");
        }
        for (Iterator iter = category.getIssues().iterator(); iter.hasNext();)
        {
            Problem problem = (Problem) iter.next();
            System.out.println(indent + "  * " + problem.getName() + " [" + problem.getSeverity() + "] "
                + problem.getInvolvedEntities());
            System.out.println(indent + "    " + problem.getGeneratedComment().trim().replace("\n", "\n" + indent + "    "));
        }
    }

    public void visualize(VisualizationTask task)
    {
        task.visualize(this);
    }

    public void addPolygon(Point[] polygon, Color3f color, float transparency, float thickness)
    {
        StringBuffer text = new StringBuffer("    polygon ").append(color).append(':');
        for (int i = 0; i < polygon.length; i++)
        {
            text.append(" (").append(Math.round(polygon[i].x)).append(", ").append(Math.round(polygon[i].y)).append(')');
        }
        System.out.println(text);
    }

    public void setTransparent(Entity entity, float transparency)
    {
        System.out.println("    transparent " + entity);
    }

    public void setColor(Entity entity, Color3f color)
    {
        System.out.println("    coloured " + entity + " " + color);
    }

    public void addDimension(Point3d from, Point3d to, Vector3d normal, Vector3d up)
    {
        System.out.println("    dimension " + Math.round(from.distance(to)) + " from " + from + " to " + to);
    }
}
