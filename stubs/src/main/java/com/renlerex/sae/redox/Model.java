// Stand-in for the host: a model holding its entities in the order they were added.
package com.renlerex.sae.redox;

import java.util.ArrayList;
import java.util.List;

public class Model implements Entity
{
    protected final List entities = new ArrayList();

    /**
     * Counts the entities that are instances of the class, or of exactly that class when
     * includeSubclasses is false.
     */
    public int getComponentCount(Class cls, boolean includeSubclasses)
    {
        int count = 0;
        for (int i = 0; i < entities.size(); i++)
        {
            Object entity = entities.get(i);
            if (includeSubclasses ? cls.isInstance(entity) : entity.getClass() == cls)
            {
                count++;
            }
        }
        return count;
    }
}
