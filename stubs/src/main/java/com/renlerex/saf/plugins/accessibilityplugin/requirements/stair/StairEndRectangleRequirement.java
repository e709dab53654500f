// Stand-in for the host: free floor as wide as a stair's last flight and of a depth after its last step.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.stair;

public class StairEndRectangleRequirement
    extends StairBeginningRectangleRequirement
{
    private static final long serialVersionUID = 1L;

    protected boolean atEnd()
    {
        return true;
    }
}
