// Stand-in for the host: a named value of a property set.
package com.renlerex.sae.redox;

import java.io.Serializable;

public class Property implements Serializable
{
    private final String name;
    private final Object value;

    public Property(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }
}
