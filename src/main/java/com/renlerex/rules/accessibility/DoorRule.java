/*
 * Checks doors and unfilled wall openings against a requirements table keyed by the usage
 * classifications of the spaces on either side. For each element, check resolves up to two
 * adjacent spaces, then picks the best matching row. It compares clear width, height, glazing and
 * threshold step with that row, runs the row's layout requirements through per-type helper
 * objects, and can check that a revolving door has a swing door beside it. preCheck must run first
 * so each HkrDoorRequirement in the table gets this rule as its width source. The static PROBLEMS
 * and RAMP_ELEMENTS buffers are filled and emptied within one call.
 */
package com.renlerex.rules.accessibility;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.DoorOperationType;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibleArea;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.AccessibleDoorDimensionGetter;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.BehindDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorDirectionRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorDistanceRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.DoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.FrontDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.HkrDoorRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.door.SideDoorRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.RequirementCellEditor;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.RequirementTableCellRenderer;
import com.renlerex.saf.plugins.accessibilityplugin.visualizations.AreaVisualizationTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JTable;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Rule for checking the dimensions, thresholds and layout requirements of doors and openings
 * between spaces.
 */
public class DoorRule
    extends DefaultRule
    implements AccessibleDoorDimensionGetter
{
    /** Serial version UID. */
    private static final long serialVersionUID = -4415859997401590734L;

    /**
     * Column indices of cpDoorRequirements. They must follow the order of doorRequirementsIds,
     * which readObject reapplies after widening tables saved with fewer columns.
     */
    private final static int CLASSIFICATION_COLUMN_1 = 0;
    private final static int CLASSIFICATION_COLUMN_2 = 1;
    private final static int DOOR_WIDTH_COLUMN = 2;
    private final static int DOOR_HEIGHT_COLUMN = 3;
    private final static int DOOR_THRESHOLD_COLUMN = 4;
    private final static int DOOR_GLAZING_RATIO_COLUMN = 5;
    private final static int REQUIREMENT_COLUMN = 6;

    /**
     * Column indices of cpDoorDimensions, in the order of doorDimensionsIds. A row gives frame,
     * panel, threshold and glazing values for door or window types whose type text matches the
     * row's pattern.
     */
    private final static int DOOR_TYPE_COLUMN = 0;
    private final static int FRAME_THICHNESS_COLUMN = 1;
    private final static int PANEL_THICKNESS_COLUMN = 2;
    private final static int THRESHOLD_HEIGHT_COLUMN = 3;
    private final static int GLAZING_RATIO_COLUMN = 4;

    /**
     * Column IDs of the requirements table. The position of each ID is the index used by the
     * column constants above, so both must change together.
     */
    private final static String[] doorRequirementsIds = {
        "classification1",
        "classification2",
        "minimumDoorWidth",
        "minimumDoorHeight",
        "maximumThresholdHeight",
        "minimumGlazingRatio",
        "requirement",
    };

    /**
     * Column IDs of the dimension table, one per dimension column constant and in the same order.
     */
    private final static String[] doorDimensionsIds = {
        "doorType",
        "frameThickness",
        "panelThickness",
        "thresholdHeight",
        "glazingRatio",
    };

    /** Parameters */
    private TableParameter cpDoorRequirements =
        new TableParameter(this, "cpDoorRequirements",
                           doorRequirementsIds);

    /**
     * Per-type dimension table read by getDoorDimensions. Every row whose pattern matches the
     * element type is applied in turn, so for each non-null cell the last matching row wins.
     */
    private TableParameter cpDoorDimensions =
        new TableParameter(this, "cpDoorDimensions",
                           doorDimensionsIds);

    /**
     * Fallback frame thickness when no matching dimension row sets one. getDoorDimensions
     * subtracts it twice from the nominal width and once from the nominal height.
     */
    private LengthMeasureParameter cpDefaultFrameThickness =
        new LengthMeasureParameter(this, "cpDefaultFrameThickness");

    /**
     * Fallback panel thickness, subtracted once from the nominal width when no matching row
     * overrides it.
     */
    private LengthMeasureParameter cpDefaultPanelThickness =
        new LengthMeasureParameter(this, "cpDefaultPanelThickness");

    /**
     * Fallback threshold height. It is subtracted from the nominal height and added to the
     * element's bottom elevation when the threshold step is measured.
     */
    private LengthMeasureParameter cpDefaultThresholdHeight =
        new LengthMeasureParameter(this, "cpDefaultThresholdHeight");

    /**
     * When true, check reports revolving doors that have no non-revolving door beside them.
     * getIrrelevantComment also keeps the rule relevant with an empty requirements table while
     * this is set.
     */
    private BooleanParameter cpRevolvingAccompaniedBySwing =
        new BooleanParameter(this, "cpRevolvingAccompaniedBySwing");

    /**
     * One helper per layout requirement kind. These are transient, so readObject recreates them
     * through initUiComponents after deserialization.
     */
    private transient HkrRequirement HKR_REQUIREMENT = null;
    private transient DoorAreaRequirement FRONT_REQUIREMENT = null;
    private transient DoorAreaRequirement BEHIND_REQUIREMENT = null;
    private transient DoorAreaRequirement SIDE_REQUIREMENT = null;
    private transient DirectionRequirement DIRECTION_REQUIREMENT = null;
    private transient DistanceRequirement DISTANCE_REQUIREMENT = null;

    /**
     * All six helpers, in the order visualize tries their key prefixes against a problem key.
     */
    private transient HelperRequirement[] HELPER_REQUIREMENTS = null;

    /**
     * Orders entities by display name so that problem names and space lists come out the same on
     * every run.
     */
    private static final Comparator DISPLAY_NAME_COMPARATOR = new Comparator()
    {
        @Override
        public int compare(Object first, Object second)
        {
            return ((SEntity) first).getDisplayName().compareTo(((SEntity) second).getDisplayName());
        }
    };

    /**
     * Shared buffer of DimensionProblem items for the element being checked. checkDoorDimensions
     * fills it and empties it after building the problem. Because it is static, all instances
     * share it.
     */
    private static final ArrayList PROBLEMS = new ArrayList();

    /**
     * Shared result set for the ramp search in getRampElement, which empties it before returning
     * whenever it found something.
     */
    private static final HashSet RAMP_ELEMENTS = new HashSet();

    /**
     * Built on first use by getEntityFilter.
     */
    private transient EntityFilterInterface doorFilter = null;

    /**
     * Built on first use by getRampFilter. preCheck sets it to null so each run builds a fresh
     * filter.
     */
    private transient EntityFilterInterface rampFilter = null;

    /**
     * Holds either the clear dimensions of an element or the limits of a requirements row. Number
     * fields let a null table cell mean that limit is not checked.
     */
    private static class DoorDimensions
    {
        private final Number width;
        private final Number height;
        private final Number threshold;
        private final Number glazing;

        /**
         * Used for measured values, so all four fields are non-null.
         */
        private DoorDimensions(double width, double height, double threshold, double glazing)
        {
            super();
            this.width = new Double(width);
            this.height = new Double(height);
            this.threshold = new Double(threshold);
            this.glazing = new Double(glazing);
        }

        /**
         * Takes table cells as they are, so any field may be null when the cell is empty.
         */
        private DoorDimensions(Number width, Number height, Number threshold, Number glazing)
        {
            super();
            this.width = width;
            this.height = height;
            this.threshold = threshold;
            this.glazing = glazing;
        }
    } // class DoorDimensions

    /**
     * Sets up the helpers, column classes and table editors at once, so the parameter tables are
     * ready before any check runs.
     */
    public DoorRule()
    {
        initUiComponents();
    }

    /**
     * Restores the rule and widens requirement and dimension tables saved with fewer columns to
     * the current layouts. It then rebuilds the transient state.
     */
    private void readObject(ObjectInputStream ois)
        throws ClassNotFoundException, IOException
    {
        // Restores the non-transient fields; the helpers and filters stay null until
        // initUiComponents at the end.
        ois.defaultReadObject();

        DefaultTableParameterModel tm
            = cpDoorRequirements.getTableModel();

        // A five-column table has one classification and a single requirement object at index 4.
        // The requirement is wrapped into a one-element array, and "*" is inserted at index 1 as a
        // wildcard second classification.
        if (tm.getColumnCount() == 5)
        {
            for (int i = 0; i < tm.getRowCount(); i++)
            {
                Object reqs = tm.getValueAt(i, 4);
                if (reqs != null && !(reqs instanceof LayoutRequirement[]))
                {
                    tm.setValueAt(new LayoutRequirement[] { (LayoutRequirement) reqs },
                                  i,
                                  4);
                }
            }
            Vector data = tm.getDataVector();
            Iterator iter = data.iterator();
            while (iter.hasNext())
            {
                Vector row = (Vector) iter.next();
                row.add(1, "*");
            }
        }

        // Inserting zero at index 5 puts a glazing ratio just before the requirement cell. For
        // example, c1, c2, width, height, threshold, req becomes c1, c2, width, height, threshold,
        // 0.0, req, matching doorRequirementsIds.
        if (tm.getColumnCount() == 5 || tm.getColumnCount() == 6)
        {
            Vector data = tm.getDataVector();
            Double zero = new Double(0.0);
            Iterator iter = data.iterator();
            while (iter.hasNext())
            {
                Vector row = (Vector) iter.next();
                row.add(5, zero);
            }
        }

        // Column IDs are reset after the row vectors are widened, so the model's columns match the
        // seven-element rows.
        cpDoorRequirements.setColumnIDs(doorRequirementsIds);

        tm = cpDoorDimensions.getTableModel();

        // A four-column dimension table has no glazing ratio. Zero is appended at the end of each
        // row, where GLAZING_RATIO_COLUMN now points.
        if (tm.getColumnCount() == 4)
        {
            Vector data = tm.getDataVector();
            Double zero = new Double(0.0);
            Iterator iter = data.iterator();
            while (iter.hasNext())
            {
                Vector row = (Vector) iter.next();
                row.add(zero);
            }
        }

        cpDoorDimensions.setColumnIDs(doorDimensionsIds);

        // Streams written without this field leave it null, so it is recreated here before the
        // checks use it.
        if (cpRevolvingAccompaniedBySwing == null)
        {
            cpRevolvingAccompaniedBySwing =
                new BooleanParameter(this, "cpRevolvingAccompaniedBySwing");
        }
        // Recreates the transient helpers and installs the column classes and editors on the
        // restored tables.
        initUiComponents();
    }

    /**
     * Any SElement may be offered; getEntityFilter narrows this to doors and wall openings.
     */
    @Override
    protected Class getCheckedClass()
    {
        return SElement.class;
    }

    /**
     * Maps a layout requirement to the helper that checks and visualizes it, using instanceof
     * tests. It returns null for any other requirement type.
     */
    private HelperRequirement getHelperRequirement(LayoutRequirement req)
    {
        if (req instanceof HkrDoorRequirement)
        {
            return HKR_REQUIREMENT;
        }

        if (req instanceof FrontDoorRectangleRequirement)
        {
            return FRONT_REQUIREMENT;
        }

        if (req instanceof BehindDoorRectangleRequirement)
        {
            return BEHIND_REQUIREMENT;
        }

        if (req instanceof SideDoorRectangleRequirement)
        {
            return SIDE_REQUIREMENT;
        }

        if (req instanceof DoorDirectionRequirement)
        {
            return DIRECTION_REQUIREMENT;
        }

        if (req instanceof DoorDistanceRequirement)
        {
            return DISTANCE_REQUIREMENT;
        }

        return null;
    }

    /**
     * Creates the helpers, declares column classes and installs cell editors and renderers. The
     * constructor and readObject both call it, so it must stay safe to run on a table that already
     * has rows.
     */
    private void initUiComponents()
    {
        HKR_REQUIREMENT = new HkrRequirement();

        FRONT_REQUIREMENT =
            new DoorAreaRequirement(DoorAreaRequirement.AREA_FRONT_OF_DOOR, FrontDoorRectangleRequirement.class);
        BEHIND_REQUIREMENT =
            new DoorAreaRequirement(
                                    DoorAreaRequirement.AREA_BEHIND_DOOR, BehindDoorRectangleRequirement.class);
        SIDE_REQUIREMENT =
            new DoorAreaRequirement(
                                    DoorAreaRequirement.AREA_SIDE_DOOR,
                                    SideDoorRectangleRequirement.class);
        DIRECTION_REQUIREMENT = new DirectionRequirement();

        DISTANCE_REQUIREMENT = new DistanceRequirement();

        // visualize walks this array in order and uses the first helper whose prefix and
        // requirement match the problem.
        HELPER_REQUIREMENTS = new HelperRequirement[] {
            HKR_REQUIREMENT, FRONT_REQUIREMENT, BEHIND_REQUIREMENT, SIDE_REQUIREMENT,
            DISTANCE_REQUIREMENT, DIRECTION_REQUIREMENT,
        };

        // Column classes choose the editor and renderer per column: classification pickers for the
        // first two, length formats for the sizes, percent for glazing and the requirement editor
        // for the last.
        DefaultTableParameterModel reqTableModel = cpDoorRequirements.getTableModel();
        reqTableModel.setColumnClass(
                                     CLASSIFICATION_COLUMN_1,
                                     Classification.class);
        reqTableModel.setColumnClass(
                                     CLASSIFICATION_COLUMN_2,
                                     Classification.class);
        reqTableModel.setColumnClass(DOOR_WIDTH_COLUMN,
                                     LengthFormat.class);
        reqTableModel.setColumnClass(DOOR_HEIGHT_COLUMN,
                                     LengthFormat.class);
        reqTableModel.setColumnClass(DOOR_THRESHOLD_COLUMN,
                                     LengthFormat.class);
        reqTableModel.setColumnClass(DOOR_GLAZING_RATIO_COLUMN,
                                     PercentFormat.class);
        reqTableModel.setColumnClass(REQUIREMENT_COLUMN,
                                     DoorRectangleRequirement.class);

        // Prototype requirements offered by the requirement cell editor, with starting sizes such
        // as a front rectangle 1500 wide and 2000 deep, or a door distance of 1200.
        DoorDirectionRequirement dirReq = new DoorDirectionRequirement();
        DoorRectangleRequirement frontReq = new FrontDoorRectangleRequirement();
        frontReq.setWidth(1500);
        frontReq.setDepth(2000);
        DoorRectangleRequirement behindReq = new BehindDoorRectangleRequirement();
        behindReq.setWidth(1500);
        behindReq.setDepth(1200);
        DoorRectangleRequirement sideReq = new SideDoorRectangleRequirement();
        sideReq.setWidth(1500);
        sideReq.setDepth(1200);
        HkrDoorRequirement requirement = new HkrDoorRequirement();
        DoorDistanceRequirement distReq = new DoorDistanceRequirement();
        distReq.setDistance(1200);
        cpDoorRequirements.getTable().setDefaultEditor(
                                                       DoorRectangleRequirement.class,
                                                       new RequirementCellEditor(new LayoutRequirement[] {
                                                           dirReq, frontReq, behindReq, sideReq,
                                                           distReq, requirement }));
        cpDoorRequirements.getTable().setDefaultRenderer(
                                                         DoorRectangleRequirement.class,
                                                         RequirementTableCellRenderer.INSTANCE);

        JTable requirementsTable = cpDoorRequirements.getTable();

        // Both classification columns edit values of "spaceUsage", the same classification
        // getUsageClassification reads when rows are matched.
        requirementsTable.setDefaultEditor(Classification.class,
                                           Classification.getClassificationTableCellEditor(
                                                                                           "spaceUsage"));

        DefaultTableParameterModel dimTableModel
            = cpDoorDimensions.getTableModel();

        dimTableModel.setColumnClass(
                                     DOOR_TYPE_COLUMN,
                                     String.class);
        dimTableModel.setColumnClass(FRAME_THICHNESS_COLUMN,
                                     LengthFormat.class);
        dimTableModel.setColumnClass(PANEL_THICKNESS_COLUMN,
                                     LengthFormat.class);
        dimTableModel.setColumnClass(THRESHOLD_HEIGHT_COLUMN,
                                     LengthFormat.class);
        dimTableModel.setColumnClass(GLAZING_RATIO_COLUMN,
                                     PercentFormat.class);

        JTable dimensionsTable = cpDoorDimensions.getTable();

        // The door type column gets an editor built from the dimension model and SDoor
        // construction types.
        dimensionsTable.setDefaultEditor(
                                         String.class,
                                         ConstraintUtils.getConstructionTypeCellEditor(
                                                                                       dimTableModel,
                                                                                       SDoor.class));
    }

    /**
     * The rule can be evaluated only when getIrrelevantComment yields the empty string.
     */
    @Override
    public boolean isEvaluationPossible()
    {
        return getIrrelevantComment().length() == 0;
    }

    /**
     * Picks the reason the rule cannot run, or the empty string. The reasons are tried in this
     * order: no doors or openings in the model, no requirement rows with the revolving option off,
     * then whatever AccessibityRuleUtils reports about the spaceUsage classification.
     */
    @Override
    public String getIrrelevantComment()
    {
        String comment = "";

        Model m = (Model) ProductModelHandlingPlugin.getInstance().getCurrentModel();

        // Doors and openings are counted together; only when both counts are zero is the model
        // reported as having none.
        int count
            = m.getComponentCount(SDoor.class, true)
            + m.getComponentCount(SOpening.class, true);

        if (count == 0)
        {
            comment = getString("irrelevant.NO_DOORS_OR_OPENINGS");
        }
        else
        {
            DefaultTableParameterModel tm =
                cpDoorRequirements.getTableModel();

            // An empty requirements table still leaves work to do when the revolving door option
            // is on.
            if (tm.getRowCount() == 0 && !cpRevolvingAccompaniedBySwing.getBooleanValue())
            {
                comment = ConstraintUtils.getCommonIrrelevantNoParametersComment();
            }
            else
            {
                comment = AccessibityRuleUtils.getClassificationMissingComment(
                                                                               "spaceUsage");
            }
        }
        return comment;
    }

    /**
     * Runs once before the per-element checks. It clears the cached ramp filter and gives this
     * rule to every HkrDoorRequirement in the table. Those requirements can then ask getWidth for
     * clear widths.
     */
    @Override
    public void preCheck()
    {
        rampFilter = null;
        DefaultTableParameterModel tm
            = cpDoorRequirements.getTableModel();
        for (int i = 0; i < tm.getRowCount(); i++)
        {
            AccessibilityRequirement[] reqs =
                (AccessibilityRequirement[]) tm.getValueAt(i, REQUIREMENT_COLUMN);
            if (reqs != null)
            {
                for (int j = 0; j < reqs.length; j++)
                {
                    if (reqs[j] instanceof HkrDoorRequirement)
                    {
                        ((HkrDoorRequirement) reqs[j]).setDimensionGetter(this);
                    }
                } // for
            } // if
        } // for
    }

    /**
     * Per-element check in four steps: resolve the adjacent spaces, check dimensions against the
     * best matching row, run that row's layout requirements, then check revolving doors.
     */
    @Override
    public void check(Entity entity)
    {
        SElement doorElement = (SElement) entity;
        SSpace[] twoSpaces = getTwoSpaces(doorElement);

        // Elements with no adjacent space, and openings with a space on one side only, produce no
        // problems at all.
        if (twoSpaces == null)
            return;

        DoorDimensions dimension = getDoorDimensions(doorElement);
        if (dimension != null)
        {
            // Dimension limits apply only when the clear height exceeds 1400. For example, a
            // nominal 2100 door with frame 50 and threshold 20 has clear height 2030 and is
            // checked.
            if (dimension.height.doubleValue() > 1400)
            {
                // Besides returning limits, this call can swap the two entries of twoSpaces so the
                // first lines up with the row's first classification.
                DoorDimensions required = getRequiredDoorDimension(twoSpaces);
                if (required != null)
                {
                    checkDoorDimensions(doorElement, dimension, required, twoSpaces);
                }
            }
        }

        // Runs even when the height gate skipped the dimension check. It matches the row again on
        // the possibly reordered array.
        checkLayoutRequirements(doorElement, twoSpaces);

        // Only doors carry an operation type, so openings skip the revolving check.
        if (entity instanceof SDoor)
        {
            SDoor door = (SDoor) entity;
            checkRevolvingDoorAccompany(door, twoSpaces);
        }
    }

    /**
     * Gives the horizontal direction used to probe for the spaces in front of and behind the
     * element. For doors it is the global door direction from ConstructionUtils.
     */
    private Vector3d getYdirection(SElement doorElement)
    {
        if (doorElement instanceof SDoor)
        {
            return ConstructionUtils.getDoorGlobalDirection(doorElement);
        }
        else
        {
            // An opening has no swing direction, so the shorter side of the minimum-area bounding
            // rectangle of its area is used instead. The vector runs from p2 to p1, normalized
            // like a door's direction.
            Point[] rectangle =
                LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin.getArea(doorElement));
            // p1 and p2 receive the endpoints of the shorter side. Subtracting p2 from p1 gives a
            // direction along that side.
            Point3d p2 = new Point3d();
            Point3d p1 = new Point3d();
            LayoutPlugin.getShorterRectangleSegment(rectangle, p1, p2);
            Vector3d y = new Vector3d();
            y.sub(p1, p2);
            y.normalize();
            return y;
        }
    }

    /**
     * Returns the space whose area contains the probe point 700 along y from the element's
     * centroid, or null if none does. If several contain it, the one with the smallest area wins.
     * For example, if a room of 20 and a corridor of 60 both contain the point, the room is
     * returned.
     */
    private SSpace getBoundingSpace(SElement doorElement, Vector3d y, Collection spaces)
    {
        Collection candidates = new ArrayList();
        for (Iterator iter = spaces.iterator(); iter.hasNext();)
        {
            SSpace space = (SSpace) iter.next();
            if (isFrontSpace(space, doorElement, y))
            {
                candidates.add(space);
            }
        }
        if (candidates.size() > 0)
        {
            // The comparison is strict, so among equal areas the first candidate in iteration
            // order is kept.
            double smallestArea = Double.MAX_VALUE;
            SSpace smallestSpace = null;
            for (Iterator iter = candidates.iterator(); iter.hasNext();)
            {
                SSpace space = (SSpace) iter.next();
                double spaceArea = space.area.getDoubleValue();
                if (spaceArea < smallestArea)
                {
                    smallestArea = spaceArea;
                    smallestSpace = space;
                }
            }
            return smallestSpace;
        }
        return null;
    }

    /**
     * @param door
     * @param y     direction from the door
     * @return true, if the point at distance 700 from the door's centroid in direction
     *         <code>y</code> lies in the <code>space</code>
     */
    private boolean isFrontSpace(SSpace space, SElement door, Vector3d y)
    {
        Point[] doorFP = LayoutPlugin.getFootprint(door);
        Point p = new Point();
        GeomUtils2D.polygonCentroid(doorFP, p);
        // The probe point is the centroid plus 700 * y. A 5 by 5 square with its corner at that
        // point is tested against the space area.
        p.scaleAdd(700, y, p);
        ImmutableArea area = LayoutPlugin.getArea(space);
        // Testing a small 5 by 5 square instead of a single point still counts a probe point that
        // lies exactly on the space boundary.
        return area.intersects(p.x, p.y, 5, 5);
    }

    /**
     * @param doorElement
     * @return the spaces on both sides of the opening element, {one space, null} if there is a
     *         space on one side only, or, if more than two spaces are adjacent, the smallest
     *         spaces at the door's level in front of and behind the door;
     *         null if there are no spaces or an opening has a space on one side only
     * @see ConstructionUtils#getOpeningSpaces
     */
    private SSpace[] getTwoSpaces(SElement doorElement)
    {
        HashSet spaces = new HashSet();
        // Fills the set with the spaces adjacent to the element; as a set, it holds each space
        // once.
        ConstructionUtils.getOpeningSpaces(doorElement, spaces, false);
        if (spaces.isEmpty())
        { // no spaces on either side
            return null;
        }
        // The condition holds when the element is an SOpening and fewer than two spaces were
        // found.
        if (!(spaces.size() >= 2 || !(doorElement instanceof SOpening)))
        { // an opening with a space on one side only
            return null;
        }
        SSpace[] twoSpaces = { null, null };
        // A door with one adjacent space yields {space, null}. Every later step tests each slot
        // for null.
        if (spaces.size() == 1)
        {
            twoSpaces[0] = (SSpace) spaces.iterator().next();
        }
        else if (spaces.size() == 2)
        {
            Iterator iter = spaces.iterator();
            twoSpaces[0] = (SSpace) iter.next();
            twoSpaces[1] = (SSpace) iter.next();
        }
        else if (spaces.size() > 2)
        {
            // With more than two spaces, those whose bottom elevation differs from the element's
            // by more than 800 are dropped. For example, an element at 3000 keeps spaces at 2500
            // and 3600 but drops one at 0.
            double doorElevation =
                ((Double) IdentificationType.GLOBAL_BOTTOM_ELEVATION.getValue(doorElement)).doubleValue();
            Iterator iter = spaces.iterator();
            while (iter.hasNext())
            {
                SSpace space = (SSpace) iter.next();
                double elevation =
                    ((Double) IdentificationType.GLOBAL_BOTTOM_ELEVATION.getValue(space)).doubleValue();
                if (Math.abs(elevation - doorElevation) > 800)
                {
                    iter.remove();
                }
            }

            Vector3d ydirection = getYdirection(doorElement);
            twoSpaces[0] = getBoundingSpace(doorElement, ydirection, spaces);
            // The same vector is negated to probe the opposite side. Either result may be null,
            // and both may be the same space if both probe points fall inside it.
            ydirection.negate();
            twoSpaces[1] = getBoundingSpace(doorElement, ydirection, spaces);
        }
        return twoSpaces;
    }

    /**
     * Validates both tables and the spaceUsage classification after all elements are checked. The
     * boolean array has one flag per requirements column in column order, set for the first
     * classification, width, height and threshold.
     */
    @Override
    public void postCheck()
    {
        AccessibityRuleUtils.checkTableContent(this, cpDoorDimensions);

        AccessibityRuleUtils.checkTableContent(
                                               this,
                                               cpDoorRequirements,
                                               new boolean[] { true, false, true, true, true,
                                                               false, false });

        AccessibityRuleUtils.checkClassification(
                                                 this,
                                                 getUsageClassification());
    }

    /**
     * Finds a helper whose key prefix starts the problem key and that can locate the requirement
     * behind it. That helper draws its part, and the loop stops at the first success. The base
     * visualization runs in every case.
     */
    @Override
    public void visualize(Problem problem,
                          VisualizerInterface visualizer)
    {
        String problemKey = problem.getKey().toString();

        for (int i = 0; i < HELPER_REQUIREMENTS.length; i++)
        {
            if (problemKey.startsWith(HELPER_REQUIREMENTS[i].problemKeyPrefix))
            {
                LayoutRequirement req =
                    (LayoutRequirement) HELPER_REQUIREMENTS[i].getMatchingRequirement(
                                                                                      cpDoorRequirements.getTableModel(),
                                                                                      problem);
                if (req != null)
                {
                    HELPER_REQUIREMENTS[i].visualize(problem, req, visualizer);
                    break;
                }
            }
        }
        super.visualize(problem, visualizer);
    }

    /**
     * Scores a classification against a row pattern. A null, blank or "*" pattern scores 1 for any
     * value, including null. A real match scores the pattern's complexity plus one, so more
     * specific patterns rank higher. A null value or non-matching pattern scores 0.
     */
    private static int getMatching(String value, String pattern)
    {
        int matching = 0;
        if (pattern == null)
        {
            matching = 1;
        }
        else
        {
            pattern = pattern.trim();
            if (pattern.equals("") || pattern.equals("*"))
            {
                matching = 1;
            }
            else if (value != null && Operators.MATCHES.accept(value, pattern))
            {
                matching = ClassificationUtils.getComplexity(pattern) + 1;
            }
        } // if
        return matching;
    }

    /**
     * @return best matching requirement row, or -1 if all were unclassified or no rows
     *         fulfilled during the classification matching
     */
    private int getBestMatchingRow(SSpace[] spaces)
    {
        int result = -1;

        SSpace space1 = spaces[0];
        SSpace space2 = spaces[1];
        String c1 =
            (space1 != null) ? getUsageClassification().getClassification(space1) : null;
        String c2 =
            (space2 != null) ? getUsageClassification().getClassification(space2) : null;

        // When neither space is classified, no row is chosen and the result stays -1.
        if (c1 != null || c2 != null)
        {
            DefaultTableParameterModel tm
                = cpDoorRequirements.getTableModel();

            int maxMatching = 0;
            int rowCount = tm.getRowCount();
            for (int i = 0; i < rowCount; i++)
            {
                String p1 = (String) tm.getValueAt(i, CLASSIFICATION_COLUMN_1);
                String p2 = (String) tm.getValueAt(i, CLASSIFICATION_COLUMN_2);

                // Both pairings are tried because a row's two columns may match the spaces in
                // either order, and each pairing is only as good as its weaker side. For example,
                // with c1 "office", c2 "corridor" and a row ("corridor", "*"), matching1 is 0 and
                // matching2 is 1.
                int matching1 = Math.min(getMatching(c1, p1), getMatching(c2, p2));
                int matching2 = Math.min(getMatching(c2, p1), getMatching(c1, p2));

                int matching = Math.max(matching1, matching2);
                // The test is strict, so an earlier row keeps a tie against later rows. The
                // winning pairing rewrites the caller's array: when the pairings tie, space2 goes
                // first.
                if (matching > maxMatching)
                {
                    maxMatching = matching;
                    if (matching1 > matching2)
                    {
                        spaces[0] = space1;
                        spaces[1] = space2;
                    }
                    else
                    {
                        spaces[0] = space2;
                        spaces[1] = space1;
                    }
                    result = i;
                }
            } // for
        }
        return result;
    }

    /**
     * Reads the limits of the best matching row, or returns null when no row matched. Fields copy
     * the cells and may be null.
     */
    private DoorDimensions getRequiredDoorDimension(SSpace[] spaces)
    {
        DoorDimensions result = null;
        int i = getBestMatchingRow(spaces);
        DefaultTableParameterModel tm
            = cpDoorRequirements.getTableModel();
        int rowCount = tm.getRowCount();
        if (i >= 0 && i < rowCount)
        {
            result = new DoorDimensions((Number) tm.getValueAt(i, DOOR_WIDTH_COLUMN),
                                        (Number) tm.getValueAt(i, DOOR_HEIGHT_COLUMN),
                                        (Number) tm.getValueAt(i, DOOR_THRESHOLD_COLUMN),
                                        (Number) tm.getValueAt(i, DOOR_GLAZING_RATIO_COLUMN));
        }
        return result;
    }

    /**
     * Computes clear dimensions. Doors and windows take nominal size and glazing fraction from the
     * element, and when a type is known, frame, panel and threshold deductions. For example, width
     * 1000, frame 50 and panel 40 give 1000 - 100 - 40 = 860. Openings keep nominal width and
     * height, with zero threshold and glazing.
     */
    private DoorDimensions getDoorDimensions(SEntity openingElement)
    {
        double width = 0.0;
        double height = 0.0;
        double threshold = 0.0;
        double glazing = 0.0;

        String type = null;

        if (openingElement instanceof SDoor)
        {
            SDoor door = (SDoor) openingElement;
            width = door.width.getDoubleValue();
            height = door.height.getDoubleValue();

            PropertySet pset =
                (PropertySet) door
                    .getExtensionProperty("Pset_DoorCommon");
            if (pset != null)
            {
                Property property = pset.getProperty("GlazingAreaFraction");
                if (property != null)
                {
                    // Only a Number value is used; any other value leaves glazing at zero so the
                    // table may fill it in.
                    Object value = property.getValue();
                    if (value instanceof Number)
                    {
                        glazing = ((Number) value).doubleValue();
                    }
                }
            }

            // A null type skips all deductions below, leaving nominal sizes and zero threshold.
            type = openingElement.getType(false);
        }
        else if (openingElement instanceof SWindow)
        {
            SWindow window = (SWindow) openingElement;
            width = window.width.getDoubleValue();
            height = window.height.getDoubleValue();
            type = openingElement.getType(false);

            PropertySet pset =
                (PropertySet) window
                    .getExtensionProperty("Pset_WindowCommon");
            if (pset != null)
            {
                Property property = pset.getProperty("GlazingAreaFraction");
                if (property != null)
                {
                    Object value = property.getValue();
                    if (value instanceof Number)
                    {
                        glazing = ((Number) value).doubleValue();
                    }
                }
            }
        }
        else if (openingElement instanceof SOpening)
        {
            SOpening opening = (SOpening) openingElement;
            width = opening.width.getDoubleValue();
            height = opening.height.getDoubleValue();
        }

        if (type != null)
        {
            double frameThickness = cpDefaultFrameThickness.getDoubleValue();
            double panelThickness = cpDefaultPanelThickness.getDoubleValue();
            double tresholdHeight = cpDefaultThresholdHeight.getDoubleValue();

            DefaultTableParameterModel tableModel
                = cpDoorDimensions.getTableModel();
            for (int i = 0; i < tableModel.getRowCount(); i++)
            {
                String rowType = (String) tableModel.getValueAt(i, DOOR_TYPE_COLUMN);
                // Each row whose pattern matches the type overwrites the running values with its
                // non-null cells.
                if (Operators.MATCHES.accept(type, rowType))
                {
                    Double currentFrameThickness =
                        (Double) tableModel.getValueAt(i, FRAME_THICHNESS_COLUMN);
                    Double currentPanelThickness =
                        (Double) tableModel.getValueAt(i, PANEL_THICKNESS_COLUMN);
                    Double currentThresholdHeight =
                        (Double) tableModel.getValueAt(i, THRESHOLD_HEIGHT_COLUMN);
                    Double currentGlazingRatio =
                        (Double) tableModel.getValueAt(i, GLAZING_RATIO_COLUMN);

                    if (currentFrameThickness != null)
                    {
                        frameThickness = currentFrameThickness.doubleValue();
                    }
                    if (currentPanelThickness != null)
                    {
                        panelThickness = currentPanelThickness.doubleValue();
                    }
                    if (currentThresholdHeight != null)
                    {
                        tresholdHeight = currentThresholdHeight.doubleValue();
                    }
                    if (currentGlazingRatio != null)
                    {
                        // A glazing fraction from the property set takes precedence. The table
                        // supplies one only while glazing is still zero, so the first non-zero
                        // table value sticks.
                        if (glazing == 0.0)
                        {
                            glazing = currentGlazingRatio.doubleValue();
                        }
                    }
                }
            }
            // Continuing the example with height 2100 and threshold 20, the clear height is 2100 -
            // 50 - 20 = 2030, and threshold becomes 20.
            width = width - 2 * frameThickness - panelThickness;
            height = height - frameThickness - tresholdHeight;
            threshold = tresholdHeight;
        }

        return new DoorDimensions(width, height, threshold, glazing);
    }

    /**
     * With the option on, reports a revolving door that has no non-revolving door beside it. With
     * two spaces, candidates are doors in openings shared by both spaces. With one space,
     * candidates are doors in that space's openings whose only adjacent space is the same one.
     * With no spaces, the set stays empty and a problem is reported.
     */
    private void checkRevolvingDoorAccompany(SDoor door, SSpace[] twoSpaces)
    {
        if (cpRevolvingAccompaniedBySwing.getBooleanValue()
            && door.operation.getValue() == DoorOperationType.REVOLVING)
        {
            HashSet accompanied = new HashSet();

            SSpace space1 = twoSpaces[0];
            SSpace space2 = twoSpaces[1];

            if (space1 != null && space2 != null)
            {
                HashSet openings1 = new HashSet();
                HashSet openings2 = new HashSet();
                ConstructionUtils.getSpaceOpenings(space1, openings1);
                ConstructionUtils.getSpaceOpenings(space2, openings2);
                // Keeping only the intersection leaves openings that border both spaces, which
                // includes the one holding this door.
                openings1.retainAll(openings2);

                ConstructionUtils.getFillsFromOpenings(
                                                       openings1,
                                                       SDoor.class,
                                                       accompanied);
                // The door itself is removed so it cannot accompany itself.
                accompanied.remove(door);
                if (!accompanied.isEmpty())
                {
                    for (Iterator iter = accompanied.iterator(); iter.hasNext();)
                    {
                        SDoor neighbourDoor = (SDoor) iter.next();
                        if (neighbourDoor.operation.getValue() == DoorOperationType.REVOLVING)
                        {
                            iter.remove();
                        }
                    }
                }
            }
            else if (space1 != null || space2 != null)
            {
                SSpace space = (space1 != null) ? space1 : space2;
                HashSet openings = new HashSet();
                ConstructionUtils.getSpaceOpenings(space, openings);
                ConstructionUtils.getFillsFromOpenings(
                                                       openings,
                                                       SDoor.class,
                                                       accompanied);
                accompanied.remove(door);
                if (!accompanied.isEmpty())
                {
                    HashSet spaceTmp = new HashSet();
                    for (Iterator iter = accompanied.iterator(); iter.hasNext();)
                    {
                        SDoor neighbourDoor = (SDoor) iter.next();
                        if (neighbourDoor.operation.getValue() == DoorOperationType.REVOLVING)
                        {
                            iter.remove();
                        }
                        else
                        {
                            ConstructionUtils.getOpeningSpaces(neighbourDoor, spaceTmp);
                            // A neighbour qualifies only if it also opens into exactly this one
                            // space and no other.
                            if (spaceTmp.size() != 1 || !spaceTmp.contains(space))
                            {
                                iter.remove();
                            }
                            spaceTmp.clear();
                        }
                    } // for
                }
            }

            // The single item goes through createDoorProblems, so it is grouped like the dimension
            // problems.
            if (accompanied.isEmpty())
            {
                ArrayList list = new ArrayList(1);
                list.add(new DoorProblem("revolvingNotAccompanied", null));
                createDoorProblems(door, twoSpaces, list);
            }
        }
    }

    /**
     * Compares measured dimensions with a row's limits and collects DimensionProblem items in
     * PROBLEMS. Width and height compare the value rounded by the current length unit, so a
     * difference hidden by rounding is not reported. A limit of zero or less disables a check.
     */
    private void checkDoorDimensions(SElement doorElement,
                                     DoorDimensions dimension,
                                     DoorDimensions required, SSpace[] twoSpaces)
    {
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        LengthUnitType lu = lf.getUnitType();

        if (required.width != null)
        {
            double minWidth =
                required.width.doubleValue();
            double width = dimension.width.doubleValue();
            if (minWidth > 0 && lu.getRoundedInternalValue(width) < minWidth)
            {
                PROBLEMS.add(new DimensionProblem("tooNarrowDoor", width, minWidth, lf, null));
            }
        }

        if (required.height != null)
        {
            double minHeight =
                required.height.doubleValue();
            double height = dimension.height.doubleValue();
            if (minHeight > 0 && lu.getRoundedInternalValue(height) < minHeight)
            {
                PROBLEMS.add(new DimensionProblem("tooLowDoor", height, minHeight, lf, null));
            }
        }

        if (required.glazing != null)
        {
            double minGlazing = required.glazing.doubleValue();
            double glazing = dimension.glazing.doubleValue();
            // Both values are formatted with the current percent format, and a shortfall is
            // skipped when both print the same text.
            if (minGlazing > 0 && glazing < minGlazing)
            {
                PercentFormat pf = UnitSettingPlugin.getInstance().getPercentFormat();
                String glazingString = pf.format(glazing);
                String minGlazingString = pf.format(minGlazing);
                if (!glazingString.equals(minGlazingString))
                {
                    PROBLEMS.add(new DimensionProblem("tooLowGlazingRatio", glazing, minGlazing, pf,
                                                      null));
                }
            }
        }

        // The step is the larger absolute difference between the element bottom plus threshold and
        // each side's floor. A floor is a nearby ramp's top, otherwise the space's bottom. For
        // example, bottom 0, threshold 20 and floors at 0 and -10 give 30. With two spaces a zero
        // limit is still enforced.
        if (twoSpaces[0] != null && twoSpaces[1] != null)
        {
            if (required.threshold != null)
            {
                double maxThreshold =
                    required.threshold.doubleValue();
                double threshold = dimension.threshold.doubleValue();

                SEntity rampElement1 = getRampElement(doorElement, twoSpaces[0]);
                SEntity rampElement2 = getRampElement(doorElement, twoSpaces[1]);

                double ele1 =
                    rampElement1 == null ? getGlobalElevation(twoSpaces[0], false)
                        : getGlobalElevation(rampElement1, true);
                double ele2 =
                    rampElement2 == null ? getGlobalElevation(twoSpaces[1], false)
                        : getGlobalElevation(rampElement2, true);
                double doorEle = getGlobalElevation(doorElement, false) + threshold;

                double diff1 = Math.abs(doorEle - ele1);
                double diff2 = Math.abs(doorEle - ele2);

                double diff = Math.max(diff1, diff2);
                if (maxThreshold >= 0.0 && lu.getRoundedInternalValue(diff) > maxThreshold)
                {
                    Collection ramps = getCollection(rampElement1, rampElement2);
                    PROBLEMS.add(new DimensionProblem("tooHighThreshold", diff, maxThreshold, lf,
                                                      ramps));
                }
            }
        }
        else if (twoSpaces[0] != null || twoSpaces[1] != null)
        {
            if (required.threshold != null)
            {
                double maxThreshold =
                    required.threshold.doubleValue();
                double threshold = dimension.threshold.doubleValue();

                SSpace space = (twoSpaces[0] != null) ? twoSpaces[0] : twoSpaces[1];
                SEntity rampElement = getRampElement(doorElement, space);

                double ele =
                    rampElement == null ? getGlobalElevation(space, false)
                        : getGlobalElevation(rampElement, true);
                double doorEle = getGlobalElevation(doorElement, false) + threshold;

                double diff = Math.abs(doorEle - ele);
                if (maxThreshold > 0.0 && lu.getRoundedInternalValue(diff) > maxThreshold)
                {
                    Collection ramps = getCollection(rampElement, null);
                    PROBLEMS.add(new DimensionProblem("tooHighThreshold", diff, maxThreshold, lf,
                                                      ramps));
                }
            }
        }

        // All dimension items for this element become one problem. PROBLEMS is emptied so the next
        // element starts fresh.
        if (!PROBLEMS.isEmpty())
        {
            createDoorProblems(doorElement, twoSpaces, PROBLEMS);
            PROBLEMS.clear();
        }
    }

    /**
     * Returns null when both entities are null, otherwise a list of the non-null ones.
     */
    private static Collection getCollection(SEntity ent1, SEntity ent2)
    {
        Collection ramps = null;
        if (ent1 != null || ent2 != null)
        {
            ramps = new ArrayList(1);
            if (ent1 != null)
            {
                ramps.add(ent1);
            }
            if (ent2 != null)
            {
                ramps.add(ent2);
            }
        }
        return ramps;
    }

    /**
     * Returns the z of the lower bound, or of the upper bound when top is set. For doors and
     * windows, the first related opening is measured when one exists.
     */
    private static double getGlobalElevation(SEntity entity, boolean top)
    {
        if (entity instanceof SDoor || entity instanceof SWindow)
        {
            SortedSet voids =
                entity.getRelated(SFills.class, true, SOpening.class);
            if (!voids.isEmpty())
            {
                entity = (SEntity) voids.first();
            }
        }
        Point point = new Point();

        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();
        if (top)
        {
            mst.getBounds(entity, null, point);
        }
        else
        {
            mst.getBounds(entity, point, null);
        }

        return point.z;
    }

    /**
     * Returns the first ramp found by the ramp filter in the space that sits next to the element.
     * Its vertical bounds must lie within the element's bounds shifted down by 500, and its plan
     * area must overlap both the space and the element's minimum-area box after
     * extendBoundingBox(400, 0). For example, an element from 0 to 2100 accepts ramps between -500
     * and 1600.
     */
    private SEntity getRampElement(SEntity doorElement, SSpace space)
    {
        ModelSearchTreePlugin mst = ModelSearchTreePlugin.getInstance();

        // Results are added to the shared RAMP_ELEMENTS set, which is emptied before this method
        // returns when it found something.
        mst.search(space, getRampFilter(), 0.0, 0.0, RAMP_ELEMENTS);

        SEntity result = null;

        if (!RAMP_ELEMENTS.isEmpty())
        {
            Area spaceArea = LayoutPlugin.getArea(space);

            Point[] fp = LayoutPlugin.getFootprintCopy(doorElement);
            Point[] openingMBB = RotatingCalipers.minimumAreaBoundingBox2D(fp);

            Point3d lower = new Point3d();
            Point3d upper = new Point3d();

            mst.getBounds(doorElement, lower, upper);
            double doorMinZ = lower.z - 500.0;
            double doorMaxZ = upper.z - 500.0;

            RotatingCalipers.extendBoundingBox(openingMBB, 400.0, 0.0);
            Area doorArea = LayoutPlugin.polygonToArea(openingMBB);

            // The loop ends at the first ramp whose area overlaps both regions.
            for (Iterator iter = RAMP_ELEMENTS.iterator(); iter.hasNext() && result == null;)
            {
                SEntity ramp = (SEntity) iter.next();

                mst.getBounds(ramp, lower, upper);
                if (upper.z > doorMaxZ || lower.z < doorMinZ)
                {
                    continue;
                }

                Area rampArea = LayoutPlugin.getAreaCopy(ramp);
                rampArea.intersect(doorArea);
                rampArea.intersect(spaceArea);

                if (!rampArea.isEmpty())
                {
                    result = ramp;
                }
            }
            RAMP_ELEMENTS.clear();
        }
        return result;
    }

    /**
     * Runs every layout requirement of the best matching row through its helper. Each helper's
     * two-space check decides whether the spaces are handled one by one or together.
     */
    private void checkLayoutRequirements(SElement doorElement, SSpace[] twoSpaces)
    {
        int row = getBestMatchingRow(twoSpaces);
        Object[] reqs =
            (Object[]) cpDoorRequirements.getValueAt(row, REQUIREMENT_COLUMN);
        if (reqs != null)
        {
            for (int i = 0; i < reqs.length; i++)
            {
                LayoutRequirement req = (LayoutRequirement) reqs[i];
                getHelperRequirement(req).check(doorElement, twoSpaces, req);
            }
        }
    }

    /**
     * Turns a batch of DoorProblem items into one problem for the element. Its category is the
     * sorted classifications joined by " - ", and its subcategory key appends the sorted key
     * prefixes. The severity is the highest among the items, starting from MINOR. For example,
     * "office" and "corridor" give category "corridor - office".
     */
    private void createDoorProblems(SElement doorElement, SSpace[] twoSpaces, Collection problems)
    {
        SortedSet classifications = new TreeSet();
        SortedSet keys = new TreeSet();
        SortedSet entities = new TreeSet();

        for (Iterator iter = problems.iterator(); iter.hasNext();)
        {
            DoorProblem doorProblem = (DoorProblem) iter.next();
            keys.add(doorProblem.keyPrefix);
            entities.addAll(doorProblem.entities);
        }

        if (twoSpaces[0] != null)
        {
            String clas = getUsageClassification().getClassification(twoSpaces[0]);
            if (clas == null)
                clas = Classification.UNCLASSIFIED;
            classifications.add(clas);
        }
        if (twoSpaces[1] != null)
        {
            String clas = getUsageClassification().getClassification(twoSpaces[1]);
            if (clas == null)
                clas = Classification.UNCLASSIFIED;
            classifications.add(clas);
        }

        String catKeyAndName = "";
        for (Iterator iter = classifications.iterator(); iter.hasNext();)
        {
            // Sorted-set order keeps the category name the same whichever slot each space is in.
            catKeyAndName += (String) iter.next();
            if (iter.hasNext())
            {
                catKeyAndName += " - ";
            }
        }

        ProblemCategory category = getCategory(catKeyAndName);
        category.setName(catKeyAndName);

        String subCatName = "";
        String subCatKey = catKeyAndName;
        for (Iterator iter = keys.iterator(); iter.hasNext();)
        {
            String key = (String) iter.next();
            subCatName += getString(key + ".CATEGORY_NAME");
            subCatKey += key;
            if (iter.hasNext())
            {
                subCatName += " - ";
            }
        }
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(subCatName);

        // Appending the element's display name gives each element its own problem within the
        // subcategory.
        String problemKey = subCatKey + doorElement.getDisplayName();
        Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
        String problemName = "";
        if (twoSpaces[0] != null)
        {
            problemName += twoSpaces[0].getDisplayName();
        }

        if (twoSpaces[1] != null)
        {
            problemName += " - " + twoSpaces[1].getDisplayName();
        }

        problem.setName(problemName);

        problem.addEntity(doorElement);

        if (twoSpaces[0] != null)
        {
            problem.addEntity(twoSpaces[0]);
        }
        if (twoSpaces[1] != null)
        {
            problem.addEntity(twoSpaces[1]);
        }
        problem.addInvolvedEntities(entities);

        String comment = "";
        // Starts at MINOR and takes any item severity that compares greater, so a single NORMAL
        // item lifts the problem to NORMAL.
        IssueSeverity severity = IssueSeverity.MINOR;

        for (Iterator iter = problems.iterator(); iter.hasNext();)
        {
            DoorProblem doorProblem = (DoorProblem) iter.next();
            // Each item adds one line, which begins with "- ".
            comment += doorProblem.getComment(doorElement) + "\n";
            IssueSeverity currentSeverity = doorProblem.getSeverity();
            if (currentSeverity.compareTo(severity) > 0)
            {
                severity = currentSeverity;
            }
        }

        problem.setSeverity(severity);
        problem.setGeneratedComment(comment);

        subCategory.addIssue(problem);
    }

    private static Classification getUsageClassification()
    {
        return ClassificationPlugin.getInstance().getClassification(
                                                                    "spaceUsage");
    }

    /**
     * Supplies clear widths to the HkrDoorRequirement entries. A door gets its clear width after
     * deductions; anything else is treated as an SOpening and keeps its nominal width.
     */
    @Override
    public double getWidth(SEntity door)
    {
        if (door instanceof SDoor)
        {
            return getDoorDimensions(door).width.doubleValue();
        }
        else
        {
            return ((SOpening) door).width.getDoubleValue();
        }
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        if (doorFilter == null)
        {
            doorFilter = new DoorFilter();
        }
        return doorFilter;
    }

    /**
     * Builds the ramp filter from SRamp, the "verticalAccess" key and the localized ramp text, and
     * caches it until preCheck clears it.
     */
    private EntityFilterInterface getRampFilter()
    {
        if (rampFilter == null)
        {
            rampFilter =
                AccessibityRuleUtils.getFilter(SRamp.class,
                                               "verticalAccess",
                                               getString("ramp"));
        }
        return rampFilter;
    }

    /**
     * Accepts every SDoor, and an SOpening only if nothing fills it and it voids a wall. All other
     * entities are rejected.
     */
    private class DoorFilter
        implements EntityFilterInterface
    {
        private static final long serialVersionUID = 1L;

        /**
         * Reused scratch set for relation lookups. It is emptied after each non-empty lookup, so
         * the next call starts empty.
         */
        private final HashSet FILLS_VOIDS = new HashSet();

        @Override
        public boolean accept(Entity entity)
        {
            if (entity instanceof SOpening)
            {
                SOpening opening = (SOpening) entity;
                opening.getRelated(
                                   SFills.class,
                                   false,
                                   SElement.class,
                                   1, FILLS_VOIDS);
                // An opening that holds any fill is skipped here because the fill is checked on
                // its own.
                if (!FILLS_VOIDS.isEmpty())
                {
                    FILLS_VOIDS.clear();
                    return false;
                }
                opening.getRelated(
                                   SVoids.class,
                                   true,
                                   SWall.class,
                                   1, FILLS_VOIDS);
                if (FILLS_VOIDS.isEmpty())
                {
                    return false;
                }
                else
                {
                    FILLS_VOIDS.clear();
                    return true;
                }
            }
            else if (entity instanceof SDoor)
            {
                return true;
            }
            return false;
        } // accept
    } // DoorFilter

    /**
     * Helper for HkrDoorRequirement entries. Problem keys start with HKR_PROBLEM_KEY followed by
     * the depth sum, depth and width.
     */
    private class HkrRequirement
        extends HelperRequirement
    {
        private static final String HKR_PROBLEM_KEY = "HKR_NO_FREE_SPACE_DOOR_FRONT";

        HkrRequirement()
        {
            super(HKR_PROBLEM_KEY);
        }

        @Override
        protected void check(SEntity doorElement, SSpace space, LayoutRequirement requirement)
        {
            ImmutableArea spaceArea = LayoutPlugin.getArea(space);
            Area footPrint = new Area(requirement.getRequirementFootPrint(doorElement));
            // The requirement is evaluated only for the space its footprint lies in.
            footPrint.intersect(spaceArea);
            if (!footPrint.isEmpty())
            {
                RequirementViolation violation = requirement.check(doorElement);
                if (violation != null)
                {
                    newProblem(AccessibilityPlugin.getInstance().getAccessibleArea(space), violation,
                               requirement);
                }
            }
        }

        @Override
        protected boolean isMatchingRequirement(LayoutRequirement requirement, String key)
        {
            // The key layout comes from getSubCategoryKey: prefix, depth sum, depth, width, then
            // the classification text. The depth sum, depth and width are compared. Exact
            // equality works because Double.toString and Double.parseDouble round-trip.
            StringTokenizer tokens = new StringTokenizer(key, ",", false);
            tokens.nextToken();
            // The first number after the prefix is the depth sum; the variable named depth holds
            // it.
            double depth = Double.parseDouble(tokens.nextToken());

            if (requirement instanceof HkrDoorRequirement)
            {
                HkrDoorRequirement hkrReq = (HkrDoorRequirement) requirement;
                if (hkrReq.getDepthSum() == depth
                    && hkrReq.getDepth() == Double.parseDouble(tokens.nextToken())
                    && hkrReq.getWidth() == Double.parseDouble(tokens.nextToken()))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * Example key: with depth sum 2700, depth 1500 and width 1200 it is
         * "HKR_NO_FREE_SPACE_DOOR_FRONT,2700.0,1500.0,1200.0,". newProblem then appends the
         * classifications.
         */
        @Override
        protected String getSubCategoryKey(LayoutRequirement req, int problemType)
        {
            HkrDoorRequirement hkrReq = (HkrDoorRequirement) req;
            return HKR_PROBLEM_KEY + ',' + Double.toString(hkrReq.getDepthSum()) + ','
                   + Double.toString(hkrReq.getDepth()) + ',' + Double.toString(hkrReq.getWidth())
                   + ',';
        }

        @Override
        protected String getSubCategoryName(LayoutRequirement req, int problemType)
        {
            return getString("HkrRequirement.CATEGORY_NAME");
        }
    } // class HkrRequirement

    /**
     * Helper shared by the front, behind and side rectangle requirements. The key prefix is FRONT,
     * BEHIND or SIDE, and requirementClass keeps each helper from matching the other rectangle
     * kinds.
     */
    private class DoorAreaRequirement
        extends HelperRequirement
    {
        private static final String AREA_FRONT_OF_DOOR = "FRONT";
        private static final String AREA_BEHIND_DOOR = "BEHIND";
        private static final String AREA_SIDE_DOOR = "SIDE";

        private final Class requirementClass;

        private DoorAreaRequirement(String key,
                                    Class requirementClass)
        {
            super(key);
            this.requirementClass = requirementClass;
        }

        @Override
        protected void check(SEntity doorElement, SSpace space, LayoutRequirement requirement)
        {
            ImmutableArea spaceArea = LayoutPlugin.getArea(space);
            Area footPrint = new Area(requirement.getRequirementFootPrint(doorElement));
            // The requirement is evaluated only for the space its footprint lies in.
            footPrint.intersect(spaceArea);
            if (!footPrint.isEmpty())
            {
                RequirementViolation violation = requirement.check(doorElement);
                if (violation != null)
                {
                    newProblem(AccessibilityPlugin.getInstance().getAccessibleArea(space), violation,
                               requirement);
                }
            }
        }

        /**
         * Example key for a front rectangle 1500 wide and 2000 deep: "FRONT,2000.0,1500.0,", with
         * depth before width as isMatchingRequirement reads them.
         */
        @Override
        protected String getSubCategoryKey(LayoutRequirement req, int problemType)
        {
            DoorRectangleRequirement fobReq = (DoorRectangleRequirement) req;
            return problemKeyPrefix + ',' + Double.toString(fobReq.getDepth()) + ','
                   + Double.toString(fobReq.getWidth()) + ',';
        }

        @Override
        protected String getSubCategoryName(LayoutRequirement req, int problemType)
        {
            return getString("DoorAreaRequirement." + problemKeyPrefix + ".CATEGORY_NAME");
        }

        @Override
        protected boolean isMatchingRequirement(LayoutRequirement requirement, String key)
        {
            // The exact class is compared, so requirements of other rectangle kinds never match
            // this helper.
            if (requirement.getClass() != requirementClass)
            {
                return false;
            }
            StringTokenizer tokens = new StringTokenizer(key, ",", false);
            tokens.nextToken();
            double depth = Double.parseDouble(tokens.nextToken());
            DoorRectangleRequirement fobReq = (DoorRectangleRequirement) requirement;
            if (depth != fobReq.getDepth())
            {
                return false;
            }
            // Must match depth AND width
            double width = Double.parseDouble(tokens.nextToken());
            if (width != fobReq.getWidth())
            {
                return false;
            }
            return true;
        }
    } // class DoorAreaRequirement

    /**
     * Helper for DoorDirectionRequirement, which looks at both spaces together rather than one at
     * a time.
     */
    private class DirectionRequirement
        extends HelperRequirement
    {
        private static final String PROBLEM_KEY = "WRONG_DOOR_OPENING_DIRECTION";

        DirectionRequirement()
        {
            super(PROBLEM_KEY);
        }

        @Override
        protected void check(SEntity doorElement, SSpace space, LayoutRequirement requirement)
        {
            // not possible as there is only one space
        }

        /**
         * Returns true when both slots hold the same space, or both have the same classification.
         * Two unclassified spaces also count as the same, and so do two null slots. For example,
         * office to office returns true and the direction is not checked.
         */
        private boolean isSameClassification(SSpace[] twoSpaces)
        {
            SSpace space0 = twoSpaces[0];
            SSpace space1 = twoSpaces[1];
            if (space0 == space1)
            {
                return true;
            }
            Classification classification =
                ClassificationPlugin.getInstance().getClassification(
                                                                     "spaceUsage");
            String class0 = (space0 != null && classification != null) ? classification.getClassification(space0) : null;
            String class1 = (space1 != null && classification != null) ? classification.getClassification(space1) : null;
            return class0 != null && class1 != null ? class0.equals(class1) : class0 == class1;
        }

        /**
         * Only doors between differently classified spaces are checked, with the spaces passed in
         * their matched order.
         */
        @Override
        protected void check(SEntity doorElement, SSpace[] twoSpaces, LayoutRequirement requirement)
        {
            if (doorElement instanceof SDoor && !isSameClassification(twoSpaces))
            {
                SDoor door = (SDoor) doorElement;
                DoorDirectionRequirement req = (DoorDirectionRequirement) requirement;
                RequirementViolation violation = req.check(door, twoSpaces[0], twoSpaces[1]);
                if (violation != null)
                {
                    newProblem(violation, requirement);
                } // if
            }
        }

        /**
         * Files a problem like HelperRequirement.newProblem, but takes the spaces from the
         * violation's info components instead of an accessible area.
         */
        protected void newProblem(RequirementViolation violation, LayoutRequirement req)
        {
            IComponent[] fobComponents = violation.getInfoComponents();
            String comment = violation.toString();
            int problemType = violation.getViolationType();
            Collection classifications = new TreeSet();
            Collection spaceNames = new TreeSet();
            StringBuffer spaceIds = new StringBuffer();
            for (int i = 0; i < fobComponents.length; i++)
            {
                SSpace space = (SSpace) fobComponents[i];
                String currentClassification =
                    getUsageClassification().getClassification(space);
                if (currentClassification == null)
                    currentClassification = Classification.UNCLASSIFIED;
                classifications.add(currentClassification);
                String spaceName = space.name.getStringValue();
                if (spaceName == null)
                    spaceName = "Undefined";
                spaceNames.add(spaceName);
                spaceIds.append(space.getId()).append(',');
            }
            String catKey = ConstraintUtils.collectionToString(classifications, true);
            ProblemCategory category = getCategory(catKey);
            category.setName(catKey);
            String subCatKey = getSubCategoryKey(req, problemType) + catKey;
            ProblemCategory subCategory = getSubCategory(subCatKey, category);
            subCategory.setName(getSubCategoryName(req, problemType));
            String spaceNamesString = ConstraintUtils.collectionToString(spaceNames, true);
            String subSubCatKey = subCatKey + spaceNamesString;
            ProblemCategory subSubCategory = getSubCategory(subSubCatKey, subCategory);
            subSubCategory.setName(spaceNamesString);
            // The key ends with each space id followed by a comma, so the same spaces always give
            // the same key.
            String problemKey = subCatKey + spaceIds;
            Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);

            List sortedSpaces = Arrays.asList(fobComponents);
            Collections.sort(sortedSpaces, DISPLAY_NAME_COMPARATOR);
            problem.setName(ConstraintUtils.collectionToString(sortedSpaces, false));
            problem.setGeneratedComment(comment);
            problem.addInvolvedEntities(Arrays.asList(violation.getComponents()),
                                        DecisionState.UNDEFINED);
            problem.addInvolvedEntities(sortedSpaces, DecisionState.INFORMATION);
            subSubCategory.addIssue(problem);
        }

        /**
         * Matches when the problem key contains the requirement's direction text, which
         * getSubCategoryKey appends right after PROBLEM_KEY.
         */
        @Override
        protected boolean isMatchingRequirement(LayoutRequirement requirement, String key)
        {
            if (requirement instanceof DoorDirectionRequirement)
            {
                DoorDirectionRequirement req = (DoorDirectionRequirement) requirement;
                return key.indexOf(req.getDirection()) != -1;
            }
            return false;
        }

        @Override
        protected String getSubCategoryKey(LayoutRequirement req, int problemType)
        {
            return PROBLEM_KEY + ((DoorDirectionRequirement) req).getDirection();
        }

        @Override
        protected String getSubCategoryName(LayoutRequirement req, int problemType)
        {
            return getString("DirectionRequirement.CATEGORY_NAME");
        }

        /**
         * Highlights only the spaces involved in the problem; no footprint is drawn.
         */
        @Override
        protected void visualize(Problem problem, LayoutRequirement req,
                                 VisualizerInterface visualizer)
        {
            Collection entities = problem.getAllInvolvedEntities();

            ArrayList spaces = new ArrayList();

            for (Iterator iter = entities.iterator(); iter.hasNext();)
            {
                Object entity = iter.next();
                if (entity instanceof SSpace)
                {
                    spaces.add(entity);
                }
            }

            if (!spaces.isEmpty())
            {
                visualizer.visualize(new ComponentVisualizationTask(spaces));
            }
        }
    } // class DirectionRequirement

    /**
     * Helper for DoorDistanceRequirement. Violations for the same spaces and classification share
     * one problem whose DimensionProblemKey gathers the measured point pairs.
     */
    private class DistanceRequirement
        extends HelperRequirement
    {
        private static final String PROBLEM_KEY = "TOO_CLOSE_DOOR";

        DistanceRequirement()
        {
            super(PROBLEM_KEY);
        }

        @Override
        protected void check(SEntity doorElement, SSpace space, LayoutRequirement requirement)
        {
            if (doorElement instanceof SDoor)
            {
                SDoor door = (SDoor) doorElement;
                DoorDistanceRequirement req = (DoorDistanceRequirement) requirement;
                RequirementViolation violation = req.check(door, space);
                if (violation != null)
                {
                    newProblem(violation, requirement);
                } // if
            }
        }

        protected void newProblem(RequirementViolation violation, LayoutRequirement req)
        {
            IComponent[] fobComponents = violation.getInfoComponents();
            String comment = violation.toString();
            int problemType = violation.getViolationType();
            Collection classifications = new TreeSet();
            Collection spaceNames = new TreeSet();
            StringBuffer spaceIds = new StringBuffer();
            for (int i = 0; i < fobComponents.length; i++)
            {
                SSpace space = (SSpace) fobComponents[i];
                String currentClassification =
                    getUsageClassification().getClassification(space);
                if (currentClassification == null)
                    currentClassification = Classification.UNCLASSIFIED;
                classifications.add(currentClassification);
                String spaceName = space.name.getStringValue();
                if (spaceName == null)
                    spaceName = "Undefined";
                spaceNames.add(spaceName);
                spaceIds.append(space.getId()).append(',');
            }
            String catKey = ConstraintUtils.collectionToString(classifications, true);
            ProblemCategory category = getCategory(catKey);
            category.setName(catKey);
            String subCatKey = getSubCategoryKey(req, problemType) + catKey;
            ProblemCategory subCategory = getSubCategory(subCatKey, category);
            subCategory.setName(getSubCategoryName(req, problemType));
            String spaceNamesString = ConstraintUtils.collectionToString(spaceNames, true);
            String subSubCatKey = subCatKey + spaceNamesString;
            ProblemCategory subSubCategory = getSubCategory(subSubCatKey, subCategory);
            subSubCategory.setName(spaceNamesString);
            DimensionProblemKey problemKey =
                new DimensionProblemKey(subCatKey + spaceIds);
            // If a problem with this key text exists and its key is a DimensionProblemKey, that
            // key object collects the new points. Otherwise a new problem is created.
            Problem problem = getProblem(problemKey);
            if (problem != null
                && problem.getKey() instanceof DimensionProblemKey)
            {
                problemKey = (DimensionProblemKey) problem.getKey();
            }
            else
            {
                problem = createProblem(problemKey, IssueSeverity.NORMAL);
                problem.setGeneratedComment(comment);
            }

            Point[][] points = (Point[][]) violation.getData();
            boolean changeComment = false;
            // The comment is replaced with this violation's text only when it brought a new
            // shortest pair, so the comment follows the shortest measured distance.
            if (points != null)
            {
                for (int i = 0; i < points.length; i++)
                {
                    changeComment |= problemKey.addDimensionPoints(points[i]);
                }
            }
            if (changeComment)
            {
                problem.setGeneratedComment(comment);
            }
            List sortedSpaces = Arrays.asList(fobComponents);
            Collections.sort(sortedSpaces, DISPLAY_NAME_COMPARATOR);
            problem.setName(ConstraintUtils.collectionToString(sortedSpaces, false));
            problem.addInvolvedEntities(Arrays.asList(violation.getComponents()),
                                        DecisionState.UNDEFINED);
            problem.addInvolvedEntities(sortedSpaces, DecisionState.INFORMATION);
            subSubCategory.addIssue(problem);
        }

        @Override
        protected boolean isMatchingRequirement(LayoutRequirement requirement, String key)
        {
            if (requirement instanceof DoorDistanceRequirement)
            {
                DoorDistanceRequirement req = (DoorDistanceRequirement) requirement;
                // getSubCategoryKey concatenates the same double, so a distance of 1200 appears as
                // "1200.0" in both places.
                return key.indexOf(Double.toString(req.getDistance())) != -1;
            }
            return false;
        }

        @Override
        protected String getSubCategoryKey(LayoutRequirement req, int problemType)
        {
            return PROBLEM_KEY + ((DoorDistanceRequirement) req).getDistance();
        }

        @Override
        protected String getSubCategoryName(LayoutRequirement req, int problemType)
        {
            return getString("DistanceRequirement.CATEGORY_NAME");
        }

        @Override
        protected void visualize(Problem problem, LayoutRequirement req,
                                 VisualizerInterface visualizer)
        {
            Collection entities = problem.getAllInvolvedEntities();

            ArrayList spaces = new ArrayList();

            for (Iterator iter = entities.iterator(); iter.hasNext();)
            {
                Object entity = iter.next();
                if (entity instanceof SSpace)
                {
                    spaces.add(entity);
                }
            }

            Object key = problem.getKey();
            if (key instanceof DimensionProblemKey)
            {
                DimensionProblemKey dimensionKey = (DimensionProblemKey) key;

                // Each pair is drawn as a dimension line lying in the horizontal plane. The up
                // vector is dir crossed with (0, 0, 1); for example, dir (1, 0, 0) gives up (0,
                // -1, 0).
                Vector3d normal = new Vector3d(0, 0, 1);
                Vector3d up = new Vector3d();
                Vector3d dir = new Vector3d();
                for (Iterator iter = dimensionKey.dimensionPoints.iterator(); iter.hasNext();)
                {
                    Point[] points = (Point[]) iter.next();
                    dir.sub(points[1], points[0]);
                    up.cross(dir, normal);
                    up.normalize();
                    visualizer.visualize(new DimensionVisualizationTask(points[0], points[1], normal,
                                                                        up));
                }
            }

            if (!spaces.isEmpty())
            {
                visualizer.visualize(new ComponentVisualizationTask(spaces));
            }
        }
    } // class DistanceRequirement

    /**
     * Base for the per-kind helpers. Its problems are filed under classification category, then
     * requirement subcategory, then space names. The key prefix links them back to this helper in
     * visualize.
     */
    private abstract class HelperRequirement
    {
        protected final String problemKeyPrefix;

        /**
         * Replaced on every visualize call, so areas drawn for an earlier problem are not carried
         * over.
         */
        protected AreaVisualizationTask SPACE_REQ_VISUALIZATION_TASK = new AreaVisualizationTask();

        HelperRequirement(String problemKey)
        {
            problemKeyPrefix = problemKey;
        }

        protected abstract void check(SEntity doorElement, SSpace space, LayoutRequirement req);

        protected void check(SEntity doorElement, SSpace[] requiredSpaces,
                             LayoutRequirement req)
        {
            // Each non-null slot is checked on its own, and when both slots hold the same space it
            // is checked twice.
            if (requiredSpaces[0] != null)
            {
                check(doorElement, requiredSpaces[0], req);
            }
            if (requiredSpaces[1] != null)
            {
                check(doorElement, requiredSpaces[1], req);
            }
        }

        /**
         * Problem key example: subcategory key "FRONT,2000.0,1500.0,office" plus ids "12,15,"
         * gives "FRONT,2000.0,1500.0,office12,15,". The spaces come from the accessible area, not
         * from the door's two spaces.
         */
        protected void newProblem(AccessibleArea area, RequirementViolation violation,
                                  LayoutRequirement req)
        {
            String comment = violation.toString();
            int problemType = violation.getViolationType();
            Collection classifications = new TreeSet();
            Collection spaceNames = new TreeSet();
            StringBuffer spaceIds = new StringBuffer();
            for (Iterator iter = area.getSpaces().iterator(); iter.hasNext();)
            {
                SSpace space = (SSpace) iter.next();
                String currentClassification =
                    getUsageClassification().getClassification(space);
                if (currentClassification == null)
                    currentClassification = Classification.UNCLASSIFIED;
                classifications.add(currentClassification);
                String spaceName = space.name.getStringValue();
                if (spaceName == null)
                    spaceName = "Undefined";
                spaceNames.add(spaceName);
                spaceIds.append(space.getId()).append(',');
            }
            String catKey = ConstraintUtils.collectionToString(classifications, true);
            ProblemCategory category = getCategory(catKey);
            category.setName(catKey);
            String subCatKey = getSubCategoryKey(req, problemType) + catKey;
            ProblemCategory subCategory = getSubCategory(subCatKey, category);
            subCategory.setName(getSubCategoryName(req, problemType));
            String spaceNamesString = ConstraintUtils.collectionToString(spaceNames, true);
            String subSubCatKey = subCatKey + spaceNamesString;
            ProblemCategory subSubCategory = getSubCategory(subSubCatKey, subCategory);
            subSubCategory.setName(spaceNamesString);
            String problemKey = subCatKey + spaceIds;
            Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);

            ArrayList sortedSpaces = new ArrayList(area.getSpaces());
            Collections.sort(sortedSpaces, DISPLAY_NAME_COMPARATOR);
            problem.setName(ConstraintUtils.collectionToString(sortedSpaces, false));
            problem.setGeneratedComment(comment);
            problem.addInvolvedEntities(area.getSpaces(), DecisionState.UNDEFINED);
            problem.addInvolvedEntities(Arrays.asList(violation.getComponents()),
                                        DecisionState.UNDEFINED);
            Collection violatingComponents = new ArrayList();
            violation.getViolatingComponents(violatingComponents);
            problem.addInvolvedEntities(violatingComponents, DecisionState.INFORMATION);
            subSubCategory.addIssue(problem);
        }

        /**
         * Returns the first space requirement for which this helper rule generated the given
         * problem.
         *
         * @return The first matching space requirement or null if no matching requirement exists
         */
        protected AccessibilityRequirement getMatchingRequirement(DefaultTableParameterModel tm,
                                                                  Problem problem)
        {
            String key = problem.getKey().toString();
            if (key.startsWith(problemKeyPrefix))
            {
                // Rows are scanned in table order across the whole table, not only the row used
                // during check, so identical requirements in several rows resolve to the first.
                for (int i = 0; i < tm.getRowCount(); i++)
                {
                    AccessibilityRequirement[] requirements =
                        (AccessibilityRequirement[]) tm.getValueAt(i,
                                                                   DoorRule.REQUIREMENT_COLUMN);
                    if (requirements != null)
                    {
                        for (int j = 0; j < requirements.length; j++)
                        {
                            if (isMatchingRequirement((LayoutRequirement) requirements[j], key))
                            {
                                return requirements[j];
                            }
                        }
                    }
                }
            }
            return null;
        }

        protected abstract boolean isMatchingRequirement(LayoutRequirement requirement, String key);

        protected abstract String getSubCategoryKey(LayoutRequirement req, int problemType);

        protected abstract String getSubCategoryName(LayoutRequirement req, int problemType);

        /**
         * Draws, for each door or opening among the involved entities that are not for
         * information, the requirement footprint in the default colour. Overlaps with violating
         * components are drawn in red, and measurements are placed 10 above the footprint's
         * elevation.
         */
        protected void visualize(Problem problem, LayoutRequirement req,
                                 VisualizerInterface visualizer)
        {
            Collection entities = problem.getAllInvolvedEntities();
            Set infoEntities = problem.getForInformationEntities();

            // Entities for information are the components violating the area requirement;
            // the remaining ones include the checked doors and openings
            entities.removeAll(infoEntities);

            Color3f intersectionColor = new Color3f(1, 0, 0);
            // A new task for each problem, so areas of problems shown before are not drawn again.
            SPACE_REQ_VISUALIZATION_TASK = new AreaVisualizationTask();

            for (Iterator iter = entities.iterator(); iter.hasNext();)
            {
                Entity entity = (Entity) iter.next();

                if (entity instanceof SDoor || entity instanceof SOpening)
                {
                    Area area = req.getRequirementFootPrint(entity);
                    double elevation = req.getGlobalBottomElevation(entity);

                    SPACE_REQ_VISUALIZATION_TASK.setElevation(elevation);
                    SPACE_REQ_VISUALIZATION_TASK.addAreaAndColor(area,
                                                                 AreaVisualizationTask.DEFAULT_COLOR);

                    for (Iterator infoIter = infoEntities.iterator(); infoIter.hasNext();)
                    {
                        Entity intersected = (Entity) infoIter.next();
                        if (req.isViolatingComponent(entity, intersected))
                        {
                            Area intersectionArea =
                                req.getIntersectionArea(entity, intersected,
                                                        req.getRequirementFootPrint(entity));
                            SPACE_REQ_VISUALIZATION_TASK.addAreaAndColor(intersectionArea,
                                                                         intersectionColor);
                        }
                    }

                    Point[][] baselines = req.getMeasurementBaselines(entity);

                    SPACE_REQ_VISUALIZATION_TASK.addMeasuresToAreas(area, baselines, visualizer,
                                                                    elevation + 10.0);
                }
            }
            visualizer.visualize(SPACE_REQ_VISUALIZATION_TASK);
        }
    } // HelperRequirement

    /**
     * One reason an element failed. keyPrefix selects the localized texts
     * "<key>.PROBLEM_DESCRIPTION" and "<key>.CATEGORY_NAME", and entities holds extra involved
     * entities such as ramps. entities is never null.
     */
    private class DoorProblem
    {
        protected final String keyPrefix;
        protected final Collection entities;

        private DoorProblem(String keyPrefix, Collection entities)
        {
            this.keyPrefix = keyPrefix;
            this.entities = entities == null ? Collections.EMPTY_LIST : entities;
        }

        public String toString()
        {
            return keyPrefix;
        }

        /**
         * The description pattern receives the element's display name as argument {0}.
         */
        protected String getComment(SElement doorElement)
        {
            Object[] args = { doorElement.getDisplayName() };
            String pattern = getString(keyPrefix + ".PROBLEM_DESCRIPTION");
            return "- " + MessageFormat.format(pattern, args);
        }

        IssueSeverity getSeverity()
        {
            return IssueSeverity.NORMAL;
        }
    } // class DoorProblem

    /**
     * Dimension failure with the measured value and limit preformatted. Severity comes from the
     * relative deviation: below 5% MINOR, below 20% NORMAL, otherwise MAJOR, and NORMAL for a zero
     * limit. For example, 855 against 900 is exactly 0.05, so NORMAL; 700 against 900 is 0.22, so
     * MAJOR.
     */
    private class DimensionProblem
        extends DoorProblem
    {
        private final String arg1;
        private final String arg2;
        private final IssueSeverity severity;

        private DimensionProblem(String keyPrefix, double value, double limit, Format fmt,
                                 Collection entities)
        {
            super(keyPrefix, entities);

            arg1 = fmt.format(new Double(value));
            arg2 = fmt.format(new Double(limit));

            IssueSeverity tmpSeverity = IssueSeverity.NORMAL;

            if (limit != 0)
            {
                double diff = Math.abs(limit - value);
                double ratio = diff / limit;
                if (ratio < 0.05)
                {
                    tmpSeverity = IssueSeverity.MINOR;
                }
                else if (ratio < 0.20)
                {
                    tmpSeverity = IssueSeverity.NORMAL;
                }
                else
                {
                    tmpSeverity = IssueSeverity.MAJOR;
                }
            }
            severity = tmpSeverity;
        }

        @Override
        IssueSeverity getSeverity()
        {
            return severity;
        }

        @Override
        protected String getComment(SElement doorElement)
        {
            String pattern = getString(keyPrefix + ".PROBLEM_DESCRIPTION");

            // Arguments are {0} element name, {1} measured value and {2} limit, as the localized
            // pattern expects.
            Object[] args = { doorElement.getDisplayName(), arg1, arg2 };
            return "- " + MessageFormat.format(pattern, args);
        }
    } // class DimensionProblem

    /**
     * Problem key for distance problems. Equality and hash use only the key text, so a fresh key
     * finds an existing problem with the same text. The first key object keeps collecting point
     * pairs and the shortest length.
     */
    private static class DimensionProblemKey
        implements Serializable
    {
        private static final long serialVersionUID = 8577249631665018216L;

        private final String key;

        private final ArrayList dimensionPoints = new ArrayList();
        private double minDistance = Double.MAX_VALUE;

        /**
         * @param newP
         * @return true if the points were added and are the shortest distance so far
         */
        private boolean addDimensionPoints(Point[] newP)
        {
            for (Iterator iterator = dimensionPoints.iterator(); iterator.hasNext();)
            {
                Point[] oldP = (Point[]) iterator.next();
                // A pair within 1.0 of a stored pair at both ends, in either order, counts as a
                // duplicate and is not stored again.
                if (oldP[0].epsilonEquals(newP[0], 1.0)
                    && oldP[1].epsilonEquals(newP[1], 1.0)
                    || oldP[0].epsilonEquals(newP[1], 1.0)
                    && oldP[1].epsilonEquals(newP[0], 1.0))
                {
                    return false;
                }
            }
            dimensionPoints.add(newP);
            // Only a new shortest pair returns true. For example, with a minimum of 900 a pair of
            // 850 returns true, while one of 950 is stored but returns false.
            double length = GeomUtils2D.length(newP[0], newP[1]);
            if (length < minDistance)
            {
                minDistance = length;
                return true;
            }
            return false;
        }

        private DimensionProblemKey(String key)
        {
            super();
            this.key = key;
        }

        @Override
        public String toString()
        {
            return key;
        }

        /**
         * Compares the key with obj.toString(), so a plain String with the same text is also
         * equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            return key.equals(obj.toString());
        }

        @Override
        public int hashCode()
        {
            return key.hashCode();
        }
    } // class DimensionProblemKey

}
