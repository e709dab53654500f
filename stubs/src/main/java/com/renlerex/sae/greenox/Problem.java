// Stand-in for the host: one problem found by a rule, with its involved entities.
package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.IssueSeverity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Problem implements Serializable
{
    private final Object key;
    private String name;
    private String generatedComment;
    private IssueSeverity severity;
    private Comparable sorterKey;
    private final Map involved = new LinkedHashMap();

    public Problem(Object key, IssueSeverity severity)
    {
        this.key = key;
        this.severity = severity;
    }

    public Object getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getGeneratedComment()
    {
        return generatedComment;
    }

    public void setGeneratedComment(String comment)
    {
        generatedComment = comment;
    }

    public IssueSeverity getSeverity()
    {
        return severity;
    }

    public void setSeverity(IssueSeverity severity)
    {
        this.severity = severity;
    }

    public Comparable getSorterKey()
    {
        return sorterKey;
    }

    public void setSorterKey(Comparable sorterKey)
    {
        this.sorterKey = sorterKey;
    }

    public void addEntity(Object entity)
    {
        addInvolved(entity, DecisionState.UNDEFINED);
    }

    public void addInvolvedEntities(Collection entities)
    {
        addInvolvedEntities(entities, DecisionState.UNDEFINED);
    }

    public void addInvolvedEntities(Collection entities, DecisionState state)
    {
        for (Iterator iter = entities.iterator(); iter.hasNext();)
        {
            addInvolved(iter.next(), state);
        }
    }

    private void addInvolved(Object entity, DecisionState state)
    {
        if (!involved.containsKey(entity))
        {
            involved.put(entity, state);
        }
    }

    public Set getInvolvedEntities()
    {
        return new LinkedHashSet(involved.keySet());
    }

    public Collection getAllInvolvedEntities()
    {
        return new LinkedHashSet(involved.keySet());
    }

    public Set getForInformationEntities()
    {
        Set result = new LinkedHashSet();
        for (Iterator iter = involved.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue() == DecisionState.INFORMATION)
            {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public String toString()
    {
        return name;
    }
}
