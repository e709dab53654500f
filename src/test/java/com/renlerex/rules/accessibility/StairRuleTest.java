/*
 * Builds small in-memory models of stairs, slabs and boxes with TestModel, registers each stair's
 * flights and landings with the RoutePlugin singleton, runs StairRule, and checks the reported
 * problems' names, generated comments, severities and involved or for-information entities. Each
 * test starts from rule() and sets only the parameters it exercises, so it sees only the problems
 * for those checks. Helpers for checked stairs, settings panels, copying and naming come from
 * RampRuleTest, and parameter setters come from TestModel. In these builders x runs up the flight,
 * y runs across it and z points up, all in millimetres until limitRoundingAndSeverity switches the
 * display unit.
 */
package com.renlerex.rules.accessibility;

import static com.renlerex.rules.accessibility.RampRuleTest.assertChecked;
import static com.renlerex.rules.accessibility.RampRuleTest.assertPanelHoldsAll;
import static com.renlerex.rules.accessibility.RampRuleTest.classTableEnabled;
import static com.renlerex.rules.accessibility.RampRuleTest.copy;
import static com.renlerex.rules.accessibility.RampRuleTest.keyed;
import static com.renlerex.rules.accessibility.RampRuleTest.makeOld;
import static com.renlerex.rules.accessibility.RampRuleTest.names;
import static com.renlerex.rules.accessibility.RampRuleTest.one;
import static com.renlerex.rules.accessibility.RampRuleTest.sortedDrawn;
import static com.renlerex.rules.accessibility.TestModel.param;
import static com.renlerex.rules.accessibility.TestModel.rect;
import static com.renlerex.rules.accessibility.TestModel.row;
import static com.renlerex.rules.accessibility.TestModel.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairLanding;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairStep;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

public class StairRuleTest
{
    /** A stair classified "Stair" without parts or route data yet. */
    private static SStair stair(TestModel m, String name)
    {
        SStair stair = new SStair();
        stair.name.setValue(name);
        m.model.add(stair);
        // Classifying under m.vertical as "Stair" is what brings the element into the rule. s11
        // and s14 show that a classified stair without registered route data is reported as
        // cannotCheck rather than skipped.
        m.vertical.classify(stair, "Stair");
        return stair;
    }

    /**
     * Registers the elements, in the order given, as the stair's route data. The builders pass
     * them bottom to top (flight, landing, flight), and the method returns the same stair so calls
     * can be chained.
     */
    private static SStair register(SStair stair, VerticalAccessElement[] elements)
    {
        RoutePlugin.getInstance().registerStair(stair, new StairProperties(elements));
        return stair;
    }

    /**
     * A flight of n steps along +x from (x0, y0) at floor z0: risers r, treads t, width w. Each step's
     * footprint reaches the nosing back over the step below. The stair gets a part per step: solid
     * blocks from z0 up to the tread (closed risers), else 40 thick treads (open risers).
     */
    private static StairFlight flight(SStair stair, double x0, double y0, int n, double r, double t, double w,
                                      double z0, double nosing, boolean solid)
    {
        StairStep[] steps = new StairStep[n];
        for (int i = 0; i < n; i++)
        {
            // Step i's tread sits i + 1 risers above z0, so with r = 175 the first tread is at 175
            // and the seventh at 1225.
            double e = z0 + r * (i + 1);
            // The walking footprint starts one nosing before the riser line. With nosing 40 and t
            // 250, step 1 covers x 210 to 500, and s9 expects that overlap to be reported as a 40
            // mm nosing.
            steps[i] = new StairStep(rect(x0 + t * i - nosing, y0, x0 + t * (i + 1), y0 + w), e);
            // The physical part leaves out the nosing. Open risers give only a 40 mm thick slab
            // under each tread, which s10 expects to be flagged once cpAllowOpenRisers is false.
            stair.addPart(rect(x0 + t * i, y0, x0 + t * (i + 1), y0 + w), solid ? z0 : e - 40, e);
        }
        // The flight ends one riser above its last tread, at the level of the floor it reaches.
        // Seven steps of 175 end at 1400, the upper slab top in s6.
        return new StairFlight(steps, z0, z0 + r * (n + 1));
    }

