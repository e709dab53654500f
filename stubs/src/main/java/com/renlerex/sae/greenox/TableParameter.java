// Stand-in for the host: a table parameter over a DefaultTableParameterModel, shown in a JTable.
package com.renlerex.sae.greenox;

import com.renlerex.saf.plugins.classificationplugin.ClassificationUtils;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TableParameter extends ConstraintParameter
{
    private transient JTable table;

    public TableParameter(Constraint owner, String nameID, String[] columnIds)
    {
        super(owner, nameID, new DefaultTableParameterModel(columnIds));
    }

    public DefaultTableParameterModel getTableModel()
    {
        return (DefaultTableParameterModel) getValue();
    }

    public JTable getTable()
    {
        if (table == null)
        {
            table = new JTable(getTableModel());
        }
        return table;
    }

    public void setColumnIDs(String[] columnIds)
    {
        getTableModel().setColumnIdentifiers(columnIds);
    }

    /** The cell value, or null for a row outside the table. */
    public Object getValueAt(int row, int column)
    {
        DefaultTableParameterModel model = getTableModel();
        return row < 0 || row >= model.getRowCount() ? null : model.getValueAt(row, column);
    }

    /**
     * Among the rows whose pattern in the column matches the value ("*" or empty matches anything,
     * null included), the one with the most complex pattern, the first on ties; -1 when none.
     */
    public int getMatchingRow(Object value, int column)
    {
        int best = -1;
        int bestComplexity = -1;
        DefaultTableParameterModel model = getTableModel();
        for (int i = 0; i < model.getRowCount(); i++)
        {
            Object cell = model.getValueAt(i, column);
            String pattern = cell == null ? "" : cell.toString().trim();
            if (pattern.length() == 0 || pattern.equals("*") || Operators.MATCHES.accept(value, pattern))
            {
                int complexity = ClassificationUtils.getComplexity(pattern);
                if (complexity > bestComplexity)
                {
                    best = i;
                    bestComplexity = complexity;
                }
            }
        }
        return best;
    }

    protected JComponent createEditor()
    {
        return new JScrollPane(getTable());
    }
}
