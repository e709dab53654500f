// Stand-in for the host: hands out the stair and ramp route descriptions registered by whoever builds the model.
package com.renlerex.saf.plugins.routeplugin;

import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;

import java.util.HashMap;
import java.util.Map;

public class RoutePlugin
{
    private static final RoutePlugin INSTANCE = new RoutePlugin();

    private final Map properties = new HashMap();

    public static RoutePlugin getInstance()
    {
        return INSTANCE;
    }

    public void registerStair(SElement stair, StairProperties stairProperties)
    {
        properties.put(stair, stairProperties);
    }

    public void registerRamp(SElement ramp, RampProperties rampProperties)
    {
        properties.put(ramp, rampProperties);
    }

    /** The stair description registered for the element, null when none. */
    public StairProperties getStairProperties(SElement element)
    {
        Object p = properties.get(element);
        return p instanceof StairProperties ? (StairProperties) p : null;
    }

    /** The ramp description registered for the element, null when none. */
    public RampProperties getRampProperties(SElement element)
    {
        Object p = properties.get(element);
        return p instanceof RampProperties ? (RampProperties) p : null;
    }
}