    /** A stair of one straight flight from x 0 at floor 0, solid steps, no nosing. */
    private static SStair simple(TestModel m, String name, double y0, int n, double r, double t, double w)
    {
        SStair stair = stair(m, name);
        return register(stair, new VerticalAccessElement[] {flight(stair, 0, y0, n, r, t, w, 0, 0, true)});
    }

    /** Two flights of 4 steps (175 x 250, 1200 wide) from x 0 with a landing len long between them. */
    private static SStair withLanding(TestModel m, String name, double y0, double len)
    {
        SStair stair = stair(m, name);
        // The first flight covers x 0 to 1000 with treads at 175 to 700 and ends at 875, the
        // landing height.
        StairFlight first = flight(stair, 0, y0, 4, 175, 250, 1200, 0, 0, true);
        // The landing's part is a solid block from the floor up to 875, filling the gap between
        // the two flights.
        stair.addPart(rect(1000, y0, 1000 + len, y0 + 1200), 0, 875);
        // The second flight starts at the landing's far edge and at 875, so its treads run from
        // 1050 to 1575 and it ends at 1750.
        StairFlight second = flight(stair, 1000 + len, y0, 4, 175, 250, 1200, 875, 0, true);
        return register(stair, new VerticalAccessElement[] {first,
            new StairLanding(rect(1000, y0, 1000 + len, y0 + 1200), 875), second});
    }

    private static SElement box(TestModel m, String name, double x0, double y0, double x1, double y1, double z0,
                                double z1)
    {
        return m.element(new SElement(), name, null, null, x0, y0, x1, y1, z0, z1);
    }

    private static SSlab slab(TestModel m, double x0, double y0, double x1, double y1, double top)
    {
        // The slab is 200 thick, with its top face at top.
        return (SSlab) m.element(new SSlab(), null, null, null, x0, y0, x1, y1, top - 200, top);
    }

    private static StairRule rule()
    {
        // Both location flags are on, so a stair counts whether or not it stands in a space. Open
        // risers are allowed, so that check fires only where s10 turns it off. In s10 a run with
        // just these settings reports nothing for plain stairs.
        StairRule rule = new StairRule();
        set(rule, "cpCheckIndoors", Boolean.TRUE);
        set(rule, "cpCheckOutdoors", Boolean.TRUE);
        set(rule, "cpAllowOpenRisers", Boolean.TRUE);
        return rule;
    }

    @Test
    public void s1_freeAreaAtBeginningAndEnd()
    {
        TestModel m = new TestModel();
        // Seven 175 x 250 steps make a stair 1750 long and 1200 wide, rising from 0 to 1400.
        SStair stair = simple(m, "S", 0, 7, 175, 250, 1200);
        // The bin stands 400 to 800 before the first riser and within the stair's width, closer
        // than the 1500 required, so it is the for-information entity of the beginning-space
        // problem.
        SElement bin = box(m, "Bin", -800, 200, -400, 600, 0, 1000);
        // The lamp lies past the top end in plan but hangs between 3300 and 3500, far above the
        // 1400 arrival level, and the first run reports no end-space problem.
        box(m, "Lamp", 2000, 200, 2400, 600, 3300, 3500);
        StairRule rule = rule();
        set(rule, "cpMinimumSpaceBeginning", new Double(1500));
        set(rule, "cpMinimumSpaceEnd", new Double(1500));
        rule.run();
        Problem p = one(rule, "notEnoughBeginningSpace");
        assertEquals("S", p.getName());
        assertTrue(p.getGeneratedComment(), p.getGeneratedComment().indexOf("Bin") >= 0);
        assertTrue(p.getInvolvedEntities().contains(stair));
        assertEquals(Collections.singleton(bin), p.getForInformationEntities());
        assertEquals(0, keyed(rule, "notEnoughEndSpace").size());

        // The crate occupies the same plan spot but starts at 1400, the stair's top level, so the
        // second run reports it.
        SElement crate = box(m, "Crate", 2000, 200, 2400, 600, 1400, 2400);
        rule.run();
        assertEquals(Collections.singleton(crate), one(rule, "notEnoughEndSpace").getForInformationEntities());
    }

