// Stand-in for the host: one step of a stair flight, its plan footprint and tread elevation.
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.geometry.Point;

import org.locationtech.jts.algorithm.MinimumAreaRectangle;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class StairStep
{
    private static final GeometryFactory GF = new GeometryFactory();

    private final Point[] footprint;
    private final Point[] notCoveredFootprint;
    private final double elevation;

    public StairStep(Point[] footprint, double elevation)
    {
        this(footprint, elevation, footprint);
    }

    /** notCoveredFootprint: the part of the tread not covered by the step above. */
    public StairStep(Point[] footprint, double elevation, Point[] notCoveredFootprint)
    {
        this.footprint = footprint;
        this.elevation = elevation;
        this.notCoveredFootprint = notCoveredFootprint;
    }

    public Point[] getFootprint()
    {
        return footprint;
    }

    public Point[] getNotCoveredFootprint()
    {
        return notCoveredFootprint;
    }

    public double getElevation()
    {
        return elevation;
    }

    /** The plan polygon of the points as a JTS geometry. */
    static Geometry polygon(Point[] points)
    {
        Coordinate[] c = new Coordinate[points.length + 1];
        for (int i = 0; i < c.length; i++)
        {
            Point p = points[i % points.length];
            c[i] = new Coordinate(p.x, p.y);
        }
        return GF.createPolygon(c);
    }

    /** The side of the polygon's minimum-area rectangle: the long one when longSide, else the short one. */
    static double rectangleSide(Point[] points, boolean longSide)
    {
        Coordinate[] c = MinimumAreaRectangle.getMinimumRectangle(polygon(points)).getCoordinates();
        double a = c[0].distance(c[1]);
        double b = c.length > 2 ? c[1].distance(c[2]) : 0;
        return longSide ? Math.max(a, b) : Math.min(a, b);
    }
}
