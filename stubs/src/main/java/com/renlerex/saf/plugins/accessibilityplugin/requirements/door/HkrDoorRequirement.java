// Stand-in for the host: a free rectangle on the swing side whose depth grows as the door gets narrower.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;

public class HkrDoorRequirement
    extends DoorRectangleRequirement
{
    private static final long serialVersionUID = 1L;

    private double depthSum = 2400;
    private transient AccessibleDoorDimensionGetter dimensionGetter;

    public HkrDoorRequirement()
    {
        setWidth(1500);
        setDepth(1500);
    }

    public double getDepthSum()
    {
        return depthSum;
    }

    public void setDepthSum(double depthSum)
    {
        this.depthSum = depthSum;
    }

    public void setDimensionGetter(AccessibleDoorDimensionGetter dimensionGetter)
    {
        this.dimensionGetter = dimensionGetter;
    }

    /** Depth max(depth, depthSum - the door's width) when a dimension getter is set, else depth. */
    protected Point[][] getFootprints(Object door)
    {
        double depth = dimensionGetter == null ? getDepth()
            : Math.max(getDepth(), depthSum - dimensionGetter.getWidth((SEntity) door));
        return new Point[][] { doorRectangle(door, -getWidth() / 2, getWidth() / 2, 1, depth) };
    }

    public String toString()
    {
        return "free area " + len(getWidth()) + " x max(" + len(getDepth()) + ", " + len(depthSum)
            + " - door width) in front of the door";
    }
}