    @Test
    public void s2_totalAndClearWidth()
    {
        TestModel m = new TestModel();
        SStair railed = simple(m, "Railed", 0, 7, 175, 250, 1000);
        // A 50 wide, 2400 high part along the y 0 edge narrows Railed's clear width to 950, while
        // its total width stays 1000.
        railed.addPart(rect(0, 0, 1750, 50), 0, 2400);
        simple(m, "Wide", 5000, 7, 175, 250, 1200);
        // Landed's flights are 1200 wide, but its landing is only 1000 long. The expected "Landed:
        // 1000 mm" shows that the landing's short side counts as the narrowest width.
        withLanding(m, "Landed", 10000, 1000);
        StairRule rule = rule();
        set(rule, "cpMinimumTotalWidth", new Double(1100));
        set(rule, "cpMinimumClearWidth", new Double(1000));
        rule.run();
        assertEquals("[Landed: 1000 mm, Railed: 1000 mm]", names(rule, "tooLowTotalWidth"));
        assertEquals("The narrowest flight or landing of Railed is 1000 mm wide, less than the required 1100 mm.",
            named(rule, "Railed: 1000").getGeneratedComment());
        // one() expects Railed alone under tooLowClearWidth; Wide and Landed pass the 1000
        // minimum.
        assertEquals("The clear width of Railed between obstacles is 950 mm, less than the required 1000 mm.",
            one(rule, "tooLowClearWidth").getGeneratedComment());
    }

    @Test
    public void s3_landingLength()
    {
        TestModel m = new TestModel();
        withLanding(m, "Short", 0, 1000);
        withLanding(m, "Ok", 5000, 1500);
        StairRule rule = rule();
        set(rule, "cpMinimumLandingLength", new Double(1200));
        // Short's 1000 landing falls below 1200, and Ok's 1500 passes.
        rule.run();
        Problem p = one(rule, "tooShortLanding");
        assertEquals("Short: 1000 mm", p.getName());
        assertEquals("The shortest landing of Short is 1000 mm long, less than the required 1200 mm.",
            p.getGeneratedComment());
    }

    @Test
    public void s4_stepsPerFlight()
    {
        TestModel m = new TestModel();
        simple(m, "Eight", 0, 8, 175, 250, 1200);
        simple(m, "Seven", 5000, 7, 175, 250, 1200);
        StairRule rule = rule();
        set(rule, "cpMaximumStairFlightSteps", new Integer(7));
        // Eight steps in one flight exceed 7, while Seven meets the limit exactly and is not
        // reported, so the maximum is inclusive.
        rule.run();
        Problem p = one(rule, "tooHighFlight");
        assertEquals("Eight: 8", p.getName());
        assertEquals("A flight of Eight has 8 steps, more than the allowed 7.", p.getGeneratedComment());
    }

    @Test
    public void s5_riserTreadAndSumLimits()
    {
        TestModel m = new TestModel();
        simple(m, "S", 0, 7, 175, 250, 1200);
        StairRule rule = rule();
        String[] ids = {"cpMinimumRiserHeight", "cpMaximumRiserHeight", "cpMinimumTreadLength",
            "cpMaximumTreadLength", "cpMinimumTreadAndRiserSum", "cpMaximumTreadAndRiserSum"};
        // Each failing limit lies just past the stair's values: riser 175, tread 250, and sum 250
        // + 2 x 175 = 600. So each of the six checks fires once.
        double[] failing = {180, 170, 260, 240, 610, 590};
        // Each passing limit equals the stair's value, so equality passes for minimums and
        // maximums alike.
        double[] passing = {175, 175, 250, 250, 600, 600};
        for (int i = 0; i < ids.length; i++)
        {
            set(rule, ids[i], new Double(failing[i]));
        }
        rule.run();
        assertEquals("The lowest riser of S is 175 mm, less than the required 180 mm.",
            one(rule, "tooLowRiser").getGeneratedComment());
        assertEquals("The highest riser of S is 175 mm, more than the allowed 170 mm.",
            one(rule, "tooHighRiser").getGeneratedComment());
        assertEquals("The shortest tread of S is 250 mm, less than the required 260 mm.",
            one(rule, "tooShortTread").getGeneratedComment());
        assertEquals("The longest tread of S is 250 mm, more than the allowed 240 mm.",
            one(rule, "tooLongTread").getGeneratedComment());
        assertEquals("The tread plus two risers of S is 600 mm, less than the required 610 mm.",
            one(rule, "tooLowSumTreadRiser").getGeneratedComment());
        assertEquals("The tread plus two risers of S is 600 mm, more than the allowed 590 mm.",
            one(rule, "tooHighSumTreadRiser").getGeneratedComment());
        assertEquals(6, rule.getProblems().size());
        for (int i = 0; i < ids.length; i++)
        {
            set(rule, ids[i], new Double(passing[i]));
        }
        // The rerun with passing limits reports nothing, so run drops the six earlier problems
        // instead of adding to them.
        rule.run();
        assertEquals(0, rule.getProblems().size());
    }

