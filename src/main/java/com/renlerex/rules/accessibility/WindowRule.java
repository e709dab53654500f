package com.renlerex.rules.accessibility;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.RequirementCellEditor;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.RequirementTableCellRenderer;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.window.CorridorEndRequirement;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.TransparentVisualizationTask;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JTable;

/**
 * Rule class for the Window Checking Rule in the Renlerex Accessibility Building Rules
 * Plugin.
 */
public class WindowRule extends DefaultRule
{
    /**
     * This value stays fixed so that saved rule instances still deserialize.
     */
    private static final long serialVersionUID = -7121460208855214726L;

    /** Column used to identify the parameter row that corresponds to the current space. */
    private static final int CLASSIFICATION_COLUMN = 0;
    
    /** Column used to identify the maximum allowed sill height. */
    private static final int SILL_COLUMN = 1;

    /** Column used to identify the set of requirements for the window. */
    private static final int REQUIREMENT_COLUMN = 2;
    
    /** The key of the "too high sill" check. */
    private static final String KEY_TOO_HIGH_SILL = "tooHighSill";

    /** The key of the "at end of corridor" check. */
    private static final String KEY_CORRIDOR_END = "atEndOfCorridor";

    /**
     * The identifiers of the columns
     */
    private static final String[] requirementIds = {"classification", "maximumSillHeight", "requirements"};
    
    /** The user set accessibility requirements for windows. */
    private TableParameter cpRequirements =
            new TableParameter(this, "cpRequirements", requirementIds);

    /** Temporary collection for storing spaces around a window. */
    private static final HashSet SPACES = new HashSet();
    
    /**
     * Constructor initializing the UI components for this classification.
     */
    public WindowRule() {
        super();

        /*
         * Initialize the UI components
         */
        initUiComponents();
    }

    /**
     * Restores the column identifiers and UI components after deserialization.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // The constructor does not run on deserialization, so the column ids and table editors are
        // set up again here.
        ois.defaultReadObject();

        /*
         * Make sure that the columns are initialized properly
         */
        cpRequirements.setColumnIDs(requirementIds);
        
