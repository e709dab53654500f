// Stand-in for the host: a dimension line between two points.
package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

public class DimensionVisualizationTask extends VisualizationTask
{
    private final Point3d from;
    private final Point3d to;
    private final Vector3d normal;
    private final Vector3d up;

    public DimensionVisualizationTask(Point3d from, Point3d to, Tuple3d normal, Tuple3d up)
    {
        this.from = new Point3d(from);
        this.to = new Point3d(to);
        this.normal = new Vector3d(normal);
        this.up = new Vector3d(up);
    }

    public void visualize(VisualizationInterface v)
    {
        v.addDimension(from, to, normal, up);
    }
}