    /** A 7-step flight (175 x 250, 1200 wide) at y0 whose first and last steps sit at the given treads. */
    private static SStair uneven(TestModel m, String name, double y0, double first, double last)
    {
        SStair stair = stair(m, name);
        StairStep[] steps = new StairStep[7];
        for (int i = 0; i < 7; i++)
        {
            // Only the first and last tread heights vary; the middle treads stay at one 175 riser
            // per step.
            double e = i == 0 ? first : i == 6 ? last : 175 * (i + 1);
            steps[i] = new StairStep(rect(250 * i, y0, 250 * (i + 1), y0 + 1200), e);
            stair.addPart(steps[i].getFootprint(), 0, e);
        }
        // The flight always runs from 0 to 1400, so the last tread lies 1400 minus last below the
        // top.
        return register(stair, new VerticalAccessElement[] {new StairFlight(steps, 0, 1400)});
    }

    @Test
    public void s6_slabConnectionAndUnevenSteps()
    {
        TestModel m = new TestModel();
        // Loose has even steps but lies at y 0 to 1200, outside both slabs' y range of 4000 to
        // 12000, so it gets both slab-connection problems.
        uneven(m, "Loose", 0, 175, 1225);
        // Uneven's first tread is 100 above the floor instead of 175, and its last tread is 1400 -
        // 1165 = 235 below the top. These are the two figures the messages report.
        uneven(m, "Uneven", 5000, 100, 1165);
        uneven(m, "Good", 10000, 175, 1225);
        // The lower slab ends at x 0, where the flights start; the upper one begins at x 1750,
        // where they end, with its top at the 1400 arrival level.
        SSlab lower = slab(m, -3000, 4000, 0, 12000, 0);
        SSlab upper = slab(m, 1750, 4000, 4750, 12000, 1400);
        StairRule rule = rule();
        set(rule, "cpCheckSlabConnections", Boolean.TRUE);
        rule.run();
        Problem p = one(rule, "noSlabConnectionBegin");
        assertEquals(IssueSeverity.MAJOR, p.getSeverity());
        assertEquals("The first flight of Loose does not start at a floor slab.", p.getGeneratedComment());
        assertEquals("The last flight of Loose does not end at a floor slab.",
            one(rule, "noSlabConnectionEnd").getGeneratedComment());
        p = one(rule, "nonUniformStepsBegin");
        assertEquals("The first step of Uneven is 100 mm from the floor slab level instead of one riser height (175 mm).",
            p.getGeneratedComment());
        assertEquals(Collections.singleton(lower), p.getForInformationEntities());
        p = one(rule, "nonUniformStepsEnd");
        assertEquals("The last step of Uneven is 235 mm from the floor slab level instead of one riser height (175 mm).",
            p.getGeneratedComment());
        assertEquals(Collections.singleton(upper), p.getForInformationEntities());
        // Good, with even steps between both slabs, adds nothing, leaving two problems each for
        // Loose and Uneven.
        assertEquals(4, rule.getProblems().size());
    }

