// Stand-in for the host: the route description of a ramp, its flights (and landings) in walking order.
package com.renlerex.saf.plugins.routeplugin.ramp;

import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

public class RampProperties
{
    private final VerticalAccessElement[] elements;

    public RampProperties(VerticalAccessElement[] elements)
    {
        this.elements = elements;
    }

    public VerticalAccessElement[] getElements()
    {
        return elements;
    }

    /** The first flight, null when there is none. */
    public RampFlight getFirstFlight()
    {
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i] instanceof RampFlight)
            {
                return (RampFlight) elements[i];
            }
        }
        return null;
    }

    /** The last flight, null when there is none. */
    public RampFlight getLastFlight()
    {
        for (int i = elements.length - 1; i >= 0; i--)
        {
            if (elements[i] instanceof RampFlight)
            {
                return (RampFlight) elements[i];
            }
        }
        return null;
    }
}
