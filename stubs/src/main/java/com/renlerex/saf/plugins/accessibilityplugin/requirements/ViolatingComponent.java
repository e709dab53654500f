// Stand-in for the host: a component that causes a requirement violation.
package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sai.pmi.IComponent;

public class ViolatingComponent
{
    private final IComponent component;

    public ViolatingComponent(IComponent component)
    {
        this.component = component;
    }

    public IComponent getComponent()
    {
        return component;
    }
}
