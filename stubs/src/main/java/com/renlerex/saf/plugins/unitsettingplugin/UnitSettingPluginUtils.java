// Stand-in for the host: rounding helpers of the unit settings.
package com.renlerex.saf.plugins.unitsettingplugin;

public class UnitSettingPluginUtils
{
    /** v rounded to 10^-digits (digits -2: the nearest 100). */
    public static double round(double v, int digits)
    {
        double scale = Math.pow(10, digits);
        return Math.round(v * scale) / scale;
    }
}
