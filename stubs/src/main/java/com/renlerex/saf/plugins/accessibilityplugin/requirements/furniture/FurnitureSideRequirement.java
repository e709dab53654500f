// Stand-in for the host: free floor beside the long sides of each piece of furniture of a class.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.List;

public class FurnitureSideRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    private String classification = "Bed";
    private double width = 1500;
    private double depth = 1500;
    private boolean freeDepth;

    /** The "furnitures" class of the pieces checked. */
    public String getClassification()
    {
        return classification;
    }

    public void setClassification(String classification)
    {
        this.classification = classification;
    }

    public double getWidth()
    {
        return width;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public double getDepth()
    {
        return depth;
    }

    public void setDepth(double depth)
    {
        this.depth = depth;
    }

    /** Whether both long sides need the free area (else one is enough). */
    public boolean isFreeDepth()
    {
        return freeDepth;
    }

    public void setFreeDepth(boolean freeDepth)
    {
        this.freeDepth = freeDepth;
    }

    /** The rectangles width x depth centred on each long side of the piece, outwards. */
    public Point[][] getRequirementFootprints(Object piece)
    {
        double[] f = axes(piece);
        double z = getGlobalBottomElevation(piece);
        return new Point[][] {
            rectangle(f[0], f[1], f[2], f[3], -width / 2, width / 2, f[5] / 2, f[5] / 2 + depth, z),
            rectangle(f[0], f[1], -f[2], -f[3], -width / 2, width / 2, f[5] / 2, f[5] / 2 + depth, z) };
    }

    protected Point[][] getFootprints(Object piece)
    {
        return getRequirementFootprints(piece);
    }

    /** A violation when obstacles stand on both side areas, or on either when both must be free. */
    public RequirementViolation check(Object piece)
    {
        Point[][] sides = getRequirementFootprints(piece);
        List blocking = new ArrayList();
        int blocked = 0;
        for (int i = 0; i < sides.length; i++)
        {
            List obstacles = AccessibilityPlugin.getObstacles(LayoutPlugin.polygonToArea(sides[i]),
                                                              getGlobalBottomElevation(piece), piece);
            blocked += obstacles.isEmpty() ? 0 : 1;
            obstacles.removeAll(blocking);
            blocking.addAll(obstacles);
        }
        if (blocked == 0 || blocked == 1 && !freeDepth)
        {
            return null;
        }
        String text = ((SEntity) piece).getDisplayName() + ": the free area " + len(width) + " x " + len(depth)
            + " is blocked " + (blocked == 2 ? "on both long sides" : "on one long side") + " by " + names(blocking)
            + (freeDepth ? "; both sides must be free" : "");
        // The blocking pieces are also given for information, so that they are shown with the problem.
        return new RequirementViolation(new IComponent[] { (IComponent) piece },
                                        (IComponent[]) blocking.toArray(new IComponent[0]), blocking,
                                        freeDepth ? 2 : 1, text);
    }

    public String toString()
    {
        return "free area " + len(width) + " x " + len(depth) + (freeDepth ? " beside both long sides" : " beside a long side")
            + " of each " + classification;
    }
}
