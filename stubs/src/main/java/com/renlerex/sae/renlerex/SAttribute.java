// Stand-in for the host: one attribute of an entity (name, width, height, operation, area).
package com.renlerex.sae.renlerex;

import java.io.Serializable;

public class SAttribute implements Serializable
{
    private Object value;

    public SAttribute()
    {
    }

    public SAttribute(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public String getStringValue()
    {
        Object v = getValue();
        return v == null ? null : v.toString();
    }

    public double getDoubleValue()
    {
        Object v = getValue();
        return v == null ? 0.0 : ((Number) v).doubleValue();
    }
}