    @Test
    public void s7_headClearanceAbove()
    {
        TestModel m = new TestModel();
        // With len 1200 the treads run 175 to 700 over x 0 to 1000, the landing sits at 875 over x
        // 1000 to 2200, and the second flight's treads run 1050 to 1575 over x 2200 to 3200.
        withLanding(m, "S", 0, 1200);
        // The beam spans x 250 to 500, right over the second tread at 350.
        SElement beam = box(m, "Beam", 250, 0, 500, 1200, 2100, 2300);
        SElement duct = box(m, "Duct", 1100, 100, 2100, 1100, 2775, 2975);
        // The rail rises from the floor along the y 0 edge up to 2700. Only the beam and the duct,
        // which hang above, are expected as for-information entities.
        box(m, "Rail", 0, 0, 3200, 50, 0, 2700);
        StairRule rule = rule();
        set(rule, "cpMinimumHeadClearanceAbove", new Double(2100));
        rule.run();
        Problem p = one(rule, "notEnoughClearSpaceAbove");
        assertEquals("The head clearance above the steps or landings of S is 1720 mm, less than the required 2100 mm.",
            p.getGeneratedComment());
        assertEquals(new HashSet(Arrays.asList(new Object[] {beam, duct})), p.getForInformationEntities());
        assertEquals(1, rule.getProblems().size());
    }

    @Test
    public void slabAroundTheStairwellIsNotAboveTheSteps()
    {
        TestModel m = new TestModel();
        simple(m, "S", 0, 7, 175, 250, 1200);
        // one U-shaped part whose notch, x -1000..2000 and y -100..1300, holds the steps
        SSlab slab = new SSlab();
        slab.addPart(new Point[] {new Point(-1000, -1000, 0), new Point(3000, -1000, 0), new Point(3000, 2200, 0),
            new Point(-1000, 2200, 0), new Point(-1000, 1300, 0), new Point(2000, 1300, 0), new Point(2000, -100, 0),
            new Point(-1000, -100, 0)}, 2800, 3000);
        m.model.add(slab);
        StairRule rule = rule();
        set(rule, "cpMinimumHeadClearanceAbove", new Double(2100));
        // The notch leaves nothing above the steps, so no problem is reported even though the
        // slab's outer outline encloses the stair in plan.
        rule.run();
        assertEquals(0, keyed(rule, "notEnoughClearSpaceAbove").size());
        // Cover fills the notch at 2800, only 1575 above the top tread at 1225, which is less than
        // 2100, so one problem appears.
        box(m, "Cover", -1000, -100, 2000, 1300, 2800, 3000);
        rule.run();
        assertEquals(1, keyed(rule, "notEnoughClearSpaceAbove").size());
    }

    @Test
    public void s8_headClearanceUnder()
    {
        TestModel m = new TestModel();
        simple(m, "Open", 0, 7, 175, 250, 1200);
        simple(m, "Closed", 5000, 7, 175, 250, 1200);
        simple(m, "Walled", 10000, 7, 175, 250, 1200);
        // A floor slab at level 0 lies under all three stairs.
        slab(m, -3000, -1000, 5000, 13000, 0);
        // The guard spans x 1250 to 1750 under Closed's sixth and seventh treads. Although it
        // stops 600 above the floor, Closed is expected to pass.
        box(m, "Guard", 1250, 5000, 1750, 6200, 600, 1000);
        // a cupboard standing on the floor under a step counts as well
        box(m, "Cupboard", 1250, 10000, 1750, 11200, 0, 1000);
        StairRule rule = rule();
        set(rule, "cpMinimumHeadClearanceUnder", new Double(2100));
        rule.run();
        // Only Open, with nothing under its steps, is reported, and as MINOR.
        Problem p = one(rule, "notEnoughClearSpaceUnder");
        assertEquals(IssueSeverity.MINOR, p.getSeverity());
        assertEquals("Nothing keeps people from walking under Open where the head clearance is too low.",
            p.getGeneratedComment());
    }

