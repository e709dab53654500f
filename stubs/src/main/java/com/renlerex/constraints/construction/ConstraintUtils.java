// Stand-in for the host: shared helpers of constraints (texts, the inadequate-information category, editors).
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Static helpers for constraint texts and editors: collectionToString builds comma-joined lists
 * (entities by display name) that getCommonIrrelevantComment reuses, and the cell editor offers
 * the non-empty types of the current model's entities of a class in an editable combo box.
 */
public class ConstraintUtils
{
    /** Joins the items with ", " (an SEntity by its display name), sorted when asked. */
    public static String collectionToString(Collection collection, boolean sort)
    {
        List texts = new ArrayList();
        for (Iterator iter = collection.iterator(); iter.hasNext();)
        {
            Object item = iter.next();
            texts.add(item instanceof SEntity ? ((SEntity) item).getDisplayName() : String.valueOf(item));
        }
        if (sort)
        {
            Collections.sort(texts);
        }
        return String.join(", ", texts);
    }

    public static ProblemCategory getInadequateInformationCategory(Constraint constraint)
    {
        ProblemCategory category = constraint.getCategory("INADEQUATE_INFORMATION");
        category.setName("Inadequate information");
        return category;
    }

    public static String getCommonIrrelevantNoParametersComment()
    {
        return "The rule has no parameters set, so there is nothing to check.";
    }

    public static String getCommonIrrelevantComment(Collection classes)
    {
        return "The model has no components of the classes this rule checks: "
            + collectionToString(classes, true) + ".";
    }

    /** An editable combo box of the types of the current model's entities of the class. */
    public static TableCellEditor getConstructionTypeCellEditor(TableModel model, Class cls)
    {
        TreeSet types = new TreeSet();
        SModel current = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (current != null)
        {
            Object[] entities = current.findAll(cls, null);
            for (int i = 0; i < entities.length; i++)
            {
                String type = ((SEntity) entities[i]).getType(false);
                if (type.length() > 0)
                {
                    types.add(type);
                }
            }
        }
        JComboBox box = new JComboBox(types.toArray());
        box.setEditable(true);
        return new DefaultCellEditor(box);
    }
}
