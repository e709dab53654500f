// Stand-in for the host: a free circle of a diameter must fit on the accessible floor of a space.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibleArea;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collections;

public class FreeCircleRequirement
    extends FreeSpaceRequirement
{
    private static final long serialVersionUID = 1L;

    public FreeCircleRequirement(double diameter)
    {
        super(diameter);
    }

    /** A violation (sorter key: the found diameter) when the largest free circle is smaller (1 mm tolerance). */
    public RequirementViolation check(Object element)
    {
        SSpace space = (SSpace) element;
        AccessibleArea.Circle circle = AccessibilityPlugin.getInstance().getAccessibleArea(space).getLargestCircle(space);
        double diameter = 2 * circle.radius;
        if (diameter + 1 >= getDimension())
        {
            return null;
        }
        RequirementViolation violation = new RequirementViolation(new IComponent[] { space }, new IComponent[0],
            Collections.EMPTY_LIST, 1, space.getDisplayName() + ": the largest free circle has a diameter of "
            + len(diameter) + "; " + len(getDimension()) + " required");
        violation.setSorterKey(new Double(diameter));
        return violation;
    }

    public String toString()
    {
        return "free circle \u00F8" + len(getDimension());
    }
}
