// Stand-in for the host: a free rectangle of a length and width must fit on the accessible floor of a space.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;

import javax.media.j3d.Transform3D;
import javax.vecmath.Vector3d;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;

public class FreeRectangleRequirement
    extends FreeSpaceRequirement
{
    private static final long serialVersionUID = 1L;

    /** The space with the best placement tried for the rectangle and the share of it left uncovered there. */
    public static class ViolatingRectangleComponent
        extends ViolatingComponent
    {
        private final Transform3D transformation;
        private final double cost;

        public ViolatingRectangleComponent(IComponent space, Transform3D transformation, double cost)
        {
            super(space);
            this.transformation = transformation;
            this.cost = cost;
        }

        /** Moves getRequirementPolygon() to the best placement. */
        public Transform3D getTransformation()
        {
            return new Transform3D(transformation);
        }

        public double getCost()
        {
            return cost;
        }
    }

    /** The violation types. */
    public enum Result
    {
        AREA_TOO_SMALL(1, "The free floor is smaller than the required rectangle"),
        NO_PLACE(2, "The required free rectangle fits nowhere on the free floor");

        private final int type;
        private final String text;

        Result(int type, String text)
        {
            this.type = type;
            this.text = text;
        }

        public static Result getResult(int type)
        {
            return type == 1 ? AREA_TOO_SMALL : NO_PLACE;
        }

        public String toString()
        {
            return text;
        }
    }

    private double width;

    /** A rectangle dimension x width. */
    public FreeRectangleRequirement(double dimension, double width)
    {
        super(dimension);
        this.width = width;
    }

    public double getWidth()
    {
        return width;
    }

    /** The rectangle dimension x width with a corner at the origin. */
    public Point[] getRequirementPolygon()
    {
        return rectangle(0, 0, 1, 0, 0, getDimension(), 0, width, 0);
    }

    /**
     * Tries the rectangle along both axes of the space's minimum rectangle on a 100 grid; a
     * violation when no placement lies wholly on the accessible floor within the space.
     */
    public RequirementViolation check(Object element)
    {
        SSpace space = (SSpace) element;
        Area free = new Area(AccessibilityPlugin.getInstance().getAccessibleArea(space).getAccessibleArea());
        free.intersect(LayoutPlugin.getArea(space));
        Geometry floor = AccessibilityPlugin.toGeometry(free);
        PreparedGeometry prepared = PreparedGeometryFactory.prepare(floor);
        double[] f = axes(LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin.getArea(space)));
        double d = getDimension();
        double bestCost = 2;
        Transform3D best = new Transform3D();
        for (int k = 0; k < 2; k++)
        {
            double ux = k == 0 ? f[2] : -f[3];
            double uy = k == 0 ? f[3] : f[2];
            double along = f[4 + k];
            double across = f[5 - k];
            for (int i = 0; i <= Math.ceil(Math.max(0, along - d) / 100); i++)
            {
                for (int j = 0; j <= Math.ceil(Math.max(0, across - width) / 100); j++)
                {
                    double a = -along / 2 + Math.min(i * 100, Math.max(0, along - d));
                    double b = -across / 2 + Math.min(j * 100, Math.max(0, across - width));
                    Point[] r = rectangle(f[0], f[1], ux, uy, a, a + d, b, b + width, 0);
                    Polygon polygon = toPolygon(r);
                    if (prepared.covers(polygon))
                    {
                        return null;
                    }
                    double cost = 1 - polygon.intersection(floor).getArea() / polygon.getArea();
                    if (cost < bestCost)
                    {
                        bestCost = cost;
                        best.rotZ(Math.atan2(uy, ux));
                        best.setTranslation(new Vector3d(r[0].x, r[0].y, 0));
                    }
                }
            }
        }
        int type = floor.getArea() < d * width ? 1 : 2;
        String text = space.getDisplayName() + ": no free rectangle " + len(d) + " x " + len(width) + " fits (free floor "
            + String.format("%.2f", floor.getArea() / 1e6) + " m\u00B2; at best "
            + UnitSettingPlugin.getInstance().getPercentFormat().format(new Double(bestCost)) + " of it is blocked)";
        RequirementViolation violation = new RequirementViolation(new IComponent[] { space }, new IComponent[0],
            new ViolatingComponent[] { new ViolatingRectangleComponent(space, best, bestCost) }, type, text);
        violation.setSorterKey(new Double(bestCost));
        return violation;
    }

    private static Polygon toPolygon(Point[] r)
    {
        Coordinate[] c = new Coordinate[r.length + 1];
        for (int i = 0; i <= r.length; i++)
        {
            c[i] = new Coordinate(r[i % r.length].x, r[i % r.length].y);
        }
        return new GeometryFactory().createPolygon(c);
    }

    public String toString()
    {
        return "free rectangle " + len(getDimension()) + " x " + len(width);
    }
}
