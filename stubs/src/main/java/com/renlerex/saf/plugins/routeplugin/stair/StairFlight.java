// Stand-in for the host: a stair flight; riser, tread, widths and connected slabs are derived from its steps.
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class StairFlight implements VerticalAccessElement
{
    private final StairStep[] steps;
    private final double beginElevation;
    private final double endElevation;

    /** steps in walking order; the elevations are those of the floors the flight starts and ends at. */
    public StairFlight(StairStep[] steps, double beginElevation, double endElevation)
    {
        this.steps = steps;
        this.beginElevation = beginElevation;
        this.endElevation = endElevation;
    }

    public StairStep[] getSteps()
    {
        return steps;
    }

    public double getBeginElevation()
    {
        return beginElevation;
    }

    public double getEndElevation()
    {
        return endElevation;
    }

    /** The rise divided by the number of risers (steps + 1). */
    public double getRiserHeight()
    {
        return Math.abs(endElevation - beginElevation) / (steps.length + 1);
    }

    /** The mean plan distance of the centroids of consecutive steps; 0 for fewer than two steps. */
    public double getTreadLength()
    {
        double sum = 0;
        for (int i = 1; i < steps.length; i++)
        {
            sum += StairStep.polygon(steps[i - 1].getFootprint()).getCentroid()
                .distance(StairStep.polygon(steps[i].getFootprint()).getCentroid());
        }
        return steps.length < 2 ? 0 : sum / (steps.length - 1);
    }

    /** The long side of the first step's minimum-area rectangle. */
    public double getBeginWidth()
    {
        return StairStep.rectangleSide(steps[0].getFootprint(), true);
    }

    /** The long side of the last step's minimum-area rectangle. */
    public double getEndWidth()
    {
        return StairStep.rectangleSide(steps[steps.length - 1].getFootprint(), true);
    }

    /** The slabs of the current model whose top lies within 50 of the begin elevation, within 300 of the first step. */
    public IComponent[] getBeginSlabs()
    {
        return slabs(steps[0], beginElevation);
    }

    /** The slabs of the current model whose top lies within 50 of the end elevation, within 300 of the last step. */
    public IComponent[] getEndSlabs()
    {
        return slabs(steps[steps.length - 1], endElevation);
    }

    private static IComponent[] slabs(StairStep step, double elevation)
    {
        Geometry fp = StairStep.polygon(step.getFootprint());
        Entity[] all = ((SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel()).findAll(SSlab.class, null);
        List result = new ArrayList();
        for (int i = 0; i < all.length; i++)
        {
            for (Iterator iter = ((SEntity) all[i]).getParts().iterator(); iter.hasNext();)
            {
                SEntity.Part part = (SEntity.Part) iter.next();
                if (Math.abs(part.top - elevation) <= 50 && StairStep.polygon(part.polygon).distance(fp) <= 300)
                {
                    result.add(all[i]);
                    break;
                }
            }
        }
        return (IComponent[]) result.toArray(new IComponent[0]);
    }
}
