// Stand-in for the host: a free rectangle on the swing side beside the door along the wall.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.geom.Area;

public class SideDoorRectangleRequirement
    extends DoorRectangleRequirement
{
    private static final long serialVersionUID = 1L;

    /** Of the two places beside the door, the one less covered by obstacles. */
    protected Point[][] getFootprints(Object door)
    {
        double half = frame((SEntity) door)[4] / 2;
        Point[] best = null;
        double bestCovered = Double.MAX_VALUE;
        for (int s = -1; s <= 1; s += 2)
        {
            Point[] r = doorRectangle(door, s > 0 ? half : -half - getWidth(), s > 0 ? half + getWidth() : -half, 1,
                                      getDepth());
            Area area = LayoutPlugin.polygonToArea(r);
            double covered = getCoveredArea(door, AccessibilityPlugin.getObstacles(area,
                getGlobalBottomElevation(door), door), area);
            if (covered < bestCovered)
            {
                best = r;
                bestCovered = covered;
            }
        }
        return new Point[][] { best };
    }

    public String toString()
    {
        return "free area " + size() + " beside the door";
    }
}
