// Stand-in for the host: the floor of a space and of the spaces it opens into, less its obstacles.
package com.renlerex.saf.plugins.accessibilityplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.locationtech.jts.algorithm.construct.MaximumInscribedCircle;
import org.locationtech.jts.geom.Geometry;

public class AccessibleArea
{
    /** A circle on the floor: its polygon as an area, its centre and radius. */
    public static class Circle
    {
        public Area area = new Area();
        public Point center = new Point();
        public double radius;
    }

    private final List spaces = new ArrayList();
    private final Area merged = new Area();
    private final List obstacles;
    private final Area accessible;
    private final double elevation;

    /**
     * Collects the space and, through openings that nothing fills, the spaces joined to it; the
     * merged area holds their areas and those openings' plans.
     */
    AccessibleArea(SSpace space)
    {
        elevation = QtoUtils.getBottomElevation(space, false);
        LinkedList todo = new LinkedList();
        todo.add(space);
        while (!todo.isEmpty())
        {
            SSpace current = (SSpace) todo.removeFirst();
            if (spaces.contains(current))
            {
                continue;
            }
            spaces.add(current);
            merged.add(LayoutPlugin.getArea(current));
            Collection openings = new HashSet();
            ConstructionUtils.getSpaceOpenings(current, openings);
            for (Iterator iter = openings.iterator(); iter.hasNext();)
            {
                SEntity opening = (SEntity) iter.next();
                if (opening.getRelated(SFills.class, false, SElement.class).isEmpty())
                {
                    merged.add(LayoutPlugin.getArea(opening));
                    ConstructionUtils.getOpeningSpaces(opening, todo);
                }
            }
        }
        obstacles = AccessibilityPlugin.getObstacles(merged, elevation, null);
        accessible = new Area(merged);
        for (Iterator iter = obstacles.iterator(); iter.hasNext();)
        {
            accessible.subtract(LayoutPlugin.getArea((SEntity) iter.next()));
        }
    }

    public Collection getSpaces()
    {
        return spaces;
    }

    public Area getMergedArea()
    {
        return merged;
    }

    public Collection getObstacles()
    {
        return obstacles;
    }

    /** The merged area less the obstacles. */
    public Area getAccessibleArea()
    {
        return accessible;
    }

    /** The part of the accessible area that a body of the given width reaches. */
    public Area getAccessibleArea(double width)
    {
        Area area = new Area(accessible);
        LayoutPlugin.resizeArea(area, -width / 2);
        LayoutPlugin.resizeArea(area, width / 2);
        return area;
    }

    /** The largest circle on the accessible floor of the given space (radius 0 when none). */
    public Circle getLargestCircle(SSpace space)
    {
        Area area = new Area(accessible);
        area.intersect(LayoutPlugin.getArea(space));
        Geometry geometry = AccessibilityPlugin.toGeometry(area);
        Circle circle = new Circle();
        circle.center.z = elevation;
        if (!geometry.isEmpty())
        {
            MaximumInscribedCircle mic = new MaximumInscribedCircle(geometry, 1.0);
            circle.center.x = mic.getCenter().getX();
            circle.center.y = mic.getCenter().getY();
            circle.radius = mic.getRadiusLine().getLength();
            circle.area = LayoutPlugin.polygonToArea(GeomUtils.getCirclePoints(circle.center.x, circle.center.y,
                                                                               circle.radius));
        }
        return circle;
    }
}
