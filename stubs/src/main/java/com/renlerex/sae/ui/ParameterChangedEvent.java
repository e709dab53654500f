// Stand-in for the host: the event of a parameter's value change.
package com.renlerex.sae.ui;

import java.util.EventObject;

public class ParameterChangedEvent extends EventObject
{
    public ParameterChangedEvent(Object parameter)
    {
        super(parameter);
    }
}
