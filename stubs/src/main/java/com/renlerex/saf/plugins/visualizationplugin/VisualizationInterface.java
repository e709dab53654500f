// Stand-in for the host: the drawing calls of the 3D view (not rebuilt: the example's view prints them).
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Entity;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public interface VisualizationInterface
{
    void addPolygon(Point[] polygon, Color3f color, float transparency, float thickness);

    void setTransparent(Entity entity, float transparency);

    void setColor(Entity entity, Color3f color);

    void addDimension(Point3d from, Point3d to, Vector3d normal, Vector3d up);
}
