// Stand-in for the host: the settings panel of a constraint.
package com.renlerex.sae.greenox;

import javax.swing.JPanel;

public class ConstraintSettingsPanel extends JPanel
{
}
