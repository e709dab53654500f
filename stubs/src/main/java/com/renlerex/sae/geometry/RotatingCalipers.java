// Stand-in for the host: minimum-area bounding rectangles in plan and their extension.
package com.renlerex.sae.geometry;

import org.locationtech.jts.algorithm.MinimumAreaRectangle;
import org.locationtech.jts.geom.Coordinate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class RotatingCalipers
{
    /** The 4 corners, in order along the outline and at z 0, of the smallest rectangle around the points in plan. */
    public static Point[] minimumAreaBoundingBox2D(Point3d[] points)
    {
        Coordinate[] c = new Coordinate[points.length];
        for (int i = 0; i < points.length; i++)
        {
            c[i] = new Coordinate(points[i].x, points[i].y);
        }
        Coordinate[] r = MinimumAreaRectangle.getMinimumRectangle(GeometryFactory.JTS.createMultiPointFromCoords(c))
            .getCoordinates();
        // a rectangle gives its closed ring, collinear points a segment, equal points one point
        int[] index = r.length >= 4 ? new int[] {0, 1, 2, 3} : r.length == 2 ? new int[] {0, 1, 1, 0} : new int[4];
        Point[] box = new Point[4];
        for (int i = 0; i < 4; i++)
        {
            box[i] = new Point(r[index[i]].x, r[index[i]].y, 0.0);
        }
        return box;
    }

    /** Moves, in place, the long sides of the rectangle out by longSides and the short sides by shortSides. */
    public static void extendBoundingBox(Point[] box, double longSides, double shortSides)
    {
        Point3d center = new Point3d();
        for (int i = 0; i < 4; i++)
        {
            center.scaleAdd(0.25, box[i], center);
        }
        Vector3d u = new Vector3d();
        Vector3d v = new Vector3d();
        u.sub(box[1], box[0]);
        v.sub(box[2], box[1]);
        // the sides along u move across v, the sides along v move across u
        boolean uLong = u.lengthSquared() >= v.lengthSquared();
        double du = uLong ? shortSides : longSides;
        double dv = uLong ? longSides : shortSides;
        u.normalize();
        v.normalize();
        Vector3d w = new Vector3d();
        for (int i = 0; i < 4; i++)
        {
            w.sub(box[i], center);
            box[i].scaleAdd(Math.signum(w.dot(u)) * du, u, box[i]);
            box[i].scaleAdd(Math.signum(w.dot(v)) * dv, v, box[i]);
        }
    }
}
