// Stand-in for the host: the plan area of an entity as handed out by LayoutPlugin.getArea, to be read only.
package com.renlerex.saf.plugins.layoutplugin;

import java.awt.Shape;
import java.awt.geom.Area;

/** An area that callers read; LayoutPlugin.getAreaCopy gives one to change. */
public class ImmutableArea extends Area
{
    public ImmutableArea(Shape shape)
    {
        super(shape);
    }
}
