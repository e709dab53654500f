// Stand-in for the host: the base of a rule; keeps its parameters, its messages and the problem tree of a run.
package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.IssueSeverity;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class Constraint implements Serializable
{
    private final List parameters = new ArrayList();

    private transient Map categories;
    private transient Map subCategories;
    private transient Map problems;

    void addParameter(ConstraintParameter parameter)
    {
        parameters.add(parameter);
    }

    /** The parameters in the order they were created. */
    public List getParameters()
    {
        return parameters;
    }

    /** The text of key in the resource bundle named after the concrete class; throws on a missing key. */
    public String getString(String key)
    {
        return ResourceBundle.getBundle(getClass().getName()).getString(key);
    }

    public String getString(String key, Object[] args)
    {
        return MessageFormat.format(getString(key), args);
    }

    /** Empties the problem tree. */
    public void clearResults()
    {
        categories = new LinkedHashMap();
        subCategories = new LinkedHashMap();
        problems = new LinkedHashMap();
    }

    private Map results(int which)
    {
        if (problems == null)
        {
            clearResults();
        }
        return which == 0 ? categories : which == 1 ? subCategories : problems;
    }

    /** The top category of this key, created on first use. */
    public ProblemCategory getCategory(Object key)
    {
        ProblemCategory category = (ProblemCategory) results(0).get(key);
        if (category == null)
        {
            category = new ProblemCategory(key);
            categories.put(key, category);
        }
        return category;
    }

    /** The sub-category of this key under parent, created on first use. */
    public ProblemCategory getSubCategory(Object key, ProblemCategory parent)
    {
        ProblemCategory category = (ProblemCategory) results(1).get(key);
        if (category == null)
        {
            category = new ProblemCategory(key);
            subCategories.put(key, category);
            parent.addSubCategory(category);
        }
        return category;
    }

    /** The problem whose key equals this key, else a new one. */
    public Problem createProblem(Object key, IssueSeverity severity)
    {
        Problem problem = getProblem(key);
        if (problem == null)
        {
            problem = new Problem(key, severity);
            problems.put(key.toString(), problem);
        }
        return problem;
    }

    public Problem getProblem(Object key)
    {
        return (Problem) results(2).get(key.toString());
    }

    /** The top categories in the order they were made. */
    public Collection getCategories()
    {
        return results(0).values();
    }

    /** Every problem in the order it was made. */
    public Collection getProblems()
    {
        return results(2).values();
    }
}
