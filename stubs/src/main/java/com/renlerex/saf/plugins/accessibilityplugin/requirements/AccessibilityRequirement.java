// Stand-in for the host: a requirement kept in a rule's table cell; it keeps its settings and shows them as text.
package com.renlerex.saf.plugins.accessibilityplugin.requirements;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.Serializable;
import java.util.Collection;

public abstract class AccessibilityRequirement
    implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /** A copy with the same settings (the table's cell editor hands out copies of its prototypes). */
    public AccessibilityRequirement copy()
    {
        try
        {
            return (AccessibilityRequirement) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A length in the current length unit. */
    protected static String len(double value)
    {
        return UnitSettingPlugin.getInstance().getLengthFormat().format(new Double(value));
    }

    /** The display names of the entities, sorted and joined. */
    protected static String names(Collection entities)
    {
        return ConstraintUtils.collectionToString(entities, true);
    }

    /** The readable text shown in the rule's table. */
    public abstract String toString();
}
