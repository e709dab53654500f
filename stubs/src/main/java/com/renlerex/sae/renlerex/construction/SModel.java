// Stand-in for the host: the building model; entities and relations are added by whoever builds it.
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Enumeration;

public class SModel extends Model
{
    public SEntity add(SEntity entity)
    {
        entities.add(entity);
        return entity;
    }

    /** Relates from to to by the relation class (SFills: filler to opening, SVoids: opening to host). */
    public void addRelation(Class relClass, SEntity from, SEntity to)
    {
        from.relate(relClass, to);
    }

    /** All entities, in the order they were added. */
    public List getAll()
    {
        return Collections.unmodifiableList(entities);
    }

    private List select(Class cls, EntityFilterInterface filter)
    {
        List result = new ArrayList();
        for (Iterator iter = entities.iterator(); iter.hasNext();)
        {
            Entity entity = (Entity) iter.next();
            if (cls.isInstance(entity) && (filter == null || filter.accept(entity)))
            {
                result.add(entity);
            }
        }
        return result;
    }

    public Enumeration getEntities(Class cls, EntityFilterInterface filter)
    {
        return Collections.enumeration(select(cls, filter));
    }

    public Entity[] findAll(Class cls, EntityFilterInterface filter)
    {
        return (Entity[]) select(cls, filter).toArray(new Entity[0]);
    }

    public Entity find(Class cls, EntityFilterInterface filter)
    {
        List found = select(cls, filter);
        return found.isEmpty() ? null : (Entity) found.get(0);
    }
}
