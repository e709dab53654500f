// Stand-in for the host: draws areas and polygons at an elevation and hands out measures of areas.
package com.renlerex.saf.plugins.accessibilityplugin.visualizations;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.DimensionVisualizationTask;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class AreaVisualizationTask
    extends VisualizationTask
{
    public static final Color3f DEFAULT_COLOR = new Color3f(0f, 0.6f, 1f);

    /** What to draw: {Point[] polygon, Color3f, float[] {transparency, thickness}}. */
    private final List items = new ArrayList();
    private double elevation;

    /** The elevation everything is drawn at. */
    public void setElevation(double elevation)
    {
        this.elevation = elevation;
    }

    /** Adds the area (its outlines), half transparent. */
    public void addAreaAndColor(Area area, Color3f color)
    {
        List polygons = new ArrayList();
        LayoutPlugin.areaToPolygons(area, polygons, null);
        for (Iterator iter = polygons.iterator(); iter.hasNext();)
        {
            items.add(new Object[] { iter.next(), color, new float[] { 0.5f, 1f } });
        }
    }

    /** Adds a polygon outline of the given line thickness. */
    public void addPolygonAndColor(Point[] polygon, Color3f color, float thickness)
    {
        if (polygon != null)
        {
            items.add(new Object[] { polygon, color, new float[] { 0f, thickness } });
        }
    }

    /**
     * Shows one dimension per baseline at the elevation, its up vector pointing away from the
     * area's centre.
     */
    public void addMeasuresToAreas(Area area, Point[][] baselines, VisualizerInterface visualizer, double elevation)
    {
        Rectangle2D bounds = area.getBounds2D();
        for (int i = 0; i < baselines.length; i++)
        {
            Point3d from = new Point3d(baselines[i][0].x, baselines[i][0].y, elevation);
            Point3d to = new Point3d(baselines[i][1].x, baselines[i][1].y, elevation);
            Vector3d up = new Vector3d(from.y - to.y, to.x - from.x, 0);
            up.normalize();
            if (up.x * ((from.x + to.x) / 2 - bounds.getCenterX()) + up.y * ((from.y + to.y) / 2 - bounds.getCenterY()) < 0)
            {
                up.negate();
            }
            visualizer.visualize(new DimensionVisualizationTask(from, to, new Vector3d(0, 0, 1), up));
        }
    }

    /** Draws everything added so far, at the elevation. */
    public void visualize(VisualizationInterface v)
    {
        for (Iterator iter = items.iterator(); iter.hasNext();)
        {
            Object[] item = (Object[]) iter.next();
            Point[] source = (Point[]) item[0];
            Point[] polygon = new Point[source.length];
            for (int i = 0; i < source.length; i++)
            {
                polygon[i] = new Point(source[i].x, source[i].y, elevation);
            }
            float[] style = (float[]) item[2];
            v.addPolygon(polygon, (Color3f) item[1], style[0], style[1]);
        }
    }
}
