// Stand-in for the host: a named classification of entities of one class into class names.
package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class Classification
{
    public static final String UNCLASSIFIED = "Unclassified";

    private final String name;
    private final String localizedName;
    private final Class entityClass;
    private final Map classes = new HashMap();
    private final List classNames = new ArrayList();

    public Classification(String name, String localizedName, Class entityClass)
    {
        this.name = name;
        this.localizedName = localizedName;
        this.entityClass = entityClass;
    }

    public String getName()
    {
        return name;
    }

    public String getLocalizedName()
    {
        return localizedName;
    }

    /** Accepts the instances of the entity class that this classification covers. */
    public EntityFilterInterface getFilter()
    {
        final Class cls = entityClass;
        return new EntityFilterInterface()
        {
            public boolean accept(Entity entity)
            {
                return cls.isInstance(entity);
            }
        };
    }

    /** Puts the entity in the named class. */
    public void classify(Entity entity, String className)
    {
        classes.put(entity, className);
        if (!classNames.contains(className))
        {
            classNames.add(className);
        }
    }

    /** The entity's class name, null when it is unclassified. */
    public String getClassification(Object entity)
    {
        return (String) classes.get(entity);
    }

    public Collection getClassificationClasses()
    {
        return classNames;
    }

    /** An editable combo box of the classes of the named classification. */
    public static TableCellEditor getClassificationTableCellEditor(String classificationName)
    {
        JComboBox box = new JComboBox();
        Classification classification = ClassificationPlugin.getInstance().getClassification(classificationName);
        if (classification != null)
        {
            for (int i = 0; i < classification.classNames.size(); i++)
            {
                box.addItem(classification.classNames.get(i));
            }
        }
        box.setEditable(true);
        return new DefaultCellEditor(box);
    }

    public String toString()
    {
        return localizedName;
    }
}
