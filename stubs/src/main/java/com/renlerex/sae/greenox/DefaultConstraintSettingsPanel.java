// Stand-in for the host: a settings panel laying out parameter panels with GridBagLayout; gridx 0 starts a row.
package com.renlerex.sae.greenox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class DefaultConstraintSettingsPanel extends ConstraintSettingsPanel
{
    private int row = -1;

    public DefaultConstraintSettingsPanel(Constraint constraint)
    {
        super();
        setLayout(new GridBagLayout());
    }

    public void addParameter(ConstraintParameter parameter, int gridx, int gridwidth, boolean growsVertically)
    {
        if (gridx == 0)
        {
            row++;
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = row;
        c.gridwidth = gridwidth;
        c.weightx = 1.0;
        c.weighty = growsVertically ? 1.0 : 0.0;
        c.fill = growsVertically ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        add(parameter.getSettingParameterPanel(), c);
    }
}
