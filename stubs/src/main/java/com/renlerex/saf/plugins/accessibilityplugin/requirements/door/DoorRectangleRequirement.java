// Stand-in for the host: a free rectangle of a width along the wall and a depth out from a door.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;

import java.util.SortedSet;

import javax.vecmath.Vector3d;

public abstract class DoorRectangleRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    private double width;
    private double depth;

    public double getWidth()
    {
        return width;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public double getDepth()
    {
        return depth;
    }

    public void setDepth(double depth)
    {
        this.depth = depth;
    }

    /**
     * The door's frame as axes(door) gives it, the axis along the wall turned so that its left
     * normal points to the swing side, and the short side at least as thick as the door's opening.
     */
    static double[] frame(SEntity door)
    {
        double[] f = axes(door);
        SortedSet openings = door.getRelated(SFills.class, true, SOpening.class);
        if (!openings.isEmpty())
        {
            f[5] = Math.max(f[5], axes(openings.first())[5]);
        }
        if (door instanceof SDoor)
        {
            Vector3d d = ((SDoor) door).getDirection();
            if (-f[3] * d.x + f[2] * d.y < 0)
            {
                f[2] = -f[2];
                f[3] = -f[3];
            }
        }
        return f;
    }

    /**
     * The rectangle [a0, a1] along the wall from the door's centre and the given depth out from
     * its face, on the swing side (side 1) or the other (side -1).
     */
    protected Point[] doorRectangle(Object door, double a0, double a1, int side, double depth)
    {
        double[] f = frame((SEntity) door);
        double b0 = side > 0 ? f[5] / 2 : -f[5] / 2 - depth;
        return rectangle(f[0], f[1], f[2], f[3], a0, a1, b0, b0 + depth, getGlobalBottomElevation(door));
    }

    /** "width x depth" as the table shows it. */
    protected String size()
    {
        return len(width) + " x " + len(depth);
    }
}
