// Stand-in for the host: the 3D shapes of entities, one closed TriangleArray prism per part (its top sloped where the part's is).
package com.renlerex.saf.plugins.java3dplugin;

import com.renlerex.sae.geometry.GeometryFactory;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sai.pmi.IComponent;

import java.util.List;

import javax.media.j3d.Geometry;
import javax.media.j3d.Shape3D;

public class SceneModel
{
    /** A Shape3D with one closed TriangleArray per part of the entity; null when it has no parts. */
    public Shape3D getShape(IComponent entity)
    {
        List parts = ((SEntity) entity).getParts();
        Shape3D shape = null;
        for (int i = 0; i < parts.size(); i++)
        {
            SEntity.Part part = (SEntity.Part) parts.get(i);
            Geometry prism = GeometryFactory.getInstance().createPrism(part.polygon, part.bottom, part.top);
            if (shape == null)
            {
                shape = new Shape3D(prism);
            }
            else
            {
                shape.addGeometry(prism);
            }
        }
        return shape;
    }
}
