// Stand-in for the host: finds the current model's components by their bounding boxes.
package com.renlerex.saf.plugins.modelsearchtreeplugin;

import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;

public class ModelSearchTreePlugin
{
    private static final ModelSearchTreePlugin INSTANCE = new ModelSearchTreePlugin();

    public static ModelSearchTreePlugin getInstance()
    {
        return INSTANCE;
    }

    /**
     * Sets lower and upper (either may be null) to the corners of the box around the component's
     * parts; leaves them as they are when it has no parts.
     */
    public void getBounds(IComponent component, Point3d lower, Point3d upper)
    {
        List parts = ((SEntity) component).getParts();
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
                        -Double.MAX_VALUE};
        for (int i = 0; i < parts.size(); i++)
        {
            SEntity.Part part = (SEntity.Part) parts.get(i);
            for (int k = 0; k < part.polygon.length; k++)
            {
                box[0] = Math.min(box[0], part.polygon[k].x);
                box[1] = Math.min(box[1], part.polygon[k].y);
                box[3] = Math.max(box[3], part.polygon[k].x);
                box[4] = Math.max(box[4], part.polygon[k].y);
            }
            box[2] = Math.min(box[2], part.bottom);
            box[5] = Math.max(box[5], part.getHighestTop());
        }
        if (!parts.isEmpty() && lower != null)
        {
            lower.set(box[0], box[1], box[2]);
        }
        if (!parts.isEmpty() && upper != null)
        {
            upper.set(box[3], box[4], box[5]);
        }
    }

    /** The components whose box meets the box lower-upper grown by the tolerance. */
    public IComponent[] search(Point3d lower, Point3d upper, double tolerance)
    {
        return search(lower, upper, Object.class, tolerance);
    }

    /** The components of the class whose box meets the box lower-upper grown by the tolerance. */
    public IComponent[] search(Point3d lower, Point3d upper, Class cls, double tolerance)
    {
        List found = new ArrayList();
        collect(lower, upper, cls, null, tolerance, tolerance, found);
        return (IComponent[]) found.toArray(new IComponent[0]);
    }

    /**
     * Adds to result the components that pass the filter (null: all) and whose box meets the box
     * lower-upper grown by toleranceXY in plan and toleranceZ in height.
     */
    public void search(Point3d lower, Point3d upper, EntityFilterInterface filter, double toleranceXY,
                       double toleranceZ, Collection result)
    {
        collect(lower, upper, Object.class, filter, toleranceXY, toleranceZ, result);
    }

    /** The same search around the box of the given component (which is found too when it passes the filter). */
    public void search(IComponent component, EntityFilterInterface filter, double toleranceXY, double toleranceZ,
                       Collection result)
    {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        if (!((SEntity) component).getParts().isEmpty())
        {
            getBounds(component, lower, upper);
            collect(lower, upper, Object.class, filter, toleranceXY, toleranceZ, result);
        }
    }

    private void collect(Point3d lower, Point3d upper, Class cls, EntityFilterInterface filter, double toleranceXY,
                         double toleranceZ, Collection result)
    {
        SModel model = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model == null)
        {
            return;
        }
        Point3d lo = new Point3d();
        Point3d up = new Point3d();
        for (Iterator iter = model.getAll().iterator(); iter.hasNext();)
        {
            Object next = iter.next();
            if (!(next instanceof SEntity) || ((SEntity) next).getParts().isEmpty() || !cls.isInstance(next)
                || (filter != null && !filter.accept((SEntity) next)))
            {
                continue;
            }
            getBounds((SEntity) next, lo, up);
            if (lo.x <= upper.x + toleranceXY && up.x >= lower.x - toleranceXY && lo.y <= upper.y + toleranceXY
                && up.y >= lower.y - toleranceXY && lo.z <= upper.z + toleranceZ && up.z >= lower.z - toleranceZ)
            {
                result.add(next);
            }
        }
    }
}
