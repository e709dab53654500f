// Stand-in for the host: builds closed triangle geometry; an extrusion is the profile's plan polygon as a vertical prism.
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
     * The profile's plan polygon less the holes (each a Point[]) as a closed TriangleArray prism from
     * min(profile z) + route[0].z to max(profile z) + route[last].z.
     */
    public Geometry createExtrusion(Point[] profile, List holes, Point[] route)
    {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < profile.length; i++)
        {
            min = Math.min(min, profile[i].z);
            max = Math.max(max, profile[i].z);
        }
        LinearRing[] rings = new LinearRing[holes.size()];
        for (int i = 0; i < rings.length; i++)
        {
            rings[i] = ring((Point3d[]) holes.get(i));
        }
        List triangles = new ArrayList();
        addPrism(JTS.createPolygon(ring(profile), rings), min + route[0].z, max + route[route.length - 1].z, triangles);
        return toArray(triangles);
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

    /** Adds the outward-facing triangles (3 points each) of the polygon's prism from z0 to z1. */
    static void addPrism(Polygon polygon, double z0, double z1, List out)
    {
        org.locationtech.jts.geom.Geometry caps = PolygonTriangulator.triangulate(polygon);
        for (int i = 0; i < caps.getNumGeometries(); i++)
        {
            Coordinate[] t = caps.getGeometryN(i).getCoordinates();
            boolean ccw = (t[1].x - t[0].x) * (t[2].y - t[0].y) - (t[1].y - t[0].y) * (t[2].x - t[0].x) > 0;
            Coordinate b = ccw ? t[1] : t[2];
            Coordinate c = ccw ? t[2] : t[1];
            add(out, t[0], z1, b, z1, c, z1);
            add(out, t[0], z0, c, z0, b, z0);
        }
        addSides(polygon.getExteriorRing(), true, z0, z1, out);
        for (int i = 0; i < polygon.getNumInteriorRing(); i++)
        {
            addSides(polygon.getInteriorRingN(i), false, z0, z1, out);
        }
    }

    private static void addSides(LineString ring, boolean shell, double z0, double z1, List out)
    {
        Coordinate[] c = ring.getCoordinates();
        // a shell is walked counter-clockwise, a hole clockwise, so that the faces look outwards
        boolean reverse = Orientation.isCCW(c) != shell;
        for (int i = 0; i + 1 < c.length; i++)
        {
            Coordinate a = c[reverse ? i + 1 : i];
            Coordinate b = c[reverse ? i : i + 1];
            add(out, a, z0, b, z0, b, z1);
            add(out, a, z0, b, z1, a, z1);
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
