// Stand-in for the host: plan (x, y) measures of points and polygons.
package com.renlerex.sae.geometry;

import javax.vecmath.Point3d;

public class GeomUtils2D
{
    /** Distance of a and b in plan. */
    public static double length(Point3d a, Point3d b)
    {
        return Math.sqrt(lengthSquared(a, b));
    }

    /** Squared distance of a and b in plan. */
    public static double lengthSquared(Point3d a, Point3d b)
    {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        return dx * dx + dy * dy;
    }

    /** Twice the signed plan area (positive when counter-clockwise). */
    static double signedArea2(Point3d[] p)
    {
        double sum = 0.0;
        for (int i = 0; i < p.length; i++)
        {
            Point3d b = p[(i + 1) % p.length];
            sum += p[i].x * b.y - b.x * p[i].y;
        }
        return sum;
    }

    /** The absolute plan area of the polygon. */
    public static double polygonArea(Point3d[] polygon)
    {
        return Math.abs(signedArea2(polygon)) / 2.0;
    }

    /**
     * Sets centroid to the plan centroid of the polygon (the vertex mean when it has no area);
     * its z is the mean z of the vertices.
     */
    public static void polygonCentroid(Point3d[] polygon, Point3d centroid)
    {
        double a2 = signedArea2(polygon);
        double cx = 0.0;
        double cy = 0.0;
        double z = 0.0;
        for (int i = 0; i < polygon.length; i++)
        {
            Point3d a = polygon[i];
            Point3d b = polygon[(i + 1) % polygon.length];
            double cross = a.x * b.y - b.x * a.y;
            cx += Math.abs(a2) > 1e-9 ? (a.x + b.x) * cross : a.x;
            cy += Math.abs(a2) > 1e-9 ? (a.y + b.y) * cross : a.y;
            z += a.z;
        }
        double d = Math.abs(a2) > 1e-9 ? 3.0 * a2 : polygon.length;
        centroid.set(cx / d, cy / d, z / polygon.length);
    }
}
