// Stand-in for the host: the outcome of a failed requirement check; toString is the readable comment.
package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;
import java.util.Iterator;

public class RequirementViolation
{
    private final IComponent[] components;
    private final IComponent[] infoComponents;
    private final ViolatingComponent[] violations;
    private final int type;
    private final String text;
    private Comparable sorterKey;
    private Object data;

    /**
     * @param components the checked element or space
     * @param infoComponents components shown for information
     * @param violations what causes the violation
     * @param type the kind of violation, as the requirement defines it
     * @param text the readable comment
     */
    public RequirementViolation(IComponent[] components, IComponent[] infoComponents,
                                ViolatingComponent[] violations, int type, String text)
    {
        this.components = components;
        this.infoComponents = infoComponents;
        this.violations = violations;
        this.type = type;
        this.text = text;
    }

    /** The same with the violating components given as a collection of components. */
    public RequirementViolation(IComponent[] components, IComponent[] infoComponents,
                                Collection violating, int type, String text)
    {
        this(components, infoComponents, new ViolatingComponent[violating.size()], type, text);
        Iterator iter = violating.iterator();
        for (int i = 0; i < violations.length; i++)
        {
            violations[i] = new ViolatingComponent((IComponent) iter.next());
        }
    }

    public IComponent[] getComponents()
    {
        return components;
    }

    public IComponent[] getInfoComponents()
    {
        return infoComponents;
    }

    public ViolatingComponent[] getViolations()
    {
        return violations;
    }

    /** Adds the violating components to the collection. */
    public void getViolatingComponents(Collection result)
    {
        for (int i = 0; i < violations.length; i++)
        {
            result.add(violations[i].getComponent());
        }
    }

    public int getViolationType()
    {
        return type;
    }

    public Comparable getSorterKey()
    {
        return sorterKey;
    }

    public void setSorterKey(Comparable sorterKey)
    {
        this.sorterKey = sorterKey;
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public String toString()
    {
        return text;
    }
}
