// Stand-in for the host: free floor as wide as a stair's first flight and of a depth before its first step.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.stair;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairStep;

public class StairBeginningRectangleRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    private double depth = 1500;

    public void setDepth(double depth)
    {
        this.depth = depth;
    }

    /** Whether the area lies after the last flight's last step instead of before the first flight's first step. */
    protected boolean atEnd()
    {
        return false;
    }

    private StairFlight getFlight(Object stair)
    {
        StairProperties properties = RoutePlugin.getInstance().getStairProperties((SElement) stair);
        return properties == null ? null : atEnd() ? properties.getLastFlight() : properties.getFirstFlight();
    }

    /**
     * The rectangle along the long side of the first (last) step that faces down (up) the flight;
     * the walking direction runs from the first step's centre to the last one's.
     */
    protected Point[][] getFootprints(Object stair)
    {
        StairFlight flight = getFlight(stair);
        if (flight == null)
        {
            return new Point[0][];
        }
        StairStep[] steps = flight.getSteps();
        double[] first = axes(GeomUtils.minimumAreaBoundingBox2d(steps[0].getFootprint()));
        double[] last = axes(GeomUtils.minimumAreaBoundingBox2d(steps[steps.length - 1].getFootprint()));
        double[] f = atEnd() ? last : first;
        if (-f[3] * (last[0] - first[0]) + f[2] * (last[1] - first[1]) < 0)
        {
            f[2] = -f[2];
            f[3] = -f[3];
        }
        double b0 = atEnd() ? f[5] / 2 : -f[5] / 2 - depth;
        return new Point[][] {
            rectangle(f[0], f[1], f[2], f[3], -f[4] / 2, f[4] / 2, b0, b0 + depth, getGlobalBottomElevation(stair)) };
    }

    /** The begin (end) elevation of the flight. */
    public double getGlobalBottomElevation(Object stair)
    {
        StairFlight flight = getFlight(stair);
        if (flight == null)
        {
            return super.getGlobalBottomElevation(stair);
        }
        return atEnd() ? flight.getEndElevation() : flight.getBeginElevation();
    }

    public String toString()
    {
        return "free area " + len(depth) + " deep at the " + (atEnd() ? "end" : "beginning") + " of the stair";
    }
}
