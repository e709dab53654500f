// Stand-in for the host: shows entities in a colour.
package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Color3f;

public class ComponentVisualizationTask extends VisualizationTask
{
    private final Collection entities;
    private final Color3f color;

    public ComponentVisualizationTask(Collection entities)
    {
        this(entities, new Color3f(1, 1, 0));
    }

    public ComponentVisualizationTask(Collection entities, Color3f color)
    {
        this.entities = new ArrayList(entities);
        this.color = color;
    }

    public void visualize(VisualizationInterface v)
    {
        for (Iterator iter = entities.iterator(); iter.hasNext();)
        {
            v.setColor((Entity) iter.next(), color);
        }
    }
}
