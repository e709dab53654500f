// Stand-in for the host: a model entity with id, name, type, property sets, relations and its geometry as vertical prisms.
package com.renlerex.sae.renlerex;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sai.pmi.IComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SEntity implements Entity, IComponent, Comparable, Serializable
{
    private static long nextId = 1;

    /**
     * One vertical prism of the entity: a plan polygon between two elevations. A vertex's z lifts
     * the top there, so that the (planar) top of a ramp's part can follow its slope; 0 keeps it flat.
     */
    public static class Part implements Serializable
    {
        public final Point[] polygon;
        public final double bottom;
        public final double top;

        public Part(Point[] polygon, double bottom, double top)
        {
            this.polygon = polygon;
            this.bottom = bottom;
            this.top = top;
        }

        /** The top at the highest vertex. */
        public double getHighestTop()
        {
            double highest = -Double.MAX_VALUE;
            for (int i = 0; i < polygon.length; i++)
            {
                highest = Math.max(highest, top + polygon[i].z);
            }
            return highest;
        }
    }

    public final SAttribute name = new SAttribute();

    private final long id;
    private String type = "";
    private final List parts = new ArrayList();
    private final Map propertySets = new HashMap();
    /** relation class -> list of related entities, for each direction */
    private final Map forward = new HashMap();
    private final Map backward = new HashMap();

    public SEntity()
    {
        synchronized (SEntity.class)
        {
            id = nextId++;
        }
    }

    public long getId()
    {
        return id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * The type text; when it is empty, the localized class name if localized is true, else "".
     */
    public String getType(boolean localized)
    {
        if (type == null || type.length() == 0)
        {
            return localized ? getLocalizedClassName(getClass()) : "";
        }
        return type;
    }

    public String getDisplayName()
    {
        String n = name.getStringValue();
        if (n == null || n.length() == 0)
        {
            return getLocalizedClassName(getClass()) + " " + id;
        }
        return n;
    }

    public static String getLocalizedClassName(Class cls)
    {
        String simple = cls.getSimpleName();
        return simple.startsWith("S") && simple.length() > 1 ? simple.substring(1) : simple;
    }

    public void addExtensionProperty(PropertySet set)
    {
        propertySets.put(set.getName(), set);
    }

    public PropertySet getExtensionProperty(String psetName)
    {
        return (PropertySet) propertySets.get(psetName);
    }

    /** Geometry is kept in global coordinates, so the transformation is the identity. */
    public TransformationMatrix getGlobalTransformation()
    {
        return new TransformationMatrix();
    }

    public void addPart(Point[] polygon, double bottom, double top)
    {
        parts.add(new Part(polygon, bottom, top));
    }

    /** The vertical prisms of this entity; empty for an entity without geometry. */
    public List getParts()
    {
        return parts;
    }

    /**
     * Records a relation of class relClass from this entity to the other one, as
     * SModel.addRelation does.
     */
    public void relate(Class relClass, SEntity other)
    {
        related(forward, relClass).add(other);
        related(other.backward, relClass).add(this);
    }

    private static List related(Map map, Class relClass)
    {
        List list = (List) map.get(relClass);
        if (list == null)
        {
            list = new ArrayList();
            map.put(relClass, list);
        }
        return list;
    }

    /**
     * The entities of targetClass related to this one by relClass; forward follows the relation
     * from its first entity (the filler, the opening) to its second.
     */
    public SortedSet getRelated(Class relClass, boolean isForward, Class targetClass)
    {
        SortedSet result = new TreeSet();
        getRelated(relClass, isForward, targetClass, 1, result);
        return result;
    }

    /** Adds the related entities of targetClass to the given collection. */
    public void getRelated(Class relClass, boolean isForward, Class targetClass, int depth, Collection result)
    {
        List list = (List) (isForward ? forward : backward).get(relClass);
        if (list != null)
        {
            for (Iterator iter = list.iterator(); iter.hasNext();)
            {
                Object other = iter.next();
                if (targetClass.isInstance(other))
                {
                    result.add(other);
                }
            }
        }
    }

    public int compareTo(Object other)
    {
        return Long.compare(id, ((SEntity) other).id);
    }

    /** By id, so that hashed collections of entities iterate the same way on every run. */
    public int hashCode()
    {
        return Long.hashCode(id);
    }

    public String toString()
    {
        return getDisplayName();
    }
}
