// Stand-in for the host: plan areas of entities (union of their parts) and 2D area helpers.
package com.renlerex.saf.plugins.layoutplugin;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.renlerex.SEntity;

import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;

public class LayoutPlugin
{
    private static final GeometryFactory JTS = new GeometryFactory();

    /** The union of the plan polygons of the entity's (an SEntity's) parts. */
    public static ImmutableArea getArea(Object entity)
    {
        Area area = new Area();
        for (Iterator iter = ((SEntity) entity).getParts().iterator(); iter.hasNext();)
        {
            area.add(polygonToArea(((SEntity.Part) iter.next()).polygon));
        }
        return new ImmutableArea(area);
    }

    /** A new, changeable copy of getArea(entity). */
    public static Area getAreaCopy(Object entity)
    {
        return new Area(getArea(entity));
    }

    /** The size of the area (holes excluded). */
    public static double getArea(Area area)
    {
        List rings = rings(area);
        double sum = 0.0;
        for (int i = 0; i < rings.size(); i++)
        {
            Point[] ring = (Point[]) rings.get(i);
            // outer rings and holes run opposite ways, so their signed areas add up to the net area
            sum += GeomUtils2D.polygonArea(ring) * (isShell(ring, rings) ? 1.0 : -1.0);
        }
        return sum;
    }

    /** The outline of the entity in plan at z 0: the largest outer ring of its area; null without parts. */
    public static Point[] getFootprint(Object entity)
    {
        return getLargestPolygon(getArea(entity), 1.0);
    }

    /** The same as getFootprint, as points the caller may change. */
    public static Point[] getFootprintCopy(Object entity)
    {
        return getFootprint(entity);
    }

