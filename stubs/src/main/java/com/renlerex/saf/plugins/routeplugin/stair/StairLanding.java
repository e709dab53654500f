// Stand-in for the host: a stair landing, its plan footprint, elevation and width.
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

public class StairLanding implements VerticalAccessElement
{
    private final Point[] footprint;
    private final double elevation;

    public StairLanding(Point[] footprint, double elevation)
    {
        this.footprint = footprint;
        this.elevation = elevation;
    }

    public Point[] getFootprint()
    {
        return footprint;
    }

    public double getElevation()
    {
        return elevation;
    }

    /** The short side of the footprint's minimum-area rectangle. */
    public double getWidth()
    {
        return StairStep.rectangleSide(footprint, false);
    }
}
