// Stand-in for the host: a straight ramp flight between a begin and an end segment; widths, length, slope and direction are derived.
package com.renlerex.saf.plugins.routeplugin.ramp;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

import javax.vecmath.Vector3d;

public class RampFlight implements VerticalAccessElement
{
    private final Point[] beginSegment;
    private final Point[] endSegment;
    private final double beginElevation;
    private final double endElevation;

    /** The segments (two plan points each) are the flight's lower and upper edges across the walking direction. */
    public RampFlight(Point[] beginSegment, Point[] endSegment, double beginElevation, double endElevation)
    {
        this.beginSegment = beginSegment;
        this.endSegment = endSegment;
        this.beginElevation = beginElevation;
        this.endElevation = endElevation;
    }

    public Point[] getBeginSegment()
    {
        return beginSegment;
    }

    public Point[] getEndSegment()
    {
        return endSegment;
    }

    public double getBeginElevation()
    {
        return beginElevation;
    }

    public double getEndElevation()
    {
        return endElevation;
    }

    public double getBeginWidth()
    {
        return Math.hypot(beginSegment[1].x - beginSegment[0].x, beginSegment[1].y - beginSegment[0].y);
    }

    public double getEndWidth()
    {
        return Math.hypot(endSegment[1].x - endSegment[0].x, endSegment[1].y - endSegment[0].y);
    }

    /** The plan vector from the begin segment's midpoint to the end segment's midpoint. */
    private Vector3d run()
    {
        return new Vector3d((endSegment[0].x + endSegment[1].x - beginSegment[0].x - beginSegment[1].x) / 2,
            (endSegment[0].y + endSegment[1].y - beginSegment[0].y - beginSegment[1].y) / 2, 0);
    }

    /** The plan distance of the segments' midpoints. */
    public double getLength()
    {
        return run().length();
    }

    /** The rise divided by the length. */
    public double getSlope()
    {
        return Math.abs(endElevation - beginElevation) / getLength();
    }

    /** The unit plan vector from the begin to the end segment's midpoint. */
    public Vector3d getBeginDir()
    {
        Vector3d dir = run();
        dir.normalize();
        return dir;
    }

    /** The unit plan vector from the end to the begin segment's midpoint, back into the flight. */
    public Vector3d getEndDir()
    {
        Vector3d dir = getBeginDir();
        dir.negate();
        return dir;
    }
}
