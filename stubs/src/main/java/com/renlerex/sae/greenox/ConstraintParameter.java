// Stand-in for the host: a parameter of a constraint, registered with it, with a lazily made settings panel.
package com.renlerex.sae.greenox;

import com.renlerex.sae.ui.ParameterChangedEvent;

import java.io.Serializable;
import java.util.MissingResourceException;

import javax.swing.JComponent;

public abstract class ConstraintParameter implements Serializable
{
    private final Constraint owner;
    private final String nameID;
    private Object value;
    private transient ParameterPanel panel;

    protected ConstraintParameter(Constraint owner, String nameID, Object value)
    {
        this.owner = owner;
        this.nameID = nameID;
        this.value = value;
        owner.addParameter(this);
    }

    public String getNameID()
    {
        return nameID;
    }

    /** The owner's resource text for the name id, else the id itself. */
    public String getName()
    {
        try
        {
            return owner.getString(nameID);
        }
        catch (MissingResourceException e)
        {
            return nameID;
        }
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
        if (panel != null)
        {
            panel.fire(new ParameterChangedEvent(this));
        }
    }

    public ParameterPanel getSettingParameterPanel()
    {
        if (panel == null)
        {
            panel = new ParameterPanel(this, createEditor());
        }
        return panel;
    }

    /** The component that edits the value. */
    protected abstract JComponent createEditor();
}
