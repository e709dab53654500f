// Stand-in for the host: the distance from the centre line of each piece of furniture of a class to the walls beside it.
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.LayoutRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FurnitureDistanceRequirement
    extends LayoutRequirement
{
    private static final long serialVersionUID = 1L;

    /** Walls farther than this from the centre line are not looked at. */
    private static final double REACH = 3000;

    /**
     * The violation type by the state of the two sides (none, too close, ok, too far), as
     * FreeFloorSpaceRule names them: 0 no walls, 1 both too close, 2 both too far, 3 one too close
     * and one too far, 4 one too close, 5 one too far, 6 a wall on one side only, 7 too close and
     * none on the other side, 8 too far and none on the other side; -1 holds.
     */
    private static final int[][] TYPES = { { 0, 7, 6, 8 }, { 7, 1, 4, 3 }, { 6, 4, -1, 5 }, { 8, 3, 5, 2 } };

    private String classification = "WC";
    private double minDistance = 400;
    private double maxDistance = 500;
    private boolean doubleSided;

    /** The "furnitures" class of the pieces checked. */
    public String getClassification()
    {
        return classification;
    }

    public void setClassification(String classification)
    {
        this.classification = classification;
    }

    public double getMinDistance()
    {
        return minDistance;
    }

    public void setMinDistance(double minDistance)
    {
        this.minDistance = minDistance;
    }

    public double getMaxDistance()
    {
        return maxDistance;
    }

    public void setMaxDistance(double maxDistance)
    {
        this.maxDistance = maxDistance;
    }

    /** Whether a wall within the range is needed on both sides (else on one). */
    public boolean isDoubleSided()
    {
        return doubleSided;
    }

    public void setDoubleSided(boolean doubleSided)
    {
        this.doubleSided = doubleSided;
    }

    /** The centre line of the piece along its long axis, at its bottom. */
    public Point[] getCenterSegment(Object piece)
    {
        double[] f = axes(piece);
        double z = getGlobalBottomElevation(piece);
        double hx = f[2] * f[4] / 2;
        double hy = f[3] * f[4] / 2;
        return new Point[] { new Point(f[0] - hx, f[1] - hy, z), new Point(f[0] + hx, f[1] + hy, z) };
    }

    /** The nearest wall face on each side, nearest side first; {null, null} for a side without one. */
    public Point[][] getClosestWallSegments(Object piece)
    {
        Point[][] segments = new Point[2][];
        scan(piece, segments, new SEntity[2], new double[2]);
        return segments;
    }

    /**
     * Finds on each side of the centre line the nearest face of a wall at the piece's height that
     * runs along the line (within 20 degrees), lies beside it and is within REACH; nearest side
     * first, distance -1 for a side without one.
     */
    private void scan(Object piece, Point[][] segments, SEntity[] walls, double[] distances)
    {
        double[] f = axes(piece);
        double bottom = getGlobalBottomElevation(piece);
        double top = QtoUtils.getTopElevation((SEntity) piece, false);
        double[] best = { REACH, REACH };
        Point[][] found = new Point[2][];
        SEntity[] foundWalls = new SEntity[2];
        Object[] all = ((SModel) ProductModelHandlingPlugin.getInstance().getCurrentModel()).findAll(SWall.class, null);
        for (int w = 0; w < all.length; w++)
        {
            SEntity wall = (SEntity) all[w];
            if (QtoUtils.getTopElevation(wall, false) <= bottom || QtoUtils.getBottomElevation(wall, false) >= top)
            {
                continue;
            }
            for (Iterator iter = wall.getParts().iterator(); iter.hasNext();)
            {
                Point[] p = ((SEntity.Part) iter.next()).polygon;
                for (int i = 0; i < p.length; i++)
                {
                    Point a = p[i];
                    Point b = p[(i + 1) % p.length];
                    double ex = b.x - a.x;
                    double ey = b.y - a.y;
                    double pa = (a.x - f[0]) * f[2] + (a.y - f[1]) * f[3];
                    double pb = pa + ex * f[2] + ey * f[3];
                    double s = ((a.x + b.x) / 2 - f[0]) * -f[3] + ((a.y + b.y) / 2 - f[1]) * f[2];
                    int side = s < 0 ? 1 : 0;
                    if (Math.abs(pb - pa) > 0.94 * Math.hypot(ex, ey) && Math.max(pa, pb) > -f[4] / 2
                        && Math.min(pa, pb) < f[4] / 2 && Math.abs(s) <= best[side])
                    {
                        best[side] = Math.abs(s);
                        found[side] = new Point[] { new Point(a.x, a.y, bottom), new Point(b.x, b.y, bottom) };
                        foundWalls[side] = wall;
                    }
                }
            }
        }
        int first = found[0] == null || found[1] != null && best[1] < best[0] ? 1 : 0;
        for (int k = 0; k < 2; k++)
        {
            int side = k == 0 ? first : 1 - first;
            segments[k] = found[side] == null ? new Point[2] : found[side];
            walls[k] = foundWalls[side];
            distances[k] = found[side] == null ? -1 : best[side];
        }
    }

    /** A violation typed as TYPES gives it when the walls beside the piece are not within the range. */
    public RequirementViolation check(Object piece)
    {
        Point[][] segments = new Point[2][];
        SEntity[] walls = new SEntity[2];
        double[] d = new double[2];
        scan(piece, segments, walls, d);
        int[] state = new int[2];
        List found = new ArrayList();
        List wrong = new ArrayList();
        for (int k = 0; k < 2; k++)
        {
            state[k] = d[k] < 0 ? 0 : d[k] < minDistance ? 1 : d[k] > maxDistance ? 3 : 2;
            if (walls[k] != null)
            {
                found.add(walls[k]);
                if (state[k] != 2)
                {
                    wrong.add(walls[k]);
                }
            }
        }
        int type = TYPES[state[0]][state[1]];
        if (type < 0 || !doubleSided && (state[0] == 2 || state[1] == 2))
        {
            return null;
        }
        String text = ((SEntity) piece).getDisplayName() + ": its centre line is " + distance(d[0]) + " and "
            + distance(d[1]) + " from the walls beside it; " + len(minDistance) + " to " + len(maxDistance)
            + " required on " + (doubleSided ? "both sides" : "one side");
        return new RequirementViolation(new IComponent[] { (IComponent) piece },
                                        (IComponent[]) found.toArray(new IComponent[0]), wrong, type, text);
    }

    private static String distance(double d)
    {
        return d < 0 ? "no wall within " + len(REACH) : len(d);
    }

    public String toString()
    {
        return classification + ": a wall " + len(minDistance) + " to " + len(maxDistance) + " from its centre line on "
            + (doubleSided ? "both sides" : "one side");
    }
}
