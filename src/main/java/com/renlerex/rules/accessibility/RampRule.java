/*
 * Checks ramp elements against the settings held in the rule's parameters. For each entity,
 * check() first decides through shouldBeChecked whether the ramp is in scope (indoors, outdoors or
 * listed space usages). It then gets the ramp's route properties and runs, in order: the beginning
 * and end clear-area requirements, the first flight's width, the clear width along every flight,
 * the slope/length table, the landing lengths between flights, and the nearby-stair requirement.
 * Each problem is filed under a category per ramp type and a subcategory per message key, and its
 * key starts with that message key. visualize() relies on those key prefixes to choose how a
 * problem is drawn. The requirement objects and the ramp filter are created lazily; preCheck
 * clears the filter so each run rebuilds it.
 */
package com.renlerex.rules.accessibility;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ramp.RampBeginningRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ramp.RampEndRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.visualizations.AreaVisualizationTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPluginUtils;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Component;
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
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3d;

/**
 * Rule for checking minimum clear width of the ramp, and the slope and length of the ramp
 */
public class RampRule
    extends DefaultRule
{
    /**
     * Fixed so saved rules stay readable; readObject below recreates any parameter field that the
     * stream left null.
     */
    private static final long serialVersionUID = 4935136433394023324L;

    /**
     * Used as the message key, subcategory prefix and problem key prefix for beginning-area
     * problems, so visualize can recognise these problems with startsWith and draw them with the
     * beginning requirement.
     */
    private static final String KEY_BEGINNING_AREA = "notEnoughBeginningSpace";

    /**
     * Same role as KEY_BEGINNING_AREA, but for the end of the ramp; visualize pairs it with the
     * end requirement.
     */
    private static final String KEY_END_AREA = "notEnoughEndSpace";

    /**
     * Passed as the key to checkDoubleValues, so clear-width problem keys start with it; visualize
     * then shows the information entities of such problems transparently.
     */
    private static final String KEY_LOW_CLEAR_WIDTH   = "tooLowClearWidth";

    /**
     * Shared by both stair cases: a ramp with no stair nearby at all, and any ramp in a chain that
     * ends above every nearby stair.
     */
    private static final String KEY_NO_ADDITIONAL_STAIR = "noAdditionalStair";

    /**
     * Column indexes into cpRampRequirements, matching the order of its column ids "slope" and
     * "maximumLength"; the slope column is rendered and edited as a percent, the length column as
     * a length.
     */
    private static final int    SLOPE_COLUMN  = 0;

    private static final int    LENGTH_COLUMN = 1;

    //parameter ids
    
    private TableParameter cpRampRequirements = new TableParameter(this, "cpRampRequirements",
        new String[] { "slope", "maximumLength" });
    
    /**
     * Minimum for the narrower end width of the first flight; it is compared in check() without a
     * positive guard, so a zero setting never produces a problem for non-negative widths.
     */
    private LengthMeasureParameter cpMinimumRampWidth = new LengthMeasureParameter(this,
        "cpMinimumRampWidth");

    /**
     * Minimum clear width between obstacles along each flight; zero or less turns the clear-width
     * check off.
     */
    private LengthMeasureParameter cpMinimumClearWidth = new LengthMeasureParameter(this,
        "cpMinimumClearWidth");

    /**
     * Depth handed to the beginning rectangle requirement; only positive values enable that
     * requirement, both here and in readObject.
     */
    private LengthMeasureParameter cpMinimumSpaceBeginning = new LengthMeasureParameter(this,
        "cpMinimumSpaceBeginning");

    /**
     * Depth for the end rectangle requirement, with the same positive-only rule as the beginning
     * depth.
     */
    private LengthMeasureParameter cpMinimumSpaceEnd = new LengthMeasureParameter(this,
        "cpMinimumSpaceEnd");

    /**
     * Minimum length of each landing between two consecutive ramp flights; zero or less disables
     * the landing check.
     */
    private LengthMeasureParameter cpMinimumLandingLength = new LengthMeasureParameter(this,
        "cpMinimumLandingLength");

    /**
     * The stair check runs only when this is true and cpMaximumDistanceToStair is positive.
     */
    private BooleanParameter cpAdditionalStairRequired = new BooleanParameter(this,
        "cpAdditionalStairRequired");

    /**
     * Also serves as the horizontal search tolerance when looking for neighbouring ramps and
     * stairs in the stair check.
     */
    private LengthMeasureParameter cpMaximumDistanceToStair = new LengthMeasureParameter(this,
        "cpMaximumDistanceToStair");

    /**
     * The check-only table has one column holding space usage classifications, matched by name in
     * shouldBeChecked.
     */
    private static final String[] checkOnlyColumnIds = { "spaceClassification" };

    /**
     * When true, ramps that have a related space are in scope, optionally narrowed by cpCheckOnly.
     */
    private BooleanParameter cpCheckIndoors = new BooleanParameter(this, "cpCheckIndoors");

    /**
     * When true, ramps without a related space are in scope.
     */
    private BooleanParameter cpCheckOutdoors = new BooleanParameter(this, "cpCheckOutdoors");

    /**
     * Rows restrict indoor ramps to spaces with a listed usage; an empty table means every indoor
     * ramp.
     */
    private TableParameter cpCheckOnly = new TableParameter(this, "cpCheckOnly", checkOnlyColumnIds);

    /**
     * Transient, so it is null after deserialization and recreated on demand by getBeginReq; its
     * depth is set again before each use.
     */
    private transient RampBeginningRectangleRequirement beginReq = null;

    /**
     * Transient like beginReq, and recreated by getEndReq.
     */
    private transient RampEndRectangleRequirement endReq = null;

    /**
     * Cached ramp filter; cleared by preCheck and rebuilt lazily by getEntityFilter.
     */
    private transient EntityFilterInterface rampFilter = null;

    /**
     * Configures the requirement table's column classes and renderer and the check-only editor;
     * readObject repeats this after deserialization.
     */
    public RampRule()
    {
        initUiComponents();
    }

    /**
     * Restores the rule from a stream, then replaces any parameter field the stream left null with
     * a new parameter under the same id, so the rest of the class can dereference every parameter
     * without null checks.
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();

        //for backwards compatibility when adding new parameters 
        if (null == cpMinimumSpaceBeginning) {
            cpMinimumSpaceBeginning = new LengthMeasureParameter(this, "cpMinimumSpaceBeginning");
        }
        if (null == cpMinimumSpaceEnd) {
            cpMinimumSpaceEnd = new LengthMeasureParameter(this, "cpMinimumSpaceEnd");
        }
        if (null == cpMinimumLandingLength) {
            cpMinimumLandingLength = new LengthMeasureParameter(this, "cpMinimumLandingLength");
        }
        if (null == cpMinimumClearWidth) {
            cpMinimumClearWidth = new LengthMeasureParameter(this, "cpMinimumClearWidth");
        }
        if (null == cpAdditionalStairRequired) {
            cpAdditionalStairRequired = new BooleanParameter(this, "cpAdditionalStairRequired");
        }
        if (null == cpMaximumDistanceToStair) {
            cpMaximumDistanceToStair = new LengthMeasureParameter(this, "cpMaximumDistanceToStair");
        }
        if (null == cpCheckIndoors) {
            cpCheckIndoors = new BooleanParameter(this, "cpCheckIndoors");
        }
        if (null == cpCheckOutdoors) {
            cpCheckOutdoors = new BooleanParameter(this, "cpCheckOutdoors");
        }
        if (null == cpCheckOnly) {
            cpCheckOnly = new TableParameter(this, "cpCheckOnly", checkOnlyColumnIds);
        }

        // Pushes stored depths into the requirement objects, but only positive ones; otherwise the
        // requirement keeps the depth it was created with until check sets one.
        double minBeginDepth = cpMinimumSpaceBeginning.getDoubleValue();
        if (minBeginDepth > 0) {
            getBeginReq().setDepth(minBeginDepth);
        }
        double minEndDepth = cpMinimumSpaceEnd.getDoubleValue();
        if (minEndDepth > 0) {
            getEndReq().setDepth(minEndDepth);
        }

        // Run last, after every parameter field is non-null, because it dereferences
        // cpRampRequirements, cpCheckOnly and cpCheckIndoors.
        initUiComponents();
    }

    public ConstraintSettingsPanel getSettingsPanel()
    {
        // A new panel is built on each call around the rule's own parameter objects, so values
        // edited there are the ones check() later reads.
        final DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel(this);
        panel.addParameter(cpRampRequirements, 0, 2, false);
        panel.addParameter(cpMinimumRampWidth, 0, 1, false);
        panel.addParameter(cpMinimumClearWidth, 1, 1, false);
        panel.addParameter(cpMinimumSpaceBeginning, 0, 1, false);
        panel.addParameter(cpMinimumSpaceEnd, 1, 1, false);
        panel.addParameter(cpMinimumLandingLength, 0, 1, false);

        panel.addParameter(cpAdditionalStairRequired, 0, 1, false);
        panel.addParameter(cpMaximumDistanceToStair, 1, 1, true);
        
        panel.addParameter(cpCheckIndoors, 0, 1, false);
        panel.addParameter(cpCheckOutdoors, 1, 1, false);
        panel.addParameter(cpCheckOnly, 0, 1, true);

        return panel;
    }

    private void initUiComponents()
    {
        // Declares the slope column as a percent and the length column as a length, which lets the
        // renderer below attach only to lengths.
        final DefaultTableParameterModel tableModel = cpRampRequirements.getTableModel();

        tableModel.setColumnClass( //
            SLOPE_COLUMN, //
            PercentFormat.class);

        tableModel.setColumnClass( //
            LENGTH_COLUMN, //
            LengthFormat.class);

        // The renderer shows the localized "unlimited" text for an empty or zero length cell,
        // matching getMaximumLength, which treats such a cell as Double.MAX_VALUE.
        final FormattedTableCellRenderer renderer = //
        new FormattedTableCellRenderer(UnitSettingPlugin.getInstance().getLengthFormat()) {
            private static final long serialVersionUID = 1L;

            private final String unlimited = RampRule.this.getString("unlimited");

            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
            {
                // The cell value is assumed to be a Number whenever it is not null; zero is
                // displayed the same way as an empty cell.
                if ((value == null) || (((Number)value).doubleValue() == 0)) {
                    value = this.unlimited;
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        };
        // Registered for LengthFormat only, so the PercentFormat slope column keeps its default
        // rendering.
        cpRampRequirements.getTable().setDefaultRenderer(
            LengthFormat.class,
            renderer);

        // The check-only column holds Classification values, edited with the "spaceUsage"
        // classification editor.
        cpCheckOnly.getTableModel().setColumnClass(0, //
            Classification.class);
        cpCheckOnly.getTable().setDefaultEditor(
            Classification.class,
            Classification.getClassificationTableCellEditor("spaceUsage"));

        // The check-only table is enabled only while indoor checking is on, since shouldBeChecked
        // reads that table only for ramps that have a related space.
        cpCheckIndoors.getSettingParameterPanel().addConstraintParameterChangedListener(
            new ParameterChangedListener() {
                public void parameterChanged(ParameterChangedEvent e)
                {
                    cpCheckOnly.getSettingParameterPanel().setEnabled(cpCheckIndoors.getBooleanValue());
                }
            });
    }

    /**
     * Entities handed to check() are expected to be SElement instances; check casts without
     * testing.
     */
    protected Class getCheckedClass()
    {
        return SElement.class;
    }

    /**
     * Rule evaluation is possible only when product model contains building elements with vertical
     * access classification, and there are elements classified as 'Ramp'.
     */
    public boolean isEvaluationPossible()
    {
        // Evaluation is allowed exactly when getIrrelevantComment returns an empty string.
        return (getIrrelevantComment().length() == 0);
    }

    /**
     * {@inheritDoc}
     */
    public String getIrrelevantComment()
    {
        // The missing-classification message takes precedence; the model is searched for a ramp
        // only when that message is empty.
        String comment =
            AccessibityRuleUtils.getClassificationMissingComment("verticalAccess");
        if (comment.length() == 0) {
            SModel model = (SModel)ProductModelFactory.getInstance().getModel();
            // A null result from find means no element passes the ramp filter, which gives the
            // rule's own irrelevance text.
            if ( model.find(SElement.class, getEntityFilter()) == null) {
                comment = getString("irrelevantComment");
            }
        }
        return comment;
    }

    /**
     * Lazily creates the beginning requirement; callers set its depth before each check.
     */
    private RampBeginningRectangleRequirement getBeginReq()
    {
        if (beginReq == null) {
            beginReq = new RampBeginningRectangleRequirement();
        }
        return beginReq;
    }

    /**
     * Lazily creates the end requirement, mirroring getBeginReq.
     */
    private RampEndRectangleRequirement getEndReq()
    {
        if (endReq == null) {
            endReq = new RampEndRectangleRequirement();
        }
        return endReq;
    }

    /**
     * {@inheritDoc}
     */
    public void preCheck()
    {
        // Dropping the cached filter makes the next getEntityFilter call build a new one for this
        // run.
        rampFilter = null;
    }

    /**
     * Tells if this ramp is included in check only set
     * 
     * @return true if it is to be checked.
     */
    private boolean shouldBeChecked(SElement ramp)
    {
        // With indoors and outdoors both on and no check-only rows, every ramp is in scope without
        // looking up its space. Otherwise a ramp without a space needs outdoors on. A ramp with a
        // space needs indoors on and, if rows exist, a matching usage. Example: indoors on,
        // outdoors off, rows {"Public"}; a ramp in a "Public" space is checked, while a ramp with
        // no space is skipped.
        boolean outdoors = cpCheckOutdoors.getBooleanValue();
        boolean indoors = cpCheckIndoors.getBooleanValue();
        int rowCount = cpCheckOnly.getTable().getRowCount();
        if (indoors && outdoors && (rowCount == 0)) {
            return true;
        }
        SSpace space = ConstructionUtils.findRelatedSpace(ramp);

        // Outdoor ramps are never filtered by the check-only rows, even when rows exist.
        if (space == null && outdoors) {
            return true;
        }
        if (space != null && indoors) {
            if (rowCount == 0) {
                return true;
            }

            Classification classification = getUsageClassification();
            String classificationName = classification.getClassification(space);
            // getMatchingRow returns a negative index when no row in column 0 matches the
            // classification name.
            if (cpCheckOnly.getMatchingRow(classificationName, 0) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static Classification getUsageClassification()
    {
        // Looked up on every call, so the current "spaceUsage" classification is always the one
        // used.
        return ClassificationPlugin.getInstance().getClassification(
            "spaceUsage");
    }

    /**
     * {@inheritDoc}
     */
    public void check(Entity entity)
    {
        // Cast relies on getCheckedClass returning SElement.
        SElement ramp = (SElement)entity;
        if (!shouldBeChecked(ramp)) {
            return;
        }

        RampProperties properties = RoutePlugin.getInstance().getRampProperties(ramp);
        // Without route properties no geometry is available, so a single "cannotCheck" problem is
        // reported and every other check is skipped for this ramp.
        if (properties == null) {
            Object[] args = new Object[] { ramp.getDisplayName() };
            createRampProblem(ramp, "cannotCheck", args, IssueSeverity.NORMAL);
            return;
        }
        double beginDepth = cpMinimumSpaceBeginning.getDoubleValue();
        double endDepth = cpMinimumSpaceEnd.getDoubleValue();

        // The requirement objects are shared between ramps, so the current depth is set right
        // before each check.
        if (beginDepth > 0) {
            getBeginReq().setDepth(beginDepth);
            RequirementViolation violation = getBeginReq().check(ramp);
            if (violation != null) {
                createRampAreaProblem(ramp, violation, KEY_BEGINNING_AREA);
            }
        }
        if (endDepth > 0) {
            // check that there is enough space at the end of the ramp
            getEndReq().setDepth(endDepth);
            RequirementViolation violation = getEndReq().check(ramp);
            if (violation != null) {
                createRampAreaProblem(ramp, violation, KEY_END_AREA);
            }
        }

        RampFlight flight = properties.getFirstFlight();
        // A ramp with no first flight skips the width, clear-width, slope and length checks, but
        // the landing and stair checks below still run.
        if (flight != null) {
            double length = flight.getLength();
            // The narrower of the two end widths decides whether the flight is too narrow.
            double width = Math.min(flight.getBeginWidth(), flight.getEndWidth());
            double slope = flight.getSlope();

            LengthUnitType lengthUnit = UnitSettingPlugin.getInstance().getLengthFormat()
                .getUnitType();
            // The length is rounded to the displayed unit, so a ramp whose shown length equals the
            // table limit is not reported.
            double roundedLength = lengthUnit.getRoundedInternalValue(length);
            // Rounds the slope to the tenth of a percent that is shown before the table lookup. For
            // example, 0.0837 becomes 0.084, so it is steeper than a table row of 8.3%. The slope
            // problem still reports the unrounded value.
            double roudedSlope = Math.round(slope * 1000) / 1000.0;

            // Looked up with the rounded slope; maximumSlope is the steepest slope in the table
            // and is used only when no row covers the slope.
            Number maximumLength = getMaximumLength(roudedSlope);
            Number maximumSlope = getMaximumSlope();

            double minWidth = cpMinimumRampWidth.getDoubleValue();

            checkDoubleValues(ramp, Collections.EMPTY_LIST, width, minWidth, "tooNarrowRamp", true);
            // Unlike the width check above, this measures every flight of the ramp, not only the
            // first.
            checkClearWidth(ramp, properties);
            //if there is no length value, but the slope is too high compared to the set slopes
            if ((maximumLength == null) && (maximumSlope != null)) {
                createSlopeProblem(ramp, slope, maximumSlope.doubleValue());
            } else {
                if ((maximumLength != null) && (roundedLength > maximumLength.doubleValue())) {
                    createLengthProblem(ramp, slope, length, maximumLength.doubleValue());
                }
            }
        }
        // Both remaining checks use all flights from properties and run even when the first flight
        // is missing.
        checkIntermediateLandingLength(ramp, properties);
        checkAdditionalStair(ramp, properties);
    }

    /**
     * {@inheritDoc}
     */
    public void postCheck()
    {
        // Runs once after all ramps have been checked, handing the requirements table to the
        // shared utility.
        AccessibityRuleUtils.checkTableContent(this, cpRampRequirements);
    }

    /**
     * Returns the segment with its end points ordered by the sign of the cross product of the
     * segment and the given direction.
     */
    private static Point[] orient(Point[] segment, Vector3d dir)
    {
        // Computes (segment[1] − segment[0]) × dir and swaps the end points when the z component
        // is negative. Example: segment (0,0)→(1,0) with dir (0,1,0) gives z = +1 and keeps the
        // order; with dir (0,−1,0) z = −1, so the points are swapped. This way the begin and end
        // segments come out in the same side order relative to the walking direction.
        Point[] returnSegment = new Point[2];
        Vector3d tmp = new Vector3d();
        tmp.sub(segment[1], segment[0]);
        tmp.cross(tmp, dir);

        if (tmp.z < 0) {
            returnSegment[1] = segment[0];
            returnSegment[0] = segment[1];
        } else {
            returnSegment[0] = segment[0];
            returnSegment[1] = segment[1];
        }
        return returnSegment;
    }

    /**
     * Checks the clear width along each ramp flight against the minimum clear width.
     */
    private void checkClearWidth(SElement ramp, RampProperties properties)
    {
        // Zero or less disables the check; otherwise the smallest clear distance over all flights
        // is compared with the target.
        double target = cpMinimumClearWidth.getDoubleValue();
        if (target > 0) {
            // If the ramp has no RampFlight elements, value stays at MAX_VALUE and no problem can
            // result.
            double value = Double.MAX_VALUE;

            Point[] route = new Point[] { new Point(), new Point() };
            VerticalAccessElement[] elements = properties.getElements();
            Point lower = new Point();
            Point upper = new Point();
            // The obstacle candidates are limited to components inside the ramp's bounding box,
            // searched with zero tolerance.
            ModelSearchTreePlugin.getInstance().getBounds(ramp, lower, upper);
            IComponent[] search = ModelSearchTreePlugin.getInstance().search(
                lower, upper, 0.0);
            HashSet obstacles = new HashSet();
            // The ramp itself counts as an obstacle during measurement, and is removed from the
            // reported information set afterwards.
            obstacles.add(ramp);
            //keep only SElements that are not SOpenings as obstacles
            for (int i = 0; i < search.length; i++) {
                if (search[i] instanceof SElement && !(search[i] instanceof SOpening)) {
                    obstacles.add(search[i]);
                }
            }
            // Filled by getClearDistance across all flights; its content becomes the information
            // entities of the clear-width problem.
            HashSet infos = new HashSet();
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] instanceof RampFlight) {
                    RampFlight flight = (RampFlight)elements[i];

                    double beginEle = flight.getBeginElevation();
                    double endEle = flight.getEndElevation();

                    // Both route points are reset for every flight because the same array is
                    // reused on each iteration.
                    route[0].set(0, 0, 500); //enough head room
                    route[1].set(0, 0, 1500); //enough feet room, but not too much

                    Point[] seg1 = orient(flight.getBeginSegment(), flight.getBeginDir());
                    Point[] seg2 = orient(flight.getEndSegment(), flight.getEndDir());

                    // The corners are the oriented begin segment at the begin elevation and the
                    // oriented end segment at the end elevation, giving the flight's sloped
                    // footprint.
                    Point[] fp = new Point[] { //
                    new Point(seg1[0].x, seg1[0].y, beginEle), //
                        new Point(seg1[1].x, seg1[1].y, beginEle), //
                        new Point(seg2[0].x, seg2[0].y, endEle), //
                        new Point(seg2[1].x, seg2[1].y, endEle) //
                    };
                    double dist = AccessibityRuleUtils.getClearDistance(route, fp, obstacles, true,
                        infos);
                    // The narrowest flight decides the reported clear width.
                    value = Math.min(dist, value);
                }
            }
            // Only the other components involved stay as information for the problem.
            infos.remove(ramp);
            checkDoubleValues(ramp, infos, value, target, KEY_LOW_CLEAR_WIDTH, true);
        }
    }

    /**
     * Creates a problem when the value violates the target, also after rounding both to the
     * current length unit.
     */
    private void checkDoubleValues(SElement element, Collection info, double value, double target,
        String key, boolean targetIsMinimum)
    {
        // A problem needs a violation both in raw values and after rounding to the current length
        // unit. Example: with a minimum of 1200 and a value of 1199.6, if the unit rounds both to
        // 1200 the rounded comparison fails and nothing is reported.
        if ((targetIsMinimum && (value < target)) || (!targetIsMinimum && (value > target))) {
            LengthUnitType unit = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();
            double roundedValue = unit.getRoundedInternalValue(value);
            double roundedTarget = unit.getRoundedInternalValue(target);
            if ((targetIsMinimum && (roundedValue < roundedTarget)) || //
            (!targetIsMinimum && (roundedValue > roundedTarget))) {
                LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();

                // The value is negated for minimum targets, so that in both directions a worse
                // violation gets a larger sorter key: values of 900 and 1100 against a minimum
                // give keys −900 and −1100.
                Double sorterKey = new Double(targetIsMinimum ? -value : value);

                // The relative gap sets the severity. Example: with a target of 1200, a value of
                // 1150 gives about 0.042 (MINOR), 1000 gives about 0.167 (NORMAL), and 500 gives
                // about 0.583 (MAJOR).
                double diffRatio = Math.abs(value - target) / target;
                IssueSeverity severity = IssueSeverity.NORMAL;
                if (diffRatio < 0.05) {
                    severity = IssueSeverity.MINOR;
                } else if (diffRatio > 0.5) {
                    severity = IssueSeverity.MAJOR;
                }

                // The first argument, the formatted value, also becomes part of the problem name
                // in createRampProblem.
                createRampProblem(element, info, key, lengthFormat.format(value), lengthFormat
                    .format(target), sorterKey, severity);
            }
        }
    }

    /**
     * Checks the length of the landings between consecutive ramp flights.
     */
    private void checkIntermediateLandingLength(SElement ramp, RampProperties properties)
    {
        // Needs a positive target and at least two elements; the pairing below also skips landings
        // and other non-flight elements.
        double target = cpMinimumLandingLength.getDoubleValue();
        VerticalAccessElement[] elements = properties.getElements();
        if ((target > 0) && (elements.length > 1)) {
            RampFlight flight1 = null;
            RampFlight flight2 = null;
            double minDist = Double.MAX_VALUE;
            for (int i = 0; i < elements.length; i++) {
                // Walks the elements once, pairing each flight with the next flight. Example:
                // elements [F1, landing, F2, landing, F3] give the pairs F1–F2 and F2–F3.
                if (flight1 == null) {
                    if (elements[i] instanceof RampFlight) {
                        flight1 = (RampFlight)elements[i];
                    }
                } else if ((flight2 == null) && (elements[i] instanceof RampFlight)) {
                    flight2 = (RampFlight)elements[i];
                }

                if ((flight1 != null) && (flight2 != null)) {
                    Point[] segment1 = flight1.getEndSegment();
                    Point[] segment2 = flight2.getBeginSegment();
                    ArrayList points = new ArrayList();
                    points.add(segment1[0]);
                    points.add(segment1[1]);
                    points.add(segment2[0]);
                    points.add(segment2[1]);
                    // The four points are the first flight's end segment and the second flight's
                    // begin segment; their minimum-area box approximates the landing between them.
                    Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(points);
                    // The longer of two adjacent box sides is taken as the landing length.
                    // Example: a 1500 by 1200 box gives 1500.
                    double distSqr = Math.max(mbb[0].distanceSquared(mbb[1]), mbb[1]
                        .distanceSquared(mbb[2]));
                    minDist = Math.min(minDist, Math.sqrt(distSqr));
                    // The second flight begins the next pair, so every landing is measured.
                    flight1 = flight2;
                    flight2 = null;
                }
            }
            // With fewer than two flights, minDist stays MAX_VALUE and the minimum comparison
            // never reports a problem.
            checkDoubleValues(ramp, Collections.EMPTY_LIST, minDist, target, "tooShortLanding",
                true);
        }
    }

    private ProblemCategory getRootCategory(SElement ramp, String type)
    {
        // One category per ramp type; it is renamed on every call to the localized class name
        // followed by ": " and the type.
        ProblemCategory category = getCategory(type);
        category.setName(new StringBuffer()//
            .append(SEntity.getLocalizedClassName(ramp.getClass())).append(": ")//
            .append(type).toString());
        return category;
    }

    /**
     * The subcategory key is prefix + type and the problem key adds the ramp id, so visualize can
     * match the prefix. Violation components are attached as UNDEFINED, while violating and info
     * components become INFORMATION; visualizeAreaProblem later draws the INFORMATION entities as
     * possible blockers.
     */
    private void createRampAreaProblem(SElement ramp, RequirementViolation violation,
        String problemKeyPrefix)
    {
        String type = ramp.getType(true);
        ProblemCategory category = getRootCategory(ramp, type);
        String subCatKey = new StringBuffer().append(problemKeyPrefix).append(type).toString();
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString(problemKeyPrefix));

        String problemKey = new StringBuffer().append(subCatKey).append(ramp.getId()).toString();
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        problem.setName(ramp.getDisplayName());
        problem.setGeneratedComment(violation.toString());
        problem.addEntity(ramp);
        problem.addInvolvedEntities(Arrays.asList(violation.getComponents()), DecisionState.UNDEFINED);
        Collection violatingComponents = new ArrayList();
        violation.getViolatingComponents(violatingComponents);
        problem.addInvolvedEntities(violatingComponents, DecisionState.INFORMATION);
        problem.addInvolvedEntities(Arrays.asList(violation.getInfoComponents()),
            DecisionState.INFORMATION);
        subCategory.addIssue(problem);
    }

    /**
     * Both slopes are formatted in the current percent format; the formatted slope appears in the
     * problem name, and the comment template receives display name, slope and maximum.
     */
    private void createSlopeProblem(SElement rampElement, double slope, double maxSlope)
    {
        PercentFormat percentFormat = UnitSettingPlugin.getInstance().getPercentFormat();
        String slopeString = percentFormat.format(slope);
        String maxSlopeString = percentFormat.format(maxSlope);

        String type = rampElement.getType(true);
        ProblemCategory category = getRootCategory(rampElement, type);

        String subCatKey = new StringBuffer()//
            .append(type).append("tooSteepRamp").toString();

        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString("tooSteepRamp"));

        // This key is built from the type, the formatted slopes and the ramp id.
        Problem problem = createProblem(new StringBuffer().append(subCatKey).append(slopeString)
            .append(maxSlopeString).append(rampElement.getId()).toString(), IssueSeverity.NORMAL);
        problem.setName(new StringBuffer().append(getString("tooSteepRamp"))//
            .append(": ").append(slopeString).toString());
        String str = MessageFormat.format(getString(
            "tooSteepRampComment"), new Object[] {
            rampElement.getDisplayName(), slopeString, maxSlopeString });
        problem.setGeneratedComment(str);
        problem.addEntity(rampElement);
        subCategory.addIssue(problem);
    }

    /**
     * Reports the unrounded length and slope next to the table maximum in the current formats. The
     * problem key is built from the subcategory key and the ramp's display name rather than its
     * id.
     */
    private void createLengthProblem(SElement rampElement, double slope, double length,
        double maxLength)
    {
        PercentFormat percentFormat = UnitSettingPlugin.getInstance().getPercentFormat();
        LengthFormat lengthFormat = UnitSettingPlugin.getInstance().getLengthFormat();

        String lengthString = lengthFormat.format(length);
        String slopeString = percentFormat.format(slope);
        String maxLengthString = lengthFormat.format(maxLength);
        String type = rampElement.getType(true);
        ProblemCategory category = getRootCategory(rampElement, type);

        String subCatKey = new StringBuffer()//
            .append(type).append("tooLongRamp").toString();

        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString("tooLongRamp"));

        Problem problem = createProblem(new StringBuffer().append(subCatKey).append(
            rampElement.getDisplayName()).toString(), IssueSeverity.NORMAL);
        problem.setName(new StringBuffer().append(rampElement.getDisplayName()).append(": ").append(
            lengthString).toString());
        String str = MessageFormat.format(getString("tooLongRampComment"),
            new Object[] { rampElement.getDisplayName(),
            lengthString, slopeString, maxLengthString });
        problem.setGeneratedComment(str);
        problem.addEntity(rampElement);
        subCategory.addIssue(problem);
    }

    /**
     * Shared by the numeric checks. The comment comes from the message key + "Comment" filled with
     * display name, arg1 and arg2. Entities in infos are attached as INFORMATION, and the sorter
     * key orders problems within the subcategory.
     */
    private void createRampProblem(SElement ramp, Collection infos, String key, Object arg1,
        Object arg2, Comparable sorterKey, IssueSeverity severity)
    {
        String type = ramp.getType(true);
        ProblemCategory category = getRootCategory(ramp, type);
        String subCatKey = new StringBuffer().append(key).append(type).toString();
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString(key));
        Object[] args = new Object[] { ramp.getDisplayName(), arg1, arg2 };
        String problemKey = new StringBuffer().append(subCatKey).append(ramp.getId()).toString();
        Problem problem = createProblem(problemKey, severity);
        problem.setName(new StringBuffer().append(ramp.getDisplayName()).append(": ")//
            .append(arg1).toString());
        problem.setGeneratedComment(MessageFormat.format(getString(key
            + "Comment"), args));
        problem.addEntity(ramp);
        problem.addInvolvedEntities(infos, DecisionState.INFORMATION);
        problem.setSorterKey(sorterKey);
        subCategory.addIssue(problem);
    }

    /**
     * Variant without information entities or sorter key; the caller supplies the comment
     * arguments, and the problem name is just the ramp's display name.
     */
    private void createRampProblem(SElement ramp, String key, Object[] commentArgs,
        IssueSeverity severity)
    {
        String type = ramp.getType(true);
        ProblemCategory category = getRootCategory(ramp, type);
        String subCatKey = new StringBuffer().append(key).append(type).toString();
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString(key));
        String problemKey = new StringBuffer().append(subCatKey).append(ramp.getId()).toString();
        Problem problem = createProblem(problemKey, severity);
        problem.setName(ramp.getDisplayName());
        problem.setGeneratedComment(MessageFormat.format(getString(key
            + "Comment"), commentArgs));
        problem.addEntity(ramp);
        subCategory.addIssue(problem);
    }

    /**
     * Returns the maximum length allowed for the given slope, or null if the slope is above every
     * slope in the table.
     */
    private Number getMaximumLength(double slope)
    {
        // Picks the row with the smallest slope that is still at least the given slope. An empty
        // or zero length in that row means unlimited and is returned as Double.MAX_VALUE. Null
        // means no row's slope reaches the given slope.
        Number length = null;

        double minRowSlope = Double.MAX_VALUE;
        DefaultTableParameterModel tableModel = cpRampRequirements.getTableModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Number rowSlope = (Number)tableModel.getValueAt(i, SLOPE_COLUMN);
            if (rowSlope != null) {
                double rowSlopeValue = rowSlope.doubleValue();
                // The strict comparison with minRowSlope keeps the first of several rows with the
                // same slope.
                if ((slope <= rowSlopeValue) && (rowSlopeValue < minRowSlope)) {
                    length = (Number)tableModel.getValueAt(i, LENGTH_COLUMN);
                    if ((length == null) || (length.doubleValue() == 0)) {
                        length = new Double(Double.MAX_VALUE);
                    }
                    minRowSlope = rowSlopeValue;
                }
            }
        }
        return length;
    }

    /**
     * Returns the maximum slope on the table parameter
     */
    private Number getMaximumSlope()
    {
        // Returns the largest slope in the table, or null when no row has a non-negative slope.
        // Because the comparison is <=, the last of several equal maxima is returned.
        Number slope = null;

        double maxRowSlope = 0.0;
        DefaultTableParameterModel tableModel = cpRampRequirements.getTableModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Number rowSlope = (Number)tableModel.getValueAt(i, SLOPE_COLUMN);
            if (rowSlope != null) {
                double rowSlopeValue = rowSlope.doubleValue();
                if (maxRowSlope <= rowSlopeValue) {
                    slope = rowSlope;
                    maxRowSlope = rowSlopeValue;
                }
            }
        }
        return slope;
    }

    private void checkAdditionalStair(SElement ramp, RampProperties properties)
    {
        // Only the lowest ramp of a chain is evaluated, so a chain of connected ramps is judged
        // once from its bottom.
        if (cpAdditionalStairRequired.getBooleanValue()
            && (cpMaximumDistanceToStair.getDoubleValue() > 0)
            && (properties.getFirstFlight() != null)
            && isLowestRampInChain(ramp, properties)) {

            // Holds the top elevations of stairs whose bottom area lies near the ramp's bottom.
            TreeSet stairLevels = new TreeSet();
            getStairLevels(ramp, properties, stairLevels);

            if (stairLevels.isEmpty()) {
                // problem: no additional stairs found
                createRampProblem(ramp, KEY_NO_ADDITIONAL_STAIR, new Object[] { ramp
                    .getDisplayName() }, IssueSeverity.NORMAL);
            } else {
                TreeSet rampLevels = new TreeSet();
                // Walks every ramp connected end-to-start from this one and records each ramp's
                // end level; the empty set guards against visiting a ramp twice.
                getRampLevels(ramp, properties, new HashSet(), rampLevels);

                //find out whether any of the ramps ends on a higher elevation than all the stairs
                //if so, then it needs an additional stair

                //merge sets
                TreeSet levels = new TreeSet(stairLevels);
                // ElementLevel compares only levels, so an entry whose level is already in the set
                // is not added; since stair levels go in first, a stair wins such a tie.
                levels.addAll(rampLevels);

                HashSet ramps = new HashSet();
                // Iterates in ascending level order, collecting ramps and clearing the collection
                // whenever a stair level is passed, so only ramps ending above the highest stair
                // remain. Example: a ramp at 1500, a stair at 3000 and a ramp at 4500 leave only
                // the 4500 ramp.
                for (Iterator iter = levels.iterator(); iter.hasNext();) {
                    ElementLevel level = (ElementLevel)iter.next();
                    if (getEntityFilter().accept(level.element)) {
                        ramps.add(level.element);
                    } else {
                        ramps.clear();
                    }
                }
                for (Iterator iter = ramps.iterator(); iter.hasNext();) {
                    SElement rampElement = (SElement)iter.next();
                    createRampProblem(rampElement, KEY_NO_ADDITIONAL_STAIR, new Object[] {
                        rampElement.getDisplayName() }, IssueSeverity.NORMAL);
                }
            }
        }
    }

    /**
     * Checks wether or not the given ramp is the lowest ramp in a chain of ramps
     */
    private boolean isLowestRampInChain(SElement ramp, RampProperties properties)
    {
        // Searches near the ramp's bottom, using the begin elevation plus or minus
        // ElementLevel.TOLERANCE vertically and the maximum stair distance horizontally. The ramp
        // is not the lowest if any nearby ramp's first flight starts lower.
        boolean result = true;

        RampFlight flight = properties.getFirstFlight();
        Point lower = new Point();
        Point upper = new Point();
        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
        mst.getBounds(ramp, lower, upper);
        lower.z = flight.getBeginElevation() - ElementLevel.TOLERANCE;
        upper.z = flight.getBeginElevation() + ElementLevel.TOLERANCE;

        double toleranceXY = cpMaximumDistanceToStair.getDoubleValue();

        HashSet near = new HashSet();
        mst.search(lower, upper, getEntityFilter(), toleranceXY, ElementLevel.TOLERANCE, near);
        // The ramp itself would always be found by its own bounds, so it is removed before
        // comparing.
        near.remove(ramp);
        for (Iterator iter = near.iterator(); iter.hasNext() && result;) {
            SElement nearRamp = (SElement)iter.next();
            RampProperties nearProperties = RoutePlugin.getInstance().getRampProperties(nearRamp);
            if ((nearProperties != null) && (nearProperties.getFirstFlight() != null)) {
                // Nearby ramps without route data or flights are ignored, and the loop stops at
                // the first lower one found.
                if (nearProperties.getFirstFlight().getBeginElevation() < flight.getBeginElevation()) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * get all stairs within the maximum allowed distance from the bottom of the given ramp. We
     * collect the top level of these stairs.
     */
    private void getStairLevels(SElement ramp, RampProperties properties, SortedSet levels)
    {
        // Uses the same search box as isLowestRampInChain, but with a stair filter; stairs without
        // route data or flights add no level.
        RampFlight flight = properties.getFirstFlight();
        Point lower = new Point();
        Point upper = new Point();
        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
        mst.getBounds(ramp, lower, upper);
        lower.z = flight.getBeginElevation() - ElementLevel.TOLERANCE;
        upper.z = flight.getBeginElevation() + ElementLevel.TOLERANCE;

        double toleranceXY = cpMaximumDistanceToStair.getDoubleValue();

        EntityFilterInterface filter = AccessibityRuleUtils.getFilter(
            SStair.class, "verticalAccess",
            getString("stair"));
        HashSet search = new HashSet();
        mst.search(lower, upper, filter, toleranceXY, ElementLevel.TOLERANCE, search);
        for (Iterator iter = search.iterator(); iter.hasNext();) {
            SElement element = (SElement)iter.next();
            StairProperties stairProperties = RoutePlugin.getInstance().getStairProperties(element);
            if (stairProperties != null) {
                StairFlight lastFlight = stairProperties.getLastFlight();
                if (lastFlight != null) {
                    // A stair's level is the end elevation of its last flight, that is, its top.
                    levels.add(new ElementLevel(element, lastFlight.getEndElevation()));
                }
            }
        }

    }

    /**
     * recursively find ramps connected to the given ramp and collect their end levels
     */
    private void getRampLevels(SElement ramp, RampProperties properties, Collection passedRamps,
        SortedSet levels)
    {
        // The ramp is marked as visited before searching, so mutually adjacent ramps cannot
        // recurse forever.
        passedRamps.add(ramp);

        RampFlight flight = properties.getLastFlight();
        Point[] segment = flight.getEndSegment();
        Point point = new Point();
        // The search point is the midpoint of the last flight's end segment, raised to the end
        // elevation, where a following ramp would begin.
        point.interpolate(segment[0], segment[1], 0.5);

        // This ramp contributes its end level even if no following ramp is found.
        double endElevation = flight.getEndElevation();
        point.z = endElevation;
        ElementLevel level = new ElementLevel(ramp, endElevation);
        levels.add(level);

        double toleranceXY = cpMaximumDistanceToStair.getDoubleValue();
        HashSet search = new HashSet();
        ModelSearchTreePlugin.getInstance().search(point, point, getEntityFilter(), //
            toleranceXY, ElementLevel.TOLERANCE, search);

        // Ramps already walked are dropped before recursing; a ramp without route data or flights
        // is skipped.
        search.removeAll(passedRamps);
        for (Iterator iter = search.iterator(); iter.hasNext();) {
            SElement element = (SElement)iter.next();
            RampProperties nextProperties = RoutePlugin.getInstance().getRampProperties(element);
            if ((nextProperties != null) && (nextProperties.getLastFlight() != null)) {
                getRampLevels(element, nextProperties, passedRamps, levels);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void visualize(Problem problem, VisualizerInterface visualizer)
    {
        // Besides the default drawing, problems are routed by the key prefix set when they were
        // created; keys without one of these prefixes get only the default drawing.
        super.visualize(problem, visualizer);
        String keyString = problem.getKey().toString();
        if (keyString.startsWith(KEY_BEGINNING_AREA)) {
            visualizeAreaProblem(problem, getBeginReq(), visualizer);
        } else if (keyString.startsWith(KEY_END_AREA)) {
            visualizeAreaProblem(problem, getEndReq(), visualizer);
        } else if (keyString.startsWith(KEY_LOW_CLEAR_WIDTH)) {
            Set infoEntities = problem.getForInformationEntities();
            visualizer.visualize(new TransparentVisualizationTask(infoEntities));
        }
    }

    private void visualizeAreaProblem(Problem problem, LayoutRequirement req,
        VisualizerInterface visualizer)
    {
        // Removing the information entities leaves the ramp and the violation components; the
        // information entities are treated separately below as possible blockers.
        Collection entities = problem.getAllInvolvedEntities();

        Set infoEntities = problem.getForInformationEntities();

        // Handle the given elements

        entities.removeAll(infoEntities);

        AreaVisualizationTask task = new AreaVisualizationTask();

        Area reqArea = null;
        SElement ramp = null;
        double elevation = 0;
        // Each ramp accepted by the ramp filter has its requirement footprint drawn. When several
        // ramps are accepted, the last one sets reqArea, ramp and elevation for the rest of the
        // method.
        for (Iterator iter = entities.iterator(); iter.hasNext();) {
            SEntity entity = (SEntity)iter.next();
            if (getEntityFilter().accept(entity)) {
                ramp = (SElement)entity;
                reqArea = req.getRequirementFootPrint(ramp);
                elevation = req.getGlobalBottomElevation(ramp) + req.getBottomTolerance();
                task.setElevation(elevation);
                task.addAreaAndColor(reqArea, AreaVisualizationTask.DEFAULT_COLOR);
            }
        }
        if ((reqArea != null) && (ramp != null)) {

            Color3f red = new Color3f(Color.RED);

            double reqAreaArea = LayoutPlugin.getArea(reqArea);
            // Render blocking elements
            for (Iterator infoIter = infoEntities.iterator(); infoIter.hasNext();) {
                SEntity entity = (SEntity)infoIter.next();
                // Only entities whose top reaches above the requirement's bottom elevation can
                // block the area.
                if (QtoUtils.getTopElevation(entity, false) > elevation) {
                    Area area = LayoutPlugin.getAreaCopy(entity);
                    area.intersect(reqArea);
                    double areaArea = LayoutPlugin.getArea(area);
                    // An overlap is drawn red only when it covers less than 90% of the required
                    // area. Example: an overlap of 1 m² on a 2 m² requirement (0.5) is drawn,
                    // while 1.9 m² (0.95) is not.
                    if ((areaArea / reqAreaArea) < 0.9) {
                        task.addAreaAndColor(area, red);
                    }
                }
            }
            Point[][] baselines = req.getMeasurementBaselines(ramp);
            // The measures are placed 10 units above the area, so they are drawn above the area
            // itself.
            task.addMeasuresToAreas(reqArea, baselines, visualizer, elevation + 10);
        }
        visualizer.visualize(task);
    }

    /**
     * Returns the filter for ramps
     */
    public EntityFilterInterface getEntityFilter()
    {
        // Built lazily from the SRamp class, the "verticalAccess" classification and the localized
        // "ramp" name; preCheck resets it.
        if (rampFilter == null) {
            rampFilter = AccessibityRuleUtils.getFilter(
                SRamp.class, "verticalAccess",
                getString("ramp"));
        }
        return rampFilter;
    }

    /**
     * Pairs an element with a level and sorts by that level only, letting sorted sets interleave
     * stair tops and ramp ends in height order.
     */
    private static class ElementLevel
        implements Comparable
    {
        /**
         * Vertical tolerance used in all model searches of the stair check.
         */
        private static final double TOLERANCE = 300d;

        private final SElement element;

        private final Double              level;

        private ElementLevel(SElement element, double level)
        {
            this.element = element;
            // The level is stored after rounding with UnitSettingPluginUtils.round, and compareTo
            // and equals both work on the rounded value.
            this.level = new Double(UnitSettingPluginUtils.round(level, -2));
        }

        /**
         * Only the level is compared, so a sorted set keeps at most one element per rounded level.
         */
        public int compareTo(Object other)
        {
            ElementLevel otherLevel = (ElementLevel)other;
            return level.compareTo(otherLevel.level);
        }

        /**
         * Also requires the same element, unlike compareTo; sorted sets use compareTo, so this
         * method does not affect their duplicate handling.
         */
        public boolean equals(Object obj)
        {
            ElementLevel other = (ElementLevel)obj;
            return (other == this)
                || ((other.element == element) && other.level.equals(level));
        }

        public String toString()
        {
            // Renders as the level followed by the element's display name.
            return new StringBuffer().append(level).append(" ").append(element.getDisplayName())
                .toString();
        }

    }

}
