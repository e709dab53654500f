// Stand-in for the host: a yes/no parameter, false by default.
package com.renlerex.sae.greenox;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanParameter extends ConstraintParameter
{
    public BooleanParameter(Constraint owner, String nameID)
    {
        super(owner, nameID, Boolean.FALSE);
    }

    public boolean getBooleanValue()
    {
        return ((Boolean) getValue()).booleanValue();
    }

    protected JComponent createEditor()
    {
        final JCheckBox box = new JCheckBox("", getBooleanValue());
        box.addItemListener(e -> setValue(Boolean.valueOf(box.isSelected())));
        return box;
    }
}
