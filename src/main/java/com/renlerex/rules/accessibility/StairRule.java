/*
 * Checks stair elements of the building model against configurable accessibility limits and
 * records a problem for each limit a stair breaks. check first decides from the indoor, outdoor
 * and space-classification settings whether a stair is in scope. It then fetches the stair's
 * properties (flights, landings and steps) from the route plugin and hands them to a chain of
 * independent checks: maneuvering areas, widths, landings, flight length, step dimensions, slab
 * connections, head clearance, nosings and open risers. Numeric checks go through
 * checkDoubleValues or checkIntValues, which grade severity by how far a value misses its limit,
 * and every problem is filed by stair type and check key. The area requirements and the entity
 * filter are transient and built lazily, and visualize later recovers the check key from the start
 * of the problem key to choose how to draw the problem.
 */
package com.renlerex.rules.accessibility;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.SolidOps;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.geometry.TriangleIterator;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.IntegerParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.stair.StairBeginningRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.stair.StairEndRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.visualizations.AreaVisualizationTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairLanding;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairStep;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.media.j3d.Geometry;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The accessibility rule for stairs.<br>
 * <br>
 * It checks the:
 * <ul>
 * <li>required width of different areas of the stairs</li>
 * <li>maximum height of a single flight in the stairs</li>
 * <li>dimensions of the steps</li>
 * <li>the connection between the vertical traveling plane and the slabs</li>
 * <li>vertical clearance</li>
 * <li>size of the nosing</li>
 * </ul>
 */
