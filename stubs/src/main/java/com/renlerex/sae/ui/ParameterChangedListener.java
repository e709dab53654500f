// Stand-in for the host: told when a parameter's value changes.
package com.renlerex.sae.ui;

public interface ParameterChangedListener
{
    void parameterChanged(ParameterChangedEvent event);
}