    @Test
    public void s9_nosingLength()
    {
        TestModel m = new TestModel();
        SStair nose = stair(m, "Nose");
        // The 40 mm nosing built into Nose exceeds 30, while Flush has none.
        register(nose, new VerticalAccessElement[] {flight(nose, 0, 0, 7, 175, 250, 1200, 0, 40, true)});
        simple(m, "Flush", 5000, 7, 175, 250, 1200);
        StairRule rule = rule();
        set(rule, "cpMaximumNosingLength", new Double(30));
        rule.run();
        assertEquals("The nosing of Nose is 40 mm, more than the allowed 30 mm.",
            one(rule, "tooLongNosing").getGeneratedComment());
    }

    @Test
    public void s10_openRisers()
    {
        TestModel m = new TestModel();
        SStair open = stair(m, "Open");
        register(open, new VerticalAccessElement[] {flight(open, 0, 0, 7, 175, 250, 1200, 0, 0, false)});
        simple(m, "Closed", 5000, 7, 175, 250, 1200);
        StairRule rule = rule();
        // With open risers allowed by rule(), neither stair produces a problem.
        rule.run();
        assertEquals(0, rule.getProblems().size());
        set(rule, "cpAllowOpenRisers", Boolean.FALSE);
        rule.run();
        Problem p = one(rule, "openRisers");
        assertEquals("Open", p.getName());
        assertEquals("Open has open risers.", p.getGeneratedComment());
    }

    @Test
    public void s11_cannotCheckWithoutRouteData()
    {
        TestModel m = new TestModel();
        // X is classified as a stair but never registered with RoutePlugin, so it gets
        // cannotCheck. Y has route data and passes, leaving exactly one problem.
        m.element(new SStair(), "X", "Stair", m.vertical, 0, 0, 1750, 1200, 0, 1400);
        simple(m, "Y", 5000, 7, 175, 250, 1200);
        StairRule rule = rule();
        rule.run();
        Problem p = one(rule, "cannotCheck");
        assertEquals("X", p.getName());
        assertEquals("The steps and landings of X could not be worked out, so it was not checked.",
            p.getGeneratedComment());
        assertEquals(1, rule.getProblems().size());
    }

    @Test
    public void s12_whichStairsAreChecked()
    {
        TestModel m = new TestModel();
        m.space("Hall", "Lobby", 0, 0, 10000, 10000);
        m.space("Room", "Office", 20000, 0, 30000, 10000);
        m.element(new SStair(), "InLobby", "Stair", m.vertical, 1000, 1000, 3000, 2000, 0, 1400);
        m.element(new SStair(), "InOffice", "Stair", m.vertical, 21000, 1000, 23000, 2000, 0, 1400);
        m.element(new SStair(), "Outside", "Stair", m.vertical, 50000, 1000, 53000, 2000, 0, 1400);
        StairRule rule = new StairRule();
        // Going by the expected lists, the first flag selects the stairs inside spaces and the
        // second the stair outside every space; with both off nothing is checked.
        assertChecked(rule, true, false, "[InLobby, InOffice]");
        assertChecked(rule, false, true, "[Outside]");
        assertChecked(rule, false, false, "[]");
        // The "Lob*" row narrows the indoor stairs to the lobby one, while the outside stair is
        // still checked when its flag is on.
        row(rule, "cpCheckOnly", new Object[] {"Lob*"});
        assertChecked(rule, true, true, "[InLobby, Outside]");
        assertChecked(rule, true, false, "[InLobby]");
    }

    @Test
    public void s13_settingsPanel()
    {
        new TestModel();
        StairRule rule = new StairRule();
        assertPanelHoldsAll(rule, rule.getSettingsPanel());
        // Twenty parameters, including those s16 removes.
        assertEquals(20, rule.getParameters().size());
        set(rule, "cpCheckIndoors", Boolean.TRUE);
        // The class table's enabled state follows cpCheckIndoors, including after it is switched
        // back on.
        assertTrue(classTableEnabled(rule));
        set(rule, "cpCheckIndoors", Boolean.FALSE);
        assertFalse(classTableEnabled(rule));
        set(rule, "cpCheckIndoors", Boolean.TRUE);
        assertTrue(classTableEnabled(rule));
    }

