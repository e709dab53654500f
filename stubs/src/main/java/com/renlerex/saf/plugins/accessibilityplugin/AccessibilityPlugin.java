// Stand-in for the host: finds the accessible floor of spaces and the obstacles standing on a floor.
package com.renlerex.saf.plugins.accessibilityplugin;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class AccessibilityPlugin
{
    private static final AccessibilityPlugin INSTANCE = new AccessibilityPlugin();

    public static AccessibilityPlugin getInstance()
    {
        return INSTANCE;
    }

    /** The accessible floor of the space and of the spaces joined to it by unfilled openings. */
    public AccessibleArea getAccessibleArea(SSpace space)
    {
        return new AccessibleArea(space);
    }

    /**
     * The obstacles of a floor at elevation z within the area: elements other than openings,
     * doors, windows, slabs and self whose plan meets the area and whose z range meets
     * [z + 50, z + 1800].
     */
    public static List getObstacles(Area area, double z, Object self)
    {
        List result = new ArrayList();
        SModel model = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
        Object[] all = model.findAll(SElement.class, null);
        for (int i = 0; i < all.length; i++)
        {
            if (isObstacle(all[i], area, z, self))
            {
                result.add(all[i]);
            }
        }
        return result;
    }

    /** Whether o is an obstacle of the floor at elevation z within the area (see getObstacles). */
    public static boolean isObstacle(Object o, Area area, double z, Object self)
    {
        if (o == self || !(o instanceof SElement) || o instanceof SOpening || o instanceof SDoor
            || o instanceof SWindow || o instanceof SSlab || ((SEntity) o).getParts().isEmpty())
        {
            return false;
        }
        SEntity e = (SEntity) o;
        if (QtoUtils.getTopElevation(e, false) <= z + 50 || QtoUtils.getBottomElevation(e, false) >= z + 1800)
        {
            return false;
        }
        Area cut = LayoutPlugin.getAreaCopy(e);
        cut.intersect(area);
        return LayoutPlugin.getArea(cut) > 1.0;
    }

    /** The area as a JTS geometry (holes kept), for distances and inscribed circles. */
    public static Geometry toGeometry(Area area)
    {
        return LayoutPlugin.toGeometry(area).buffer(0);
    }
}
