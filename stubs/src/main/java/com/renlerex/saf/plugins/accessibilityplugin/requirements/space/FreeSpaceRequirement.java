// Stand-in for the host: a requirement for free floor in a space, of one main dimension.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;

public abstract class FreeSpaceRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    private double dimension;

    protected FreeSpaceRequirement(double dimension)
    {
        this.dimension = dimension;
    }

    public double getDimension()
    {
        return dimension;
    }
}
