// Stand-in for the host: 3D helpers (copies, boxes, circles, projections, ray and segment hits, volumes).
package com.renlerex.sae.geometry;

import java.util.Collection;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class GeomUtils
{
    /** A new array of new points equal to the given ones. */
    public static Point[] deepCopy(Point[] points)
    {
        Point[] copy = new Point[points.length];
        for (int i = 0; i < points.length; i++)
        {
            copy[i] = new Point(points[i]);
        }
        return copy;
    }

    /** Sets lower and upper to the corners of the axis-aligned box around the points. */
    public static void getBoundingBox(Point3d[] points, Point3d lower, Point3d upper)
    {
        lower.set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        upper.set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        for (int i = 0; i < points.length; i++)
        {
            lower.set(Math.min(lower.x, points[i].x), Math.min(lower.y, points[i].y), Math.min(lower.z, points[i].z));
            upper.set(Math.max(upper.x, points[i].x), Math.max(upper.y, points[i].y), Math.max(upper.z, points[i].z));
        }
    }

    /** 36 points, counter-clockwise at z 0, on the circle of the given centre and radius. */
    public static Point[] getCirclePoints(double x, double y, double radius)
    {
        Point[] points = new Point[36];
        for (int i = 0; i < points.length; i++)
        {
            double angle = 2.0 * Math.PI * i / points.length;
            points[i] = new Point(x + radius * Math.cos(angle), y + radius * Math.sin(angle), 0.0);
        }
        return points;
    }

    /** Sets result to the foot of the perpendicular from p to the line a-b, kept on the segment when clamp is true. */
    public static void dropPointOnLine(Point3d a, Point3d b, Point3d p, Point3d result, boolean clamp)
    {
        Vector3d ab = new Vector3d();
        Vector3d ap = new Vector3d();
        ab.sub(b, a);
        ap.sub(p, a);
        double t = ab.lengthSquared() > 0.0 ? ap.dot(ab) / ab.lengthSquared() : 0.0;
        if (clamp)
        {
            t = Math.max(0.0, Math.min(1.0, t));
        }
        result.scaleAdd(t, ab, a);
    }

    /** The corners of the minimum-area rectangle around the points in plan (see RotatingCalipers). */
    public static Point[] minimumAreaBoundingBox2d(Point3d[] points)
    {
        return RotatingCalipers.minimumAreaBoundingBox2D(points);
    }

    /** The same for a collection of points. */
    public static Point[] minimumAreaBoundingBox2d(Collection points)
    {
        return RotatingCalipers.minimumAreaBoundingBox2D((Point3d[]) points.toArray(new Point3d[0]));
    }

    /**
     * 'i' with result set to the hit point when the ray from origin along dir meets the triangle
     * a, b, c at t >= 0 (edges included), else '0'.
     */
    public static char rayTriangleIntersection(Point3d origin, Vector3d dir, Point3d a, Point3d b, Point3d c,
                                               Point3d result)
    {
        Vector3d e1 = new Vector3d();
        Vector3d e2 = new Vector3d();
        Vector3d p = new Vector3d();
        Vector3d s = new Vector3d();
        Vector3d q = new Vector3d();
        e1.sub(b, a);
        e2.sub(c, a);
        p.cross(dir, e2);
        double det = e1.dot(p);
        if (Math.abs(det) < 1e-12)
        {
            return '0';
        }
        s.sub(origin, a);
        double u = s.dot(p) / det;
        q.cross(s, e1);
        double v = dir.dot(q) / det;
        double t = e2.dot(q) / det;
        if (u < 0.0 || v < 0.0 || u + v > 1.0 || t < 0.0)
        {
            return '0';
        }
        result.scaleAdd(t, dir, origin);
        return 'i';
    }

    /**
     * 'e' with result set to the crossing point (z taken along a-b) when the segments a-b and c-d
     * meet in plan, else '0' (parallel segments count as not meeting).
     */
    public static char segmentSegmentIntersection2d(Point3d a, Point3d b, Point3d c, Point3d d, Point3d result)
    {
        double rx = b.x - a.x;
        double ry = b.y - a.y;
        double sx = d.x - c.x;
        double sy = d.y - c.y;
        double den = rx * sy - ry * sx;
        if (Math.abs(den) < 1e-12)
        {
            return '0';
        }
        double qx = c.x - a.x;
        double qy = c.y - a.y;
        double t = (qx * sy - qy * sx) / den;
        double u = (qx * ry - qy * rx) / den;
        if (t < 0.0 || t > 1.0 || u < 0.0 || u > 1.0)
        {
            return '0';
        }
        result.set(a.x + t * rx, a.y + t * ry, a.z + t * (b.z - a.z));
        return 'e';
    }

    /** The volume enclosed by the closed triangle geometries of the shape (moved by t when not null); 0 for null. */
    public static double shapeVolume(Shape3D shape, Transform3D t)
    {
        double sum = 0.0;
        Point3d a = new Point3d();
        Point3d b = new Point3d();
        Point3d c = new Point3d();
        Point3d origin = null;
        Vector3d cross = new Vector3d();
        for (int i = 0; shape != null && i < shape.numGeometries(); i++)
        {
            TriangleIterator iter = new TriangleIterator(shape.getGeometry(i), t);
            while (iter.hasNext())
            {
                iter.next(a, b, c);
                // signed tetrahedra from a point near the shape, which keeps the sums small
                origin = origin == null ? new Point3d(a) : origin;
                a.sub(origin);
                b.sub(origin);
                c.sub(origin);
                cross.cross(new Vector3d(b), new Vector3d(c));
                sum += cross.dot(new Vector3d(a));
            }
        }
        return Math.abs(sum) / 6.0;
    }
}
