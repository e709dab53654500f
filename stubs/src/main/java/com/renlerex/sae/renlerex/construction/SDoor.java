// Stand-in for the host: a door with width, height, operation type and the horizontal direction it swings to.
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SAttribute;

import javax.vecmath.Vector3d;

public class SDoor extends SElement
{
    public final SAttribute width = new SAttribute();
    public final SAttribute height = new SAttribute();
    public final SAttribute operation = new SAttribute(DoorOperationType.SINGLE_SWING);

    private final Vector3d direction = new Vector3d(0, 1, 0);

    /** Sets the swing direction, a horizontal vector that is kept normalized. */
    public void setDirection(double x, double y)
    {
        direction.set(x, y, 0);
        direction.normalize();
    }

    public Vector3d getDirection()
    {
        return new Vector3d(direction);
    }
}
