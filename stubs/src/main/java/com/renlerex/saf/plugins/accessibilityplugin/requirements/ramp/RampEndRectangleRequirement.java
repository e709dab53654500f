// Stand-in for the host: free floor as wide as a ramp's last flight and of a depth after its end segment.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ramp;

public class RampEndRectangleRequirement
    extends RampBeginningRectangleRequirement
{
    private static final long serialVersionUID = 1L;

    protected boolean atEnd()
    {
        return true;
    }
}
