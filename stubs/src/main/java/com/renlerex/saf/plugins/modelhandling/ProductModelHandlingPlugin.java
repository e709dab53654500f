// Stand-in for the host: holds the one current model, set by the example or a test.
package com.renlerex.saf.plugins.modelhandling;

import com.renlerex.sae.redox.Model;

public class ProductModelHandlingPlugin
{
    private static final ProductModelHandlingPlugin INSTANCE = new ProductModelHandlingPlugin();

    private Model currentModel;

    public static ProductModelHandlingPlugin getInstance()
    {
        return INSTANCE;
    }

    public Model getCurrentModel()
    {
        return currentModel;
    }

    public void setCurrentModel(Model model)
    {
        currentModel = model;
    }
}
