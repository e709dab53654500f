// Stand-in for the host: quantities of an entity taken from its parts (bottom and top elevation).
package com.renlerex.sae.renlerex.construction.util;

import com.renlerex.sae.renlerex.SEntity;

import java.util.Iterator;

public class QtoUtils
{
    /**
     * The lowest part bottom of the entity, 0 without parts. Geometry is kept in global
     * coordinates (identity transformation), so the local value (local true) is the same.
     */
    public static double getBottomElevation(SEntity entity, boolean local)
    {
        double min = Double.MAX_VALUE;
        for (Iterator iter = entity.getParts().iterator(); iter.hasNext();)
        {
            min = Math.min(min, ((SEntity.Part) iter.next()).bottom);
        }
        return min == Double.MAX_VALUE ? 0.0 : min;
    }

    /** The highest part top of the entity, 0 without parts; local as for getBottomElevation. */
    public static double getTopElevation(SEntity entity, boolean local)
    {
        double max = -Double.MAX_VALUE;
        for (Iterator iter = entity.getParts().iterator(); iter.hasNext();)
        {
            max = Math.max(max, ((SEntity.Part) iter.next()).getHighestTop());
        }
        return max == -Double.MAX_VALUE ? 0.0 : max;
    }
}
