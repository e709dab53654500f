// Stand-in for the host: a whole-number parameter, 0 by default.
package com.renlerex.sae.greenox;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class IntegerParameter extends ConstraintParameter
{
    public IntegerParameter(Constraint owner, String nameID)
    {
        super(owner, nameID, new Integer(0));
    }

    protected JComponent createEditor()
    {
        final JTextField field = new JTextField(String.valueOf(getValue()), 4);
        field.addActionListener(e -> setValue(Integer.valueOf(field.getText().trim())));
        return field;
    }
}
