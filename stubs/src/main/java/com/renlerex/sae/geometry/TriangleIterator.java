// Stand-in for the host: walks the triangles of a triangle geometry or of an entity's shape.
package com.renlerex.sae.geometry;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;

public class TriangleIterator
{
    private final List points = new ArrayList();
    private int index = 0;

    /** The triangles of a TriangleArray (none for another or a null geometry), moved by the transform when not null. */
    public TriangleIterator(Geometry geometry, Transform3D transform)
    {
        add(geometry, transform);
    }

    /** The triangles of every part of the entity, in global coordinates. */
    public TriangleIterator(SEntity entity)
    {
        Shape3D shape = Java3dPlugin.getInstance().getSceneModel().getShape(entity);
        for (int i = 0; shape != null && i < shape.numGeometries(); i++)
        {
            add(shape.getGeometry(i), entity.getGlobalTransformation());
        }
    }

    private void add(Geometry geometry, Transform3D transform)
    {
        if (geometry instanceof javax.media.j3d.TriangleArray)
        {
            GeometryArray array = (GeometryArray) geometry;
            for (int i = 0; i < array.getVertexCount(); i++)
            {
                Point3d p = new Point3d();
                array.getCoordinate(i, p);
                if (transform != null)
                {
                    transform.transform(p);
                }
                points.add(p);
            }
        }
    }

    /** The number of triangles. */
    public int size()
    {
        return points.size() / 3;
    }

    public boolean hasNext()
    {
        return index + 3 <= points.size();
    }

    /** Sets a, b and c to the corners of the next triangle. */
    public void next(Point3d a, Point3d b, Point3d c)
    {
        a.set((Point3d) points.get(index));
        b.set((Point3d) points.get(index + 1));
        c.set((Point3d) points.get(index + 2));
        index += 3;
    }

    /** Starts again from the first triangle. */
    public void reset()
    {
        index = 0;
    }
}
