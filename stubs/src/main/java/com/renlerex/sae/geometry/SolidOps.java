// Stand-in for the host: solid intersection, each geometry taken as a vertical prism with its own plan polygon and planar bottom and top.
package com.renlerex.sae.geometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.union.UnaryUnionOp;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

public class SolidOps
{
    /**
     * Every geometry of a and b (moved by ta and tb) is taken as a vertical prism: its own plan
     * polygon between its planar bottom and top. The result holds one TriangleArray with what each
     * overlapping pair shares at their real heights; null when no pair overlaps in volume.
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
                Geometry common = ((Geometry) pa[0]).intersection((Geometry) pb[0]);
                // the higher bottom and the lower top hold on either side of where the planes cross
                double[][] bottoms = {(double[]) pa[1], (double[]) pb[1]};
                double[][] tops = {(double[]) pa[2], (double[]) pb[2]};
                Geometry aHigher = above(common, bottoms[0], bottoms[1], 0.0);
                Geometry[] byBottom = {aHigher, common.difference(aHigher)};
                for (int k = 0; k < 2; k++)
                {
                    Geometry aLower = above(byBottom[k], tops[1], tops[0], 0.0);
                    Geometry[] byTop = {aLower, byBottom[k].difference(aLower)};
                    for (int m = 0; m < 2; m++)
                    {
                        Geometry shared = above(byTop[m], tops[m], bottoms[k], 1e-6);
                        for (int n = 0; n < shared.getNumGeometries(); n++)
                        {
                            if (shared.getGeometryN(n) instanceof Polygon && shared.getGeometryN(n).getArea() > 1e-6)
                            {
                                GeometryFactory.addPrism((Polygon) shared.getGeometryN(n), bottoms[k], tops[m], triangles);
                            }
                        }
                    }
                }
            }
        }
        return triangles.isEmpty() ? null : new Shape3D(GeometryFactory.toArray(triangles));
    }

    /** The part of g where plane p lies at least min above plane q. */
    private static Geometry above(Geometry g, double[] p, double[] q, double min)
    {
        double d0 = p[0] - q[0] - min;
        double dx = p[1] - q[1];
        double dy = p[2] - q[2];
        if (g.isEmpty() || Math.abs(dx) + Math.abs(dy) < 1e-9)
        {
            return d0 >= 0 ? g : g.getFactory().createPolygon();
        }
        // the corners of g's box, cut by the line where the difference is 0
        Envelope e = g.getEnvelopeInternal();
        e.expandBy(1.0);
        double[][] box = {{e.getMinX(), e.getMinY()}, {e.getMaxX(), e.getMinY()}, {e.getMaxX(), e.getMaxY()},
                          {e.getMinX(), e.getMaxY()}};
        List kept = new ArrayList();
        for (int i = 0; i < 4; i++)
        {
            double[] s = box[i];
            double[] t = box[(i + 1) % 4];
            double ds = d0 + dx * s[0] + dy * s[1];
            double dt = d0 + dx * t[0] + dy * t[1];
            if (ds >= 0)
            {
                kept.add(new Coordinate(s[0], s[1]));
            }
            if ((ds >= 0) != (dt >= 0))
            {
                double f = ds / (ds - dt);
                kept.add(new Coordinate(s[0] + f * (t[0] - s[0]), s[1] + f * (t[1] - s[1])));
            }
        }
        if (kept.size() < 3)
        {
            return g.getFactory().createPolygon();
        }
        kept.add(kept.get(0));
        return g.intersection(g.getFactory().createPolygon((Coordinate[]) kept.toArray(new Coordinate[0])));
    }

    /**
     * {plan polygon, bottom plane, top plane} of each geometry of the shape that has an area in
     * plan: the plan is the union of its upward faces, the planes those of its largest downward
     * and upward faces.
     */
    private static List prisms(Shape3D shape, Transform3D transform)
    {
        List result = new ArrayList();
        Point3d a = new Point3d();
        Point3d b = new Point3d();
        Point3d c = new Point3d();
        for (int i = 0; i < shape.numGeometries(); i++)
        {
            TriangleIterator iter = new TriangleIterator(shape.getGeometry(i), transform);
            List faces = new ArrayList();
            double[] best = {0.0, 0.0};
            double[][] planes = new double[2][];
            while (iter.hasNext())
            {
                iter.next(a, b, c);
                // twice the area in plan, positive for a face that looks up
                double up = (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
                int side = up > 0 ? 1 : 0;
                if (Math.abs(up) > 1e-6 && Math.abs(up) > best[side])
                {
                    best[side] = Math.abs(up);
                    planes[side] = GeometryFactory.plane(new Point3d[] {a, b, c});
                }
                if (up > 1e-6)
                {
                    faces.add(GeometryFactory.JTS.createPolygon(new Coordinate[] {new Coordinate(a.x, a.y),
                        new Coordinate(b.x, b.y), new Coordinate(c.x, c.y), new Coordinate(a.x, a.y)}));
                }
            }
            if (planes[0] != null && planes[1] != null)
            {
                result.add(new Object[] {UnaryUnionOp.union(faces), planes[0], planes[1]});
            }
        }
        return result;
    }
}
