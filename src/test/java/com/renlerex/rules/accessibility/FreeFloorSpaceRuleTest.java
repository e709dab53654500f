/*
 * Tests the free floor space rule on small plan models built in a TestModel. Each test adds rows
 * that pair a usage class with requirements to the rule's cpFloorRequirements table, runs the rule
 * and checks the problems it reports. Problems are found by the entities they involve, and their
 * kind is read from the second level of the rule's category tree. Builders such as circle,
 * corridor and rectangle return a rule that has already run, so the visualize tests reuse the same
 * cases. Visualization is checked through the text lines the model records in drawn, matched by
 * prefix or suffix with filter and count.
 */
package com.renlerex.rules.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture.FurnitureDistanceRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture.FurnitureSideRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeCircleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeCorridorRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.space.FreeRectangleRequirement;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class FreeFloorSpaceRuleTest
{
    /**
     * Colour suffixes at the end of the drawing lines the model records; filter and count match
     * them as line endings.
     */
    private static final String RED = " (1.0, 0.0, 0.0)";
    private static final String BLUE = " (0.0, 0.0, 1.0)";
    private static final String YELLOW = " (1.0, 1.0, 0.0)";


    /**
     * Makes a rule with one table row pairing a usage class with its requirements. Each further
     * TestModel.row call on the same rule adds another row, which
     * requirementLookupPerClassAndSpaceGroups relies on.
     */
    private static FreeFloorSpaceRule rule(Object classification, Object requirements)
    {
        FreeFloorSpaceRule rule = new FreeFloorSpaceRule();
        TestModel.row(rule, "cpFloorRequirements", new Object[] {classification, requirements});
        return rule;
    }

    private static AccessibilityRequirement[] reqs(AccessibilityRequirement req)
    {
        return new AccessibilityRequirement[] {req};
    }

    /**
     * A plain element with no classification, standing on the floor (bottom 0) up to top; the
     * tests use it as an obstacle.
     */
    private static SElement element(TestModel m, String name, double x0, double y0, double x1, double y1, double top)
    {
        return m.element(new SElement(), name, null, null, x0, y0, x1, y1, 0, top);
    }

    /**
     * A 3000 high wall over the plan rectangle; callers hand it to opening or door, or use it
     * alone as a side wall.
     */
    private static SWall wall(TestModel m, double x0, double y0, double x1, double y1)
    {
        return (SWall) m.add(new SWall(), "Wall", x0, y0, x1, y1, 0, 3000);
    }

    /** The problems of the last run that involve the entity. */
    private static List involving(FreeFloorSpaceRule rule, Object entity)
    {
        // Scans every problem of the last run, so a problem that involves several entities is
        // found from each of them.
        List result = new ArrayList();
        for (Iterator iter = rule.getProblems().iterator(); iter.hasNext();)
        {
            Problem problem = (Problem) iter.next();
            if (problem.getInvolvedEntities().contains(entity))
            {
                result.add(problem);
            }
        }
        return result;
    }

    /**
     * Fails with the entity's text as the message unless exactly one problem of the last run
     * involves the entity, then returns that problem.
     */
    private static Problem one(FreeFloorSpaceRule rule, Object entity)
    {
        List problems = involving(rule, entity);
        assertEquals(entity.toString(), 1, problems.size());
        return (Problem) problems.get(0);
    }

    /** The name of the second-level category (the kind of problem) that lists the problem. */
    private static String kind(FreeFloorSpaceRule rule, Problem problem)
    {
        // Walks three levels: top categories, their sub-categories (the kinds), and the kinds'
        // sub-categories that hold the issues. It returns the middle name, or null when no leaf
        // lists the problem.
        for (Iterator c = rule.getCategories().iterator(); c.hasNext();)
        {
            for (Iterator s = ((ProblemCategory) c.next()).getSubCategories().iterator(); s.hasNext();)
            {
                ProblemCategory kind = (ProblemCategory) s.next();
                for (Iterator ss = kind.getSubCategories().iterator(); ss.hasNext();)
                {
                    if (((ProblemCategory) ss.next()).getIssues().contains(problem))
                    {
                        return kind.getName();
                    }
                }
            }
        }
        return null;
    }

    /** Shows the problem again after what the model drew: it draws the same, and nothing shown before. */
    private static void drawsItsOwnAgain(FreeFloorSpaceRule rule, Problem problem, TestModel m)
    {
        // The copy is taken before clearing and the lists are compared in order, so a visualize
        // that depends on earlier drawing, or draws in another order, fails.
        List first = new ArrayList(m.drawn);
        m.drawn.clear();
        rule.visualize(problem, m);
        assertEquals(first, m.drawn);
    }

    private static FreeFloorSpaceRule circle(TestModel m)
    {
        // Only WC should fail: 1200 x 1400 cannot hold a circle of diameter 1500, Big WC at 2000 x
        // 2000 can, and Store has another usage class.
        m.space("WC", "Toilet", 0, 0, 1200, 1400);
        m.space("Big WC", "Toilet", 2000, 0, 4000, 2000);
        m.space("Store", "Store", 5000, 0, 6000, 1000);
        FreeFloorSpaceRule rule = rule("Toilet", reqs(new FreeCircleRequirement(1500)));
        rule.run();
        return rule;
    }

    /** Passage spaces: too narrow, split by a shelf, joined to a store by a narrow opening, a door behind a shelf, open. */
    private static FreeFloorSpaceRule corridor(TestModel m, SSpace[] spaces)
    {
        // Narrow is 800 wide, below the required 1000.
        spaces[0] = m.space("Narrow", "Passage", 0, 0, 800, 3000);
        spaces[1] = m.space("Split", "Passage", 2000, 0, 7000, 2000);
        // The shelf covers y 0..1600 of the 2000 deep space, leaving a 400 gap that splits the
        // floor in two.
        element(m, "Shelf", 4000, 0, 5000, 1600, 2000);
        spaces[2] = m.space("Hall A", "Passage", 0, 10000, 3000, 12000);
        m.space("Hall B", "Store", 3200, 10000, 6200, 12000);
        // The opening between Hall A and Hall B spans y 10800..11200, only 400 wide, so the joined
        // spaces are split.
        m.opening(wall(m, 3000, 10000, 3200, 10800), 3000, 10800, 3200, 11200, 0, 2100);
        wall(m, 3000, 11200, 3200, 12000);
        spaces[3] = m.space("Room", "Passage", 10000, 0, 13000, 3000);
        // The rack fills the whole width at y 2400..3000 and so cuts off the door in the wall at y
        // 3000 from the rest of the room.
        element(m, "Rack", 10000, 2400, 13000, 3000, 2000);
        m.door("Door", null, wall(m, 10000, 3000, 13000, 3200), 11000, 3000, 11900, 3200, 2100, 0, 1);
        // Open is 3000 x 3000 with nothing in it and must yield no problem.
        spaces[4] = m.space("Open", "Passage", 20000, 0, 23000, 3000);
        FreeFloorSpaceRule rule = rule("Passage", reqs(new FreeCorridorRequirement(1000)));
        rule.run();
        return rule;
    }

    private static FreeFloorSpaceRule rectangle(TestModel m)
    {
        // Tight is 1400 wide, narrower than either side of 2000 x 1500, though its 4.2 m² area is
        // enough. Tiny has 2 m² against the required 3 m². Roomy at 2000 x 3000 fits.
        m.space("Tight", "Bedroom", 0, 0, 1400, 3000);
        m.space("Tiny", "Bedroom", 2000, 0, 3000, 2000);
        m.space("Roomy", "Bedroom", 4000, 0, 6000, 3000);
        FreeFloorSpaceRule rule = rule("Bedroom", reqs(new FreeRectangleRequirement(2000, 1500)));
        rule.run();
        return rule;
    }

    /** A bedroom 5000 x 5000 at x with a bed 1000 x 2000 between two wardrobes; the bed. */
    private SElement bedroom(TestModel m, String name, String usageClass, double x)
    {
        // The bed spans x+2000..x+3000 and the wardrobes end at x+1800 and start at x+3200, which
        // leaves 200 on each side of the bed, far less than the 1200 x 900 area that sideRule asks
        // for.
        m.space(name, usageClass, x, 0, x + 5000, 5000);
        element(m, "Wardrobe", x + 3200, 2000, x + 3700, 3000, 2000);
        element(m, "Wardrobe", x + 1300, 2000, x + 1800, 3000, 2000);
        // Only the bed gets a furnitures class, "Bed", which is the classification sideRule names.
        return m.element(new SElement(), "Bed", "Bed", m.furnitures, x + 2000, 1500, x + 3000, 3500, 0, 500);
    }

    private static FreeFloorSpaceRule sideRule()
    {
        FurnitureSideRequirement req = new FurnitureSideRequirement();
        req.setClassification("Bed");
        req.setWidth(1200);
        req.setDepth(900);
        return rule("Bedroom", reqs(req));
    }

    /** A toilet at x with a WC 400 x 700 whose centre line is at x + 2000, walls at the distances (0: none). */
    private static SElement wc(TestModel m, String usageClass, double x, double left, double right)
    {
        m.space("Toilet " + x, usageClass, x, 0, x + 4000, 3000);
        // c is the WC's centre line. The left wall's inner face sits at c - left and the right
        // wall's at c + right, so distances are measured from the centre line. Example: left 300
        // puts a 100 thick wall at c-400..c-300.
        double c = x + 2000;
        if (left > 0)
        {
            wall(m, c - left - 100, 0, c - left, 1000);
        }
        if (right > 0)
        {
            wall(m, c + right, 0, c + right + 100, 1000);
        }
        // The WC is 400 wide, centred on c, and 700 deep from y 0.
        return m.element(new SElement(), "WC " + x, "WC", m.furnitures, c - 200, 0, c + 200, 700, 0, 400);
    }

    private static FreeFloorSpaceRule distanceRule(boolean doubleSided)
    {
        FurnitureDistanceRequirement req = new FurnitureDistanceRequirement();
        req.setClassification("WC");
        // With limits 400..500, a wall distance of 300 is too close, 800 too far and 450 allowed.
        req.setMinDistance(400);
        req.setMaxDistance(500);
        req.setDoubleSided(doubleSided);
        return rule("Toilet", reqs(req));
    }

    @Test
    public void f1_freeCircle()
    {
        TestModel m = new TestModel();
        FreeFloorSpaceRule rule = circle(m);
        assertEquals(1, rule.getProblems().size());
        // Relies on the first added space, WC, coming first in the model's list.
        SSpace wc = (SSpace) m.model.getAll().get(0);
        Problem p = one(rule, wc);
        // The key joins the requirement name, the diameter, the usage class and the space id, and
        // ends in a comma.
        assertEquals("CirleRequirement,1500.0,Toilet" + wc.getId() + ",", p.getKey());
        assertEquals("WC", p.getName());
        assertEquals(IssueSeverity.NORMAL, p.getSeverity());
        assertTrue(p.getGeneratedComment(), p.getGeneratedComment().startsWith("WC: the largest free circle"));
        assertEquals("No free floor space for a turning circle \u00F81500 mm", kind(rule, p));
    }

    @Test
    public void obstacleStandingInsideTheSpace()
    {
        // a column in the middle of a bathroom leaves a free circle of about 1406
        TestModel m = new TestModel();
        SSpace bath = m.space("Bath", "Toilet", 0, 0, 2800, 2800);
        // The 400 x 400 column stands at the centre of the 2800 x 2800 bath.
        element(m, "Column", 1200, 1200, 1600, 1600, 3000);
        FreeFloorSpaceRule rule = rule("Toilet", reqs(new FreeCircleRequirement(1500)));
        rule.run();
        one(rule, bath);
        // an island in the middle of a kitchen leaves no place for an 1800 x 1400 rectangle
        SSpace kitchen = m.space("Kitchen", "Kitchen", 5000, 0, 8000, 2500);
        // The island leaves strips 1000 wide to the left and right and 850 deep above and below
        // inside the 3000 x 2500 kitchen. A rectangle must lie in one strip, so one side is at
        // most 1000, and neither 1800 nor 1400 fits, although the free area is large.
        element(m, "Island", 6000, 850, 7000, 1650, 900);
        // A new rule replaces the toilet rule; the bath stays in the model but its usage class has
        // no row here.
        rule = rule("Kitchen", reqs(new FreeRectangleRequirement(1800, 1400)));
        rule.run();
        one(rule, kitchen);
    }

    @Test
    public void f2_freeCorridor()
    {
        TestModel m = new TestModel();
        SSpace[] s = new SSpace[5];
        FreeFloorSpaceRule rule = corridor(m, s);
        // Each key starts with the requirement name and width, then a number that differs by kind
        // of problem (1, 2, 4 and 8 in the cases below), then the usage classes.
        String start = "CorridorRequirement,1000.0,";
        Problem p = one(rule, s[0]);
        assertEquals(start + "1Passage" + s[0].getId() + ",", p.getKey());
        assertEquals("No free floor space for a 1000 mm wide passage", kind(rule, p));
        p = one(rule, s[1]);
        assertTrue(p.getKey().toString(), p.getKey().toString().startsWith(start + "2Passage"));
        assertEquals("The free floor space is split by a too narrow passage", kind(rule, p));
        p = one(rule, s[2]);
        // The join yields a single problem, found through Hall A, with both usage classes in the
        // key and both space names in the problem name.
        assertTrue(p.getKey().toString(), p.getKey().toString().startsWith(start + "4Passage, Store"));
        assertEquals("Hall A, Hall B", p.getName());
        assertEquals("The free floor space of the joined spaces is split by a too narrow passage", kind(rule, p));
        p = one(rule, s[3]);
        assertTrue(p.getKey().toString(), p.getKey().toString().startsWith(start + "8Passage"));
        assertEquals("Doors or openings cannot be reached", kind(rule, p));
        // The door and the rack that blocks it are given for information, in that order.
        assertEquals("[Door, Rack]", p.getForInformationEntities().toString());
        assertTrue(involving(rule, s[4]).isEmpty());
        // Four problems: one for each case except Open.
        assertEquals(4, rule.getProblems().size());
    }

    @Test
    public void f3_freeRectangle()
    {
        TestModel m = new TestModel();
        FreeFloorSpaceRule rule = rectangle(m);
        List spaces = m.model.getAll();
        Problem p = one(rule, spaces.get(0));
        // The number after the requirement name, 2 here and 1 for Tiny, differs with the result
        // kind.
        assertEquals("RectangleRequirement,2,2000.0,1500.0,Bedroom" + ((SSpace) spaces.get(0)).getId() + ",", p.getKey());
        assertEquals(FreeRectangleRequirement.Result.NO_PLACE.toString(), kind(rule, p));
        p = one(rule, spaces.get(1));
        assertTrue(p.getKey().toString().startsWith("RectangleRequirement,1,2000.0,1500.0,Bedroom"));
        assertEquals(FreeRectangleRequirement.Result.AREA_TOO_SMALL.toString(), kind(rule, p));
        assertEquals(2, rule.getProblems().size());
    }

    @Test
    public void f4_freeFloorBesideFurniture()
    {
        TestModel m = new TestModel();
        SElement bed = bedroom(m, "Bedroom A", "Bedroom", 0);
        SElement office = bedroom(m, "Office", "Office", 10000);
        FreeFloorSpaceRule rule = sideRule();
        rule.run();
        assertEquals(1, rule.getProblems().size());
        Problem p = one(rule, bed);
        SSpace space = (SSpace) m.model.getAll().get(0);
        // The key separates the classification, width, depth and a false flag with $, then adds
        // the usage class, the space id and the bed id.
        assertEquals("FurnitureRequirement$Bed$1200.0$900.0$false$Bedroom" + space.getId() + "," + bed.getId(), p.getKey());
        assertEquals("Bedroom A", p.getName());
        assertTrue(p.getInvolvedEntities().contains(space));
        assertEquals("Not enough free floor space next to Bed", kind(rule, p));
        // Office holds the same furniture, but its usage class has no row.
        assertTrue(involving(rule, office).isEmpty());
        // without the furniture classification the model has no furniture to check
        ClassificationPlugin.getInstance().removeClassification("furnitures");
        rule.run();
        assertTrue(involving(rule, bed).isEmpty());
    }

    @Test
    public void f5_furnitureDistanceToWalls()
    {
        TestModel m = new TestModel();
        // Each pair is the left and right wall distance from the WC centre line, 0 meaning no
        // wall. Pair i gives problem type i for i up to 8; the last pair, 450 on both sides, lies
        // within 400..500.
        double[][] walls = {{0, 0}, {300, 300}, {800, 800}, {300, 800}, {300, 450}, {450, 800}, {450, 0}, {300, 0},
            {800, 0}, {450, 450}};
        String[] kinds = {"No walls next to WC", "Walls too close on both sides of WC", "Walls too far on both sides of WC",
            "One wall too close and the other too far from WC", "Wall too close on one side of WC",
            "Wall too far on one side of WC", "Wall on one side of WC, no wall on the other",
            "Wall too close on one side of WC, no wall on the other", "Wall too far on one side of WC, no wall on the other"};
        SElement[] pieces = new SElement[walls.length];
        for (int i = 0; i < walls.length; i++)
        {
            // Each toilet sits 10000 further along x, well beyond its 4000 width.
            pieces[i] = wc(m, "Toilet", i * 10000, walls[i][0], walls[i][1]);
        }
        // Office has no walls at all, but its usage class has no row, so it yields no problem.
        SElement office = wc(m, "Office", 200000, 0, 0);
        FreeFloorSpaceRule rule = distanceRule(true);
        rule.run();
        for (int type = 0; type <= 8; type++)
        {
            Problem p = one(rule, pieces[type]);
            String key = p.getKey().toString();
            // The type number follows the requirement name directly, and true is the double-sided
            // setting.
            assertTrue(key, key.startsWith("FurnitureDistanceRequirement" + type + "$WC$400.0$500.0$true$Toilet"));
            assertTrue(key, key.endsWith("," + pieces[type].getId()));
            assertEquals(kinds[type], kind(rule, p));
        }
        assertTrue(involving(rule, pieces[9]).isEmpty());
        assertTrue(involving(rule, office).isEmpty());
        assertEquals(9, rule.getProblems().size());
    }

    @Test
    public void f6_irrelevance()
    {
        TestModel m = new TestModel();
        FreeFloorSpaceRule rule = new FreeFloorSpaceRule();
        // With no table rows the rule has no parameters to apply.
        assertEquals(ConstraintUtils.getCommonIrrelevantNoParametersComment(), rule.getIrrelevantComment());
        TestModel.row(rule, "cpFloorRequirements", new Object[] {"Toilet", reqs(new FreeCircleRequirement(1500))});
        // Once a row exists but the model has no spaces, the comment is built from the usage
        // classes.
        assertEquals(ConstraintUtils.getCommonIrrelevantComment(m.usage.getClassificationClasses()),
                     rule.getIrrelevantComment());
        m.space("Office", "Office", 0, 0, 1000, 1000);
        m.space("Hall", null, 2000, 0, 3000, 1000);
        // Office has no row and Hall has no usage class, so no space matches.
        assertEquals("No space in the model has a usage class with free floor space requirements.",
                     rule.getIrrelevantComment());
        rule.run();
        assertTrue(rule.getProblems().isEmpty());
        // Removing the usage classification leaves the rule unable to evaluate at all.
        ClassificationPlugin.getInstance().removeClassification("spaceUsage");
        assertTrue(rule.getIrrelevantComment().contains("'spaceUsage' is missing"));
        assertFalse(rule.isEvaluationPossible());

        // Adding the classification back and then a 1000 x 1000 toilet, too small for a 1500
        // circle, gives one circle problem.
        ClassificationPlugin.getInstance().addClassification(m.usage);
        m.space("WC", "Toilet", 4000, 0, 5000, 1000);
        assertTrue(rule.isEvaluationPossible());
        rule.run();
        assertEquals(1, TestModel.problems(rule, "CirleRequirement").size());
    }

    @Test
    public void f7_postCheckReports()
    {
        TestModel m = new TestModel();
        m.space("Office", "Office", 0, 0, 3000, 3000);
        SSpace hall = m.space("Hall", null, 4000, 0, 5000, 1000);
        FreeFloorSpaceRule rule = rule("Office", reqs(new FreeCircleRequirement(1500)));
        // A second row whose requirement cell is null; its problem is keyed by the parameter name
        // plus the row's class.
        TestModel.row(rule, "cpFloorRequirements", new Object[] {"Toilet", null});
        rule.run();
        // Office at 3000 x 3000 holds the circle, so the two problems are the incomplete row and
        // the unclassified Hall.
        assertEquals(2, rule.getProblems().size());
        Problem table = rule.getProblem("cpFloorRequirementsToilet");
        assertEquals(IssueSeverity.MINOR, table.getSeverity());
        assertEquals("Free floor space requirements by space usage, row Toilet", table.getName());
        assertEquals("Free floor space requirements by space usage table is missing values in columns: requirement on row Toilet.",
                     table.getGeneratedComment());
        Problem unclassified = rule.getProblem("MISSING_CLASSIFICATIONspaceUsageSpace");
        assertEquals(IssueSeverity.MINOR, unclassified.getSeverity());
        assertEquals(Arrays.asList(new Object[] {hall}), new ArrayList(unclassified.getInvolvedEntities()));
        // the row with an empty requirement cell is passed over when a problem is shown
        rule.visualize(table, m);
        rule.visualize(unclassified, m);
    }

    @Test
    public void f8_visualize()
    {
        TestModel m = new TestModel();
        FreeFloorSpaceRule rule = circle(m);
        rule.visualize((Problem) rule.getProblems().iterator().next(), m);
        // The circle case colours the space, draws a red 36-point polygon and a four-point polygon
        // in a third colour.
        assertTrue(m.drawn.toString(), m.drawn.contains("color WC" + YELLOW));
        assertTrue(m.drawn.toString(), m.drawn.contains("polygon 36" + RED));
        assertTrue(m.drawn.toString(), m.drawn.contains("polygon 4 (0.0, 1.0, 1.0)"));
        drawsItsOwnAgain(rule, (Problem) rule.getProblems().iterator().next(), m);

        m = new TestModel();
        SSpace[] s = new SSpace[5];
        rule = corridor(m, s);
        rule.visualize(one(rule, s[1]), m);
        assertTrue(m.drawn.toString(), count(m.drawn, BLUE) > 0);
        // The split passage is drawn with blue lines and exactly one line ending in red.
        assertEquals(m.drawn.toString(), 1, count(m.drawn, RED));
        drawsItsOwnAgain(rule, one(rule, s[1]), m);
        m.drawn.clear();
        rule.visualize(one(rule, s[3]), m);
        // For the blocked door the door is coloured and nothing red is drawn.
        assertTrue(m.drawn.toString(), m.drawn.contains("color Door" + YELLOW));
        assertEquals(m.drawn.toString(), 0, count(m.drawn, RED));

        m = new TestModel();
        rule = rectangle(m);
        // drawn is not cleared between the two calls, so each call adds one blue rectangle.
        rule.visualize(one(rule, m.model.getAll().get(0)), m);
        rule.visualize(one(rule, m.model.getAll().get(0)), m);
        assertEquals(m.drawn.toString(), 2, count(m.drawn, "polygon 4" + BLUE));

        m = new TestModel();
        SElement bed = bedroom(m, "Bedroom", "Bedroom", 0);
        rule = sideRule();
        rule.run();
        rule.visualize(one(rule, bed), m);
        // One red rectangle for each side of the bed, with the required 1200 and 900 dimensioned.
        assertEquals(m.drawn.toString(), 2, count(m.drawn, "polygon 4" + RED));
        assertTrue(m.drawn.toString(), m.drawn.contains("dimension 1200") && m.drawn.contains("dimension 900"));
        drawsItsOwnAgain(rule, one(rule, bed), m);

        m = new TestModel();
        // both has walls at 300 and 800; oneWall has a wall at 300 only.
        SElement both = wc(m, "Toilet", 0, 300, 800);
        SElement oneWall = wc(m, "Toilet", 10000, 300, 0);
        rule = distanceRule(true);
        rule.run();
        rule.visualize(one(rule, both), m);
        assertTrue(m.drawn.toString(), m.drawn.containsAll(Arrays.asList(new String[] {"dimension 300", "dimension 800"})));
        m.drawn.clear();
        rule.visualize(one(rule, oneWall), m);
        // Only the one existing wall is dimensioned.
        assertEquals(1, count(m.drawn, "dimension"));
        // a single-sided requirement shows only the nearest wall
        m.drawn.clear();
        rule = distanceRule(false);
        rule.run();
        rule.visualize(one(rule, both), m);
        assertEquals(Arrays.asList(new String[] {"dimension 300"}), filter(m.drawn, "dimension"));
    }

    @Test
    public void requirementLookupPerClassAndSpaceGroups()
    {
        TestModel m = new TestModel();
        // At 1000 x 1000, wc fails all three Toilet rows: circle 1500, corridor 1200, and
        // rectangle 1500 x 1200, whose 1.8 m² exceeds the room's 1 m².
        SSpace wc = m.space("WC", "Toilet", 0, 0, 1000, 1000);
        SSpace group = m.space("Group", "Toilet", 5000, 0, 6000, 1000);
        // The group's class matches, but the test expects space groups to be skipped.
        group.setSpaceGroup(true);
        FreeFloorSpaceRule rule = rule("Toilet", reqs(new FreeCircleRequirement(1500)));
        TestModel.row(rule, "cpFloorRequirements", new Object[] {"Toilet", reqs(new FreeCorridorRequirement(1200))});
        // a single requirement, not in an array
        TestModel.row(rule, "cpFloorRequirements", new Object[] {"Toilet", new FreeRectangleRequirement(1500, 1200)});
        // exact class names only: no case folding, no wildcards
        TestModel.row(rule, "cpFloorRequirements", new Object[] {"toilet", reqs(new FreeRectangleRequirement(3000, 3000))});
        TestModel.row(rule, "cpFloorRequirements", new Object[] {"Toi*", reqs(new FreeCircleRequirement(2000))});
        rule.run();
        // Rows that share a class add up, so wc gets one problem per requirement.
        assertEquals(3, involving(rule, wc).size());
        assertEquals(1, TestModel.problems(rule, "CirleRequirement,1500.0,").size());
        assertEquals(1, TestModel.problems(rule, "CorridorRequirement,1200.0,1").size());
        assertEquals(1, TestModel.problems(rule, "RectangleRequirement,1,1500.0,1200.0,").size());
        assertTrue(involving(rule, group).isEmpty());
        assertEquals(3, rule.getProblems().size());
    }

    private static List filter(List drawn, String start)
    {
        List result = new ArrayList();
        for (Iterator iter = drawn.iterator(); iter.hasNext();)
        {
            String line = (String) iter.next();
            // A line matches at either end, so the part can be a drawing command such as "polygon
            // 4" or a colour suffix.
            if (line.startsWith(start) || line.endsWith(start))
            {
                result.add(line);
            }
        }
        return result;
    }

    private static int count(List drawn, String part)
    {
        return filter(drawn, part).size();
    }
}