    /** The plan polygon as an area. */
    public static Area polygonToArea(Point3d[] polygon)
    {
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i < polygon.length; i++)
        {
            if (i == 0)
            {
                path.moveTo(polygon[i].x, polygon[i].y);
            }
            else
            {
                path.lineTo(polygon[i].x, polygon[i].y);
            }
        }
        path.closePath();
        return new Area(path);
    }

    /** Adds the outer rings of the area to polygons and, when holes is not null, its holes to holes, as Point[] at z 0. */
    public static void areaToPolygons(Area area, Collection polygons, Collection holes)
    {
        List rings = rings(area);
        for (int i = 0; i < rings.size(); i++)
        {
            Point[] ring = (Point[]) rings.get(i);
            if (isShell(ring, rings))
            {
                polygons.add(ring);
            }
            else if (holes != null)
            {
                holes.add(ring);
            }
        }
    }

    /** Grows (positive distance) or shrinks (negative) the area in place by the distance. */
    public static void resizeArea(Area area, double distance)
    {
        Geometry grown = toGeometry(area).buffer(distance);
        area.reset();
        if (!grown.isEmpty())
        {
            area.add(new Area(new ShapeWriter().toShape(grown)));
        }
    }

    /** The outer ring of the area with the largest area, curves flattened to the given flatness; null when empty. */
    public static Point[] getLargestPolygon(Area area, double flatness)
    {
        List rings = rings(area, flatness);
        Point[] largest = null;
        for (int i = 0; i < rings.size(); i++)
        {
            Point[] ring = (Point[]) rings.get(i);
            if (isShell(ring, rings) && (largest == null || GeomUtils2D.polygonArea(ring) > GeomUtils2D.polygonArea(largest)))
            {
                largest = ring;
            }
        }
        return largest;
    }

    /** The 4 corners of the minimum-area rectangle around the area. */
    public static Point[] getMinumumAreaBoundingRectangle(Area area)
    {
        List points = new ArrayList();
        List rings = rings(area);
        for (int i = 0; i < rings.size(); i++)
        {
            points.addAll(java.util.Arrays.asList((Point[]) rings.get(i)));
        }
        return RotatingCalipers.minimumAreaBoundingBox2D((Point[]) points.toArray(new Point[0]));
    }

    /** Sets p1 and p2 to the ends of the shorter of the rectangle's sides 0-1 and 1-2. */
    public static void getShorterRectangleSegment(Point3d[] rectangle, Point3d p1, Point3d p2)
    {
        boolean first = rectangle[0].distanceSquared(rectangle[1]) <= rectangle[1].distanceSquared(rectangle[2]);
        p1.set(rectangle[first ? 0 : 1]);
        p2.set(rectangle[first ? 1 : 2]);
    }

    private static List rings(Area area)
    {
        return rings(area, 1.0);
    }

    /** The closed rings of the area's outline as Point[] (without the repeated first point). */
    private static List rings(Area area, double flatness)
    {
        List rings = new ArrayList();
        List ring = new ArrayList();
        double[] c = new double[6];
        for (PathIterator iter = area.getPathIterator(null, flatness); !iter.isDone(); iter.next())
        {
            int type = iter.currentSegment(c);
            if (type == PathIterator.SEG_CLOSE)
            {
                if (ring.size() >= 3)
                {
                    rings.add(ring.toArray(new Point[0]));
                }
                ring = new ArrayList();
            }
            else
            {
                if (type == PathIterator.SEG_MOVETO)
                {
                    ring.clear();
                }
                Point p = new Point(c[0], c[1], 0.0);
                if (ring.isEmpty() || !p.epsilonEquals((Point) ring.get(ring.size() - 1), 1e-9))
                {
                    ring.add(p);
                }
            }
        }
        return rings;
    }

    /** Areas give outer rings and holes opposite turns: a ring is a shell when it turns as the largest ring does. */
    private static boolean isShell(Point[] ring, List rings)
    {
        Point[] largest = ring;
        for (int i = 0; i < rings.size(); i++)
        {
            Point[] other = (Point[]) rings.get(i);
            if (GeomUtils2D.polygonArea(other) > GeomUtils2D.polygonArea(largest))
            {
                largest = other;
            }
        }
        return (turn(ring) > 0) == (turn(largest) > 0);
    }

    private static double turn(Point[] ring)
    {
        double sum = 0.0;
        for (int i = 0; i < ring.length; i++)
        {
            Point b = ring[(i + 1) % ring.length];
            sum += ring[i].x * b.y - b.x * ring[i].y;
        }
        return sum;
    }

    /** The area as a JTS geometry: each hole goes to the smallest outer ring that holds it. */
    public static Geometry toGeometry(Area area)
    {
        List rings = rings(area);
        List shells = new ArrayList();
        List holes = new ArrayList();
        for (int i = 0; i < rings.size(); i++)
        {
            Point[] ring = (Point[]) rings.get(i);
            (isShell(ring, rings) ? shells : holes).add(ring(ring));
        }
        List[] holesOf = new List[shells.size()];
        for (int i = 0; i < holesOf.length; i++)
        {
            holesOf[i] = new ArrayList();
        }
        for (int h = 0; h < holes.size(); h++)
        {
            LinearRing hole = (LinearRing) holes.get(h);
            int best = -1;
            for (int s = 0; s < shells.size(); s++)
            {
                Polygon shell = JTS.createPolygon((LinearRing) shells.get(s));
                if (shell.covers(hole) && (best < 0
                    || shell.getArea() < JTS.createPolygon((LinearRing) shells.get(best)).getArea()))
                {
                    best = s;
                }
            }
            holesOf[best].add(hole);
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++)
        {
            polygons[i] = JTS.createPolygon((LinearRing) shells.get(i),
                (LinearRing[]) holesOf[i].toArray(new LinearRing[0]));
        }
        return JTS.createMultiPolygon(polygons);
    }

    private static LinearRing ring(Point[] p)
    {
        Coordinate[] c = new Coordinate[p.length + 1];
        for (int i = 0; i < p.length; i++)
        {
            c[i] = new Coordinate(p[i].x, p[i].y);
        }
        c[p.length] = c[0];
        return JTS.createLinearRing(c);
    }
}
