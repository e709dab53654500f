// Stand-in for the host: the route description of a stair, its flights and landings in walking order.
package com.renlerex.saf.plugins.routeplugin.stair;

import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

public class StairProperties
{
    private final VerticalAccessElement[] elements;

    public StairProperties(VerticalAccessElement[] elements)
    {
        this.elements = elements;
    }

    public VerticalAccessElement[] getElements()
    {
        return elements;
    }

    /** The first flight, null when there is none. */
    public StairFlight getFirstFlight()
    {
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i] instanceof StairFlight)
            {
                return (StairFlight) elements[i];
            }
        }
        return null;
    }

    /** The last flight, null when there is none. */
    public StairFlight getLastFlight()
    {
        for (int i = elements.length - 1; i >= 0; i--)
        {
            if (elements[i] instanceof StairFlight)
            {
                return (StairFlight) elements[i];
            }
        }
        return null;
    }
}
