// Stand-in for the host: neighbourhood of doors, windows, openings and spaces, found from their parts.
package com.renlerex.sae.renlerex.construction.util;

import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Vector3d;

public class ConstructionUtils
{
    /** How near (in plan) a space must come to a door, window or opening to be one of its spaces. */
    private static final double NEAR = 300.0;

    /** getOpeningSpaces(element, spaces, false). */
    public static void getOpeningSpaces(SEntity element, Collection spaces)
    {
        getOpeningSpaces(element, spaces, false);
    }

    /**
     * Adds to spaces the spaces of the current model whose area comes within 300 of the door's,
     * window's or opening's plan and whose z range overlaps its own; space groups only when
     * includeSpaceGroups is true.
     */
    public static void getOpeningSpaces(SEntity element, Collection spaces, boolean includeSpaceGroups)
    {
        for (Iterator iter = all().iterator(); iter.hasNext();)
        {
            Object next = iter.next();
            if (next instanceof SSpace && (includeSpaceGroups || !((SSpace) next).isSpaceGroup())
                && near((SSpace) next, element))
            {
                spaces.add(next);
            }
        }
    }

    /** Adds to openings the openings of the current model that pass the same test from the space. */
    public static void getSpaceOpenings(SSpace space, Collection openings)
    {
        for (Iterator iter = all().iterator(); iter.hasNext();)
        {
            Object next = iter.next();
            if (next instanceof SOpening && near(space, (SEntity) next))
            {
                openings.add(next);
            }
        }
    }

    /** Adds to fills the entities of the class that fill (SFills) any of the openings. */
    public static void getFillsFromOpenings(Collection openings, Class cls, Collection fills)
    {
        for (Iterator iter = openings.iterator(); iter.hasNext();)
        {
            ((SEntity) iter.next()).getRelated(SFills.class, false, cls, 1, fills);
        }
    }

    /**
     * The first space (not a space group) whose area holds the element's plan centroid and whose z range
     * holds its bottom; null when there is none.
     */
    public static SSpace findRelatedSpace(SEntity element)
    {
        for (Iterator iter = all().iterator(); iter.hasNext();)
        {
            Object next = iter.next();
            if (next instanceof SSpace && !((SSpace) next).isSpaceGroup() && holds((SSpace) next, element))
            {
                return (SSpace) next;
            }
        }
        return null;
    }

    /** Adds to result the entities that pass the filter and whose plan centroid and bottom lie in the space. */
    public static void findComponentsInsideComponent(SSpace space, EntityFilterInterface filter, Collection result)
    {
        for (Iterator iter = all().iterator(); iter.hasNext();)
        {
            Object next = iter.next();
            if (next != space && next instanceof SEntity && filter.accept((SEntity) next) && holds(space, (SEntity) next))
            {
                result.add(next);
            }
        }
    }

    /** The horizontal unit direction the door (an SDoor) swings to, in global coordinates. */
    public static Vector3d getDoorGlobalDirection(SElement door)
    {
        Vector3d direction = ((SDoor) door).getDirection();
        door.getGlobalTransformation().transform(direction);
        return direction;
    }

    private static List all()
    {
        SModel model = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
        return model == null ? Collections.EMPTY_LIST : model.getAll();
    }

    /** Whether the space comes within NEAR of the element in plan and their z ranges overlap. */
    private static boolean near(SSpace space, SEntity element)
    {
        double bottom = Math.max(QtoUtils.getBottomElevation(space, false), QtoUtils.getBottomElevation(element, false));
        double top = Math.min(QtoUtils.getTopElevation(space, false), QtoUtils.getTopElevation(element, false));
        return top > bottom && LayoutPlugin.toGeometry(LayoutPlugin.getArea(space))
            .isWithinDistance(LayoutPlugin.toGeometry(LayoutPlugin.getArea(element)), NEAR);
    }

    /** Whether the space's area holds the entity's plan centroid and its z range the entity's bottom. */
    private static boolean holds(SSpace space, SEntity entity)
    {
        Point[] footprint = LayoutPlugin.getFootprint(entity);
        if (footprint == null)
        {
            return false;
        }
        Point centroid = new Point();
        GeomUtils2D.polygonCentroid(footprint, centroid);
        double bottom = QtoUtils.getBottomElevation(entity, false);
        return bottom >= QtoUtils.getBottomElevation(space, false) && bottom <= QtoUtils.getTopElevation(space, false)
            && LayoutPlugin.getArea(space).contains(centroid.x, centroid.y);
    }

}
