// Stand-in for the host: a parameter's settings panel, a label and the editor; enabling reaches the editor and a scrolled table.
package com.renlerex.sae.greenox;

import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ParameterPanel extends JPanel
{
    private final JComponent editor;
    private final List listeners = new ArrayList();

    ParameterPanel(ConstraintParameter parameter, JComponent editor)
    {
        super(new BorderLayout());
        this.editor = editor;
        add(new JLabel(parameter.getName()), BorderLayout.NORTH);
        add(editor, BorderLayout.CENTER);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        editor.setEnabled(enabled);
        if (editor instanceof JScrollPane)
        {
            ((JScrollPane) editor).getViewport().getView().setEnabled(enabled);
        }
    }

    public void addConstraintParameterChangedListener(ParameterChangedListener listener)
    {
        listeners.add(listener);
    }

    void fire(ParameterChangedEvent event)
    {
        for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();)
        {
            ((ParameterChangedListener) iter.next()).parameterChanged(event);
        }
    }
}
