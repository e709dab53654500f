// Stand-in for the host: into which of its two spaces a door must swing.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

public class DoorDirectionRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    public static final String INTO_FIRST_SPACE = "opens into the first space";
    public static final String INTO_SECOND_SPACE = "opens into the second space";

    private String direction = INTO_FIRST_SPACE;

    /** INTO_FIRST_SPACE or INTO_SECOND_SPACE. */
    public String getDirection()
    {
        return direction;
    }

    public void setDirection(String direction)
    {
        this.direction = direction;
    }

    /**
     * A violation when the door swings into the other space than the required one: the space
     * nearer to the point 300 beyond its face on the swing side (null: outside) is the one it
     * swings into.
     */
    public RequirementViolation check(SDoor door, SSpace space1, SSpace space2)
    {
        double[] f = DoorRectangleRequirement.frame(door);
        double reach = f[5] / 2 + 300;
        Coordinate probe = new Coordinate(f[0] - f[3] * reach, f[1] + f[2] * reach);
        boolean intoFirst = distance(space1, probe) <= distance(space2, probe);
        if (intoFirst == INTO_FIRST_SPACE.equals(direction))
        {
            return null;
        }
        List spaces = new ArrayList(Arrays.asList(new SSpace[] { space1, space2 }));
        spaces.removeAll(Collections.singleton(null));
        String text = door.getDisplayName() + " opens into " + name(intoFirst ? space1 : space2)
            + "; it should open into " + name(intoFirst ? space2 : space1);
        return new RequirementViolation(new IComponent[] { door }, (IComponent[]) spaces.toArray(new IComponent[0]),
                                        new ViolatingComponent[0], 1, text);
    }

    private static double distance(SSpace space, Coordinate c)
    {
        return space == null ? Double.MAX_VALUE
            : AccessibilityPlugin.toGeometry(LayoutPlugin.getArea(space)).distance(new GeometryFactory().createPoint(c));
    }

    private static String name(SSpace space)
    {
        return space == null ? "the outside" : space.getDisplayName();
    }

    public String toString()
    {
        return "door " + direction;
    }
}
