/*
 * Tests WindowRule by building small offices and corridors with TestModel, filling its
 * cpRequirements table with rows of usage class, largest sill height and an array of requirements,
 * running it and checking the problems. The checks cover the sill limit per space usage, windows
 * at the ends of a corridor, when the rule declares itself unable to run, what it draws for a
 * problem, unit formatting and rounding, the severity bands of the sill excess, and windows that
 * do not belong to exactly one space. Problems are picked out by key prefix through
 * TestModel.problems or mapped by window name through severities.
 */
package com.renlerex.rules.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.window.CorridorEndRequirement;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WindowRuleTest
{
    /**
     * Leading space because TestModel joins the entity and the colour with one space; the rest is
     * Color3f's text for yellow.
     */
    private static final String YELLOW = " (1.0, 1.0, 0.0)";

    /**
     * Each row becomes one row of the cpRequirements table, in the order given.
     */
    private static WindowRule rule(Object[][] rows)
    {
        WindowRule rule = new WindowRule();
        for (int i = 0; i < rows.length; i++)
        {
            TestModel.row(rule, "cpRequirements", rows[i]);
        }
        return rule;
    }

    private static SWall wall(TestModel m, double x0, double y0, double x1, double y1)
    {
        // Walls are 6000 high, so one wall also holds the upstairs window of w1_sillHeight, whose
        // sill is at 3800 and whose top is at 4800.
        return (SWall) m.add(new SWall(), "Wall", x0, y0, x1, y1, 0, 6000);
    }

    /** A window 500 wide in the west wall (x -200..0) from y, with the sill at the given height. */
    private static SWindow window(TestModel m, SWall wall, String name, double y, double sill)
    {
        // The window lies across the wall's 200 thickness and runs 500 along it, so
        // TestModel.opening gives it a width of 500; its top is 1000 above the sill.
        return m.window(name, wall, -200, y, 0, y + 500, sill, sill + 1000);
    }

    /** The office 4000 x 3000 at the origin and its west wall. */
    private static SWall office(TestModel m)
    {
        // The office spans heights 0 to 3000, as every space from TestModel.space does.
        m.space("Office", "Office", 0, 0, 4000, 3000);
        return wall(m, -200, 0, 0, 3000);
    }

    /** The severity of each reported window by its name. */
    private static Map severities(WindowRule rule)
    {
        // A window involved in more than one problem keeps the severity of the last problem
        // iterated.
        Map result = new HashMap();
        for (Iterator iter = rule.getProblems().iterator(); iter.hasNext();)
        {
            Problem problem = (Problem) iter.next();
            for (Iterator e = problem.getInvolvedEntities().iterator(); e.hasNext();)
            {
                Object entity = e.next();
                // Spaces and walls among the involved entities are skipped, so only windows appear
                // in the map.
                if (entity instanceof SWindow)
                {
                    result.put(((SWindow) entity).getDisplayName(), problem.getSeverity());
                }
            }
        }
        return result;
    }

    @Test
    public void w1_sillHeight()
    {
        TestModel m = new TestModel();
        SWall west = office(m);
        SWindow high = window(m, west, "High", 500, 1200);
        // A sill of 800 is under the 900 limit, so this window raises nothing.
        window(m, west, "Low", 1500, 800);
        // an office upstairs: its sill is measured from its own floor at 3000
        SSpace upper = (SSpace) m.add(new SSpace(), "Upper office", 0, 0, 4000, 3000, 3000, 6000);
        m.usage.classify(upper, "Office");
        // 3800 minus the upper floor at 3000 is 800, under the 900 limit, so this window raises
        // nothing even though its absolute height is far above 900.
        window(m, west, "Upstairs", 500, 3800);
        // a corridor window is held to the corridor's row
        m.space("Corridor", "Corridor", 0, 3400, 10000, 4800);
        // A sill of 1200 would break the office limit but stays under the corridor's 2000.
        window(m, wall(m, -200, 3400, 0, 4800), "Corridor window", 3800, 1200);
        WindowRule rule = rule(new Object[][] {{"Office", new Double(900), null}, {"Corridor", new Double(2000), null}});
        rule.run();

        // Of the four windows, only High breaks its limit.
        assertEquals(1, rule.getProblems().size());
        Problem p = (Problem) TestModel.problems(rule, "tooHighSill").get(0);
        // The key joins the check's prefix with the offending window's id.
        assertEquals("tooHighSillSpace" + high.getId(), p.getKey());
        assertEquals("Office", p.getName());
        // (1200 - 900) / 900 is about 33%, which falls in the NORMAL band that sillSeverities pins
        // between 5% and 50%.
        assertEquals(IssueSeverity.NORMAL, p.getSeverity());
        assertEquals("The sill of High is 1200 mm above the floor, more than the allowed 900 mm.", p.getGeneratedComment());
        assertTrue(p.getInvolvedEntities().contains(high));
    }

    @Test
    public void w2_windowAtCorridorEnd()
    {
        TestModel m = new TestModel();
        SSpace corridor = m.space("Corridor", "Corridor", 0, 3200, 10000, 4800);
        // The west and east windows sit in the short walls that close the corridor at x 0 and x
        // 10000.
        SWindow west = m.window("West", wall(m, -200, 3200, 0, 4800), -200, 3600, 0, 4400, 900, 2100);
        SWindow east = m.window("East", wall(m, 10000, 3200, 10200, 4800), 10000, 3600, 10200, 4400, 900, 2100);
        // This window sits in the long north wall, along the corridor's side rather than at one of
        // its ends.
        SWindow middle = m.window("Middle", wall(m, 0, 4800, 10000, 5000), 5000, 4800, 6000, 5000, 900, 2100);
        // a long office has no corridor requirement in its row
        m.space("Office", "Office", 0, 0, 8000, 3000);
        // The office row has neither a limit nor requirements, so its window is not checked.
        window(m, wall(m, -200, 0, 0, 3000), "Office window", 1000, 900);
        AccessibilityRequirement[] end = {new CorridorEndRequirement()};
        WindowRule rule = rule(new Object[][] {{"Corridor", null, end}, {"Office", null, null}});
        rule.run();

        assertEquals(1, rule.getProblems().size());
        Problem p = (Problem) TestModel.problems(rule, "atEndOfCorridor").get(0);
        assertEquals("atEndOfCorridorSpace" + corridor.getId(), p.getKey());
        assertEquals("Corridor", p.getName());
        assertEquals(IssueSeverity.NORMAL, p.getSeverity());
        // The comment lists the window names alphabetically (East before West), while the involved
        // entities below keep the corridor first and then the windows in the order they were
        // added.
        assertEquals("Windows at the end of corridor Corridor: East, West.", p.getGeneratedComment());
        assertEquals(Arrays.asList(new Object[] {corridor, west, east}), Arrays.asList(p.getInvolvedEntities().toArray()));
        assertFalse(p.getInvolvedEntities().contains(middle));
    }

    @Test
    public void w3_irrelevanceAndVisualize()
    {
        TestModel m = new TestModel();
        SWall west = office(m);
        window(m, west, "High", 500, 1200);
        WindowRule rule = new WindowRule();
        // A rule with an empty requirement table has nothing to check.
        assertFalse(rule.isEvaluationPossible());
        assertEquals(ConstraintUtils.getCommonIrrelevantNoParametersComment(), rule.getIrrelevantComment());

        // "*" matches an unclassified space too, so only the irrelevance keeps the window unchecked
        TestModel.row(rule, "cpRequirements", new Object[] {"*", new Double(900), null});
        // With a "*" row present, only the missing classification stops the check now.
        ClassificationPlugin.getInstance().removeClassification("spaceUsage");
        assertFalse(rule.isEvaluationPossible());
        assertTrue(rule.getIrrelevantComment(), rule.getIrrelevantComment().contains("'spaceUsage' is missing"));
        // Running anyway is allowed and gives no problems.
        rule.run();
        assertTrue(rule.getProblems().isEmpty());

        // Adding the same classification object back makes the rule relevant again, and the
        // irrelevance comment becomes the empty string.
        ClassificationPlugin.getInstance().addClassification(m.usage);
        assertEquals("", rule.getIrrelevantComment());
        rule.run();
        // The only problem is High's sill of 1200 against the 900 of the "*" row.
        Problem p = (Problem) rule.getProblems().iterator().next();
        // The wall is added as an information entity, and the expected drawing shows it made
        // transparent after the space and the window are coloured.
        p.addInvolvedEntities(Arrays.asList(new Object[] {west}), DecisionState.INFORMATION);
        rule.visualize(p, m);
        assertEquals(Arrays.asList(new Object[] {"color Office" + YELLOW, "color High" + YELLOW,
            "transparent Wall"}), m.drawn);
    }

    @Test
    public void sillLimitRoundingAndOff()
    {
        TestModel m = new TestModel();
        // Set after TestModel's constructor, so comments are written in metres while the geometry
        // stays in millimetres.
        UnitSettingPlugin.getInstance().setLengthUnit(LengthUnitType.METRE);
        SWall west = office(m);
        // 900.4 shows as 0.900 m, equal to the limit at the displayed precision, and is expected
        // to pass.
        window(m, west, "Hair above", 100, 900.4);
        // 900.6 shows as 0.901 m, one step over the limit, and is reported.
        SWindow over = window(m, west, "Over", 1000, 900.6);
        WindowRule rule = rule(new Object[][] {{"Office", new Double(900), null}});
        rule.run();
        List problems = TestModel.problems(rule, "tooHighSill");
        assertEquals(1, problems.size());
        Problem p = (Problem) problems.get(0);
        assertTrue(p.getInvolvedEntities().contains(over));
        assertEquals("The sill of Over is 0.901 m above the floor, more than the allowed 0.900 m.", p.getGeneratedComment());

        // a limit of 0 turns the sill check off
        WindowRule off = rule(new Object[][] {{"Office", new Double(0), null}});
        // The model is unchanged, so both windows still sit above 0.
        off.run();
        assertTrue(off.getProblems().isEmpty());
    }

    @Test
    public void sillSeverities()
    {
        TestModel m = new TestModel();
        SWall west = office(m);
        // The limit is 1000, so the excess is 4%, 5%, 50% and 51% for these four windows; windows
        // start 600 apart along the wall, so none of them overlap.
        window(m, west, "4%", 0, 1040);
        window(m, west, "5%", 600, 1050);
        window(m, west, "50%", 1200, 1500);
        window(m, west, "51%", 1800, 1510);
        WindowRule rule = rule(new Object[][] {{"Office", new Double(1000), null}});
        rule.run();
        Map expected = new HashMap();
        expected.put("4%", IssueSeverity.MINOR);
        expected.put("5%", IssueSeverity.NORMAL);
        expected.put("50%", IssueSeverity.NORMAL);
        expected.put("51%", IssueSeverity.MAJOR);
        // The bands are: under 5% MINOR, 5% to 50% inclusive NORMAL, over 50% MAJOR.
        assertEquals(expected, severities(rule));
    }

    @Test
    public void windowsWithoutOneSpaceSkipped()
    {
        TestModel m = new TestModel();
        SWall west = office(m);
        m.space("Office 2", "Office", 4200, 0, 8000, 3000);
        // This window lies in the wall shared by both offices, so it touches two spaces; its sill
        // of 1500 breaks the limit but it is expected to be skipped.
        m.window("Between", wall(m, 4000, 0, 4200, 3000), 4000, 1000, 4200, 2000, 1500, 2500);
        // This wall is far from every space, so the window has no space and is skipped too.
        m.window("Nowhere", wall(m, 20000, 0, 20200, 3000), 20000, 1000, 20200, 2000, 1500, 2500);
        // checked after the others: their spaces must not count for it
        window(m, west, "Single", 1000, 1500);
        WindowRule rule = rule(new Object[][] {{"Office", new Double(900), null}});
        rule.run();
        assertEquals(1, rule.getProblems().size());
        // (1500 - 900) / 900 is about 67%, above 50%, hence MAJOR.
        assertEquals(IssueSeverity.MAJOR, severities(rule).get("Single"));
    }
}