    @Test
    public void s14_irrelevance()
    {
        TestModel m = new TestModel();
        // A ramp and a wall give the rule nothing to check, so evaluation is not possible.
        m.element(new SRamp(), "R", "Ramp", m.vertical, 0, 0, 1000, 1000, 0, 300);
        box(m, "Wall", 0, 2000, 5000, 2200, 0, 3000);
        StairRule rule = rule();
        assertEquals("The model has no stairs to check.", rule.getIrrelevantComment());
        assertFalse(rule.isEvaluationPossible());

        // An element classified "Stair, spiral" counts as a stair, so the irrelevance comment
        // becomes empty. Having no route data, it is reported as cannotCheck.
        m.element(new SElement(), "Steps", "Stair, spiral", m.vertical, 0, 5000, 2000, 7000, 0, 1400);
        assertEquals("", rule.getIrrelevantComment());
        rule.run();
        assertEquals("[Steps]", names(rule, "cannotCheck"));

        // Once the verticalAccess classification is gone, the rule names it as missing and cannot
        // evaluate, even though a stair exists.
        ClassificationPlugin.getInstance().removeClassification("verticalAccess");
        assertEquals("Classification 'verticalAccess' is missing. Classifications are defined in Classification view.",
            rule.getIrrelevantComment());
        assertFalse(rule.isEvaluationPossible());
    }

    @Test
    public void s15_visualize()
    {
        TestModel m = new TestModel();
        withLanding(m, "S", 0, 1200);
        box(m, "Bin", -800, 200, -400, 600, 0, 1000);
        StairRule rule = rule();
        set(rule, "cpMinimumSpaceBeginning", new Double(1000));
        set(rule, "cpMaximumRiserHeight", new Double(170));
        rule.run();
        // For a riser problem, S is coloured yellow and made transparent. Then each tread and the
        // landing is drawn as a four-point polygon in route order: four blue treads, the green
        // landing, and four more blue treads.
        rule.visualize(one(rule, "tooHighRiser"), m);
        assertEquals("[color S (1.0, 1.0, 0.0), transparent S, polygon 4 (0.0, 0.0, 1.0), polygon 4 (0.0, 0.0, 1.0), "
            + "polygon 4 (0.0, 0.0, 1.0), polygon 4 (0.0, 0.0, 1.0), polygon 4 (0.0, 1.0, 0.0), "
            + "polygon 4 (0.0, 0.0, 1.0), polygon 4 (0.0, 0.0, 1.0), polygon 4 (0.0, 0.0, 1.0), "
            + "polygon 4 (0.0, 0.0, 1.0)]", m.drawn.toString());
        m.drawn.clear();
        // The beginning-space view draws two polygons in different colours, the bin transparent
        // and two dimensions, one of which equals the 1000 minimum.
        rule.visualize(one(rule, "notEnoughBeginningSpace"), m);
        assertEquals("[color S (1.0, 1.0, 0.0), polygon 4 (0.0, 0.6, 1.0), polygon 4 (1.0, 0.0, 0.0), "
            + "transparent Bin, dimension 1200, dimension 1000]", sortedDrawn(m));
    }

    @Test
    public void s16_oldSavedRuleLoads() throws Exception
    {
        TestModel m = new TestModel();
        simple(m, "S", 0, 7, 175, 250, 1200);
        box(m, "Crate", 2000, 200, 2400, 600, 1400, 2400);
        StairRule rule = rule();
        set(rule, "cpMinimumSpaceEnd", new Double(1000));
        rule.run();
        Problem end = one(rule, "notEnoughEndSpace");
        String[] newer = {"cpMinimumHeadClearanceAbove", "cpMinimumHeadClearanceUnder", "cpMinimumClearWidth",
            "cpMaximumNosingLength", "cpAllowOpenRisers", "cpCheckSlabConnections", "cpCheckIndoors",
            "cpCheckOutdoors", "cpCheckOnly"};
        // makeOld removes the listed parameters before copy returns a rule built from it, so back
        // starts without them.
        makeOld(rule, newer);
        StairRule back = (StairRule) copy(rule);

        // A problem from the first run can still be visualized on back, and it draws the 1000
        // end-space dimension.
        back.visualize(end, m);
        assertTrue(m.drawn.toString(), m.drawn.contains("dimension 1000"));
        // Each removed parameter must be available again on the loaded copy.
        for (int i = 0; i < newer.length; i++)
        {
            param(back, newer[i]);
        }
        assertPanelHoldsAll(back, back.getSettingsPanel());
        set(back, "cpCheckIndoors", Boolean.FALSE);
        // On the loaded copy, switching indoors off must still disable the class table.
        assertFalse(classTableEnabled(back));
        set(back, "cpCheckOutdoors", Boolean.TRUE);
        set(back, "cpCheckSlabConnections", Boolean.TRUE);
        back.run();
        assertEquals(1, keyed(back, "notEnoughEndSpace").size());
        assertEquals(1, keyed(back, "noSlabConnectionBegin").size());
    }

