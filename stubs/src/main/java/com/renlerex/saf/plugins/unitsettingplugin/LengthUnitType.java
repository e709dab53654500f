// Stand-in for the host: a length unit with its size in millimetres and the decimals it is shown with.
package com.renlerex.saf.plugins.unitsettingplugin;

public enum LengthUnitType
{
    MILLIMETRE("mm", 1.0, 0), CENTIMETRE("cm", 10.0, 1), METRE("m", 1000.0, 3);

    private final String symbol;
    private final double millimetres;
    private final int decimals;

    LengthUnitType(String symbol, double millimetres, int decimals)
    {
        this.symbol = symbol;
        this.millimetres = millimetres;
        this.decimals = decimals;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public int getDecimals()
    {
        return decimals;
    }

    /** The value in this unit of v millimetres. */
    public double toUnit(double v)
    {
        return v / millimetres;
    }

    /** v (mm) rounded to the precision this unit is shown with, in mm. */
    public double getRoundedInternalValue(double v)
    {
        return UnitSettingPluginUtils.round(toUnit(v), decimals) * millimetres;
    }
}
