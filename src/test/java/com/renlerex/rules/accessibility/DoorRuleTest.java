/*
 * Exercises DoorRule end to end: each test builds a TestModel of spaces, walls, doors, openings
 * and obstacles, fills the rule's parameters and tables, runs it, and checks the keys, names,
 * comments, severities and entity lists of the problems it reports. The geometry helpers place
 * doors in a wall between y 3000 and 3200, so door positions and widths are the only coordinates
 * most tests vary. The instance fields are set by build, which must run before the door helper
 * that omits a wall. Other tests drive visualize and record the drawing calls in the model, or
 * round-trip rules through Java serialization to check that older table layouts gain the current
 * columns.
 */
package com.renlerex.rules.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.BehindDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorDirectionRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorDistanceRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.FrontDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.HkrDoorRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.SideDoorRectangleRequirement;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * DoorRule jobs D1..D7 and its row matching, deductions, severities and table migrations. The
 * usual model: space "Office" below a wall at y 3000..3200, space "Corridor" above it; doors sit
 * in that wall and swing up (into the corridor) or down (into the office).
 */
public class DoorRuleTest
{
    /**
     * Set by build for each test; they stay null until build runs.
     */
    private SSpace office;
    private SSpace corridor;
    private SWall wall;

    private void build(TestModel m)
    {
        // Wider than in AccessibityRuleUtilsTest (x up to 8000) so several doors and obstacles fit
        // along one wall.
        office = m.space("Office", "Office", 0, 0, 8000, 3000);
        corridor = m.space("Corridor", "Corridor", 0, 3200, 8000, 6000);
        wall = wall(m, 0, 3000, 8000, 3200);
    }

    private static SWall wall(TestModel m, double x0, double y0, double x1, double y1)
    {
        // Unnamed, with vertical extent 0..3000.
        return (SWall) m.add(new SWall(), null, x0, y0, x1, y1, 0, 3000);
    }

    /** A door of type "Swing" in the wall at x..x+width, y 3000..3200, swinging toward (0, dy). */
    private static SDoor door(TestModel m, SWall w, String name, double x, double width, double height, double dy)
    {
        // The last argument is the y component of the swing direction; 1 opens into the corridor
        // and -1 into the office.
        return m.door(name, "Swing", w, x, 3000, x + width, 3200, height, 0, dy);
    }

    private SDoor door(TestModel m, String name, double x, double width, double height, double dy)
    {
        // Uses the field set by build, so it needs build first.
        return door(m, wall, name, x, width, height, dy);
    }

    private static SElement obstacle(TestModel m, String name, double x0, double y0, double x1, double y1)
    {
        // Obstacles are plain elements 1000 high, with the two classification-related arguments
        // left null.
        return m.element(new SElement(), name, null, null, x0, y0, x1, y1, 0, 1000);
    }

    private static void req(DoorRule r, String c1, String c2, Double width, Double height, Double threshold,
                            Double glazing, LayoutRequirement[] reqs)
    {
        // Column order of the requirement table: two space patterns, minimum width, minimum
        // height, maximum threshold, minimum glazing ratio, layout requirements.
        TestModel.row(r, "cpDoorRequirements", new Object[] {c1, c2, width, height, threshold, glazing, reqs});
    }

    private static DoorRectangleRequirement rect(DoorRectangleRequirement req, double width, double depth)
    {
        // Mutates and returns the same requirement so it can be built inside an array initializer.
        req.setWidth(width);
        req.setDepth(depth);
        return req;
    }

    /** The only problem whose key ends with the text. */
    private static Problem problem(DoorRule r, String keyEnd)
    {
        Problem found = null;
        for (Iterator iter = r.getProblems().iterator(); iter.hasNext();)
        {
            Problem p = (Problem) iter.next();
            if (p.getKey().toString().endsWith(keyEnd))
            {
                // Guards against a key end that is not unique, which would otherwise return the
                // last match silently.
                assertNull("two problems end with " + keyEnd, found);
                found = p;
            }
        }
        // Null when nothing matches, which rowMatching and severities rely on for "no problem".
        return found;
    }

    private static Problem only(List problems)
    {
        assertEquals(problems.toString(), 1, problems.size());
        return (Problem) problems.get(0);
    }

