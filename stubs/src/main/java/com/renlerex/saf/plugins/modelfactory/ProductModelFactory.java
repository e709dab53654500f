// Stand-in for the host: gives the current model of ProductModelHandlingPlugin.
package com.renlerex.saf.plugins.modelfactory;

import com.renlerex.sae.redox.Model;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

public class ProductModelFactory
{
    private static final ProductModelFactory INSTANCE = new ProductModelFactory();

    public static ProductModelFactory getInstance()
    {
        return INSTANCE;
    }

    public Model getModel()
    {
        return ProductModelHandlingPlugin.getInstance().getCurrentModel();
    }
}
