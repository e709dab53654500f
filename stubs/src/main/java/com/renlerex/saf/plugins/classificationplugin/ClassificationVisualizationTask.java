// Stand-in for the host: shows entities in a colour of their class.
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Color3f;

public class ClassificationVisualizationTask extends VisualizationTask
{
    private final Classification classification;
    private final Collection entities;
    private final boolean transparent;

    public ClassificationVisualizationTask(Classification classification, Collection entities, boolean transparent)
    {
        this.classification = classification;
        this.entities = new ArrayList(entities);
        this.transparent = transparent;
    }

    public void visualize(VisualizationInterface v)
    {
        for (Iterator iter = entities.iterator(); iter.hasNext();)
        {
            Entity entity = (Entity) iter.next();
            String className = classification.getClassification(entity);
            float hue = className == null ? 0f : (className.hashCode() & 0xff) / 255f;
            v.setColor(entity, new Color3f(Color.getHSBColor(hue, 0.5f, className == null ? 0.5f : 1f)));
            if (transparent)
            {
                v.setTransparent(entity, 0.5f);
            }
        }
    }
}
