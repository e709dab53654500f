// Stand-in for the host: the classifications of the current session by name.
package com.renlerex.saf.plugins.classificationplugin;

import java.util.HashMap;
import java.util.Map;

public class ClassificationPlugin
{
    private static final ClassificationPlugin INSTANCE = new ClassificationPlugin();

    private final Map classifications = new HashMap();

    public static ClassificationPlugin getInstance()
    {
        return INSTANCE;
    }

    public Classification getClassification(String name)
    {
        return (Classification) classifications.get(name);
    }

    public void addClassification(Classification classification)
    {
        classifications.put(classification.getName(), classification);
    }

    public void removeClassification(String name)
    {
        classifications.remove(name);
    }
}
