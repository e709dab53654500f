// Stand-in for the host: a window must not lie at a short end of a corridor.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.window;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

public class CorridorEndRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    /** Windows nearer than this to a short end of a corridor are at its end. */
    private static final double END_DISTANCE = 500;

    /**
     * A violation when the space is a corridor (its minimum rectangle at least 2:1) and the window
     * lies within END_DISTANCE of one of its short ends.
     */
    public RequirementViolation check(SEntity window, SSpace space)
    {
        double[] f = axes(LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin.getArea(space)));
        if (f[4] < 2 * f[5])
        {
            return null;
        }
        Geometry plan = AccessibilityPlugin.toGeometry(LayoutPlugin.getArea(window));
        double distance = Double.MAX_VALUE;
        for (int k = -1; k <= 1; k += 2)
        {
            double x = f[0] + k * f[2] * f[4] / 2;
            double y = f[1] + k * f[3] * f[4] / 2;
            double nx = -f[3] * f[5] / 2;
            double ny = f[2] * f[5] / 2;
            distance = Math.min(distance, plan.distance(new GeometryFactory().createLineString(new Coordinate[] {
                new Coordinate(x - nx, y - ny), new Coordinate(x + nx, y + ny) })));
        }
        if (distance > END_DISTANCE)
        {
            return null;
        }
        String text = window.getDisplayName() + " lies " + len(distance) + " from a short end of the corridor "
            + space.getDisplayName() + " (" + len(f[4]) + " x " + len(f[5]) + "); it must be more than "
            + len(END_DISTANCE) + " away";
        return new RequirementViolation(new IComponent[] { window }, new IComponent[] { space },
                                        new ViolatingComponent[0], 1, text);
    }

    public String toString()
    {
        return "no window at the end of a corridor";
    }
}
