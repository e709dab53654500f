// Stand-in for the host: a node of a rule's problem tree, holding sub-categories and problems.
package com.renlerex.sae.greenox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProblemCategory implements Serializable
{
    private final Object key;
    private String name;
    private Comparable sorterKey;
    private final List subCategories = new ArrayList();
    private final List issues = new ArrayList();

    public ProblemCategory(Object key)
    {
        this.key = key;
        this.name = String.valueOf(key);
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

    public Comparable getSorterKey()
    {
        return sorterKey;
    }

    public void setSorterKey(Comparable sorterKey)
    {
        this.sorterKey = sorterKey;
    }

    void addSubCategory(ProblemCategory category)
    {
        subCategories.add(category);
    }

    public List getSubCategories()
    {
        return subCategories;
    }

    /** Lists the problem here once. */
    public void addIssue(Problem problem)
    {
        if (!issues.contains(problem))
        {
            issues.add(problem);
        }
    }

    public List getIssues()
    {
        return issues;
    }

    public String toString()
    {
        return name;
    }
}
