// Stand-in for the host: edits a requirement cell by choosing the kind of requirement from prototypes.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ui;

import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;

import java.awt.Component;
import java.lang.reflect.Array;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class RequirementCellEditor
    extends AbstractCellEditor
    implements TableCellEditor
{
    private final Object[] prototypes;
    private final JComboBox comboBox;
    private Object[] value;

    public RequirementCellEditor(Object[] prototypes)
    {
        this.prototypes = prototypes;
        comboBox = new JComboBox(prototypes);
    }

    /** Shows the prototypes with the one of the cell's (first) requirement's kind selected. */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        this.value = value instanceof Object[] ? (Object[]) value : null;
        for (int i = 0; i < prototypes.length; i++)
        {
            if (this.value != null && this.value.length > 0 && this.value[0] != null
                && prototypes[i].getClass() == this.value[0].getClass())
            {
                comboBox.setSelectedIndex(i);
            }
        }
        return comboBox;
    }

    /**
     * A one-element array (of the prototypes' array type) of the chosen kind: the cell's own
     * requirement when it is of that kind, else a copy of the prototype.
     */
    public Object getCellEditorValue()
    {
        Object chosen = comboBox.getSelectedItem();
        if (value != null && value.length == 1 && value[0] != null && value[0].getClass() == chosen.getClass())
        {
            return value;
        }
        Object[] result = (Object[]) Array.newInstance(prototypes.getClass().getComponentType(), 1);
        result[0] = ((AccessibilityRequirement) chosen).copy();
        return result;
    }
}
