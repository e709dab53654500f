// Stand-in for the host: a space; its area attribute is the area of its footprint.
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SAttribute;

import java.util.Iterator;

public class SSpace extends SProduct
{
    private boolean spaceGroup = false;

    public final SAttribute area = new SAttribute()
    {
        public Object getValue()
        {
            double sum = 0.0;
            for (Iterator iter = getParts().iterator(); iter.hasNext();)
            {
                Point[] p = ((Part) iter.next()).polygon;
                double twice = 0.0;
                for (int i = 0; i < p.length; i++)
                {
                    Point a = p[i];
                    Point b = p[(i + 1) % p.length];
                    twice += a.x * b.y - b.x * a.y;
                }
                sum += Math.abs(twice) / 2.0;
            }
            return new Double(sum);
        }
    };

    public boolean isSpaceGroup()
    {
        return spaceGroup;
    }

    public void setSpaceGroup(boolean spaceGroup)
    {
        this.spaceGroup = spaceGroup;
    }
}
