// Stand-in for the host: shows entities transparently.
package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class TransparentVisualizationTask extends VisualizationTask
{
    private final Collection entities;

    public TransparentVisualizationTask(Collection entities)
    {
        this.entities = new ArrayList(entities);
    }

    public void visualize(VisualizationInterface v)
    {
        for (Iterator iter = entities.iterator(); iter.hasNext();)
        {
            v.setTransparent((Entity) iter.next(), 0.5f);
        }
    }
}
