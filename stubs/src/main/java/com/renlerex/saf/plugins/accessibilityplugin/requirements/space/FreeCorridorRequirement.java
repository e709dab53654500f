// Stand-in for the host: a corridor of a width must reach the whole free floor and every opening of a space.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibleArea;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import org.locationtech.jts.geom.Geometry;

public class FreeCorridorRequirement
    extends FreeSpaceRequirement
{
    private static final long serialVersionUID = 1L;

    /** Problem-type bits. */
    public static final int NO_AREA = 1;
    public static final int SPLIT = 2;
    public static final int SPLIT_MANY_SPACES = 4;
    public static final int OPENING_NOT_REACHED = 8;

    public FreeCorridorRequirement(double width)
    {
        super(width);
    }

    /**
     * The type holds NO_AREA when nothing is left of the accessible floor at the width, SPLIT
     * (SPLIT_MANY_SPACES when the floor spans several spaces) when what is left falls into parts,
     * OPENING_NOT_REACHED when it does not reach a door or opening of the space (those are the
     * info and violating components).
     */
    public RequirementViolation check(Object element)
    {
        SSpace space = (SSpace) element;
        AccessibleArea accessible = AccessibilityPlugin.getInstance().getAccessibleArea(space);
        Area free = accessible.getAccessibleArea(getDimension());
        String width = len(getDimension()) + " wide";
        List text = new ArrayList();
        List unreached = new ArrayList();
        int type = 0;
        if (LayoutPlugin.getArea(free) < 1.0)
        {
            type = NO_AREA;
            text.add("no free floor is left for a corridor " + width);
        }
        else
        {
            Collection polygons = new ArrayList();
            LayoutPlugin.areaToPolygons(free, polygons, null);
            int parts = 0;
            for (Iterator iter = polygons.iterator(); iter.hasNext();)
            {
                parts += GeomUtils2D.polygonArea((Point[]) iter.next()) > 1000 ? 1 : 0;
            }
            if (parts > 1)
            {
                type = accessible.getSpaces().size() > 1 ? SPLIT_MANY_SPACES : SPLIT;
                text.add("the free floor for a corridor " + width + " falls into " + parts + " parts");
            }
            Geometry reached = AccessibilityPlugin.toGeometry(free);
            Collection openings = new HashSet();
            ConstructionUtils.getSpaceOpenings(space, openings);
            for (Iterator iter = openings.iterator(); iter.hasNext();)
            {
                SEntity opening = (SEntity) iter.next();
                if (AccessibilityPlugin.toGeometry(LayoutPlugin.getArea(opening)).distance(reached) > 10)
                {
                    SortedSet fills = opening.getRelated(SFills.class, false, SElement.class);
                    unreached.add(fills.isEmpty() ? opening : fills.first());
                }
            }
            if (!unreached.isEmpty())
            {
                type |= OPENING_NOT_REACHED;
                text.add("a corridor " + width + " does not reach " + names(unreached));
            }
        }
        if (type == 0)
        {
            return null;
        }
        return new RequirementViolation(new IComponent[] { space },
                                        (IComponent[]) unreached.toArray(new IComponent[0]), unreached, type,
                                        space.getDisplayName() + ": " + String.join("; ", text));
    }

    public String toString()
    {
        return "free corridor " + len(getDimension()) + " wide";
    }
}
