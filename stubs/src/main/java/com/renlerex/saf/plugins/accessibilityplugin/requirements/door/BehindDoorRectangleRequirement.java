// Stand-in for the host: a free rectangle behind the door, centred on it, from its face.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.sae.geometry.Point;

public class BehindDoorRectangleRequirement
    extends DoorRectangleRequirement
{
    private static final long serialVersionUID = 1L;

    protected Point[][] getFootprints(Object door)
    {
        return new Point[][] { doorRectangle(door, -getWidth() / 2, getWidth() / 2, -1, getDepth()) };
    }

    public String toString()
    {
        return "free area " + size() + " behind the door";
    }
}
