// Stand-in for the host: shows a requirement cell (an array of requirements) as their texts.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ui;

import com.renlerex.constraints.construction.ConstraintUtils;

import java.util.Arrays;

import javax.swing.table.DefaultTableCellRenderer;

public class RequirementTableCellRenderer
    extends DefaultTableCellRenderer
{
    public static final RequirementTableCellRenderer INSTANCE = new RequirementTableCellRenderer();

    protected void setValue(Object value)
    {
        super.setValue(value instanceof Object[] ? ConstraintUtils.collectionToString(Arrays.asList((Object[]) value),
                                                                                      false) : value);
    }
}
