// Stand-in for the host: builds closed triangle geometry; an extrusion is the profile's plan polygon as a vertical prism with planar (maybe sloped) bottom and top.
package com.renlerex.sae.geometry;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.triangulate.polygon.PolygonTriangulator;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3d;

public class GeometryFactory
{
    private static final GeometryFactory INSTANCE = new GeometryFactory();

    static final org.locationtech.jts.geom.GeometryFactory JTS = new org.locationtech.jts.geom.GeometryFactory();

    public static GeometryFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * The profile's plan polygon less the holes (each a Point[]) as a closed TriangleArray prism whose
     * bottom is the profile's plane raised by route[0].z and whose top is that plane raised by
     * route[last].z, so that a sloped profile stays sloped.
     */
    public Geometry createExtrusion(Point[] profile, List holes, Point[] route)
    {
        double[] plane = plane(profile);
        LinearRing[] rings = new LinearRing[holes.size()];
        for (int i = 0; i < rings.length; i++)
        {
            rings[i] = ring((Point3d[]) holes.get(i));
        }
        List triangles = new ArrayList();
        addPrism(JTS.createPolygon(ring(profile), rings), new double[] {plane[0] + route[0].z, plane[1], plane[2]},
                 new double[] {plane[0] + route[route.length - 1].z, plane[1], plane[2]}, triangles);
        return toArray(triangles);
    }

    /** The polygon in plan as a closed TriangleArray prism from bottom to top, a vertex's z lifting the top there. */
    public Geometry createPrism(Point[] polygon, double bottom, double top)
    {
        double[] plane = plane(polygon);
        plane[0] += top;
        List triangles = new ArrayList();
        addPrism(JTS.createPolygon(ring(polygon)), new double[] {bottom, 0.0, 0.0}, plane, triangles);
        return toArray(triangles);
    }

    /**
     * The plane z = p[0] + p[1] x + p[2] y through the points, from their Newell normal; level at the
     * first point's z when they stand upright.
     */
    static double[] plane(Point3d[] p)
    {
        double[] n = new double[3];
        double[] c = new double[3];
        for (int i = 0; i < p.length; i++)
        {
            Point3d a = p[i];
            Point3d b = p[(i + 1) % p.length];
            n[0] += (a.y - b.y) * (a.z + b.z);
            n[1] += (a.z - b.z) * (a.x + b.x);
            n[2] += (a.x - b.x) * (a.y + b.y);
            c[0] += a.x / p.length;
            c[1] += a.y / p.length;
            c[2] += a.z / p.length;
        }
        if (Math.abs(n[2]) < 1e-9)
        {
            return new double[] {p[0].z, 0.0, 0.0};
        }
        return new double[] {c[2] + (n[0] * c[0] + n[1] * c[1]) / n[2], -n[0] / n[2], -n[1] / n[2]};
    }

    static double z(double[] plane, Coordinate c)
    {
        return plane[0] + plane[1] * c.x + plane[2] * c.y;
    }

    static LinearRing ring(Point3d[] p)
    {
        Coordinate[] c = new Coordinate[p.length + 1];
        for (int i = 0; i < p.length; i++)
        {
            c[i] = new Coordinate(p[i].x, p[i].y);
        }
        c[p.length] = c[0];
        return JTS.createLinearRing(c);
    }

    /** Adds the outward-facing triangles (3 points each) of the polygon's prism between the bottom and top planes. */
    static void addPrism(Polygon polygon, double[] bottom, double[] top, List out)
    {
        org.locationtech.jts.geom.Geometry caps = PolygonTriangulator.triangulate(polygon);
        for (int i = 0; i < caps.getNumGeometries(); i++)
        {
            Coordinate[] t = caps.getGeometryN(i).getCoordinates();
            boolean ccw = (t[1].x - t[0].x) * (t[2].y - t[0].y) - (t[1].y - t[0].y) * (t[2].x - t[0].x) > 0;
            Coordinate b = ccw ? t[1] : t[2];
            Coordinate c = ccw ? t[2] : t[1];
            add(out, t[0], z(top, t[0]), b, z(top, b), c, z(top, c));
            add(out, t[0], z(bottom, t[0]), c, z(bottom, c), b, z(bottom, b));
        }
        addSides(polygon.getExteriorRing(), true, bottom, top, out);
        for (int i = 0; i < polygon.getNumInteriorRing(); i++)
        {
            addSides(polygon.getInteriorRingN(i), false, bottom, top, out);
        }
    }

    private static void addSides(LineString ring, boolean shell, double[] bottom, double[] top, List out)
    {
        Coordinate[] c = ring.getCoordinates();
        // a shell is walked counter-clockwise, a hole clockwise, so that the faces look outwards
        boolean reverse = Orientation.isCCW(c) != shell;
        for (int i = 0; i + 1 < c.length; i++)
        {
            Coordinate a = c[reverse ? i + 1 : i];
            Coordinate b = c[reverse ? i : i + 1];
            add(out, a, z(bottom, a), b, z(bottom, b), b, z(top, b));
            add(out, a, z(bottom, a), b, z(top, b), a, z(top, a));
        }
    }

    private static void add(List out, Coordinate a, double za, Coordinate b, double zb, Coordinate c, double zc)
    {
        out.add(new Point3d(a.x, a.y, za));
        out.add(new Point3d(b.x, b.y, zb));
        out.add(new Point3d(c.x, c.y, zc));
    }

    /** A TriangleArray of the points, 3 a triangle. */
    static TriangleArray toArray(List points)
    {
        TriangleArray array = new TriangleArray(points.size(), GeometryArray.COORDINATES);
        array.setCoordinates(0, (Point3d[]) points.toArray(new Point3d[0]));
        return array;
    }
}
