// Stand-in for the host: free floor as wide as a ramp's first flight and of a depth before its begin segment.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.ramp;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;

import javax.vecmath.Vector3d;

public class RampBeginningRectangleRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    private double depth = 1500;

    public void setDepth(double depth)
    {
        this.depth = depth;
    }

    /** Whether the area lies after the last flight's end instead of before the first flight's begin. */
    protected boolean atEnd()
    {
        return false;
    }

    private RampFlight getFlight(Object ramp)
    {
        RampProperties properties = RoutePlugin.getInstance().getRampProperties((SElement) ramp);
        return properties == null ? null : atEnd() ? properties.getLastFlight() : properties.getFirstFlight();
    }

    protected Point[][] getFootprints(Object ramp)
    {
        RampFlight flight = getFlight(ramp);
        if (flight == null)
        {
            return new Point[0][];
        }
        Point[] s = atEnd() ? flight.getEndSegment() : flight.getBeginSegment();
        Vector3d dir = atEnd() ? flight.getEndDir() : flight.getBeginDir();
        double w = Math.hypot(s[1].x - s[0].x, s[1].y - s[0].y);
        double ux = (s[1].x - s[0].x) / w;
        double uy = (s[1].y - s[0].y) / w;
        // Both directions point into the flight, so the area lies on the other side.
        double b0 = -uy * dir.x + ux * dir.y > 0 ? -depth : 0;
        return new Point[][] { rectangle(s[0].x, s[0].y, ux, uy, 0, w, b0, b0 + depth, getGlobalBottomElevation(ramp)) };
    }

    /** The begin (end) elevation of the flight. */
    public double getGlobalBottomElevation(Object ramp)
    {
        RampFlight flight = getFlight(ramp);
        if (flight == null)
        {
            return super.getGlobalBottomElevation(ramp);
        }
        return atEnd() ? flight.getEndElevation() : flight.getBeginElevation();
    }

    public String toString()
    {
        return "free area " + len(depth) + " deep at the " + (atEnd() ? "end" : "beginning") + " of the ramp";
    }
}
