/*
 * Builds a small model through TestModel, fills DoorRule's parameter tables, runs the rule and
 * checks the problems and categories it reports for incomplete table rows and unclassified spaces.
 * Each test starts from a new TestModel before any rule or classification call. Problems are
 * fetched by key through TestModel.problems, and categories by key from the rule's category list.
 * The last test calls AccessibityRuleUtils.getFilter directly, with the filter's classification
 * removed from the plugin.
 */
package com.renlerex.rules.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** checkTableContent and checkClassification, through DoorRule's postCheck, and getFilter. */
public class AccessibityRuleUtilsTest
{
    /** A model DoorRule can run on: two classified spaces and a door between them. */
    private static void doorModel(TestModel m)
    {
        // Name, classification and a rectangle: Office covers y 0..3000 and Corridor y 3200..6000,
        // leaving the 200-deep band the wall fills.
        m.space("Office", "Office", 0, 0, 4000, 3000);
        m.space("Corridor", "Corridor", 0, 3200, 4000, 6000);
        // The trailing 0, 3000 give the wall's vertical extent, as for every wall in these tests.
        SWall wall = (SWall) m.add(new SWall(), null, 0, 3000, 4000, 3200, 0, 3000);
        // A 900-wide "Swing" door at x 1000..1900 through the wall's full depth, 2100 high,
        // swinging toward (0, 1), into the corridor.
        m.door("D", "Swing", wall, 1000, 3000, 1900, 3200, 2100, 0, 1);
    }

    private static Problem only(List problems)
    {
        // The list goes into the message, so a wrong count shows which problems were found.
        assertEquals(problems.toString(), 1, problems.size());
        return (Problem) problems.get(0);
    }

    private static ProblemCategory category(DoorRule r, Object key)
    {
        for (Iterator iter = r.getCategories().iterator(); iter.hasNext();)
        {
            ProblemCategory c = (ProblemCategory) iter.next();
            if (c.getKey().equals(key))
            {
                return c;
            }
        }
        // Fails the test when no category has the key, instead of returning null.
        throw new AssertionError(key);
    }

    /**
     * Only required columns count; the problem is named by the first cell (else the row number),
     * lists the missing columns and sorts by the negated row; rows with the same first cell share
     * one problem, the later row's.
     */
    @Test
    public void checkTableContent()
    {
        TestModel m = new TestModel();
        doorModel(m);
        DoorRule r = new DoorRule();
        // requirement table: columns 1, 5 and 6 are not required
        TestModel.row(r, "cpDoorRequirements", new Object[] {"Office", null, 900.0, 2000.0, 20.0, null, null});
        // Width (2) and threshold (4) are empty, so this row, index 1, gets sorter key -1 and the
        // comment names both columns.
        TestModel.row(r, "cpDoorRequirements", new Object[] {"Lobby", "*", null, 2000.0, null, 0.0, null});
        // An empty first cell is itself a missing value, and with no name the problem is named by
        // the row index, 2.
        TestModel.row(r, "cpDoorRequirements", new Object[] {null, "*", 900.0, 2000.0, 20.0, null, null});
        // dimension table: every column required
        TestModel.row(r, "cpDoorDimensions", new Object[] {"Swing", 50.0, 40.0, 10.0, null});
        // Both rows are named "Swing": row 0 lacks glazingRatio and row 1 lacks frameThickness,
        // yet only row 1's problem survives, with sorter key -1.
        TestModel.row(r, "cpDoorDimensions", new Object[] {"Swing", null, 40.0, 10.0, 0.0});
        r.run();

        assertEquals(2, TestModel.problems(r, "cpDoorRequirements").size());
        Problem p = only(TestModel.problems(r, "cpDoorRequirementsLobby"));
        assertEquals("Door requirements by space usage, row Lobby", p.getName());
        assertEquals("Door requirements by space usage table is missing values in columns: minimumDoorWidth, "
            + "maximumThresholdHeight on row Lobby.", p.getGeneratedComment());
        assertEquals(IssueSeverity.MINOR, p.getSeverity());
        assertEquals(new Integer(-1), p.getSorterKey());
        // A table problem involves only the model itself, not any door or space.
        assertEquals(Arrays.asList(new Object[] {m.model}), Arrays.asList(p.getInvolvedEntities().toArray()));
        p = only(TestModel.problems(r, "cpDoorRequirements2"));
        assertEquals("Door requirements by space usage, row 2", p.getName());
        assertEquals(new Integer(-2), p.getSorterKey());

        p = only(TestModel.problems(r, "cpDoorDimensions"));
        assertEquals("cpDoorDimensionsSwing", p.getKey());
        assertEquals("Deductions by door type table is missing values in columns: frameThickness on row Swing.",
                     p.getGeneratedComment());
        assertEquals(new Integer(-1), p.getSorterKey());

        ProblemCategory info = category(r, "INADEQUATE_INFORMATION");
        assertEquals("Inadequate information", info.getName());
        // One sub-category per table; the requirement table's is second.
        assertEquals(2, info.getSubCategories().size());
        ProblemCategory sub = (ProblemCategory) info.getSubCategories().get(1);
        assertEquals("cpDoorRequirements", sub.getKey());
        assertEquals("Missing parameter data", sub.getName());
        // The requirement sub-category holds the Lobby and row-2 problems.
        assertEquals(2, sub.getIssues().size());
    }