public class StairRule
    extends DefaultRule
{
    private static final long serialVersionUID = 3829872816543668967L;

    /**
     * Tolerance for intersections in the vertical direction. Differences that are equal or below
     * this distance can be ignored as measuring errors.
     */
    private static final double INTERSECTION_TOLERANCE = 30.0;

    /**
     * Each key does three jobs: it is looked up in the resources for the subcategory name, it has
     * "Comment" appended for the message pattern, and it is the prefix of every problem key it
     * produces, which is what visualize tests with startsWith.
     */
    private static final String KEY_BEGINNING_AREA = "notEnoughBeginningSpace";
    private static final String KEY_END_AREA = "notEnoughEndSpace";
    private static final String KEY_LOW_TOTAL_WIDTH = "tooLowTotalWidth";
    private static final String KEY_LOW_CLEAR_WIDTH = "tooLowClearWidth";
    private static final String KEY_SHORT_LANDING = "tooShortLanding";
    private static final String KEY_HIGH_FLIGHT = "tooHighFlight";
    private static final String KEY_LOW_RISER = "tooLowRiser";
    private static final String KEY_HIGH_RISER = "tooHighRiser";
    private static final String KEY_SHORT_TREAD = "tooShortTread";
    private static final String KEY_LONG_TREAD = "tooLongTread";
    private static final String KEY_LOW_SUM = "tooLowSumTreadRiser";
    private static final String KEY_HIGH_SUM = "tooHighSumTreadRiser";
    private static final String KEY_CANNOT_CHECK = "cannotCheck";
    private static final String KEY_HEAD_CLEARANCE_ABOVE = "notEnoughClearSpaceAbove";
    private static final String KEY_HEAD_CLEARANCE_UNDER = "notEnoughClearSpaceUnder";
    private static final String KEY_NO_SLAB_CONNECTION_AT_BEGIN = "noSlabConnectionBegin";
    private static final String KEY_NO_SLAB_CONNECTION_AT_END = "noSlabConnectionEnd";
    private static final String KEY_STEPS_NOT_UNIFORM_AT_BEGIN = "nonUniformStepsBegin";
    private static final String KEY_STEPS_NOT_UNIFORM_AT_END = "nonUniformStepsEnd";
    private static final String KEY_OPEN_RISERS = "openRisers";
    private static final String KEY_TOO_LONG_NOSING = "tooLongNosing";

    /**
     * Maps each check key to a fixed Integer that createStairProblem and createStairAreaProblem
     * set as the subcategory sorter key.
     */
    private static final HashMap SORTER_KEYS = new HashMap();
    static
    {
        // Counts down from 100, so the first key entered gets 100, and the 21 keys end at 80 for
        // KEY_CANNOT_CHECK; a new key must be inserted in this sequence to receive a distinct
        // number.
        int i = 100;
        SORTER_KEYS.put(KEY_NO_SLAB_CONNECTION_AT_BEGIN, new Integer(i--));
        SORTER_KEYS.put(KEY_NO_SLAB_CONNECTION_AT_END, new Integer(i--));
        SORTER_KEYS.put(KEY_HEAD_CLEARANCE_ABOVE, new Integer(i--));
        SORTER_KEYS.put(KEY_HEAD_CLEARANCE_UNDER, new Integer(i--));
        SORTER_KEYS.put(KEY_BEGINNING_AREA, new Integer(i--));
        SORTER_KEYS.put(KEY_END_AREA, new Integer(i--));
        SORTER_KEYS.put(KEY_LOW_TOTAL_WIDTH, new Integer(i--));
        SORTER_KEYS.put(KEY_LOW_CLEAR_WIDTH, new Integer(i--));
        SORTER_KEYS.put(KEY_SHORT_LANDING, new Integer(i--));
        SORTER_KEYS.put(KEY_HIGH_FLIGHT, new Integer(i--));
        SORTER_KEYS.put(KEY_LOW_RISER, new Integer(i--));
        SORTER_KEYS.put(KEY_HIGH_RISER, new Integer(i--));
        SORTER_KEYS.put(KEY_SHORT_TREAD, new Integer(i--));
        SORTER_KEYS.put(KEY_LONG_TREAD, new Integer(i--));
        SORTER_KEYS.put(KEY_LOW_SUM, new Integer(i--));
        SORTER_KEYS.put(KEY_HIGH_SUM, new Integer(i--));
        SORTER_KEYS.put(KEY_STEPS_NOT_UNIFORM_AT_BEGIN, new Integer(i--));
        SORTER_KEYS.put(KEY_STEPS_NOT_UNIFORM_AT_END, new Integer(i--));
        SORTER_KEYS.put(KEY_OPEN_RISERS, new Integer(i--));
        SORTER_KEYS.put(KEY_TOO_LONG_NOSING, new Integer(i--));
        SORTER_KEYS.put(KEY_CANNOT_CHECK, new Integer(i--));
    }

    /**
     * Each limit parameter is read again on every check, and a value of zero or below switches its
     * check off (see the target > 0.0 guards).
     */
    private LengthMeasureParameter cpMinimumSpaceBeginning =
        new LengthMeasureParameter(this, "cpMinimumSpaceBeginning");
    private LengthMeasureParameter cpMinimumSpaceEnd =
        new LengthMeasureParameter(this, "cpMinimumSpaceEnd");
    private LengthMeasureParameter cpMinimumTotalWidth =
        new LengthMeasureParameter(this, "cpMinimumTotalWidth");
    private LengthMeasureParameter cpMinimumClearWidth =
        new LengthMeasureParameter(this, "cpMinimumClearWidth");
    private LengthMeasureParameter cpMinimumLandingLength =
        new LengthMeasureParameter(this, "cpMinimumLandingLength");
    /**
     * The only integer limit; checkFlightHeight casts its value through Number and compares it
     * with the step count of the longest flight.
     */
    private IntegerParameter cpMaximumStairFlightSteps =
        new IntegerParameter(this, "cpMaximumStairFlightSteps");
    private LengthMeasureParameter cpMinimumRiserHeight =
        new LengthMeasureParameter(this, "cpMinimumRiserHeight");
    private LengthMeasureParameter cpMaximumRiserHeight =
        new LengthMeasureParameter(this, "cpMaximumRiserHeight");
    private LengthMeasureParameter cpMinimumTreadLength =
        new LengthMeasureParameter(this, "cpMinimumTreadLength");
    private LengthMeasureParameter cpMaximumTreadLength =
        new LengthMeasureParameter(this, "cpMaximumTreadLength");
    private LengthMeasureParameter cpMinimumTreadAndRiserSum =
        new LengthMeasureParameter(this, "cpMinimumTreadAndRiserSum");
    private LengthMeasureParameter cpMaximumTreadAndRiserSum =
        new LengthMeasureParameter(this, "cpMaximumTreadAndRiserSum");
    private LengthMeasureParameter cpMinimumHeadClearanceAbove =
        new LengthMeasureParameter(this, "cpMinimumHeadClearanceAbove");
    private LengthMeasureParameter cpMinimumHeadClearanceUnder =
        new LengthMeasureParameter(this, "cpMinimumHeadClearanceUnder");
    private LengthMeasureParameter cpMaximumNosingLength =
        new LengthMeasureParameter(this, "cpMaximumNosingLength");
    /**
     * When false, checkOpenRisers looks for gaps between steps; when true, that check does
     * nothing.
     */
    private BooleanParameter cpAllowOpenRisers =
        new BooleanParameter(this, "cpAllowOpenRisers");
    /**
     * Gate for checkSlabConnection, which otherwise returns at once.
     */
    private BooleanParameter cpCheckSlabConnections =
        new BooleanParameter(this, "cpCheckSlabConnections");

    /**
     * Single column of cpCheckOnly; initUIComponents sets column 0 to hold Classification values,
     * and shouldBeChecked matches a space's usage classification against it.
     */
    private static final String[] checkOnlyColumnIds = new String[] {"spaceClassification"};

    /**
     * cpCheckIndoors, cpCheckOutdoors and cpCheckOnly together decide the scope of the rule in
     * shouldBeChecked.
     */
    private BooleanParameter cpCheckIndoors =
        new BooleanParameter(this, "cpCheckIndoors");
    private BooleanParameter cpCheckOutdoors =
        new BooleanParameter(this, "cpCheckOutdoors");
    private TableParameter cpCheckOnly =
        new TableParameter(this, "cpCheckOnly", checkOnlyColumnIds);

    /**
     * Both requirements are transient and created on first use by getBeginReq and getEndReq; their
     * depth is pushed from the parameters before each check and in readObject.
     */
    private transient StairBeginningRectangleRequirement beginReq = null;
    private transient StairEndRectangleRequirement endReq = null;

    // The cached entity filter is transient; it is rebuilt on demand
    private transient EntityFilterInterface stairFilter = null;

    /**
     * Lays out every parameter on one settings panel; the second argument of addParameter
     * alternates 0 and 1 so that related minimum and maximum limits sit as pairs, and only the
     * classification table passes true as the last argument.
     */
    public ConstraintSettingsPanel getSettingsPanel()
    {
        DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel(this);
        panel.addParameter(cpMinimumTotalWidth, 0, 1, false);
        panel.addParameter(cpMinimumClearWidth, 1, 1, false);
        panel.addParameter(cpMinimumSpaceBeginning, 0, 1, false);
        panel.addParameter(cpMinimumSpaceEnd, 1, 1, false);
        panel.addParameter(cpMinimumHeadClearanceAbove, 0, 1, false);
        panel.addParameter(cpMinimumHeadClearanceUnder, 1, 1, false);
        panel.addParameter(cpMinimumLandingLength, 0, 1, false);
        panel.addParameter(cpMaximumStairFlightSteps, 0, 1, false);
        panel.addParameter(cpMinimumRiserHeight, 0, 1, false);
        panel.addParameter(cpMaximumRiserHeight, 1, 1, false);
        panel.addParameter(cpMinimumTreadLength, 0, 1, false);
        panel.addParameter(cpMaximumTreadLength, 1, 1, false);
        panel.addParameter(cpMinimumTreadAndRiserSum, 0, 1, false);
        panel.addParameter(cpMaximumTreadAndRiserSum, 1, 1, false);
        panel.addParameter(cpMaximumNosingLength, 0, 1, false);
        panel.addParameter(cpAllowOpenRisers, 0, 1, false);
        panel.addParameter(cpCheckSlabConnections, 1, 1, false);
        panel.addParameter(cpCheckIndoors, 0, 1, false);
        panel.addParameter(cpCheckOutdoors, 1, 1, false);
        panel.addParameter(cpCheckOnly, 0, 1, true);
        return panel;
    }

    /**
     * The standard constructor.
     */
    public StairRule()
    {
        // Deserialized instances do not run this constructor, which is why readObject calls
        // initUIComponents as well.
        initUIComponents();
    }

    /**
     * Sets up the classification table editor and the listener that ties the table's enabled state
     * to the indoors flag; it has to run on construction and again after deserialization.
     */
    private void initUIComponents()
    {
        // Column 0 holds Classification objects, edited with the "spaceUsage" classification
        // editor, so rows carry values comparable to what getUsageClassification returns for a
        // space.
        cpCheckOnly.getTableModel().setColumnClass(0, Classification.class);
        cpCheckOnly.getTable()
            .setDefaultEditor(Classification.class, Classification.getClassificationTableCellEditor("spaceUsage"));
        // shouldBeChecked consults the table only for stairs inside a space while indoors checking
        // is on, so the table panel is enabled only while that flag is set.
        cpCheckIndoors.getSettingParameterPanel().addConstraintParameterChangedListener(new ParameterChangedListener()
        {
            @Override
            public void parameterChanged(ParameterChangedEvent event)
            {
                cpCheckOnly.getSettingParameterPanel().setEnabled(cpCheckIndoors.getBooleanValue());
            }
        });
    }

    /**
     * Get the Classification for space usage
     */
    private static Classification getUsageClassification()
    {
        // Can return null when the classification is not defined; shouldBeChecked then matches the
        // table against a null name.
        return ClassificationPlugin.getInstance().getClassification("spaceUsage");
    }

    /**
     * Rules saved by older versions may lack some parameters, which are then null after
     * deserialization. They are initialized here.
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Restores the serialized fields first, so the null checks below see exactly what the
        // stream held.
        ois.defaultReadObject();

        // A parameter field absent from the stream stays null; each is recreated with its default
        // so later getValue calls have an object to work on.
        if (cpMinimumHeadClearanceAbove == null)
        {
            cpMinimumHeadClearanceAbove =
                new LengthMeasureParameter(this, "cpMinimumHeadClearanceAbove");
        }
        if (cpMinimumHeadClearanceUnder == null)
        {
            cpMinimumHeadClearanceUnder =
                new LengthMeasureParameter(this, "cpMinimumHeadClearanceUnder");
        }
        if (cpMinimumClearWidth == null)
        {
            cpMinimumClearWidth =
                new LengthMeasureParameter(this, "cpMinimumClearWidth");
        }
        if (cpMaximumNosingLength == null)
        {
            cpMaximumNosingLength = new LengthMeasureParameter(this, "cpMaximumNosingLength");
        }
        if (cpAllowOpenRisers == null)
        {
            cpAllowOpenRisers = new BooleanParameter(this, "cpAllowOpenRisers");
        }
        if (cpCheckSlabConnections == null)
        {
            cpCheckSlabConnections = new BooleanParameter(this, "cpCheckSlabConnections");
        }
        if (cpCheckIndoors == null)
        {
            cpCheckIndoors = new BooleanParameter(this, "cpCheckIndoors");
        }
        if (cpCheckOutdoors == null)
        {
            cpCheckOutdoors = new BooleanParameter(this, "cpCheckOutdoors");
        }
        if (cpCheckOnly == null)
        {
            cpCheckOnly = new TableParameter(this, "cpCheckOnly", checkOnlyColumnIds);
        }

        // The requirement objects are transient and come back null, so their depths are restored
        // from the saved parameters; a non-positive depth leaves the requirement at its own
        // default.
        double minBeginDepth = cpMinimumSpaceBeginning.getDoubleValue();
        if (minBeginDepth > 0.0)
        {
            getBeginReq().setDepth(minBeginDepth);
        }

        double minEndDepth = cpMinimumSpaceEnd.getDoubleValue();
        if (minEndDepth > 0.0)
        {
            getEndReq().setDepth(minEndDepth);
        }

        // Listeners and table editors are not restored from the stream, so they are attached again
        // here.
        initUIComponents();
    }

    @Override
    protected Class getCheckedClass()
    {
        // Elements of this class are handed to check; getEntityFilter then narrows them to stairs.
        return SElement.class;
    }

    @Override
    public boolean isEvaluationPossible()
    {
        // Evaluation is possible exactly when getIrrelevantComment gives no reason against it.
        return (getIrrelevantComment().length() == 0);
    }

    @Override
    public String getIrrelevantComment()
    {
        // An empty string means the "verticalAccess" classification is present; any text returned
        // explains why the rule cannot run.
        String comment = AccessibityRuleUtils
            .getClassificationMissingComment("verticalAccess");

        if (comment.length() == 0)
        {
            // Runs only when the classification exists, and reports the rule as irrelevant when no
            // element in the model passes the stair filter.
            SModel model = (SModel) ProductModelFactory.getInstance().getModel();
            if (model.find(SElement.class, getEntityFilter()) == null)
            {
                comment = getString("irrelevantComment");
            }
        }
        return comment;
    }

    private StairBeginningRectangleRequirement getBeginReq()
    {
        // Lazily created because the field is transient; checkBeginArea, visualize and readObject
        // all reach it only through this getter.
        if (beginReq == null)
        {
            beginReq = new StairBeginningRectangleRequirement();
        }
        return beginReq;
    }

    private StairEndRectangleRequirement getEndReq()
    {
        // Same lazy creation as getBeginReq, for the area at the end of the stair.
        if (endReq == null)
        {
            endReq = new StairEndRectangleRequirement();
        }
        return endReq;
    }

    /**
     * Returns true when the stair falls inside the scope selected by the indoor, outdoor and
     * classification settings. For example, with indoors on, outdoors off and one table row for a
     * given usage, a stair in a space of that usage is checked, while a stair with no related
     * space is not.
     */
    private boolean shouldBeChecked(SElement stair)
    {
        boolean outdoors = cpCheckOutdoors.getBooleanValue();
        boolean indoors = cpCheckIndoors.getBooleanValue();

        // An empty table means no classification filter; any row means indoor stairs must match
        // one of the rows.
        int rowCount = cpCheckOnly.getTable().getRowCount();

        if (indoors && outdoors && rowCount == 0)
        {
            // always check if both "check indoors" and "check outdoors" selected for the category,
            // unless some classification is defined
            return true;
        }
        // A null space means the stair is treated as outdoors.
        SSpace space = ConstructionUtils.findRelatedSpace(stair);

        if (space == null && outdoors)
        {
            // stairs without a related space are checked when outdoors is selected
            return true;
        }

        if (space != null && indoors)
        {
            if (rowCount == 0)
            {
                return true;
            }

            // The space's usage classification name is matched against column 0; a negative row
            // index means no row matched and the method falls through to false.
            Classification classification = getUsageClassification();
            String classificationName =
                classification != null ? classification.getClassification(space) : null;

            if (cpCheckOnly.getMatchingRow(classificationName, 0) >= 0)
            {
                // some row matches the classification of the stair's space
                return true;
            }
        }

        // Reached for an outdoor stair when only indoors is selected, an indoor stair when only
        // outdoors is selected, or an indoor stair whose usage matches no table row.
        return false;
    }

    @Override
    public void check(Entity entity)
    {
        // The cast relies on getCheckedClass returning SElement.
        SElement stair = (SElement) entity;
        if (shouldBeChecked(stair))
        {
            // A null result means the stair could not be analysed; the stair then gets a
            // cannotCheck problem instead of the individual checks.
            StairProperties properties = RoutePlugin.getInstance().getStairProperties(stair);

            if (properties != null)
            {
                // Each check below works on its own and may add one problem under its key; the
                // order only affects the order in which problems are created.
                checkBeginArea(stair);
                checkEndArea(stair);
                checkTotalWidth(stair, properties);
                checkClearWidth(stair, properties);
                checkLandingLength(stair, properties);
                checkFlightHeight(stair, properties);
                checkStepDimensions(stair, properties);
                checkSlabConnection(stair, properties);
                checkHeadClearanceAbove(stair, properties);
                checkHeadClearanceUnder(stair, properties);
                checkNosingLength(stair, properties);
                checkOpenRisers(stair, properties);
            }
            else
            {
                /*
                 * The stair properties could not be created.
                 */
                Object[] args = new Object[] {stair.getDisplayName()};
                // Comment pattern argument 0 is the stair's display name.
                createStairProblem(stair, KEY_CANNOT_CHECK, args, IssueSeverity.NORMAL);
            }
        }
    }

    /**
     * Creates an issue if the wheelchair maneuvering space in front of the stair is not large
     * enough.
     */
    private void checkBeginArea(SElement stair)
    {
        // A non-positive depth switches the check off; otherwise the shared requirement takes the
        // current depth before checking, because the setting can change between runs.
        double minBeginDepth = cpMinimumSpaceBeginning.getDoubleValue();
        if (minBeginDepth > 0.0)
        {
            getBeginReq().setDepth(minBeginDepth);

            RequirementViolation violation = getBeginReq().check(stair);
            if (violation != null)
            {
                createStairAreaProblem(stair, violation, KEY_BEGINNING_AREA);
            }
        }
    }

    /**
     * Creates an issue if the wheelchair maneuvering space after the stair is not large enough.
     */
    private void checkEndArea(SElement stair)
    {
        double minEndDepth = cpMinimumSpaceEnd.getDoubleValue();
        if (minEndDepth > 0.0)
        {
            getEndReq().setDepth(minEndDepth);

            RequirementViolation violation = getEndReq().check(stair);
            if (violation != null)
            {
                createStairAreaProblem(stair, violation, KEY_END_AREA);
            }
        }
    }

    /**
     * Creates an issue if the total width of the stair flights is not large enough.
     */
    private void checkTotalWidth(SElement stair, StairProperties properties)
    {
        // Zero or negative disables the check.
        double target = cpMinimumTotalWidth.getDoubleValue();
        if (target > 0.0)
        {
            // Starts at the largest double so that a stair with no flights or landings keeps this
            // value and never falls below the target.
            double value = Double.MAX_VALUE;
            VerticalAccessElement[] elements = properties.getElements();

            for (int i = 0; i < elements.length; ++i)
            {
                if (elements[i] instanceof StairFlight)
                {
                    StairFlight flight = (StairFlight) elements[i];
                    // Both ends of a flight are taken because a flight can narrow or widen along
                    // its run; the smallest width anywhere along the stair is the one compared.
                    value = Math.min(value, flight.getBeginWidth());
                    value = Math.min(value, flight.getEndWidth());
                }
                else if (elements[i] instanceof StairLanding)
                {
                    StairLanding landing = (StairLanding) elements[i];
                    value = Math.min(value, landing.getWidth());
                }
            }

            // For example, with a target of 1200 and the narrowest element at 1000, the ratio is
            // 200/1200 ≈ 0.17, which gives a NORMAL problem.
            checkDoubleValues(stair, Collections.EMPTY_LIST, value, target, KEY_LOW_TOTAL_WIDTH, true);
        }
    }

    /**
     * Creates an issue if the length of the stair landings is not large enough.
     */
    private void checkLandingLength(SElement stair, StairProperties properties)
    {
        // Zero or negative disables the check.
        double target = cpMinimumLandingLength.getDoubleValue();
        if (target > 0.0)
        {
            double value = Double.MAX_VALUE;
            VerticalAccessElement[] elements = properties.getElements();

            for (int i = 0; i < elements.length; ++i)
            {
                if (elements[i] instanceof StairLanding)
                {
                    StairLanding landing = (StairLanding) elements[i];
                    // The smallest landing value over all landings is compared; with no landings
                    // the value stays Double.MAX_VALUE and no problem is created.
                    value = Math.min(value, landing.getWidth());
                }
            }

            checkDoubleValues(stair, Collections.EMPTY_LIST, value, target, KEY_SHORT_LANDING, true);
        }
    }

    /**
     * Creates an issue if a single stair flight contains too many steps.
     */
    private void checkFlightHeight(SElement stair, StairProperties properties)
    {
        // The parameter value is read as a Number and truncated to int; zero or less disables the
        // check.
        int target = ((Number) cpMaximumStairFlightSteps.getValue()).intValue();

        if (target > 0)
        {
            // Starts below any step count, so a stair without flights can never exceed the target.
            int value = -Integer.MAX_VALUE;
            VerticalAccessElement[] elements = properties.getElements();

            for (int i = 0; i < elements.length; ++i)
            {
                if (elements[i] instanceof StairFlight)
                {
                    StairFlight flight = (StairFlight) elements[i];
                    value = Math.max(value, flight.getSteps().length);
                }
            }

            // With a target of 12: a flight of 13 steps is one over and gives MINOR, 15 steps
            // gives NORMAL (3/12 = 0.25), and 19 steps gives MAJOR (7/12 ≈ 0.58).
            checkIntValues(stair, value, target, KEY_HIGH_FLIGHT, false);
        }
    }

    /**
     * Creates an issue if the stairs are not connected to the floor slabs correctly.
     */
    private void checkSlabConnection(SElement stair, StairProperties properties)
    {
        // The whole check is opt-in through this flag.
        if (!cpCheckSlabConnections.getBooleanValue())
        {
            return;
        }

        StairFlight firstFlight = properties.getFirstFlight();
        if (firstFlight != null)
        {
            IComponent[] slabs = firstFlight.getBeginSlabs();

            // No slabs at the bottom of the first flight is reported as MAJOR without measuring
            // anything.
            if (slabs.length == 0)
            {
                /*
                 * The first flight is not connected to any slabs in the beginning.
                 */
                Object[] args = new Object[] {stair.getDisplayName()};
                createStairProblem(stair, KEY_NO_SLAB_CONNECTION_AT_BEGIN, args, IssueSeverity.MAJOR);
            }
            else
            {
                // Compares the slab elevation with the elevation of the first step; differences up
                // to 20 are accepted.
                double slabEle = firstFlight.getBeginElevation();
                StairStep[] steps = firstFlight.getSteps();
                if (steps.length > 0)
                {
                    double stepEle = steps[0].getElevation();
                    double diff = Math.abs(stepEle - slabEle);

                    // Above 20 the gap is compared with the flight's riser height. The comparison
                    // mode is chosen so that any gap other than one riser height is reported: a
                    // gap of 60 with risers of 170 is tested as a minimum (60 < 170), a gap of 340
                    // as a maximum (340 > 170), and a gap of exactly 170 passes.
                    if (diff > 20.0)
                    {
                        /*
                         * The first flight is not connected to the top of the slab at an even
                         * height.
                         */
                        double riserHeight = firstFlight.getRiserHeight();

                        // The slabs are attached to the problem as information entities so they
                        // are shown with it.
                        List slabList = Arrays.asList(slabs);

                        checkDoubleValues(stair, slabList, diff, riserHeight,
                                          KEY_STEPS_NOT_UNIFORM_AT_BEGIN, diff < riserHeight);
                    }
                }
            }
        }

        // Same test at the top: the last step of the last flight against the elevation of the
        // slabs it ends on.
        StairFlight lastFlight = properties.getLastFlight();
        if (lastFlight != null)
        {
            IComponent[] slabs = lastFlight.getEndSlabs();

            if (slabs.length == 0)
            {
                /*
                 * The last flight is not connected to any slabs in the end.
                 */
                Object[] args = new Object[] {stair.getDisplayName()};
                createStairProblem(stair, KEY_NO_SLAB_CONNECTION_AT_END, args, IssueSeverity.MAJOR);
            }
            else
            {
                double slabEle = lastFlight.getEndElevation();
                StairStep[] steps = lastFlight.getSteps();

                if (steps.length > 0)
                {
                    // The last step is the one that must meet the upper slab.
                    double stepEle = steps[steps.length - 1].getElevation();
                    double diff = Math.abs(stepEle - slabEle);

                    if (diff > 20.0)
                    {
                        /*
                         * The last flight is not connected to the top of the slab at an even
                         * height.
                         */
                        double riserHeight = lastFlight.getRiserHeight();

                        List slabList = Arrays.asList(slabs);

                        // The same choice of mode as at the beginning applies, so only a gap equal
                        // to one riser height (after rounding) passes.
                        checkDoubleValues(stair, slabList, diff, riserHeight,
                                          KEY_STEPS_NOT_UNIFORM_AT_END, diff < riserHeight);
                    }
                }
            }
        }
    }

    /**
     * Creates an issue if the clear width of the flights is not large enough.
     */
    private void checkClearWidth(SElement stair, StairProperties properties)
    {
        // Zero or negative disables the check.
        double target = cpMinimumClearWidth.getDoubleValue();

        if (target > 0.0)
        {
            double value = Double.MAX_VALUE;
            // The set is passed to getClearDistance as the obstacles to measure against; it holds
            // the stair itself.
            HashSet obstacles = new HashSet();
            // the stair itself counts as an obstacle
            obstacles.add(stair);

            // Reused for each sampled step; only the z values are set, spanning 500 to 1500 above
            // the step's elevation.
            Point[] route = new Point[] {new Point(), new Point()};

            VerticalAccessElement[] elements = properties.getElements();

            for (int i = 0; i < elements.length; ++i)
            {
                if (elements[i] instanceof StairFlight)
                {
                    StairFlight flight = (StairFlight) elements[i];
                    StairStep[] steps = flight.getSteps();

                    // Check the clear width at a few steps; a flight without steps is passed over
                    for (int j = 0; j < 3 && steps.length > 0; ++j)
                    {
                        // 0, steps.length/ 3, steps.length*2/3
                        // we need to limit the max index to steps.length-1,
                        // as is done by calling steps[x%steps.length]
                        StairStep step = steps[steps.length * j / 3 % steps.length];

                        Point[] fp = step.getNotCoveredFootprint();

                        double elevation = step.getElevation();
                        // The route covers the band from 500 to 1500 above the step, and clearance
                        // is measured within that band.
                        route[0].set(0.0, 0.0, elevation + 500.0);
                        route[1].set(0.0, 0.0, elevation + 1500.0);

                        // The step's uncovered footprint is reduced to its minimum-area bounding
                        // rectangle before measuring.
                        Point[] mbb = GeomUtils.minimumAreaBoundingBox2d(fp);
                        // The trailing empty list is created fresh for each call and not read
                        // afterwards.
                        double dist =
                            AccessibityRuleUtils.getClearDistance(route, mbb, obstacles, false, new ArrayList());

                        // The narrowest sampled clearance over all flights becomes the value
                        // compared with the target.
                        value = Math.min(dist, value);
                    }
                }
            }

            // If no flight has steps, value stays Double.MAX_VALUE and no problem is created.
            checkDoubleValues(stair, Collections.EMPTY_LIST, value, target, KEY_LOW_CLEAR_WIDTH, true);
        }
    }

    /**
     * Creates an issue if the nosing of the stair protrudes too much outside the body of the stair.
     */
    private void checkNosingLength(SElement stair, StairProperties properties)
    {
        // The nosing length is measured horizontally between the riser face found under one step
        // and the edge of the next step, for every third pair of consecutive steps.
        double target = cpMaximumNosingLength.getDoubleValue();

        if (target > 0.0)
        {
            VerticalAccessElement[] elements = properties.getElements();
            Point p1 = new Point();
            Point p2 = new Point();

            Vector3d dir = new Vector3d();
            Point res = new Point();

            // Iterates the stair's triangles; the same iterator is reused for every step pair and
            // reset after each scan.
            TriangleIterator iter = new TriangleIterator(stair);
            Point t1 = new Point();
            Point t2 = new Point();
            Point t3 = new Point();

            // Holds squared distances; the loops stop early once a pair measures 0.1 or less,
            // since no later pair can push the minimum lower.
            double minDistSqr = Double.MAX_VALUE;

            for (int i = 0; i < elements.length && minDistSqr > 0.1; ++i)
            {
                if (elements[i] instanceof StairFlight)
                {
                    StairFlight flight = (StairFlight) elements[i];
                    StairStep[] steps = flight.getSteps();

                    // Compare pairs of consecutive steps
                    for (int j = 1; steps.length > 1 && j < steps.length && minDistSqr > 0.1; j += 3)
                    {
                        // step by 3 to keep the check fast
                        StairStep step1 = steps[j - 1];
                        // Pairs are (0,1), (3,4), (6,7) and so on; with 8 steps three pairs are
                        // measured.
                        StairStep step2 = steps[j];

                        Point[] fp1 = step1.getFootprint();
                        Point[] fp2 = step2.getFootprint();

                        // The ray runs from the centroid of the lower step toward the centroid of
                        // the next step, giving the walking direction.
                        GeomUtils2D.polygonCentroid(fp1, p1);
                        GeomUtils2D.polygonCentroid(fp2, p2);

                        // Raised 10 above the first step so the ray passes just above its tread
                        // and meets the face of the next step.
                        double ele = step1.getElevation() + 10.0;
                        p2.z = ele;
                        p1.z = ele;

                        // Only the horizontal direction matters because both points were given the
                        // same z.
                        dir.sub(p2, p1);
                        dir.normalize();

                        Point3d point1 = null;
                        double minDist = Double.MAX_VALUE;

                        // Keeps the nearest triangle hit along the ray; a result of 'i' from
                        // rayTriangleIntersection is counted as a hit.
                        while (iter.hasNext())
                        {
                            iter.next(t1, t2, t3);

                            if (GeomUtils.rayTriangleIntersection(p1, dir, t1, t2, t3, res) == 'i')
                            {
                                double dist = p1.distanceSquared(res);
                                if (dist < minDist)
                                {
                                    if (point1 == null)
                                    {
                                        point1 = new Point(res);
                                    }
                                    else
                                    {
                                        point1.set(res);
                                    }

                                    minDist = dist;
                                }
                            }
                        }

                        // The iterator is shared by all pairs, so it must be rewound before the
                        // next scan.
                        iter.reset();

                        // project both points to elevation 0
                        p2.z = 0.0;
                        p1.z = 0.0;

                        // Find out how far the ray goes outside the step
                        int nPoints = 0;

                        // With no triangle hit, point1 falls back to where the centroid segment
                        // crosses the first step's footprint edge; nPoints counts how many of the
                        // two end points were found.
                        if (point1 == null)
                        {
                            point1 = new Point3d();

                            for (int k = 0; k < fp1.length; ++k)
                            {
                                // Wraps to the first vertex so the closing edge of the polygon is
                                // tested too.
                                int kk = (k + 1) % fp1.length;

                                if (GeomUtils.segmentSegmentIntersection2d(p1, p2, fp1[k], fp1[kk], point1) == 'e')
                                {
                                    ++nPoints;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            ++nPoints;
                        }

                        // point2 is where the centroid segment leaves the second step's footprint,
                        // which is the front edge of the upper tread.
                        Point3d point2 = new Point3d();

                        for (int k = 0; k < fp2.length; ++k)
                        {
                            int kk = (k + 1) % fp2.length;

                            if (GeomUtils.segmentSegmentIntersection2d(p1, p2, fp2[k], fp2[kk], point2) == 'e')
                            {
                                ++nPoints;
                                break;
                            }
                        }

                        // A distance is recorded only when both points were found; a pair with a
                        // missing edge crossing is skipped.
                        if (nPoints == 2)
                        {
                            // The ray hits both steps.
                            minDistSqr = Math.min(minDistSqr, GeomUtils2D.lengthSquared(point1, point2));
                        }
                    }
                }
            }

            // If no pair produced a distance, no nosing value is reported.
            if (minDistSqr < Double.MAX_VALUE)
            {
                // The square root is taken only once, on the smallest squared distance.
                double value = Math.sqrt(minDistSqr);
                checkDoubleValues(stair, Collections.EMPTY_LIST, value, target, KEY_TOO_LONG_NOSING, false);
            }
        }
    }

    /**
     * Creates an issue if the stairs have open risers but it is not allowed.
     */
    private void checkOpenRisers(SElement stair, StairProperties properties)
    {
        // The check runs only while open risers are not allowed.
        if (!cpAllowOpenRisers.getBooleanValue())
        {
            VerticalAccessElement[] elements = properties.getElements();
            Point p1 = new Point();
            Point p2 = new Point();

            Point res = new Point();
            Vector3d dir = new Vector3d();
            // Set to true before each pair is tested and cleared on the first triangle hit; it
            // stays true, and stops all loops, when a sampled pair has nothing between its two
            // steps.
            boolean open = false;

            // Reused for every step pair and reset after each scan, like the iterator in
            // checkNosingLength.
            TriangleIterator iter = new TriangleIterator(stair);
            Point t1 = new Point();
            Point t2 = new Point();
            Point t3 = new Point();

            for (int i = 0; i < elements.length && !open; ++i)
            {
                if (elements[i] instanceof StairFlight)
                {
                    StairFlight flight = (StairFlight) elements[i];
                    StairStep[] steps = flight.getSteps();

                    // compare pairs of consecutive steps
                    for (int j = 1; steps.length > 1 && j < steps.length && !open; j += 3)
                    {
                        // step by 3 to keep the check fast
                        StairStep step1 = steps[j - 1];
                        StairStep step2 = steps[j];

                        // The ray goes from the centroid of one step toward the next, at the
                        // height halfway between the two steps, where a riser would stand.
                        GeomUtils2D.polygonCentroid(step1.getFootprint(), p1);
                        GeomUtils2D.polygonCentroid(step2.getFootprint(), p2);

                        // For example, steps at 0 and 170 give a ray at 85.
                        double ele = 0.5 * (step1.getElevation() + step2.getElevation());
                        p1.z = ele;
                        p2.z = ele;

                        dir.sub(p2, p1);
                        dir.normalize();

                        // The pair is assumed open until some triangle of the stair lies on the
                        // ray; a stair mesh with no triangles leaves it open.
                        open = true;
                        while (iter.hasNext() && open)
                        {
                            iter.next(t1, t2, t3);

                            if (GeomUtils.rayTriangleIntersection(p1, dir, t1, t2, t3, res) == 'i')
                            {
                                open = false;
                            }
                        }

                        // Rewinds the shared iterator for the next pair.
                        iter.reset();
                    }
                }
            }

            // A stair without any flight of at least two steps never sets open and gets no
            // problem.
            if (open)
            {
                createStairProblem(stair, KEY_OPEN_RISERS, new Object[] {stair.getDisplayName()}, IssueSeverity.NORMAL);
            }
        }
    }

    /**
     * Creates an issue if there is not enough room under the stair landings.
     */
    private void checkHeadClearanceUnder(SElement stair, StairProperties properties)
    {
        double target = cpMinimumHeadClearanceUnder.getDoubleValue();

        // A target of 30 or less disables the check because the tested volume spans from 30 above
        // the start to 30 below the target.
        if (target - INTERSECTION_TOLERANCE > 0.0)
        {
            // only check stairs that rise at least 1000
            StairFlight firstFlight = properties.getFirstFlight();
            StairFlight lastFlight = properties.getLastFlight();
            if (firstFlight != null && lastFlight != null)
            {
                double beginEle = firstFlight.getBeginElevation();
                double endEle = lastFlight.getEndElevation();
                // Stairs rising less than 1000 from the start of the first flight to the end of
                // the last are skipped.
                if (endEle - beginEle < 1000.0)
                { // approximation of vertical
                    return;
                }

                // route is refilled for each tested step below; lower, upper and center are reused
                // for several bounding boxes.
                Point[] route = new Point[] {new Point(), new Point()};

                Point lower = new Point();
                Point upper = new Point();
                Point center = new Point();

                /*
                 * We check if there are any slabs below the space we are interested in (base case).
                 */

                ModelSearchTreePlugin.getInstance().getBounds(stair, lower, upper);
                // The stair's horizontal center, placed at the elevation where the stair begins.
                center.interpolate(lower, upper, 0.5);
                center.z = beginEle;

                // To get slab list
                lower.set(center);
                upper.set(center);
                // Searching a vertical segment from 1000 below to 1000 above the start finds the
                // slabs directly at the stair's center.
                lower.z -= 1000.0;
                upper.z += 1000.0;

                // No slab at that point means there is no floor under the stair for a person to
                // stand on, so the check ends.
                IComponent[] slabs = ModelSearchTreePlugin.getInstance().search(lower, upper, SSlab.class, 0.0);

                // Do not create a problem if there are no slabs below the stair
                if (slabs.length == 0)
                {
                    return;
                }

                // create area formed by slabs
                Area slabArea = new Area();
                // The slab outlines are unioned and their openings subtracted, giving the floor
                // area actually present.
                for (int i = 0; i < slabs.length; ++i)
                {
                    slabArea.add(LayoutPlugin.getArea(slabs[i]));

                    // Subtract openings from components
                    SortedSet openings =
                        ((SSlab) slabs[i]).getRelated(SVoids.class, false, SOpening.class);
                    Iterator iter = openings.iterator();
                    while (iter.hasNext())
                    {
                        SOpening opening = (SOpening) iter.next();
                        slabArea.subtract(LayoutPlugin.getArea(opening));
                    }
                }

                // Do not create a problem if the stair center does not overlap with any slabs
                center.z = 0.0;
                // A triangle reaching 400 in x and y from the center stands for the stair's
                // central zone; at least part of it must lie on the slab area for the check to
                // continue.
                Point[] fp = {new Point(center), new Point(center), new Point(center)};
                // use triangle shape to make intersection less expensive
                fp[0].x += 400.0;
                fp[1].y += 400.0;
                fp[2].x -= 400.0;

                // If the triangle misses the slab area, for example because it lies over an
                // opening, the check ends without a problem.
                Area area = LayoutPlugin.polygonToArea(fp);
                area.intersect(slabArea);
                if (area.isEmpty())
                {
                    return;
                }

                /*
                 * We check if there are any obstacles in the space we are interested in.
                 */
                ModelSearchTreePlugin.getInstance().getBounds(stair, lower, upper);
                // The search box is cut to the clearance height above the stair's lowest point, so
                // only elements that could stand under the stair are collected.
                upper.z = Math.min(upper.z, lower.z + target);
                IComponent[] allCandidates =
                    ModelSearchTreePlugin.getInstance().search(lower, upper, 0.0);

                HashSet candidates = new HashSet();

                for (int i = 0; i < allCandidates.length; ++i)
                {
                    // The stair itself is excluded, but openings are not, unlike in
                    // checkHeadClearanceAbove.
                    if (allCandidates[i] instanceof SElement && allCandidates[i] != stair)
                    {
                        candidates.add(allCandidates[i]);
                    }
                }

                HashSet intersecting = new HashSet();
                // checkIntersection removes every hit from the candidates, so a smaller count means
                // that some element was found under a step, whatever its height.
                int candidateCount = candidates.size();
                // Only the first flight's steps are tested, since the space under the start of the
                // stair is the part the clearance range addresses.
                StairStep[] steps = firstFlight.getSteps();

                // For a target of 2200, only steps between 900 and 2600 above the start are
                // tested, each with a volume from beginEle + 30 to beginEle + 2170 under its
                // footprint.
                for (int i = 0; i < steps.length; ++i)
                {
                    double stepEle = steps[i].getElevation();
                    double eleDiff = stepEle - beginEle;

                    // Only test steps whose height above the start lies within the checked range
                    if (eleDiff > 900.0 && eleDiff < target + 400.0)
                    {
                        // The volume hangs from the start elevation, not from the step, so it
                        // covers the headroom a person standing on the lower floor would need.
                        route[0].set(0.0, 0.0, beginEle + INTERSECTION_TOLERANCE);
                        route[1].set(0.0, 0.0, beginEle + target - INTERSECTION_TOLERANCE);
                        Point[] fp1 = steps[i].getNotCoveredFootprint();

                        checkIntersection(fp1, route, candidates, intersecting);
                    }
                }

                // A problem is raised only when no candidate was removed, that is, when nothing at
                // all was found in the tested volumes under the stair.
                if (candidates.size() == candidateCount)
                {
                    Object[] args = new Object[] {stair.getDisplayName()};
                    createStairProblem(stair, KEY_HEAD_CLEARANCE_UNDER, args, IssueSeverity.MINOR);
                }
            }
        }
    }

    /**
     * Creates an issue if not enough head clearance is available.
     */
    private void checkHeadClearanceAbove(SElement stair, StairProperties properties)
    {
        double target = cpMinimumHeadClearanceAbove.getDoubleValue();

        // A target of 30 or less disables the check, as in checkHeadClearanceUnder.
        if (target - INTERSECTION_TOLERANCE > 0.0)
        {
            VerticalAccessElement[] elements = properties.getElements();
            Point[] route = new Point[] {new Point(), new Point()};

            Point lower = new Point();
            Point upper = new Point();

            // The search box is the stair's bounding box raised by the target, so anything that
            // could reach into the headroom over any step is collected.
            ModelSearchTreePlugin.getInstance().getBounds(stair, lower, upper);
            upper.z += target;
            IComponent[] allCandidates =
                ModelSearchTreePlugin.getInstance().search(lower, upper, 0.0);
            HashSet candidates = new HashSet();
            HashSet intersecting = new HashSet();

            for (int i = 0; i < allCandidates.length; ++i)
            {
                // openings are not obstacles
                if (allCandidates[i] instanceof SElement && allCandidates[i] != stair
                    && !(allCandidates[i] instanceof SOpening))
                {
                    candidates.add(allCandidates[i]);
                }
            }

            // Stays Double.MAX_VALUE when no obstacle is found further than 500 above any step.
            double minDist = Double.MAX_VALUE;

            for (int i = 0; i < elements.length; ++i)
            {
                if (elements[i] instanceof StairFlight)
                {
                    StairFlight flight = (StairFlight) elements[i];
                    StairStep[] steps = flight.getSteps();

                    for (int j = 0; j < steps.length; ++j)
                    {
                        StairStep step = steps[j];
                        Point[] fp = step.getNotCoveredFootprint();
                        double elevation = step.getElevation();
                        // The tested volume runs from 30 above the step to 30 below the required
                        // clearance; the 30 at each end absorbs small overlaps with the stair and
                        // the ceiling.
                        route[0].set(0.0, 0.0, elevation + INTERSECTION_TOLERANCE);
                        route[1].set(0.0, 0.0, elevation + target - INTERSECTION_TOLERANCE);
                        // Hit candidates are removed from the shared set, so an element counts
                        // only for the first step or landing it is found over, in element order.
                        double dist = checkIntersection(fp, route, candidates, intersecting);
                        minDist = Math.min(dist, minDist);
                    }
                }
                else if (elements[i] instanceof StairLanding)
                {
                    StairLanding landing = (StairLanding) elements[i];
                    Point[] fp = landing.getFootprint();

                    // use a smaller footprint for landings to ignore problems with
                    // railings going into the landing
                    Area area = LayoutPlugin.polygonToArea(fp);
                    // The landing outline is shrunk by 20; an outline that vanishes skips the
                    // landing.
                    LayoutPlugin.resizeArea(area, -20.0);
                    if (!area.isEmpty())
                    {
                        ArrayList polygons = new ArrayList();
                        LayoutPlugin.areaToPolygons(area, polygons, null);
                        // Only the first polygon of the shrunk area is tested, even if the
                        // shrinking split it into several.
                        fp =
                            (Point[]) polygons.get(0);

                        double elevation = landing.getElevation();
                        route[0].set(0.0, 0.0, elevation + INTERSECTION_TOLERANCE);
                        route[1].set(0.0, 0.0, elevation + target - INTERSECTION_TOLERANCE);

                        double dist = checkIntersection(fp, route, candidates, intersecting);
                        minDist = Math.min(dist, minDist);
                    }
                }
            }

            // For example, with a target of 2100, an obstacle whose lowest point is 1800 above a
            // step lies 1770 above the route start, which is over 500 and below 2100, so a problem
            // with the value 1770 is created.
            if (!intersecting.isEmpty() && minDist < target)
            {
                checkDoubleValues(stair, intersecting, minDist, target, KEY_HEAD_CLEARANCE_ABOVE, true);
            }
        }
    }

    /**
     * Checks the <code>candidates</code> for intersections with the area formed by <code>profile
     * </code> and <code>route</code>. Intersecting candidates are removed from the
     * <code>candidates</code> collection; the closest one farther than 500 from the start of the
     * <code>route</code> is added to the <code>intersecting</code> collection.
     * 
     * @return the vertical distance between the closest intersecting entity and the start of the
     *         <code>route</code>.
     */
    private double checkIntersection(Point[] profile, Point[] route, Collection candidates, Collection intersecting)
    {
        // Returns Double.MAX_VALUE when no hit lies more than 500 above the route start.
        double minDist = Double.MAX_VALUE;
        SElement closest = null;

        SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();

        // The profile is extruded along the route into a prism that is tested against each
        // candidate's 3D shape.
        Geometry geom = GeometryFactory.getInstance().createExtrusion(profile, Collections.EMPTY_LIST, route);
        Shape3D mainShape = new Shape3D(geom);
        Transform3D identity = new Transform3D();

        Point lower = new Point();
        Point upper = new Point();

        Iterator iter = candidates.iterator();
        while (iter.hasNext())
        {
            // Candidates must be SElements; the callers only add SElement instances.
            SElement element = (SElement) iter.next();
            TransformationMatrix global = element.getGlobalTransformation();

            Shape3D otherShape = sceneModel.getShape(element);

            if (mainShape != null && otherShape != null)
            {
                // The tested prism is already in world coordinates, so it gets the identity
                // transform while the candidate is placed with its global transformation.
                Shape3D iShape = SolidOps.intersection(mainShape, otherShape, identity, global);

                // Only a positive volume counts, so candidates that merely touch the prism stay in
                // the set.
                if (GeomUtils.shapeVolume(iShape, null) > 0.0)
                {
                    // Removing the hit through the iterator both avoids a concurrent modification
                    // and keeps the element from being found again by later calls that share the
                    // same set.
                    iter.remove();

                    if (getBoundingBox(iShape, lower, upper))
                    {

                        // The distance is measured from the route start to the lowest point of the
                        // overlap; hits within 500 are removed but never reported, since they are
                        // taken to be part of the stair's own surroundings.
                        double dist = Math.abs(lower.z - route[0].z);
                        if (dist > 500.0 && dist < minDist)
                        {
                            closest = element;
                            minDist = dist;
                        }
                    }
                }
            }
        }

        // At most one element per call is added, the nearest qualifying one.
        if (closest != null)
        {
            intersecting.add(closest);
        }

        return minDist;
    }

    /**
     * Fills lower and upper with the bounds of the shape's points and returns false, leaving them
     * untouched, when no points can be read.
     */
    private static boolean getBoundingBox(Shape3D shape, Point lower, Point upper)
    {
        boolean result = false;

        Point[] points = AccessibityRuleUtils.getPoints(shape);
        if (points != null)
        {
            GeomUtils.getBoundingBox(points, lower, upper);
            result = true;
        }

        return result;
    }

    /**
     * Creates an issue if the step dimensions are not acceptable for accessibility.
     */
    private void checkStepDimensions(SElement stair, StairProperties properties)
    {
        // Minimums start at the largest double and maximums at the most negative, so a stair
        // without flights passes every comparison below.
        double riserHeightMin = Double.MAX_VALUE;
        double treadLengthMin = Double.MAX_VALUE;
        double riserTreadSumMin = Double.MAX_VALUE;
        double riserHeightMax = -Double.MAX_VALUE;
        double treadLengthMax = -Double.MAX_VALUE;
        double riserTreadSumMax = -Double.MAX_VALUE;

        VerticalAccessElement[] elements = properties.getElements();
        for (int i = 0; i < elements.length; ++i)
        {
            if (elements[i] instanceof StairFlight)
            {
                StairFlight flight = (StairFlight) elements[i];

                double riserHeight = flight.getRiserHeight();
                double treadLength = flight.getTreadLength();
                // The sum is the tread plus twice the riser; for example, risers of 170 and treads
                // of 290 give 630.
                double riserTreadSum = treadLength + 2.0 * riserHeight;

                riserHeightMin = Math.min(riserHeightMin, riserHeight);
                treadLengthMin = Math.min(treadLengthMin, treadLength);
                riserTreadSumMin = Math.min(riserTreadSumMin, riserTreadSum);

                riserHeightMax = Math.max(riserHeightMax, riserHeight);
                treadLengthMax = Math.max(treadLengthMax, treadLength);
                riserTreadSumMax = Math.max(riserTreadSumMax, riserTreadSum);
            }
        }

        // Each limit is checked independently and only when it is positive, so minimum and maximum
        // can be set alone.
        double target = cpMinimumRiserHeight.getDoubleValue();
        if (target > 0.0)
        {
            checkDoubleValues(stair, Collections.EMPTY_LIST, riserHeightMin, target, KEY_LOW_RISER, true);
        }

        double maximumRiserHeight = cpMaximumRiserHeight.getDoubleValue();
        if (maximumRiserHeight > 0.0)
        {
            // The highest riser over all flights is compared with the maximum, and the lowest
            // riser with the minimum.
            checkDoubleValues(stair, Collections.EMPTY_LIST, riserHeightMax, maximumRiserHeight, KEY_HIGH_RISER, false);
        }

        double minimumTreadLength = cpMinimumTreadLength.getDoubleValue();
        if (minimumTreadLength > 0.0)
        {
            checkDoubleValues(stair, Collections.EMPTY_LIST, treadLengthMin, minimumTreadLength, KEY_SHORT_TREAD, true);
        }

        double maximumTreadLength = cpMaximumTreadLength.getDoubleValue();
        if (maximumTreadLength > 0.0)
        {
            checkDoubleValues(stair, Collections.EMPTY_LIST, treadLengthMax, maximumTreadLength, KEY_LONG_TREAD, false);
        }

        double minimumTreadAndRiserSum = cpMinimumTreadAndRiserSum.getDoubleValue();
        if (minimumTreadAndRiserSum > 0.0)
        {
            checkDoubleValues(stair, Collections.EMPTY_LIST, riserTreadSumMin, minimumTreadAndRiserSum, KEY_LOW_SUM, true);
        }

        double maximumTreadAndRiserSum = cpMaximumTreadAndRiserSum.getDoubleValue();
        if (maximumTreadAndRiserSum > 0.0)
        {
            checkDoubleValues(stair, Collections.EMPTY_LIST, riserTreadSumMax, maximumTreadAndRiserSum, KEY_HIGH_SUM, false);
        }
    }

    /**
     * Creates an issue if the value violates the target.
     * 
     * @param stair
     *        the stair to be checked.
     * @param infos
     *        entities added to the issue for information
     * @param value
     *        the value found in the stair
     * @param target
     *        the corresponding target value
     * @param key
     *        the key String
     * @param targetIsMinimum
     *        <code>true</code> if the <code>target</code> is interpreted as a minimum,
     *        <code>false</code> if it is interpreted as a maximum.
     */
    private void checkDoubleValues(SElement stair,
                                   Collection infos,
                                   double value,
                                   double target,
                                   String key,
                                   boolean targetIsMinimum)
    {
        // The first comparison uses the raw values; a problem is created only if the violation
        // also survives rounding to the user's length unit.
        if ((targetIsMinimum && value < target) ||
            (!targetIsMinimum && value > target))
        {
            // Round values according to unit preference
            LengthUnitType unit = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();
            // For example, if 899.6 and 900 round to the same value in the selected unit, no
            // problem is created, so the message never shows two equal numbers as a violation.
            double roundedValue = unit.getRoundedInternalValue(value);
            double roundedTarget = unit.getRoundedInternalValue(target);

            if ((targetIsMinimum && roundedValue < roundedTarget) ||
                (!targetIsMinimum && roundedValue > roundedTarget))
            {
                LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
                // The sorter key is negated for minimum targets, so within a subcategory the
                // lowest value gets the largest key, while for maximum targets the highest value
                // does.
                Double sorterKey = new Double(targetIsMinimum ? -value : value);

                // The ratio is measured against the raw target; callers pass a positive target
                // from the parameters, or a riser height for the slab checks.
                double diffRatio = Math.abs(value - target) / target;

                // Severities are calculated proportionate to the difference between the prescribed
                // limit and actual
                IssueSeverity severity = IssueSeverity.NORMAL;
                // Under 5% off gives MINOR, over 50% gives MAJOR, anything between stays NORMAL;
                // for example, 880 against a minimum of 900 is 0.022 and MINOR, 850 is 0.056 and
                // NORMAL, and 400 is 0.56 and MAJOR.
                if (diffRatio < 0.05)
                {
                    severity = IssueSeverity.MINOR;
                }
                else if (diffRatio > 0.5)
                {
                    severity = IssueSeverity.MAJOR;
                }

                // The value and target are formatted in the user's length format for the message,
                // while the sorter key keeps the raw value.
                createStairProblem(stair, infos, key, lf.format(value), lf.format(target), sorterKey, severity);
            }
        }
    }

    /**
     * Does the same as check double values, but the values are int instead of double.
     */
    private void checkIntValues(SElement stair,
                                int value,
                                int target,
                                String key,
                                boolean targetIsMinimum)
    {
        if ((targetIsMinimum && value < target) ||
            (!targetIsMinimum && value > target))
        {
            // Same sign rule as in checkDoubleValues.
            Integer sorterKey = new Integer(targetIsMinimum ? -value : value);

            int diff = Math.abs(value - target);
            // The only caller passes a positive target, so the division is defined.
            double diffRatio = (double) diff / (double) target;

            // Severities are calculated proportionate to the difference between the prescribed
            // limit and actual
            IssueSeverity severity = IssueSeverity.NORMAL;
            // Missing by exactly one is always MINOR, even when the ratio is large: 2 steps
            // against a target of 1 gives a ratio of 1.0 but is still MINOR.
            if (diff == 1)
            {
                severity = IssueSeverity.MINOR;
            }
            else if (diffRatio > 0.5)
            {
                severity = IssueSeverity.MAJOR;
            }

            createStairProblem(stair, Collections.EMPTY_LIST, key, Integer.toString(value),
                               Integer.toString(target), sorterKey, severity);
        }
    }

    /**
     * Creates an issue for the stair.
     * 
     * @param stair
     *        the stair to be checked.
     * @param key
     *        the indicator for picking the correct comment and key String
     * @param commentArgs
     *        the arguments in the comment
     * @param severity
     *        the issue severity
     */
    private void createStairProblem(SElement stair,
                                    String key,
                                    Object[] commentArgs,
                                    IssueSeverity severity)
    {
        // Problems are grouped first by stair type, then by check key within that type.
        String type = stair.getType(true);
        ProblemCategory category = getCategory(type);
        category.setName(getString("stair") + ": " + type);

        // The subcategory key combines check key and type so each type has its own subcategory for
        // every check.
        String subCatKey = key + type;
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString(key));
        subCategory.setSorterKey((Comparable) SORTER_KEYS.get(key));

        // Adding the stair id makes one problem key per stair, check and type; the key begins with
        // the check key, which visualize relies on.
        String problemKey = subCatKey + stair.getId();
        Problem problem = createProblem(problemKey, severity);
        problem.setName(stair.getDisplayName());
        // The comment pattern is looked up under the check key followed by "Comment" and filled
        // from commentArgs.
        problem.setGeneratedComment(MessageFormat.format(getString(key + "Comment"), commentArgs));

        problem.addEntity(stair);

        subCategory.addIssue(problem);
    }

    /**
     * Creates an issue for the stair.
     * 
     * @param stair
     *        the stair to be checked.
     * @param infos
     *        entities added to the issue for information
     * @param key
     *        the key String
     * @param arg1
     *        the value found in the stair
     * @param arg2
     *        the corresponding target value
     * @param sorterKey
     *        The Comparable object used in sorting the problems inside the subcategory
     * @param severity
     *        the issue severity
     */
    private void createStairProblem(SElement stair,
                                    Collection infos,
                                    String key,
                                    Object arg1,
                                    Object arg2,
                                    Comparable sorterKey,
                                    IssueSeverity severity)
    {
        String type = stair.getType(true);
        ProblemCategory category = getCategory(type);
        category.setName(getString("stair") + ": " + type);

        String subCatKey = key + type;
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString(key));
        subCategory.setSorterKey((Comparable) SORTER_KEYS.get(key));

        // Message arguments: 0 is the stair's display name, 1 the formatted measured value, 2 the
        // formatted target.
        Object[] args = new Object[] {stair.getDisplayName(), arg1, arg2};

        String problemKey = subCatKey + stair.getId();
        Problem problem = createProblem(problemKey, severity);
        // The measured value is appended to the name so the issue list shows it without opening
        // the problem.
        problem.setName(stair.getDisplayName() + ": " + arg1);
        problem.setGeneratedComment(MessageFormat.format(getString(key + "Comment"), args));

        problem.addEntity(stair);
        // Entities such as slabs or obstacles are attached for information only, which visualize
        // then draws transparently.
        problem.addInvolvedEntities(infos, DecisionState.INFORMATION);
        // Orders problems inside the subcategory; see the sign rule in checkDoubleValues.
        problem.setSorterKey(sorterKey);

        subCategory.addIssue(problem);
    }

    /**
     * Creates an issue for an area deficiency.
     */
    private void createStairAreaProblem(SElement stair,
                                        RequirementViolation violation,
                                        String key)
    {
        String type = stair.getType(true);
        ProblemCategory category = getCategory(type);
        category.setName(getString("stair") + ": " + type);

        String subCatKey = key + type;
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString(key));
        subCategory.setSorterKey((Comparable) SORTER_KEYS.get(key));

        // Keyed like the other problems, so visualize recognizes area problems by the prefix of
        // this key.
        String problemKey = subCatKey + stair.getId();
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        problem.setName(stair.getDisplayName());
        // The violation supplies its own text instead of a pattern from the resources.
        problem.setGeneratedComment(violation.toString());

        problem.addEntity(stair);
        // The requirement's components are attached as UNDEFINED, while violating and info
        // components are attached for information.
        problem.addInvolvedEntities(Arrays.asList(violation.getComponents()),
                                    DecisionState.UNDEFINED);

        Collection violatingComponents = new ArrayList();
        violation.getViolatingComponents(violatingComponents);
        problem.addInvolvedEntities(violatingComponents, DecisionState.INFORMATION);

        problem.addInvolvedEntities(Arrays.asList(
            violation.getInfoComponents()), DecisionState.INFORMATION);

        subCategory.addIssue(problem);
    }

    @Override
    public void visualize(Problem problem, VisualizerInterface v)
    {
        // The base rule draws first; the stair property overlay, area drawing and transparency
        // below are added on top of it.
        super.visualize(problem, v);

        // Information entities are excluded from the stair overlay and drawn transparently at the
        // end.
        Set infoEntities = problem.getForInformationEntities();

        // The check key is recovered from the start of the problem key built in the
        // createStairProblem methods.
        String key = problem.getKey().toString();
        // Slab connection, head clearance, area and cannot-check problems do not get the step and
        // landing overlay; all other checks do.
        if (!key.startsWith(KEY_NO_SLAB_CONNECTION_AT_BEGIN) &&
            !key.startsWith(KEY_NO_SLAB_CONNECTION_AT_END) &&
            !key.startsWith(KEY_HEAD_CLEARANCE_ABOVE) &&
            !key.startsWith(KEY_HEAD_CLEARANCE_UNDER) &&
            !key.startsWith(KEY_BEGINNING_AREA) &&
            !key.startsWith(KEY_END_AREA) &&
            !key.startsWith(KEY_CANNOT_CHECK))
        {
            // for the other problem types, visualize the stair properties
            Set involvedEntities = problem.getInvolvedEntities();
            // Information entities are dropped so that only the stair itself can pass the filter
            // below.
            involvedEntities.removeAll(infoEntities);

            Iterator iter = involvedEntities.iterator();
            while (iter.hasNext())
            {
                SEntity entity = (SEntity) iter.next();
                // Only entities accepted by the stair filter are cast to SElement and drawn.
                if (getEntityFilter().accept(entity))
                {
                    SElement stair = (SElement) entity;
                    v.visualize(new StairPropertyVisualizationTask(stair));
                }
            }
        }

        // Area problems are drawn with the same requirement object that produced them.
        if (key.startsWith(KEY_BEGINNING_AREA))
        {
            visualizeAreaProblem(problem, getBeginReq(), v);
        }
        else if (key.startsWith(KEY_END_AREA))
        {
            visualizeAreaProblem(problem, getEndReq(), v);
        }

        // Runs for every problem type, including those whose info set is empty.
        v.visualize(new TransparentVisualizationTask(infoEntities));
    }

    /**
     * Visualizes all the information related to the area requirements
     */
    private void visualizeAreaProblem(Problem problem,
                                      LayoutRequirement req,
                                      VisualizerInterface visualizer)
    {
        // Information entities are removed so the loop below sees only the checked stair.
        Collection entities = problem.getAllInvolvedEntities();
        Set infoEntities = problem.getForInformationEntities();

        // What remains is passed through the stair filter; each accepted stair contributes its
        // required footprint at its bottom elevation plus the requirement's tolerance.
        entities.removeAll(infoEntities);

        AreaVisualizationTask task = new AreaVisualizationTask();
        Area reqArea = null;
        SElement stair = null;
        double elevation = 0.0;

        Iterator iter = entities.iterator();
        while (iter.hasNext())
        {
            SEntity entity = (SEntity) iter.next();
            if (getEntityFilter().accept(entity))
            {
                stair = (SElement) entity;

                reqArea = req.getRequirementFootPrint(stair);
                // The task's elevation is set from the last stair in the loop.
                elevation = req.getGlobalBottomElevation(stair) + req.getBottomTolerance();
                task.setElevation(elevation);
                task.addAreaAndColor(reqArea, AreaVisualizationTask.DEFAULT_COLOR);
            }
        }

        // Nothing beyond the bare task is drawn when no stair was accepted.
        if (reqArea != null && stair != null)
        {
            Color3f red = new Color3f(Color.RED);
            // The area of the required footprint is the denominator for the coverage test below.
            double reqAreaArea = LayoutPlugin.getArea(reqArea);

            Iterator infoIter = infoEntities.iterator();
            while (infoIter.hasNext())
            {
                Entity entity = (Entity) infoIter.next();

                // Each information entity's outline is clipped to the required footprint; an
                // entity covering 800,000 of a 1,000,000 footprint is at 0.8 and is marked red.
                Area area = LayoutPlugin.getAreaCopy(entity);
                area.intersect(reqArea);
                double areaArea = LayoutPlugin.getArea(area);

                // mark entities covering less than 90% of the required area
                if (areaArea / reqAreaArea < 0.9)
                {
                    task.addAreaAndColor(area, red);
                }
            }

            // Measurements are drawn from the last stair's baselines, 10 above the area elevation
            // so they show above the filled area.
            Point[][] baselines = req.getMeasurementBaselines(stair);
            task.addMeasuresToAreas(reqArea, baselines, visualizer, elevation + 10.0);
        }

        visualizer.visualize(task);
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        // Built on first use because the field is transient; after deserialization it is null and
        // is rebuilt here.
        if (stairFilter == null)
        {
            // Accepts SStair elements classified under "verticalAccess"; the label comes from the
            // "stair" resource string.
            stairFilter =
                AccessibityRuleUtils.getFilter(SStair.class,
                                               "verticalAccess",
                                               getString("stair"));

        }
        return stairFilter;
    }

    /**
     * A specialized VisualizationTask used only in this module.
     */
    private static class StairPropertyVisualizationTask
        extends VisualizationTask
    {
        /**
         * Only the stair is kept; its properties are computed again each time the task is drawn.
         */
        private final SElement stair;

        /**
         * Line thickness of the step and landing outlines.
         */
        private static final float THICKNESS = 2.0F;
        private static final float TRANSPARENCY = 0.7F;

        /**
         * Steps are drawn in blue and landings in green.
         */
        private static final Color3f STEP_COLOR = new Color3f(0.0F, 0.0F, 1.0F);
        private static final Color3f LANDING_COLOR = new Color3f(0.0F, 1.0F, 0.0F);

        /**
         * Private, so only visualize in the enclosing rule creates the task.
         */
        private StairPropertyVisualizationTask(SElement stair)
        {
            this.stair = stair;
        }

        @Override
        public void visualize(VisualizationInterface v)
        {
            // Properties are recomputed at draw time, so the drawing reflects the current model
            // rather than the state at check time.
            StairProperties properties = RoutePlugin.getInstance().getStairProperties(stair);

            if (properties == null)
            {
                // Stair properties could not be generated for this stair
                return;
            }

            // The stair body is made partly transparent so the outlines drawn inside it stay
            // visible.
            v.setTransparent(stair, TRANSPARENCY);

            VerticalAccessElement[] elements = properties.getElements();
            for (int i = 0; i < elements.length; ++i)
            {
                VerticalAccessElement element = elements[i];

                if (element instanceof StairFlight)
                {
                    StairFlight flight = (StairFlight) element;
                    StairStep[] steps = flight.getSteps();

                    for (int j = 0; j < steps.length; ++j)
                    {
                        // Points of the uncovered step footprint are lifted to the step's
                        // elevation on the deepCopy result rather than on the array the step
                        // returned.
                        Point[] fp = GeomUtils.deepCopy(steps[j].getNotCoveredFootprint());
                        for (int k = 0; k < fp.length; ++k)
                        {
                            fp[k].z = steps[j].getElevation();
                        }

                        // One polygon per step, so every step of every flight is outlined, not
                        // only the sampled ones.
                        v.addPolygon(fp, STEP_COLOR, 0.0F, THICKNESS);
                    }
                }
                else if (element instanceof StairLanding)
                {
                    StairLanding landing = (StairLanding) element;
                    // Landings use their full footprint, unlike the head clearance check, which
                    // shrinks it by 20.
                    Point[] fp = GeomUtils.deepCopy(landing.getFootprint());
                    for (int k = 0; k < fp.length; ++k)
                    {
                        fp[k].z = landing.getElevation();
                    }

                    v.addPolygon(fp, LANDING_COLOR, 0.0F, THICKNESS);
                }
            }
        }
    }
}
