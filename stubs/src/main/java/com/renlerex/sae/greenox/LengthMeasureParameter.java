// Stand-in for the host: a length parameter in millimetres, 0 by default.
package com.renlerex.sae.greenox;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class LengthMeasureParameter extends ConstraintParameter
{
    public LengthMeasureParameter(Constraint owner, String nameID)
    {
        super(owner, nameID, new Double(0.0));
    }

    public double getDoubleValue()
    {
        return ((Number) getValue()).doubleValue();
    }

    protected JComponent createEditor()
    {
        final JTextField field = new JTextField(String.valueOf(getDoubleValue()), 8);
        field.addActionListener(e -> setValue(Double.valueOf(field.getText().trim())));
        return field;
    }
}
