// Stand-in for the host: the least distance from a door to the other doors of a space.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.distance.DistanceOp;

public class DoorDistanceRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    private double distance = 1200;

    public double getDistance()
    {
        return distance;
    }

    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    /**
     * A violation when another door of the space is nearer to the door than the distance; its data
     * are the nearest point pairs (Point[][]).
     */
    public RequirementViolation check(SDoor door, SSpace space)
    {
        Geometry plan = AccessibilityPlugin.toGeometry(LayoutPlugin.getArea(door));
        double z = getGlobalBottomElevation(door);
        List near = new ArrayList();
        List pairs = new ArrayList();
        StringBuffer measured = new StringBuffer();
        Object[] doors = ((SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel()).findAll(SDoor.class, null);
        for (int i = 0; i < doors.length; i++)
        {
            SDoor other = (SDoor) doors[i];
            Collection spaces = new HashSet();
            ConstructionUtils.getOpeningSpaces(other, spaces);
            if (other == door || !spaces.contains(space))
            {
                continue;
            }
            Coordinate[] c = DistanceOp.nearestPoints(plan, AccessibilityPlugin.toGeometry(LayoutPlugin.getArea(other)));
            double d = c[0].distance(c[1]);
            if (d < distance)
            {
                near.add(other);
                pairs.add(new Point[] { new Point(c[0].x, c[0].y, z), new Point(c[1].x, c[1].y, z) });
                measured.append(", ").append(len(d)).append(" from ").append(other.getDisplayName());
            }
        }
        if (near.isEmpty())
        {
            return null;
        }
        String text = door.getDisplayName() + " in " + space.getDisplayName() + " is " + measured.substring(2)
            + "; at least " + len(distance) + " required";
        RequirementViolation violation = new RequirementViolation(new IComponent[] { door },
                                                                  new IComponent[] { space }, near, 1, text);
        violation.setData(pairs.toArray(new Point[0][]));
        return violation;
    }

    public String toString()
    {
        return "distance to other doors at least " + len(distance);
    }
}
