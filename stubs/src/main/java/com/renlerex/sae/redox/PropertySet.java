// Stand-in for the host: a named set of properties attached to an entity.
package com.renlerex.sae.redox;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PropertySet implements Serializable
{
    private final String name;
    private final Map properties = new HashMap();

    public PropertySet(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void addProperty(Property property)
    {
        properties.put(property.getName(), property);
    }

    public Property getProperty(String propertyName)
    {
        return (Property) properties.get(propertyName);
    }
}
