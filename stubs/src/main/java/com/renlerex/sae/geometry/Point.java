// Stand-in for the host: a point in millimetres, z up.
package com.renlerex.sae.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

public class Point extends Point3d
{
    public Point()
    {
    }

    public Point(double x, double y, double z)
    {
        super(x, y, z);
    }

    public Point(Tuple3d t)
    {
        super(t);
    }
}
