// Stand-in for the host: solid intersection, each geometry taken as the vertical prism of its vertices.
package com.renlerex.sae.geometry;

import org.locationtech.jts.algorithm.ConvexHull;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

public class SolidOps
{
    /**
     * Every geometry of a and b (moved by ta and tb) is taken as the vertical prism of its vertices:
     * their plan convex hull from their lowest to their highest z. The result holds one TriangleArray
     * with the prisms shared by each overlapping pair; null when no pair overlaps in volume.
     */
    public static Shape3D intersection(Shape3D a, Shape3D b, Transform3D ta, Transform3D tb)
    {
        List prismsA = prisms(a, ta);
        List prismsB = prisms(b, tb);
        List triangles = new ArrayList();
        for (int i = 0; i < prismsA.size(); i++)
        {
            Object[] pa = (Object[]) prismsA.get(i);
            for (int j = 0; j < prismsB.size(); j++)
            {
                Object[] pb = (Object[]) prismsB.get(j);
                double z0 = Math.max(((double[]) pa[1])[0], ((double[]) pb[1])[0]);
                double z1 = Math.min(((double[]) pa[1])[1], ((double[]) pb[1])[1]);
                if (z1 - z0 > 1e-6)
                {
                    org.locationtech.jts.geom.Geometry common =
                        ((Polygon) pa[0]).intersection((Polygon) pb[0]);
                    if (common instanceof Polygon && common.getArea() > 1e-6)
                    {
                        GeometryFactory.addPrism((Polygon) common, z0, z1, triangles);
                    }
                }
            }
        }
        return triangles.isEmpty() ? null : new Shape3D(GeometryFactory.toArray(triangles));
    }

    /** {plan convex hull, {z min, z max}} of each geometry of the shape that has an area in plan. */
    private static List prisms(Shape3D shape, Transform3D transform)
    {
        List result = new ArrayList();
        Point3d a = new Point3d();
        Point3d b = new Point3d();
        Point3d c = new Point3d();
        for (int i = 0; i < shape.numGeometries(); i++)
        {
            TriangleIterator iter = new TriangleIterator(shape.getGeometry(i), transform);
            List coordinates = new ArrayList();
            double[] z = {Double.MAX_VALUE, -Double.MAX_VALUE};
            while (iter.hasNext())
            {
                iter.next(a, b, c);
                Point3d[] corners = {a, b, c};
                for (int k = 0; k < 3; k++)
                {
                    coordinates.add(new Coordinate(corners[k].x, corners[k].y));
                    z[0] = Math.min(z[0], corners[k].z);
                    z[1] = Math.max(z[1], corners[k].z);
                }
            }
            org.locationtech.jts.geom.Geometry hull =
                new ConvexHull((Coordinate[]) coordinates.toArray(new Coordinate[0]), GeometryFactory.JTS).getConvexHull();
            if (hull instanceof Polygon)
            {
                result.add(new Object[] {hull, z});
            }
        }
        return result;
    }
}
