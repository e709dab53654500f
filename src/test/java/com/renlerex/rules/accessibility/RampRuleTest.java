/*
 * Tests the ramp rule on small models. Each ramp is a sloped part classified Ramp in the model's
 * vertical classification, with flights registered in the RoutePlugin unless a test wants a ramp
 * without route data. Settings are written with set and row, the rule is run, and problems are
 * picked out by a substring of their key, then checked by name, generated comment, entities and
 * severity. Further tests cover which ramps are in scope, the settings panel, visualization as
 * recorded drawing lines, and loading a serialized rule whose newer fields were removed. The
 * package-visible static helpers take any Constraint.
 */
package com.renlerex.rules.accessibility;

import static com.renlerex.rules.accessibility.TestModel.param;
import static com.renlerex.rules.accessibility.TestModel.rect;
import static com.renlerex.rules.accessibility.TestModel.row;
import static com.renlerex.rules.accessibility.TestModel.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairStep;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Test;

public class RampRuleTest
{
    /** A straight flight along +x from (x0, y0), len long and w wide, from z0 to z1. */
    private static RampFlight flight(double x0, double y0, double len, double w, double z0, double z1)
    {
        // The start and end edges each have one point on y0 and one on y0 + w, and they lie len
        // apart along x.
        return new RampFlight(new Point[] {new Point(x0, y0, 0), new Point(x0, y0 + w, 0)},
            new Point[] {new Point(x0 + len, y0, 0), new Point(x0 + len, y0 + w, 0)}, z0, z1);
    }

    /** The entity with one part over the plan rectangle from bottom to a top that rises by rise along +x. */
    private static SEntity sloped(TestModel m, SEntity entity, String name, double x0, double y0, double x1,
                                  double y1, double bottom, double top, double rise)
    {
        entity.name.setValue(name);
        // Points at x1 carry z = rise and points at x0 carry 0; bottom and top are passed with
        // them.
        entity.addPart(new Point[] {new Point(x0, y0, 0), new Point(x1, y0, rise), new Point(x1, y1, rise),
            new Point(x0, y1, 0)}, bottom, top);
        return m.model.add(entity);
    }

    /**
     * A ramp classified "Ramp" whose body's top rises over the given plan from z0 to z1, with the
     * flights registered (none: no route data).
     */
    private static SRamp ramp(TestModel m, String name, double x0, double y0, double x1, double y1, double z0,
                              double z1, RampFlight[] flights)
    {
        // Bottom and top are both z0, so the height change z1 - z0 comes only from the points'
        // rise.
        SRamp ramp = (SRamp) sloped(m, new SRamp(), name, x0, y0, x1, y1, z0, z0, z1 - z0);
        m.vertical.classify(ramp, "Ramp");
        // A null flights leaves the ramp unregistered and so without route data; an empty array
        // still registers, just with no flights.
        if (flights != null)
        {
            RoutePlugin.getInstance().registerRamp(ramp, new RampProperties(flights));
        }
        return ramp;
    }

    /** A one-flight ramp along +x. */
    private static SRamp ramp(TestModel m, String name, double x0, double y0, double len, double w, double z0, double z1)
    {
        // The plan rectangle and the single flight cover the same area.
        return ramp(m, name, x0, y0, x0 + len, y0 + w, z0, z1, new RampFlight[] {flight(x0, y0, len, w, z0, z1)});
    }

    private static SElement box(TestModel m, String name, double x0, double y0, double x1, double y1, double z0,
                                double z1)
    {
        return m.element(new SElement(), name, null, null, x0, y0, x1, y1, z0, z1);
    }

    private static RampRule rule()
    {
        // Both scope flags are switched on so every ramp is checked, whether inside a space or
        // not.
        RampRule rule = new RampRule();
        set(rule, "cpCheckIndoors", Boolean.TRUE);
        set(rule, "cpCheckOutdoors", Boolean.TRUE);
        return rule;
    }