    /** One MINOR problem per type of unclassified component, all in one sub-category. */
    @Test
    public void checkClassification()
    {
        TestModel m = new TestModel();
        doorModel(m);
        // Unclassified spaces of the construction type Space.
        SSpace a = m.space("Store A", null, 5000, 0, 6000, 1000);
        SSpace b = m.space("Store B", null, 7000, 0, 8000, 1000);
        SSpace c = m.space("Store C", null, 9000, 0, 10000, 1000);
        // Giving Store C its own type moves it into a separate problem named "Storage".
        c.setType("Storage");
        DoorRule r = new DoorRule();
        // Any one parameter is enough for the rule to evaluate, and the model needs no revolving
        // doors for the classification check to run.
        TestModel.set(r, "cpRevolvingAccompaniedBySwing", Boolean.TRUE);
        r.run();

        assertEquals(2, TestModel.problems(r, "MISSING_CLASSIFICATIONspaceUsage").size());
        Problem p = only(TestModel.problems(r, "MISSING_CLASSIFICATIONspaceUsageSpace"));
        assertEquals("Space", p.getName());
        assertEquals(IssueSeverity.MINOR, p.getSeverity());
        assertEquals("The model has components, whose construction type is Space and that are not classified in "
            + "Space usage classification.", p.getGeneratedComment());
        // Office and Corridor are classified, so only the two Space-typed stores are listed, in
        // creation order.
        assertEquals(Arrays.asList(new Object[] {a, b}), Arrays.asList(p.getInvolvedEntities().toArray()));
        p = only(TestModel.problems(r, "MISSING_CLASSIFICATIONspaceUsageStorage"));
        assertEquals("Storage", p.getName());
        assertTrue(p.getGeneratedComment().contains("type is Storage and"));

        ProblemCategory info = category(r, "INADEQUATE_INFORMATION");
        // The tables are empty, so no table sub-category is added beside the classification one.
        assertEquals(1, info.getSubCategories().size());
        ProblemCategory sub = (ProblemCategory) info.getSubCategories().get(0);
        assertEquals("MISSING_CLASSIFICATIONspaceUsage", sub.getKey());
        assertEquals("Unclassified Components Space usage", sub.getName());
        assertEquals(2, sub.getIssues().size());
    }

    /** A filter whose classification the model lacks takes every entity as unclassified. */
    @Test
    public void filterWithoutItsClassification()
    {
        // The instance is not kept; the call still precedes the plugin access, as in the other
        // tests.
        new TestModel();
        ClassificationPlugin.getInstance().removeClassification("verticalAccess");
        EntityFilterInterface filter = AccessibityRuleUtils.getFilter(SRamp.class, "verticalAccess", "ramp");
        // With "verticalAccess" gone, an unclassified ramp still passes the filter because it is
        // an SRamp.
        assertTrue(filter.accept(new SRamp()));
        // The entity class still limits the filter: a wall is rejected.
        assertFalse(filter.accept(new SWall()));
    }
}