    @Test
    public void limitRoundingAndSeverity()
    {
        TestModel m = new TestModel();
        double[] risers = {175.04, 176, 200, 300};
        for (int i = 0; i < risers.length; i++)
        {
            simple(m, "R" + i, 5000 * i, 7, risers[i], 250, 1200);
        }
        StairRule rule = rule();
        set(rule, "cpMaximumRiserHeight", new Double(175));
        // Centimetres with one decimal, as the expected names show.
        UnitSettingPlugin.getInstance().setLengthUnit(LengthUnitType.CENTIMETRE);
        rule.run();
        // R0's 175.04 mm shows as 17.5 cm and is not reported, so the limit is compared at display
        // precision. R1 to R3 exceed 175 by 1, 25 and 125 mm, and their severity climbs from MINOR
        // to NORMAL to MAJOR.
        assertEquals("[R1: 17.6 cm, R2: 20.0 cm, R3: 30.0 cm]", names(rule, "tooHighRiser"));
        assertEquals(IssueSeverity.MINOR, severityOf(rule, "R1:"));
        assertEquals(IssueSeverity.NORMAL, severityOf(rule, "R2:"));
        assertEquals(IssueSeverity.MAJOR, severityOf(rule, "R3:"));
    }

    @Test
    public void stepCountSeverity()
    {
        TestModel m = new TestModel();
        int[] counts = {2, 5, 6, 7};
        for (int i = 0; i < counts.length; i++)
        {
            simple(m, "N" + counts[i], 5000 * i, counts[i], 175, 250, 1200);
        }
        StairRule rule = rule();
        set(rule, "cpMaximumStairFlightSteps", new Integer(4));
        rule.run();
        // N2 stays within 4 steps and is not reported; N5, N6 and N7 exceed the limit by 1, 2 and
        // 3 steps.
        assertEquals("[N5: 5, N6: 6, N7: 7]", names(rule, "tooHighFlight"));
        IssueSeverity[] expected = {IssueSeverity.MINOR, IssueSeverity.NORMAL, IssueSeverity.MAJOR};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(expected[i], severityOf(rule, "N" + counts[i + 1] + ":"));
        }
        set(rule, "cpMaximumStairFlightSteps", new Integer(1));
        rule.run();
        // With a limit of 1, N2 doubles the limit yet is MINOR at one step over, while N5 at four
        // over is MAJOR. Severity therefore follows the count of extra steps, not the ratio.
        assertEquals(IssueSeverity.MINOR, severityOf(rule, "N2:"));
        assertEquals(IssueSeverity.MAJOR, severityOf(rule, "N5:"));
    }

    private static IssueSeverity severityOf(StairRule rule, String namePrefix)
    {
        // Fails the same way as named when no problem matches.
        return named(rule, namePrefix).getSeverity();
    }

    /** The first problem whose name starts with the prefix. */
    private static Problem named(StairRule rule, String namePrefix)
    {
        for (Iterator iter = rule.getProblems().iterator(); iter.hasNext();)
        {
            Problem p = (Problem) iter.next();
            if (p.getName().startsWith(namePrefix))
            {
                return p;
            }
        }
        // No match throws an AssertionError carrying the prefix, so a missing problem fails the
        // test with that prefix as its message.
        throw new AssertionError(namePrefix);
    }
}