    /** The problems of the last run whose key contains the text. */
    static List keyed(com.renlerex.sae.greenox.Constraint rule, String text)
    {
        List result = new ArrayList();
        for (Iterator iter = rule.getProblems().iterator(); iter.hasNext();)
        {
            Problem problem = (Problem) iter.next();
            // Matches anywhere in the key, so either a problem kind or a ramp name selects
            // problems.
            if (problem.getKey().toString().indexOf(text) >= 0)
            {
                result.add(problem);
            }
        }
        return result;
    }

    static Problem one(com.renlerex.sae.greenox.Constraint rule, String text)
    {
        List list = keyed(rule, text);
        assertEquals(text, 1, list.size());
        return (Problem) list.get(0);
    }

    /** The sorted names of the entities of the problems whose key contains the text. */
    static String names(com.renlerex.sae.greenox.Constraint rule, String text)
    {
        List names = new ArrayList();
        for (Iterator iter = keyed(rule, text).iterator(); iter.hasNext();)
        {
            names.add(((Problem) iter.next()).getName());
        }
        // Sorting makes the result independent of problem order.
        Collections.sort(names);
        return names.toString();
    }

    static Object copy(Object object) throws Exception
    {
        // Writes to an in-memory stream and reads back, giving a separate deserialized instance,
        // as when a rule is loaded.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /** Sets the fields to null and drops their parameters, as in a rule saved before they existed. */
    static void makeOld(Object rule, String[] fields) throws Exception
    {
        for (int i = 0; i < fields.length; i++)
        {
            // getDeclaredField finds only fields declared by the rule's own class.
            Field field = rule.getClass().getDeclaredField(fields[i]);
            field.setAccessible(true);
            ((com.renlerex.sae.greenox.Constraint) rule).getParameters().remove(field.get(rule));
            field.set(rule, null);
        }
    }

    static void assertPanelHoldsAll(com.renlerex.sae.greenox.Constraint rule, JPanel panel)
    {
        // Exactly one component per parameter, and each parameter's own panel must be a direct
        // child of this panel.
        assertEquals(rule.getParameters().size(), panel.getComponentCount());
        for (Iterator iter = rule.getParameters().iterator(); iter.hasNext();)
        {
            assertSame(panel, ((ConstraintParameter) iter.next()).getSettingParameterPanel().getParent());
        }
    }

    static boolean classTableEnabled(com.renlerex.sae.greenox.Constraint rule)
    {
        return ((TableParameter) param(rule, "cpCheckOnly")).getTable().isEnabled();
    }

    @Test
    public void r1_freeAreaAtBeginningAndEnd()
    {
        TestModel m = new TestModel();
        SRamp ramp = ramp(m, "R", 0, 0, 6000, 1500, 0, 300);
        // Bin stands at x -1000..-500, inside the 1500 deep area before the start at x 0, and is
        // 1000 high.
        SElement bin = box(m, "Bin", -1000, 500, -500, 1000, 0, 1000);
        // Mat lies at x 6500..7000, past the end at 6000, but rises only 40 above the end level of
        // 300; no end problem is expected.
        box(m, "Mat", 6500, 500, 7000, 1000, 300, 340);
        RampRule rule = rule();
        set(rule, "cpMinimumSpaceBeginning", new Double(1500));
        set(rule, "cpMinimumSpaceEnd", new Double(1500));
        rule.run();
        Problem p = one(rule, "notEnoughBeginningSpace");
        assertEquals("R", p.getName());
        assertEquals(IssueSeverity.NORMAL, p.getSeverity());
        assertTrue(p.getGeneratedComment(), p.getGeneratedComment().indexOf("Bin") >= 0);
        assertTrue(p.getInvolvedEntities().contains(ramp));
        assertEquals(Collections.singleton(bin), p.getForInformationEntities());
        assertEquals(0, keyed(rule, "notEnoughEndSpace").size());

        // Crate stands in the same place but rises 1000 above the end level, and it is reported.
        SElement crate = box(m, "Crate", 6500, 500, 7000, 1000, 300, 1300);
        rule.run();
        assertEquals(Collections.singleton(crate), one(rule, "notEnoughEndSpace").getForInformationEntities());
    }

    @Test
    public void r2_rampWidthAndClearWidth()
    {
        TestModel m = new TestModel();
        ramp(m, "R", 0, 0, 6000, 1500, 0, 300);
        // Rail overlaps the ramp over y 0..100, leaving 1400 clear of the 1500.
        SElement rail = box(m, "Rail", 0, -50, 6000, 100, 0, 1300);
        RampRule rule = rule();
        set(rule, "cpMinimumRampWidth", new Double(1500));
        set(rule, "cpMinimumClearWidth", new Double(1450));
        rule.run();
        // The ramp is exactly 1500 wide, and equalling the minimum raises no problem.
        assertEquals(0, keyed(rule, "tooNarrowRamp").size());
        Problem p = one(rule, "tooLowClearWidth");
        assertEquals("The clear width of R between obstacles is 1400 mm, less than the required 1450 mm.",
            p.getGeneratedComment());
        assertEquals(Collections.singleton(rail), p.getForInformationEntities());

        set(rule, "cpMinimumRampWidth", new Double(1600));
        set(rule, "cpMinimumClearWidth", new Double(1400));
        rule.run();
        assertEquals(0, keyed(rule, "tooLowClearWidth").size());
        p = one(rule, "tooNarrowRamp");
        // The problem name carries the measured width.
        assertEquals("R: 1500 mm", p.getName());
        assertEquals("The width of R is 1500 mm, less than the required 1600 mm.", p.getGeneratedComment());
    }

    @Test
    public void clearWidthFollowsTheSlope()
    {
        // the clear path runs 500 above the surface, so a ramp rising 600 does not block its own
        TestModel m = new TestModel();
        ramp(m, "R", 0, 0, 7200, 1300, 0, 600);
        RampRule rule = rule();
        set(rule, "cpMinimumClearWidth", new Double(1200));
        rule.run();
        assertEquals(0, keyed(rule, "tooLowClearWidth").size());
        // Each rail is 60 wide and rises with the ramp, leaving 1300 - 2 x 60 = 1180 between them.
        sloped(m, new SElement(), "Rail", 0, 0, 7200, 60, 0, 900, 600);
        sloped(m, new SElement(), "Rail", 0, 1240, 7200, 1300, 0, 900, 600);
        rule.run();
        assertEquals("The clear width of R between obstacles is 1180 mm, less than the required 1200 mm.",
            one(rule, "tooLowClearWidth").getGeneratedComment());
    }

    @Test
    public void r3_slopeAndLengthAgainstTable()
    {
        TestModel m = new TestModel();
        // Slopes: Steep 600/6000 = 10 %, Long 480/12000 = 4 %, Fine 250/5000 = 5 %.
        SRamp steep = ramp(m, "Steep", 0, 0, 6000, 1500, 0, 600);
        ramp(m, "Long", 0, 5000, 12000, 1500, 0, 480);
        ramp(m, "Fine", 0, 10000, 5000, 1500, 0, 250);
        RampRule rule = rule();
        // Each row pairs a slope with the longest length allowed at it; the largest slope listed,
        // 8 %, is the steepest allowed.
        row(rule, "cpRampRequirements", new Object[] {new Double(0.05), new Double(10000)});
        row(rule, "cpRampRequirements", new Object[] {new Double(0.08), new Double(6000)});
        rule.run();
        Problem p = one(rule, "tooSteepRamp");
        assertEquals("Too steep ramp: 10.0 %", p.getName());
        assertEquals("The slope of Steep is 10.0 %, steeper than the allowed 8.0 %.", p.getGeneratedComment());
        assertEquals(Collections.singleton(steep), p.getInvolvedEntities());
        // Long at 4 % falls under the 5 % row, which allows 10000, less than its 12000. Fine at 5
        // % is allowed 10000 and is 5000 long.
        p = one(rule, "tooLongRamp");
        assertEquals("Long: 12000 mm", p.getName());
        assertEquals("Long is 12000 mm long at a slope of 4.0 %, longer than the allowed 10000 mm.",
            p.getGeneratedComment());
        assertEquals(2, rule.getProblems().size());
    }

    @Test
    public void r4_intermediateLandingLength()
    {
        TestModel m = new TestModel();
        // Short's flights end at 6000 and start again at 7500, a 1500 landing; Ok's landing runs
        // 6000..8000, 2000 long.
        ramp(m, "Short", 0, 0, 13500, 1200, 0, 600, new RampFlight[] {flight(0, 0, 6000, 1200, 0, 300),
            flight(7500, 0, 6000, 1200, 300, 600)});
        ramp(m, "Ok", 0, 5000, 14000, 6200, 0, 600, new RampFlight[] {flight(0, 5000, 6000, 1200, 0, 300),
            flight(8000, 5000, 6000, 1200, 300, 600)});
        RampRule rule = rule();
        set(rule, "cpMinimumLandingLength", new Double(1600));
        rule.run();
        Problem p = one(rule, "tooShortLanding");
        assertEquals("The shortest intermediate landing of Short is 1500 mm long, less than the required 1600 mm.",
            p.getGeneratedComment());
    }

    @Test
    public void landingBetweenSecondAndThirdFlightIsMeasured()
    {
        TestModel m = new TestModel();
        // Landings are 6000..8000 (2000) and 14000..15000 (1000); only the second is below 1600.
        ramp(m, "Three", 0, 0, 21000, 1200, 0, 900, new RampFlight[] {flight(0, 0, 6000, 1200, 0, 300),
            flight(8000, 0, 6000, 1200, 300, 600), flight(15000, 0, 6000, 1200, 600, 900)});
        RampRule rule = rule();
        set(rule, "cpMinimumLandingLength", new Double(1600));
        rule.run();
        assertEquals(1, keyed(rule, "tooShortLanding").size());
    }

    @Test
    public void r5_additionalStair()
    {
        TestModel m = new TestModel();
        // Alone climbs 0..300 like the stair but lies 50000 away. Low starts at x 0, with the
        // stair step at x -1000..-500 within 2000. High climbs 300..600, a level no stair reaches.
        ramp(m, "Alone", 0, 50000, 6000, 1500, 0, 300);
        ramp(m, "Low", 0, 0, 6000, 1500, 0, 300);
        ramp(m, "High", 6000, 0, 6000, 1500, 300, 600);
        SStair stair = (SStair) m.element(new SStair(), "Stair", "Stair", m.vertical, -1500, 0, -500, 1500, 0, 300);
        // The stair has one flight with one step over x -1000..-500, climbing 0..300.
        RoutePlugin.getInstance().registerStair(stair, new StairProperties(new VerticalAccessElement[] {
            new StairFlight(new StairStep[] {new StairStep(rect(-1000, 0, -500, 1500), 150)}, 0, 300)}));
        RampRule rule = rule();
        set(rule, "cpAdditionalStairRequired", Boolean.TRUE);
        set(rule, "cpMaximumDistanceToStair", new Double(2000));
        rule.run();
        assertEquals("[Alone, High]", names(rule, "noAdditionalStair"));
        assertEquals(2, rule.getProblems().size());
        for (Iterator iter = rule.getProblems().iterator(); iter.hasNext();)
        {
            Problem p = (Problem) iter.next();
            assertEquals(p.getName() + " has no stair nearby that reaches the same level.", p.getGeneratedComment());
        }
        // a ramp without route data that continues the chain is passed over, and so are ramps
        // without flights beside its start and end
        ramp(m, "Top", 12000, 0, 18000, 1500, 600, 900, null);
        ramp(m, "Bare", 0, 2000, 6000, 3500, 0, 300, new RampFlight[0]);
        ramp(m, "Cap", 12000, 2000, 18000, 3500, 600, 900, new RampFlight[0]);
        rule.run();
        assertEquals("[Alone, High]", names(rule, "noAdditionalStair"));
    }

    @Test
    public void r6_cannotCheckWithoutRouteData()
    {
        TestModel m = new TestModel();
        // X is built without flights and Y with one. No limits are set, so the only problem is X's
        // cannotCheck.
        ramp(m, "X", 0, 0, 6000, 1500, 0, 300, null);
        ramp(m, "Y", 0, 5000, 6000, 1500, 0, 300);
        RampRule rule = rule();
        rule.run();
        Problem p = one(rule, "cannotCheck");
        assertEquals("X", p.getName());
        assertEquals("The flights of X could not be worked out, so it was not checked.", p.getGeneratedComment());
        assertEquals(1, rule.getProblems().size());
    }

    @Test
    public void r7_whichRampsAreChecked()
    {
        TestModel m = new TestModel();
        m.space("Hall", "Lobby", 0, 0, 10000, 10000);
        m.space("Room", "Office", 20000, 0, 30000, 10000);
        // No ramp gets route data, so every ramp in scope yields a cannotCheck problem, and the
        // names of these problems show which ramps were checked.
        ramp(m, "InLobby", 1000, 1000, 5000, 2000, 0, 300, null);
        ramp(m, "InOffice", 21000, 1000, 25000, 2000, 0, 300, null);
        ramp(m, "Outside", 50000, 1000, 55000, 2000, 0, 300, null);
        // A fresh rule, without the flags that rule() sets.
        RampRule rule = new RampRule();
        assertChecked(rule, true, false, "[InLobby, InOffice]");
        assertChecked(rule, false, true, "[Outside]");
        assertChecked(rule, false, false, "[]");
        // The Lob* row narrows the indoor ramps to spaces whose usage class matches it, here
        // Lobby; the outdoor ramp is unaffected.
        row(rule, "cpCheckOnly", new Object[] {"Lob*"});
        assertChecked(rule, true, true, "[InLobby, Outside]");
        assertChecked(rule, true, false, "[InLobby]");
    }

    static void assertChecked(com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule rule, boolean indoors,
                              boolean outdoors, String expected)
    {
        set(rule, "cpCheckIndoors", Boolean.valueOf(indoors));
        set(rule, "cpCheckOutdoors", Boolean.valueOf(outdoors));
        rule.run();
        assertEquals(expected, names(rule, "cannotCheck"));
    }

    @Test
    public void r8_settingsPanel()
    {
        new TestModel();
        RampRule rule = new RampRule();
        assertPanelHoldsAll(rule, rule.getSettingsPanel());
        assertEquals(11, rule.getParameters().size());
        set(rule, "cpCheckIndoors", Boolean.TRUE);
        // The class table is enabled exactly when indoor ramps are checked, and it follows each
        // change.
        assertTrue(classTableEnabled(rule));
        set(rule, "cpCheckIndoors", Boolean.FALSE);
        assertFalse(classTableEnabled(rule));
        set(rule, "cpCheckIndoors", Boolean.TRUE);
        assertTrue(classTableEnabled(rule));
    }

    @Test
    public void r9_irrelevance()
    {
        TestModel m = new TestModel();
        m.element(new SStair(), "S", "Stair", m.vertical, 0, 0, 1000, 1000, 0, 300);
        box(m, "Wall", 0, 2000, 5000, 2200, 0, 3000);
        RampRule rule = rule();
        // The only table row has an empty slope cell.
        row(rule, "cpRampRequirements", new Object[] {null, new Double(5000)});
        // Neither a stair nor a plain box counts as a ramp.
        assertEquals("The model has no ramps to check.", rule.getIrrelevantComment());
        assertFalse(rule.isEvaluationPossible());
        rule.run();
        assertEquals(0, rule.getProblems().size());

        // A plain element whose vertical class is "Ramp 1:20" counts as a ramp, so no SRamp is
        // needed.
        m.element(new SElement(), "Slope", "Ramp 1:20", m.vertical, 0, 5000, 5000, 6000, 0, 250);
        assertEquals("", rule.getIrrelevantComment());
        rule.run();
        // The run reports one problem whose key names the table holding the empty cell.
        assertEquals(1, keyed(rule, "cpRampRequirements").size());

        // Without the vertical classification the rule cannot evaluate at all.
        ClassificationPlugin.getInstance().removeClassification("verticalAccess");
        assertEquals("Classification 'verticalAccess' is missing. Classifications are defined in Classification view.",
            rule.getIrrelevantComment());
        assertFalse(rule.isEvaluationPossible());
    }

    @Test
    public void r10_visualize()
    {
        TestModel m = new TestModel();
        ramp(m, "R", 0, 0, 6000, 1500, 0, 300);
        // Bin lies inside the 1000 deep beginning area; Stage ends at x -10, just before the ramp.
        box(m, "Bin", -800, 500, -400, 1000, 0, 1000);
        box(m, "Stage", -1100, -100, -10, 1600, 0, 1000);
        box(m, "Rail", 0, -50, 6000, 100, 0, 1300);
        RampRule rule = rule();
        set(rule, "cpMinimumSpaceBeginning", new Double(1000));
        set(rule, "cpMinimumClearWidth", new Double(1450));
        rule.run();
        rule.visualize(one(rule, "notEnoughBeginningSpace"), m);
        // sortedDrawn moves the dimension lines to the end, so the expected list does not depend
        // on when the dimensions were drawn.
        assertEquals("[color R (1.0, 1.0, 0.0), polygon 4 (0.0, 0.6, 1.0), polygon 4 (1.0, 0.0, 0.0), "
            + "dimension 1500, dimension 1000]", sortedDrawn(m));
        m.drawn.clear();
        rule.visualize(one(rule, "tooLowClearWidth"), m);
        // The clear width case draws the blocking rail transparent and adds no shapes.
        assertEquals("[color R (1.0, 1.0, 0.0), transparent Rail]", m.drawn.toString());
    }

    /** What was drawn, dimensions last. */
    static String sortedDrawn(TestModel m)
    {
        List drawn = new ArrayList(m.drawn);
        List dims = new ArrayList();
        // Removing through the iterator keeps the other lines in order while the dimensions are
        // collected in theirs.
        for (Iterator iter = drawn.iterator(); iter.hasNext();)
        {
            String s = (String) iter.next();
            if (s.startsWith("dimension"))
            {
                dims.add(s);
                iter.remove();
            }
        }
        drawn.addAll(dims);
        return drawn.toString();
    }

    @Test
    public void r11_oldSavedRuleLoads() throws Exception
    {
        TestModel m = new TestModel();
        ramp(m, "R", 0, 0, 6000, 1500, 0, 300);
        box(m, "Bin", -800, 500, -400, 1000, 0, 1000);
        box(m, "Crate", 6500, 500, 7000, 1000, 300, 1300);
        RampRule rule = rule();
        set(rule, "cpMinimumSpaceBeginning", new Double(1000));
        row(rule, "cpRampRequirements", new Object[] {new Double(0.05), new Double(10000)});
        rule.run();
        // The problem is taken before the rule is stripped and copied; the copy then visualizes
        // it.
        Problem begin = one(rule, "notEnoughBeginningSpace");
        // Fields that a rule saved before they existed lacks.
        String[] newer = {"cpMinimumSpaceEnd", "cpMinimumLandingLength", "cpMinimumClearWidth",
            "cpAdditionalStairRequired", "cpMaximumDistanceToStair", "cpCheckIndoors", "cpCheckOutdoors",
            "cpCheckOnly"};
        makeOld(rule, newer);
        // The copy has to rebuild the removed parameters while keeping the table row.
        RampRule back = (RampRule) copy(rule);

        back.visualize(begin, m);
        assertTrue(m.drawn.toString(), m.drawn.contains("dimension 1000"));
        assertEquals(1, ((com.renlerex.sae.greenox.TableParameter) param(back, "cpRampRequirements")).getTableModel()
            .getRowCount());
        for (int i = 0; i < newer.length; i++)
        {
            assertNotNull(newer[i], param(back, newer[i]));
        }
        assertPanelHoldsAll(back, back.getSettingsPanel());
        set(back, "cpCheckIndoors", Boolean.FALSE);
        assertFalse(classTableEnabled(back));
        set(back, "cpCheckOutdoors", Boolean.TRUE);
        set(back, "cpMinimumSpaceEnd", new Double(1500));
        back.run();
        assertEquals(1, keyed(back, "notEnoughBeginningSpace").size());
        assertEquals(1, keyed(back, "notEnoughEndSpace").size());
    }

    @Test
    public void slopeLengthLookup()
    {
        TestModel m = new TestModel();
        // Rounded rises 562.8 over 7000, 8.04 %, shown as 8.0 % and checked against the 8 % rows,
        // where 6000, not 9000, is the limit applied.
        ramp(m, "Rounded", 0, 0, 7000, 1000, 0, 562.8);
        // Gentle is 4 %, is allowed 10000 and is 10500 long.
        ramp(m, "Gentle", 0, 5000, 10500, 1000, 0, 420);
        // Unlimited is 9.5 %, under the 10 % row whose length cell is empty, and is expected not
        // to be reported.
        ramp(m, "Unlimited", 0, 10000, 50000, 1000, 0, 4750);
        // ZeroRow is 11.5 %, under the 12 % row whose length is 0, and is also expected not to be
        // reported.
        ramp(m, "ZeroRow", 0, 15000, 50000, 1000, 0, 5750);
        // Steep is 620/5000 = 12.4 %, above the steepest row, 12 %.
        ramp(m, "Steep", 0, 20000, 5000, 1000, 0, 620);
        RampRule rule = rule();
        row(rule, "cpRampRequirements", new Object[] {new Double(0.05), new Double(10000)});
        row(rule, "cpRampRequirements", new Object[] {new Double(0.08), new Double(6000)});
        row(rule, "cpRampRequirements", new Object[] {new Double(0.08), new Double(9000)});
        row(rule, "cpRampRequirements", new Object[] {new Double(0.10), null});
        row(rule, "cpRampRequirements", new Object[] {null, new Double(100)});
        row(rule, "cpRampRequirements", new Object[] {new Double(0.12), new Double(0)});
        rule.run();
        assertEquals("[Gentle: 10500 mm, Rounded: 7000 mm]", names(rule, "tooLongRamp"));
        assertTrue(one(rule, "Rounded").getGeneratedComment().endsWith("at a slope of 8.0 %, longer than the allowed 6000 mm."));
        assertEquals("The slope of Steep is 12.4 %, steeper than the allowed 12.0 %.",
            one(rule, "tooSteepRamp").getGeneratedComment());
    }

    @Test
    public void limitRoundingAndSeverity()
    {
        TestModel m = new TestModel();
        // Widths against a minimum of 1200: 1199.6 rounds to the limit and is not reported, the
        // other five are.
        String[] names = {"W1199.6", "W1150", "W1140", "W900", "W600", "W500"};
        double[] widths = {1199.6, 1150, 1140, 900, 600, 500};
        for (int i = 0; i < widths.length; i++)
        {
            ramp(m, names[i], 0, 5000 * i, 6000, widths[i], 0, 300);
        }
        // 400/10000.4 is 4 %, and 10000.4 lies just over the 10000 limit yet is expected not to be
        // reported.
        ramp(m, "L10000.4", 0, 40000, 10000.4, 1300, 0, 400);
        RampRule rule = rule();
        set(rule, "cpMinimumRampWidth", new Double(1200));
        row(rule, "cpRampRequirements", new Object[] {new Double(0.05), new Double(10000)});
        // In metres the comments show lengths such as 1.150 m.
        UnitSettingPlugin.getInstance().setLengthUnit(LengthUnitType.METRE);
        rule.run();
        assertEquals(0, keyed(rule, "tooLongRamp").size());
        assertEquals(5, keyed(rule, "tooNarrowRamp").size());
        // The expected severity grows with the shortfall: 50 short is minor, 60 to 600 short
        // normal, 700 short major. Index 0 is never read, since that ramp is not reported.
        IssueSeverity[] expected = {null, IssueSeverity.MINOR, IssueSeverity.NORMAL, IssueSeverity.NORMAL,
            IssueSeverity.NORMAL, IssueSeverity.MAJOR};
        for (Iterator iter = keyed(rule, "tooNarrowRamp").iterator(); iter.hasNext();)
        {
            Problem p = (Problem) iter.next();
            // The index is found from the ramp name, the part of the problem name before the
            // colon.
            int i = java.util.Arrays.asList(names).indexOf(p.getName().substring(0, p.getName().indexOf(':')));
            assertEquals(p.getName(), expected[i], p.getSeverity());
            if (i == 1)
            {
                assertEquals("The width of W1150 is 1.150 m, less than the required 1.200 m.", p.getGeneratedComment());
            }
        }
    }
}
