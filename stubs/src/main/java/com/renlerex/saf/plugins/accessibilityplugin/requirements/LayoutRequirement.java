// Stand-in for the host: a requirement for free floor at an element; violated when obstacles stand on that floor.
package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.Iterator;
import java.util.List;

public abstract class LayoutRequirement
    extends AccessibilityRequirement
{
    private static final long serialVersionUID = 1L;

    /** The plan polygons of the free floor required at the element (none here). */
    protected Point[][] getFootprints(Object element)
    {
        return new Point[0][];
    }

    /** The required free floor at the element as an area. */
    public Area getRequirementFootPrint(Object element)
    {
        Area area = new Area();
        Point[][] polygons = getFootprints(element);
        for (int i = 0; i < polygons.length; i++)
        {
            area.add(LayoutPlugin.polygonToArea(polygons[i]));
        }
        return area;
    }

    /** The floor elevation of the required area: the element's bottom. */
    public double getGlobalBottomElevation(Object element)
    {
        return QtoUtils.getBottomElevation((SEntity) element, false);
    }

    /** Obstacles lower than this above the floor do not count. */
    public double getBottomTolerance()
    {
        return 50;
    }

    /** A violation when obstacles stand on the required free floor, else null. */
    public RequirementViolation check(Object element)
    {
        Area footprint = getRequirementFootPrint(element);
        List obstacles = AccessibilityPlugin.getObstacles(footprint, getGlobalBottomElevation(element), element);
        if (obstacles.isEmpty())
        {
            return null;
        }
        double share = getCoveredArea(element, obstacles, footprint) / LayoutPlugin.getArea(footprint);
        String text = ((SEntity) element).getDisplayName() + ": the required " + this + " is blocked by "
            + names(obstacles) + " (" + UnitSettingPlugin.getInstance().getPercentFormat().format(new Double(share))
            + " of it covered)";
        return new RequirementViolation(new IComponent[] { (IComponent) element }, new IComponent[0], obstacles, 1,
                                        text);
    }

    public boolean isViolatingComponent(Object element, Object other)
    {
        return AccessibilityPlugin.isObstacle(other, getRequirementFootPrint(element),
                                              getGlobalBottomElevation(element), element);
    }

    /** The part of the footprint that the other component covers. */
    public Area getIntersectionArea(Object element, Object other, Area footprint)
    {
        Area area = LayoutPlugin.getAreaCopy((SEntity) other);
        area.intersect(footprint);
        return area;
    }

    /** The width and depth edges of each required rectangle. */
    public Point[][] getMeasurementBaselines(Object element)
    {
        Point[][] polygons = getFootprints(element);
        Point[][] lines = new Point[polygons.length * 2][];
        for (int i = 0; i < polygons.length; i++)
        {
            lines[2 * i] = new Point[] { polygons[i][0], polygons[i][1] };
            lines[2 * i + 1] = new Point[] { polygons[i][1], polygons[i][2] };
        }
        return lines;
    }

    /** The size of the union of what the obstacles cover of the footprint. */
    protected double getCoveredArea(Object element, List obstacles, Area footprint)
    {
        Area covered = new Area();
        for (Iterator iter = obstacles.iterator(); iter.hasNext();)
        {
            covered.add(getIntersectionArea(element, iter.next(), footprint));
        }
        return LayoutPlugin.getArea(covered);
    }

    /** The minimum rectangle of the element's plan, see axes(Point[]). */
    protected static double[] axes(Object element)
    {
        return axes(GeomUtils.minimumAreaBoundingBox2d(LayoutPlugin.getFootprint((SEntity) element)));
    }

    /**
     * A rectangle given by its corners as {centre x, centre y, unit long axis x, y, long side,
     * short side}.
     */
    protected static double[] axes(Point[] r)
    {
        double ax = r[1].x - r[0].x;
        double ay = r[1].y - r[0].y;
        double bx = r[2].x - r[1].x;
        double by = r[2].y - r[1].y;
        double a = Math.hypot(ax, ay);
        double b = Math.hypot(bx, by);
        double cx = (r[0].x + r[2].x) / 2;
        double cy = (r[0].y + r[2].y) / 2;
        return a >= b ? new double[] { cx, cy, ax / a, ay / a, a, b } : new double[] { cx, cy, bx / b, by / b, b, a };
    }

    /**
     * The rectangle of the points (x, y) + a * u + b * n at elevation z, for a in [a0, a1] and b in
     * [b0, b1], where u = (ux, uy) is a unit vector and n = (-uy, ux) its left normal.
     */
    protected static Point[] rectangle(double x, double y, double ux, double uy, double a0, double a1, double b0,
                                       double b1, double z)
    {
        double[] a = { a0, a1, a1, a0 };
        double[] b = { b0, b0, b1, b1 };
        Point[] p = new Point[4];
        for (int i = 0; i < 4; i++)
        {
            p[i] = new Point(x + a[i] * ux - b[i] * uy, y + a[i] * uy + b[i] * ux, z);
        }
        return p;
    }
}