        /*
         * Make sure that the UI components are initialized properly after deserialization.
         */
        initUiComponents();
    }
    
    /**
     * Initializes UI components used in this rule.
     */
    private void initUiComponents() {
        // The column classes chosen here decide which of the editors and renderers below each
        // column uses.
        DefaultTableParameterModel reqTableModel = cpRequirements.getTableModel();
        reqTableModel.setColumnClass(CLASSIFICATION_COLUMN, Classification.class);
        reqTableModel.setColumnClass(SILL_COLUMN, LengthFormat.class);
        
        reqTableModel.setColumnClass(REQUIREMENT_COLUMN, AccessibilityRequirement.class);

        JTable requirementsTable = cpRequirements.getTable();
        requirementsTable.setDefaultEditor(Classification.class,
                Classification.getClassificationTableCellEditor("spaceUsage"));

        // CorridorEndRequirement is the only requirement type offered. It is also the only type
        // that check() acts on, so any other type in a cell would be ignored.
        AccessibilityRequirement[] reqInstances = {new CorridorEndRequirement()};

        requirementsTable.setDefaultEditor(AccessibilityRequirement.class,
                new RequirementCellEditor(reqInstances));
        
        requirementsTable.setDefaultRenderer(AccessibilityRequirement.class,
                RequirementTableCellRenderer.INSTANCE);
    }

    /**
     * Returns the usage classification used in the Renlerex Accessibility checking
     * plugin.
     * 
     * @return the usage classification
     */
    private static Classification getUsageClassification() {
        return ClassificationPlugin.getInstance().getClassification("spaceUsage");
    }

    /**
     * 
     * {@inheritDoc}
     */
    public boolean isEvaluationPossible() {
        // Evaluation is possible only when no irrelevance comment applies.
        return getIrrelevantComment().length() == 0;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public String getIrrelevantComment() {
        String comment = "";
        // An empty parameter table always makes the rule irrelevant, whatever the classification
        // state.
        if (cpRequirements.getTableModel().getRowCount() == 0) {
            comment = ConstraintUtils.getCommonIrrelevantNoParametersComment();
        }
        else {
            comment = AccessibityRuleUtils.getClassificationMissingComment("spaceUsage");
        }

        return comment;
    }

    

    /**
     * 
     * {@inheritDoc}
     */
    protected Class getCheckedClass() {
        return SWindow.class;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void check(Entity entity) {
        SWindow window = (SWindow)entity;

        // Get the spaces around the window
        ConstructionUtils.getOpeningSpaces(window, SPACES);

        /*
         * Only windows with exactly one neighbouring space are checked
         */
        if (SPACES.size() == 1) {
            // Windows with zero or several adjoining spaces are skipped, because the sill height
            // and corridor checks need a single reference space.
            SSpace space = (SSpace)SPACES.iterator().next();
            Classification usage = getUsageClassification();
            // With no usage classification, null is passed as the key for row matching.
            String classification = (usage != null) ? usage.getClassification(space) : null;

            // Find correct row for the space
            int row = cpRequirements.getMatchingRow(classification, CLASSIFICATION_COLUMN);

            // Check sill height restriction
            Number maxSill = (Number)cpRequirements.getValueAt(row, SILL_COLUMN);
            // A row without a sill value skips the sill check but still runs its requirements.
            if (maxSill != null) {
                checkSillHeight(window, space, maxSill.doubleValue());
            }

            // Get the required accessibility requirements
            Object[] reqs = (Object[])cpRequirements.getValueAt(row, REQUIREMENT_COLUMN);
            if (reqs != null) {
                // Check all requirements
                for (int i = 0; i < reqs.length; i++) {
                    if (reqs[i] instanceof CorridorEndRequirement) {
                        checkCorridorEndRequirement(window, space, (CorridorEndRequirement)reqs[i]);
                    }
                }
            }
        }

        // SPACES is one static set shared by every call and every instance, so it must be emptied
        // after each window. Otherwise the next window's neighbour count would include this
        // window's spaces.
        SPACES.clear();
    }

    /**
     * Checks the sill height of the given opening.
     * 
     * @param window
     *      The window which is the target of the check.
     * @param space
     *      The space.
     * @param maxSillHeight
     *      The maximum allowed sill height.
     */
    private void checkSillHeight(SWindow window, SSpace space, double maxSillHeight) {
        // A limit of zero or below turns the sill check off for that row.
        if (maxSillHeight > 0.0) {
            double windowEle = QtoUtils.getBottomElevation(window, false);
            double spaceEle = QtoUtils.getBottomElevation(space, false);
            // The sill height is measured from the space floor, not from zero. Example: a window
            // bottom at 3.90 and a space bottom at 3.00 give 0.90.
            double value = windowEle - spaceEle;

            checkDoubleValues(window, space, value, maxSillHeight, KEY_TOO_HIGH_SILL, false);
        }
    }
    
    /**
     * Checks whether the window is positioned at the end of a corridor.
     * 
     * @param window
     *      The window which is the target of the check.
     * @param space
     *      The space.
     * @param endReq
     *      The end requirement.
     */
    private void checkCorridorEndRequirement(SWindow window, SSpace space, CorridorEndRequirement endReq) {
        RequirementViolation violation = endReq.check(window, space);
        if (violation != null) {
            String type = space.getType(true);
    
            // Create category for space type
            ProblemCategory category = getCategory(type);
            category.setName(type);
    
            String subCatKey = new StringBuffer().append(KEY_CORRIDOR_END).append(type).toString();
            ProblemCategory subCategory = getSubCategory(subCatKey, category);
            subCategory.setName(getString(KEY_CORRIDOR_END));
    
            // This key uses the space id, not the window id, so every flagged window of one space
            // produces the same key.
            String problemKey = new StringBuffer().append(subCatKey).append(space.getId()).toString();
            Problem problem = createProblem(problemKey, IssueSeverity.NORMAL);
            problem.setName(space.getDisplayName());

            // The violation is created only in the case that the window is at the end of a corridor
            problem.addEntity(space);
            problem.addEntity(window);

           // Collect windows to get their names in a string
           ArrayList windows = new ArrayList();
           // The comment lists every SWindow among the problem's involved entities, not only the
           // window added just above.
           Iterator iter = problem.getInvolvedEntities().iterator();
           while(iter.hasNext()) {
               Object obj = iter.next();
               if(obj instanceof SWindow) {
                   windows.add(obj);
               }
           }            

            Object[] args = {ConstraintUtils.collectionToString(windows, true), space.getDisplayName()};
            problem.setGeneratedComment(MessageFormat.format(getString(KEY_CORRIDOR_END + "Comment"), args));

            subCategory.addIssue(problem);
        }
    }

    /**
     * Checks whether the given values are between specified range.
     * 
     * @param window
     *      The window which is the target of the check.
     * @param space
     *      The space.
     * @param value
     *      The value to be checked.
     * @param target
     *      The target value.
     * @param key
     *      String key for detecting the location of the error in the model tree and
     *      error message.
     * @param targetIsMinimum
     *      True if the target value is the minimum value instead of maximum.
     */
    private void checkDoubleValues(SWindow window, SSpace space, double value, double target, String key, boolean targetIsMinimum) {
        // Stage one compares the raw values. Stage two below repeats the comparison after rounding
        // to the user's length precision. A breach that vanishes at display precision is not
        // reported, so an issue never shows two equal-looking numbers.
        if ((targetIsMinimum && value < target) || (!targetIsMinimum && value > target)) {
            /*
             * Round the values to the selected precision to check whether the difference
             * in actual value is negligible.
             */
            LengthUnitType unit =
                    UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();

            double roundedValue = unit.getRoundedInternalValue(value);
            double roundedTarget = unit.getRoundedInternalValue(target);

            // The same test as above, applied to the rounded values. Example: a sill of 0.8004
            // against a limit of 0.800, at millimetre precision, rounds to 0.800 on both sides and
            // raises no issue.
            if ((targetIsMinimum && roundedValue < roundedTarget) || (!targetIsMinimum && roundedValue > roundedTarget)) {
                LengthFormat lf =
                        UnitSettingPlugin.getInstance().getLengthFormat();
                // The value is negated for minimum limits, so that in both modes a larger sort key
                // means a worse breach.
                Double sorterKey = new Double(targetIsMinimum ? -value : value);

                // The target is always positive here, because the only caller checks for that
                // first, so the division is defined. Examples: 0.82 against 0.80 gives 0.025,
                // which is MINOR. 1.30 against 0.80 gives 0.625, which is MAJOR. Ratios from 0.05
                // to 0.5 give NORMAL.
                double diffRatio = Math.abs(value - target) / target;
                IssueSeverity severity = IssueSeverity.NORMAL;
                if (diffRatio < 0.05) {
                    severity = IssueSeverity.MINOR;
                }
                else if (diffRatio > 0.5) {
                    severity = IssueSeverity.MAJOR;
                }

                createProblem(window, space, key, lf.format(value), lf.format(target), sorterKey, severity);
            }
        }
    }

    /**
     * Creates a new problem from the given input.
     * 
     * @param window
     *      The window which is the focus of the problem
     * @param space
     *      The space.
     * @param key
     *      The key used for generating the problem
     * @param arg1
     *      The first argument used to create the comment
     * @param arg2
     *      The second argument used to create the comment
     * @param sorterKey
     *      The sorting key
     * @param losSeverity
     *      the LOS severity of the problem.
     */
    private void createProblem(SWindow window, SSpace space, String key, Object arg1, Object arg2, Comparable sorterKey, IssueSeverity losSeverity) {
        String type = space.getType(true);

        // Create category for space type
        ProblemCategory category = getCategory(type);
        category.setName(type);

        // The check key is prefixed to the space type, so each check has its own subcategory under
        // each space type category.
        String subCatKey = new StringBuffer().append(key).append(type).toString();
        ProblemCategory subCategory = getSubCategory(subCatKey, category);
        subCategory.setName(getString(key));

        Object[] args = {window.getDisplayName(), arg1, arg2};

        // This key uses the window id, so each window gets its own sill issue within a
        // subcategory.
        String problemKey = new StringBuffer().append(subCatKey).append(window.getId()).toString();
        Problem problem = createProblem(problemKey, losSeverity);
        problem.setName(space.getDisplayName());
        
        // The message pattern is looked up under key + "Comment". It receives {0} window name, {1}
        // formatted value and {2} formatted limit.
        problem.setGeneratedComment(MessageFormat.format(getString(new StringBuffer().append(key).append("Comment").toString()), args));

        problem.addEntity(space);
        problem.addEntity(window);
        problem.setSorterKey(sorterKey);

        subCategory.addIssue(problem);
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void visualize(Problem problem, VisualizerInterface v) {
        super.visualize(problem, v);

        // Set other places relevant too in a transparent way
        Set infoEntities = problem.getForInformationEntities();
        // The problem's informational entities are drawn transparently, on top of what the parent
        // class visualizes.
        v.visualize(new TransparentVisualizationTask(infoEntities));
    }
}