    private static DoorRule reload(DoorRule r) throws Exception
    {
        // An in-memory save and load of the rule; the migration tests rely on this path to turn
        // old column layouts into the current ones.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(r);
        out.close();
        return (DoorRule) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static DefaultTableParameterModel table(DoorRule r, String nameID)
    {
        // Both rule tables are TableParameters; their models are edited directly to set up older
        // layouts.
        return ((TableParameter) TestModel.param(r, nameID)).getTableModel();
    }

    @Test
    public void d1_doorDimensions()
    {
        TestModel m = new TestModel();
        build(m);
        // Door A: x 1000..1900, 2060 high, with no glazing property, so its ratio falls to the
        // table or default value.
        SDoor a = door(m, "Door A", 1000, 900, 2060, 1);
        // Door B: 1100 - 2 * 50 - 30 = 970 wide and 2100 - 50 - 30 = 2020 high clear, and its 0.6
        // glazing exceeds 0.5, so only its threshold is in question.
        SDoor b = door(m, "Door B", 5000, 1100, 2100, 1);
        PropertySet pset = new PropertySet("Pset_DoorCommon");
        pset.addProperty(new Property("GlazingAreaFraction", new Double(0.6)));
        b.addExtensionProperty(pset);
        // ramps up to 25 on both sides of door B: its 30 threshold is 5 above them
        SRamp ramp1 = (SRamp) m.element(new SRamp(), "Ramp 1", "Ramp", m.vertical, 5000, 2600, 6100, 3000, 0, 25);
        // The ramp's y 3200..3600 sits in the corridor just above the wall; ramp 1 lies on the
        // office side.
        SRamp ramp2 = (SRamp) m.element(new SRamp(), "Ramp 2", "Ramp", m.vertical, 5000, 3200, 6100, 3600, 0, 25);
        DoorRule r = new DoorRule();
        req(r, "Office", "Corridor", 850.0, 2000.0, 20.0, 0.5, null);
        TestModel.set(r, "cpDefaultFrameThickness", 50.0);
        TestModel.set(r, "cpDefaultPanelThickness", 40.0);
        TestModel.set(r, "cpDefaultThresholdHeight", 10.0);
        // "Sw*" matches type "Swing"; the empty frame cell keeps the 50 default and the empty
        // glazing cell gives no ratio, so panel and threshold become 30.
        TestModel.row(r, "cpDoorDimensions", new Object[] {"Sw*", null, 30.0, 30.0, null});
        r.run();

        // One problem gathers all of Door A's failures; the key joins the classifications, the
        // failure names and the door name.
        Problem p = only(TestModel.problems(r, "Corridor - Office"));
        // The failure names are in alphabetical order here, while the comment below lists width,
        // height, glazing, threshold.
        assertEquals("Corridor - OfficetooHighThresholdtooLowDoortooLowGlazingRatiotooNarrowDoorDoor A", p.getKey());
        // The name lists the space names in the requirement row's order, while the key starts with
        // "Corridor - Office".
        assertEquals("Office - Corridor", p.getName());
        assertEquals(IssueSeverity.MAJOR, p.getSeverity());
        // width 900 - 2 * 50 - 30, height 2060 - 50 - 30, threshold 30 above floors at 0
        assertEquals("- The clear width of Door A is 770 mm, less than the required 850 mm.\n"
            + "- The clear height of Door A is 1980 mm, less than the required 2000 mm.\n"
            + "- The glazing ratio of Door A is 0.0 %, less than the required 50.0 %.\n"
            + "- The threshold of Door A is 30 mm high, more than the allowed 20 mm.\n", p.getGeneratedComment());
        // The door first, then both spaces; no ramp is involved while Door B passes.
        assertEquals(Arrays.asList(new Object[] {a, office, corridor}), Arrays.asList(p.getInvolvedEntities().toArray()));
        assertFalse(p.getInvolvedEntities().contains(ramp1));

        // ramp 2 classified as a stair is no ramp: door B's threshold is then 30 above the corridor floor
        m.vertical.classify(ramp2, "Stair");
        r.run();
        Problem pb = problem(r, "tooHighThresholdDoor B");
        assertEquals("- The threshold of Door B is 30 mm high, more than the allowed 20 mm.\n", pb.getGeneratedComment());
        // Ramp 1 still raises the office side and is listed with the failing door.
        assertTrue(pb.getInvolvedEntities().contains(ramp1));
    }

    @Test
    public void d2_doorLayout()
    {
        TestModel m = new TestModel();
        build(m);
        // Door B, x 2900..3700, swings down into the office, so Door A's area behind lies in the
        // office and Door B's front area lies there too.
        SDoor a = door(m, "Door A", 1000, 900, 2100, 1);
        SDoor b = door(m, "Door B", 2900, 800, 2100, -1);
        // 300 below the office face of the wall (y 3000), under Door A.
        SElement behind = obstacle(m, "Behind", 1000, 2500, 1200, 2800);
        // y 4750..4900 in the corridor: 1550 in front of the wall face at y 3200, inside Door A's
        // HKR depth.
        SElement hkr = obstacle(m, "Hkr", 1000, 4750, 1200, 4900);
        // Between Door A's right edge (1900) and x 2400, within the 500-wide side strip.
        obstacle(m, "Right", 2250, 3300, 2400, 3600);
        // x 500..650, within 500 of Door A's left edge at 1000.
        obstacle(m, "Left", 500, 3300, 650, 3600);
        DoorRule r = new DoorRule();
        TestModel.set(r, "cpDefaultFrameThickness", 50.0);
        TestModel.set(r, "cpDefaultPanelThickness", 40.0);
        HkrDoorRequirement hkrReq = new HkrDoorRequirement(); // 1500 x max(1500, 2400 - clear width)
        req(r, "Office", "Corridor", null, null, null, null, new LayoutRequirement[] {
            rect(new FrontDoorRectangleRequirement(), 800, 1000), rect(new BehindDoorRectangleRequirement(), 1500, 1000),
            rect(new SideDoorRectangleRequirement(), 500, 500), hkrReq, new DoorDirectionRequirement(),
            new DoorDistanceRequirement()});
        r.run();

        // Neither door's 800 x 1000 front area holds an obstacle.
        assertTrue(TestModel.problems(r, "FRONT").isEmpty());
        // each area is checked for, and filed under, the space it lies in: behind in the office
        Problem p = only(TestModel.problems(r, "BEHIND,1000.0,1500.0,Office" + office.getId() + ","));
        assertEquals("Office", p.getName());
        assertEquals(Arrays.asList(new Object[] {office, a, behind}), Arrays.asList(p.getInvolvedEntities().toArray()));
        // The blocking obstacle is both involved and listed for information.
        assertEquals(Arrays.asList(new Object[] {behind}), Arrays.asList(p.getForInformationEntities().toArray()));
        assertTrue(p.getGeneratedComment().startsWith("Door A: the required free area 1500 mm x 1000 mm behind"));
        // side and HKR areas in the corridor
        p = only(TestModel.problems(r, "SIDE,500.0,500.0,Corridor" + corridor.getId() + ","));
        // Only one obstacle is listed although "Left" and "Right" both lie within 500 of Door A's
        // sides.
        assertEquals(1, p.getForInformationEntities().size());
        // HKR depth 2400 - (900 - 2 * 50 - 40) = 1630 reaches the obstacle 1550 from the door
        p = only(TestModel.problems(r, "HKR_NO_FREE_SPACE_DOOR_FRONT,2400.0,1500.0,1500.0,Corridor" + corridor.getId()));
        assertEquals(Arrays.asList(new Object[] {hkr}), Arrays.asList(p.getForInformationEntities().toArray()));
        // door A swings into the corridor, the second space; door B into the office
        p = only(TestModel.problems(r, "WRONG_DOOR_OPENING_DIRECTION"));
        // The row names Office first, so Door A opening into the corridor breaks
        // DoorDirectionRequirement while Door B does not.
        assertEquals("WRONG_DOOR_OPENING_DIRECTIONopens into the first spaceCorridor, Office" + office.getId() + ","
            + corridor.getId() + ",", p.getKey());
        assertTrue(p.getInvolvedEntities().contains(a));
        assertFalse(p.getInvolvedEntities().contains(b));
        // the doors are 1000 apart: one merged problem per space
        assertEquals(2, TestModel.problems(r, "TOO_CLOSE_DOOR1200.0").size());
        p = only(TestModel.problems(r, "TOO_CLOSE_DOOR1200.0Office" + office.getId() + ","));
        // The checked door, the space, then the door it is too close to.
        assertEquals(Arrays.asList(new Object[] {a, office, b}), Arrays.asList(p.getInvolvedEntities().toArray()));
        assertTrue(p.getGeneratedComment(), p.getGeneratedComment().contains("1000 mm from Door B"));
    }

    @Test
    public void d3_revolvingDoorNeedsSwingDoor()
    {
        TestModel m = new TestModel();
        build(m);
        SDoor r1 = door(m, "R1", 1000, 1000, 2100, 1);
        SDoor r2 = door(m, "R2", 3000, 1000, 2100, 1);
        // Both doors become revolving only through their operation value; their type stays
        // "Swing".
        r1.operation.setValue(DoorOperationType.REVOLVING);
        r2.operation.setValue(DoorOperationType.REVOLVING);
        DoorRule r = new DoorRule();
        TestModel.set(r, "cpRevolvingAccompaniedBySwing", Boolean.TRUE);
        r.run();
        // a revolving neighbour does not count
        assertEquals(2, TestModel.problems(r, "Corridor - OfficerevolvingNotAccompanied").size());
        Problem p = problem(r, "revolvingNotAccompaniedR1");
        assertEquals(IssueSeverity.NORMAL, p.getSeverity());
        assertEquals("- The revolving door R1 has no swing door beside it.\n", p.getGeneratedComment());

        // A single swing door 3000 past R1 clears both problems, so the rule accepts a swing door
        // anywhere in the same wall between these spaces.
        door(m, "S", 5000, 1000, 2100, 1);
        r.run();
        // With the flag set and no table rows, nothing else is checked.
        assertTrue(r.getProblems().isEmpty());
    }

    @Test
    public void d4_irrelevantComments()
    {
        TestModel m = new TestModel();
        m.space("Office", "Office", 0, 0, 4000, 3000);
        DoorRule r = new DoorRule();
        req(r, "*", "*", 5000.0, null, null, null, null);
        // The model has a space but no wall, door or opening yet.
        assertEquals("The model has no doors or openings.", r.getIrrelevantComment());
        assertFalse(r.isEvaluationPossible());

        door(m, wall(m, 0, 3000, 4000, 3200), "D", 1000, 900, 2100, 1);
        // The rule reads the model on each call, so a door added after the rule was made makes it
        // relevant.
        assertEquals("", r.getIrrelevantComment());
        r.run();
        // The door has a space on one side only; the "*" row still applies and the key names just
        // Office.
        assertEquals(1, TestModel.problems(r, "OfficetooNarrowDoorD").size());

        DoorRule empty = new DoorRule();
        // A rule with no parameters set has nothing to check.
        assertEquals("The rule has no parameters set, so there is nothing to check.", empty.getIrrelevantComment());
        TestModel.set(empty, "cpRevolvingAccompaniedBySwing", Boolean.TRUE);
        // Setting the flag alone makes evaluation possible.
        assertTrue(empty.isEvaluationPossible());

        // Affects the earlier rule r: its comment names the missing classification and a run
        // reports nothing.
        ClassificationPlugin.getInstance().removeClassification("spaceUsage");
        assertEquals("Classification 'spaceUsage' is missing. Classifications are defined in Classification view.",
                     r.getIrrelevantComment());
        r.run();
        assertTrue(r.getProblems().isEmpty());
    }

    @Test
    public void d5_postCheckReportsInadequateInformation()
    {
        TestModel m = new TestModel();
        build(m);
        door(m, "D", 1000, 900, 2100, 1);
        // Unclassified, so it is the only space in the classification problem.
        SSpace store = m.space("Store", null, 9000, 0, 12000, 3000);
        DoorRule r = new DoorRule();
        // Width is empty, so the Office row is reported; the Lobby row is complete and yields
        // nothing even though it matches no door.
        req(r, "Office", "Corridor", null, 2000.0, 20.0, null, null);
        req(r, "Lobby", "*", 900.0, 2000.0, 20.0, 0.0, null);
        // panelThickness is empty, so the dimension problem is named after the row's door type.
        TestModel.row(r, "cpDoorDimensions", new Object[] {"Swing", 50.0, null, 10.0, 0.0});
        r.run();

        Problem p = only(TestModel.problems(r, "cpDoorRequirements"));
        assertEquals("Door requirements by space usage, row Office", p.getName());
        assertEquals("Door requirements by space usage table is missing values in columns: minimumDoorWidth on row Office.",
                     p.getGeneratedComment());
        assertEquals(IssueSeverity.MINOR, p.getSeverity());
        p = only(TestModel.problems(r, "cpDoorDimensions"));
        assertEquals("Deductions by door type, row Swing", p.getName());
        p = only(TestModel.problems(r, "MISSING_CLASSIFICATIONspaceUsage"));
        assertEquals(Arrays.asList(new Object[] {store}), Arrays.asList(p.getInvolvedEntities().toArray()));
        assertEquals(IssueSeverity.MINOR, p.getSeverity());
    }

    @Test
    public void d6_visualizeDoorProblems()
    {
        TestModel m = new TestModel();
        build(m);
        door(m, "Door A", 1000, 900, 2100, 1);
        door(m, "Door B", 2900, 800, 2100, -1);
        // x 1200..1600, y 3600..3900: inside Door A's 1500 x 1000 front area in the corridor,
        // which reaches y 4200.
        obstacle(m, "Cabinet", 1200, 3600, 1600, 3900);
        DoorRule r = new DoorRule();
        req(r, "Office", "Corridor", null, null, null, null, new LayoutRequirement[] {
            rect(new FrontDoorRectangleRequirement(), 1500, 1000), new DoorDistanceRequirement()});
        r.run();

        // The recorded calls: the area's two dimensions, two four-corner polygons with their
        // colours, then the space and door highlighted.
        List front = Arrays.asList(new String[] {"dimension 1500", "dimension 1000", "polygon 4 (0.0, 0.6, 1.0)",
            "polygon 4 (1.0, 0.0, 0.0)", "color Corridor (1.0, 1.0, 0.0)", "color Door A (1.0, 1.0, 0.0)"});
        r.visualize(only(TestModel.problems(r, "FRONT")), m);
        assertEquals(front, m.drawn);
        // shown again, the problem draws only its own areas
        m.drawn.clear();
        // Showing the same problem again gives the same list, so earlier calls add nothing.
        r.visualize(only(TestModel.problems(r, "FRONT")), m);
        assertEquals(front, m.drawn);

        m.drawn.clear();
        // The distance problem draws the measured 1000 gap and highlights the space and both
        // doors.
        r.visualize(only(TestModel.problems(r, "TOO_CLOSE_DOOR1200.0Office")), m);
        assertEquals(Arrays.asList(new String[] {"dimension 1000", "color Office (1.0, 1.0, 0.0)",
            "color Door A (1.0, 1.0, 0.0)", "color Door B (1.0, 1.0, 0.0)"}), m.drawn);

        // two HKR rows of one depth sum: each problem is drawn with its own row's width
        m.space("Lab", "Lab", 8200, 0, 16000, 3000);
        m.space("Hall", "Corridor", 8200, 3200, 16000, 6000);
        door(m, wall(m, 8200, 3000, 16000, 3200), "Door C", 9000, 900, 2100, 1);
        obstacle(m, "Trolley", 9300, 4000, 9600, 4300);
        // Row 0 (Office, Corridor) gets a default HKR requirement, and a second row gets one 900
        // wide at the same depth.
        table(r, "cpDoorRequirements").setValueAt(new LayoutRequirement[] {new HkrDoorRequirement()}, 0, 6);
        req(r, "Lab", "Corridor", null, null, null, null, new LayoutRequirement[] {
            rect(new HkrDoorRequirement(), 900, 1500)});
        r.run();
        m.drawn.clear();
        // The key fields are the HKR length, depth and this row's 900 width.
        r.visualize(only(TestModel.problems(r, "HKR_NO_FREE_SPACE_DOOR_FRONT,2400.0,1500.0,900.0,")), m);
        assertTrue(m.drawn.toString(), m.drawn.contains("dimension 900"));
    }

    @Test
    public void d7_savedRuleLoadsAgain() throws Exception
    {
        TestModel m = new TestModel();
        build(m);
        door(m, "D", 1000, 900, 2100, 1);
        obstacle(m, "Cabinet", 1200, 3600, 1600, 3900);
        DoorRule saved = new DoorRule();
        req(saved, "Office", "Corridor", 850.0, 2000.0, 20.0, 0.0,
            new LayoutRequirement[] {rect(new FrontDoorRectangleRequirement(), 1500, 1000)});
        TestModel.set(saved, "cpDefaultFrameThickness", 50.0);
        TestModel.set(saved, "cpRevolvingAccompaniedBySwing", Boolean.TRUE);
        // Loaded from the saved bytes; the boolean parameter comes back unchanged.
        DoorRule r = reload(saved);
        assertEquals(Boolean.TRUE, TestModel.param(r, "cpRevolvingAccompaniedBySwing").getValue());
        r.run();
        // Clear width 900 - 2 * 50 - 40 = 760 against the 850 minimum.
        assertEquals(1, TestModel.problems(r, "Corridor - OfficetooNarrowDoorD").size());
        r.visualize(only(TestModel.problems(r, "FRONT,1000.0,1500.0,")), m);
        // The layout requirement in the table survives serialization and still draws its area.
        assertTrue(m.drawn.contains("polygon 4 (1.0, 0.0, 0.0)"));

        // a rule saved with a 5-column requirement table and a 4-column dimension table
        DoorRule old = new DoorRule();
        // Older layout: one classification column, no glazing column, and a single requirement
        // object in place of an array.
        table(old, "cpDoorRequirements").setColumnIdentifiers(new Object[] {"classification1", "minimumDoorWidth",
            "minimumDoorHeight", "maximumThresholdHeight", "requirement"});
        FrontDoorRectangleRequirement front = new FrontDoorRectangleRequirement();
        table(old, "cpDoorRequirements").addRow(new Object[] {"Office", 850.0, 2000.0, 20.0, front});
        table(old, "cpDoorDimensions").setColumnIdentifiers(new Object[] {"doorType", "frameThickness",
            "panelThickness", "thresholdHeight"});
        table(old, "cpDoorDimensions").addRow(new Object[] {"Swing", 50.0, 40.0, 10.0});
        r = reload(old);
        DefaultTableParameterModel tm = table(r, "cpDoorRequirements");
        // Loading inserts classification2 with "*", glazing ratio 0.0 at column 5, and wraps the
        // requirement in a one-element array at column 6.
        assertEquals(7, tm.getColumnCount());
        assertEquals("minimumGlazingRatio", tm.getColumnName(5));
        Vector row = (Vector) tm.getDataVector().get(0);
        assertEquals(Arrays.asList(new Object[] {"Office", "*", 850.0, 2000.0, 20.0, 0.0}), row.subList(0, 6));
        LayoutRequirement[] reqs = (LayoutRequirement[]) row.get(6);
        assertEquals(1, reqs.length);
        assertTrue(reqs[0] instanceof FrontDoorRectangleRequirement);
        // The dimension table gains a fifth glazingRatio column filled with 0.0.
        assertEquals(Arrays.asList(new Object[] {"Swing", 50.0, 40.0, 10.0, 0.0}),
                     table(r, "cpDoorDimensions").getDataVector().get(0));
        assertEquals("glazingRatio", table(r, "cpDoorDimensions").getColumnName(4));
        r.run();
        // "*" matches the corridor; 900 - 2 * 50 - 40 = 760 < 850
        assertTrue(problem(r, "Corridor - OfficetooNarrowDoorD").getGeneratedComment().contains("760 mm"));
    }

    @Test
    public void sixColumnRequirementTableGetsGlazingColumn() throws Exception
    {
        TestModel m = new TestModel();
        DoorRule old = new DoorRule();
        table(old, "cpDoorRequirements").setColumnIdentifiers(new Object[] {"classification1", "classification2",
            "minimumDoorWidth", "minimumDoorHeight", "maximumThresholdHeight", "requirement"});
        LayoutRequirement[] reqs = {new DoorDistanceRequirement()};
        // Six columns: both classifications already present, glazing missing.
        table(old, "cpDoorRequirements").addRow(new Object[] {"Office", "Corridor", 850.0, 2000.0, 20.0, reqs});
        // A sparse row: loading fills only the glazing cell with 0.0 and leaves every other null,
        // including classification2.
        table(old, "cpDoorRequirements").addRow(new Object[] {"Lobby", null, null, null, null, null});
        DefaultTableParameterModel tm = table(reload(old), "cpDoorRequirements");
        assertEquals(7, tm.getColumnCount());
        Vector row = (Vector) tm.getDataVector().get(0);
        assertEquals(Arrays.asList(new Object[] {"Office", "Corridor", 850.0, 2000.0, 20.0, 0.0}), row.subList(0, 6));
        assertTrue(((LayoutRequirement[]) row.get(6))[0] instanceof DoorDistanceRequirement);
        assertEquals(Arrays.asList(new Object[] {"Lobby", null, null, null, null, 0.0, null}),
                     tm.getDataVector().get(1));
    }

    /**
     * Best row: both columns must match, the more specific pattern wins over order, the spaces are
     * tried both ways (and swapped for the layout checks), ties keep the earlier row, and two
     * unclassified spaces match no row.
     */
    @Test
    public void rowMatching()
    {
        TestModel m = new TestModel();
        build(m);
        door(m, "D1", 1000, 800, 2100, 1);
        m.space("Lobby", "Lobby", 10000, 0, 14000, 3000);
        m.space("Store 1", null, 10000, 3200, 14000, 6000);
        door(m, wall(m, 10000, 3000, 14000, 3200), "D2", 11000, 800, 2100, 1);
        m.space("Store 2", null, 20000, 0, 24000, 3000);
        m.space("Store 3", null, 20000, 3200, 24000, 6000);
        door(m, wall(m, 20000, 3000, 24000, 3200), "D3", 21000, 800, 2100, 1);
        DoorRule r = new DoorRule();
        // D2 (Lobby and unclassified Store 1) matches this row and "*", "*"; the more specific row
        // wins, giving 850.
        req(r, "Lobby", "*", 850.0, null, null, null, null);
        // The first row that matches D1, but patterns outrank it.
        req(r, "*", "*", 1000.0, null, null, null, null);
        req(r, "Off*", "Corr*", 950.0, null, null, null, null);
        // D1 swings into the corridor: right, as the corridor is this row's first space
        req(r, " Corridor ", "office", 900.0, null, null, null, new LayoutRequirement[] {new DoorDirectionRequirement()});
        r.run();

        assertTrue(problem(r, "D1").getGeneratedComment().contains("required 900 mm"));
        assertEquals("Corridor - Office", problem(r, "D1").getName());
        assertTrue(problem(r, "D2").getGeneratedComment().contains("required 850 mm"));
        // The unclassified space appears as "Unclassified" in the key.
        assertEquals("Lobby - UnclassifiedtooNarrowDoorD2", problem(r, "D2").getKey());
        // D3 joins two unclassified spaces, so even the "*", "*" row does not apply.
        assertNull(problem(r, "D3"));
        assertTrue(TestModel.problems(r, "WRONG").isEmpty());
    }

    /** Defaults, then each matching dimension row in order; a null cell keeps the value; openings keep raw sizes. */
    @Test
    public void dimensionDeductions()
    {
        TestModel m = new TestModel();
        build(m);
        // Door Q: frame 30 from "Sw*", panel 40 from "Swing", threshold default 5, glazing 0.4
        // from "Sw*": 1000 - 60 - 40 = 900 and 2100 - 30 - 5 = 2065.
        door(m, "Door Q", 500, 1000, 2100, 1);
        SDoor p = door(m, "Door P", 2500, 1000, 2100, 1);
        PropertySet pset = new PropertySet("Pset_DoorCommon");
        pset.addProperty(new Property("GlazingAreaFraction", new Double(0.45)));
        // Door P's own 0.45 replaces the table's 0.4.
        p.addExtensionProperty(pset);
        // Type "Plain" matches no dimension row, so the defaults give 1000 - 20 - 20 = 960 and
        // 2100 - 10 - 5 = 2085.
        m.door("Door T", "Plain", wall, 4500, 3000, 5500, 3200, 2100, 0, 1);
        // An opening 7430 - 6500 = 930 wide, reported at that raw width.
        SOpening opening = m.opening(wall, 6500, 3000, 7430, 3200, 0, 2100);
        DoorRule r = new DoorRule();
        req(r, "Office", "Corridor", 1000.0, 2100.0, null, 0.5, null);
        TestModel.set(r, "cpDefaultFrameThickness", 10.0);
        TestModel.set(r, "cpDefaultPanelThickness", 20.0);
        TestModel.set(r, "cpDefaultThresholdHeight", 5.0);
        TestModel.row(r, "cpDoorDimensions", new Object[] {"Sw*", 30.0, null, null, 0.4});
        // Comes after "Sw*", so its panel 40 replaces the default while its empty cells keep the
        // frame 30.
        TestModel.row(r, "cpDoorDimensions", new Object[] {"Swing", null, 40.0, null, null});
        r.run();

        assertEquals("- The clear width of Door Q is 900 mm, less than the required 1000 mm.\n"
            + "- The clear height of Door Q is 2065 mm, less than the required 2100 mm.\n"
            + "- The glazing ratio of Door Q is 40.0 %, less than the required 50.0 %.\n",
            problem(r, "Door Q").getGeneratedComment());
        assertTrue(problem(r, "Door P").getGeneratedComment().contains("Door P is 45.0 %"));
        assertTrue(problem(r, "Door T").getGeneratedComment().contains("Door T is 960 mm"));
        assertTrue(problem(r, "Door T").getGeneratedComment().contains("Door T is 2085 mm"));
        Problem po = problem(r, opening.getDisplayName());
        // The opening also fails the glazing minimum; its key uses its display name in place of a
        // door name.
        assertEquals("Corridor - OfficetooLowGlazingRatiotooNarrowDoor" + opening.getDisplayName(), po.getKey());
        assertTrue(po.getGeneratedComment().contains("is 930 mm"));
    }

    /** An opening beside three spaces is checked between the two it leads between. */
    @Test
    public void openingBesideThreeSpaces()
    {
        TestModel m = new TestModel();
        m.space("A", "Office", 0, 0, 4000, 3000);
        m.space("B", "Corridor", 0, 3200, 2000, 6000);
        m.space("C", "Storage", 2000, 3200, 6000, 6000);
        // The opening covers x 1500..2400: 500 along B and 400 along C.
        m.opening((SWall) m.add(new SWall(), "Wall", 0, 3000, 6000, 3200, 0, 3000), 1500, 3000, 2400, 3200, 0, 2100);
        DoorRule r = new DoorRule();
        req(r, "Office", "Corridor", 1000.0, null, null, null, null);
        r.run();
        assertEquals("A - B", only(TestModel.problems(r, "Corridor - OfficetooNarrowDoor")).getName());
    }

    /** Below 5 % MINOR, below 20 % NORMAL, else MAJOR (limit 1000, no deductions). */
    @Test
    public void severitySteps()
    {
        // Shortfall against 1000: 40 (4 %) MINOR, 50 (5 %) and 190 (19 %) NORMAL, 200 (20 %)
        // MAJOR, none at 1000.
        assertEquals(Arrays.asList(new Object[] {IssueSeverity.MINOR, IssueSeverity.NORMAL, IssueSeverity.NORMAL,
                                                 IssueSeverity.MAJOR, null}),
                     severities(new double[] {960, 950, 810, 800, 1000}));
    }

    /** The severity of the tooNarrowDoor problem of a door of each width (null: none). */
    private List severities(double[] widths)
    {
        TestModel m = new TestModel();
        build(m);
        for (int i = 0; i < widths.length; i++)
        {
            // Doors start 1500 apart from x 0, so widths up to 1000 never overlap; the name holds
            // the integer width.
            door(m, "W" + (int) widths[i], 1500 * i, widths[i], 2100, 1);
        }
        DoorRule r = new DoorRule();
        // No default thicknesses are set, so the clear width equals the door width.
        req(r, "Office", "Corridor", 1000.0, null, null, null, null);
        r.run();
        List result = new ArrayList();
        for (int i = 0; i < widths.length; i++)
        {
            Problem p = problem(r, "tooNarrowDoorW" + (int) widths[i]);
            // Null marks a door with no width problem.
            result.add(p == null ? null : p.getSeverity());
        }
        return result;
    }
}
