// Stand-in for the host: the base of a checking rule; run() is the host's checking cycle over the current model.
package com.renlerex.saf.plugins.checkingplugin.rule;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.util.Collection;
import java.util.Iterator;

public abstract class DefaultRule extends Constraint
{
    private static final EntityFilterInterface ACCEPT_ALL = new EntityFilterInterface()
    {
        public boolean accept(Entity entity)
        {
            return true;
        }
    };

    protected abstract Class getCheckedClass();

    public void check(Entity entity)
    {
    }

    public void preCheck()
    {
    }

    public void postCheck()
    {
    }

    public boolean isEvaluationPossible()
    {
        return true;
    }

    public String getIrrelevantComment()
    {
        return "";
    }

    public EntityFilterInterface getEntityFilter()
    {
        return ACCEPT_ALL;
    }

    /** Shows the problem's entities that are not there for information only. */
    public void visualize(Problem problem, VisualizerInterface visualizer)
    {
        Collection entities = problem.getInvolvedEntities();
        entities.removeAll(problem.getForInformationEntities());
        visualizer.visualize(new ComponentVisualizationTask(entities));
    }

    public ConstraintSettingsPanel getSettingsPanel()
    {
        DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel(this);
        for (Iterator iter = getParameters().iterator(); iter.hasNext();)
        {
            panel.addParameter((ConstraintParameter) iter.next(), 0, 1, false);
        }
        return panel;
    }

    /**
     * The host's checking cycle: clears the results; when evaluation is possible, preCheck, check
     * of each entity of the current model that is of the checked class and passes the entity
     * filter, then postCheck.
     */
    public void run()
    {
        clearResults();
        if (isEvaluationPossible())
        {
            preCheck();
            SModel model = (SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel();
            Object[] entities = model.findAll(getCheckedClass(), null);
            for (int i = 0; i < entities.length; i++)
            {
                if (getEntityFilter().accept((Entity) entities[i]))
                {
                    check((Entity) entities[i]);
                }
            }
            postCheck();
        }
    }
}
