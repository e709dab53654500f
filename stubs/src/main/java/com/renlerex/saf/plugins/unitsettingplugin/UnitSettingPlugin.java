// Stand-in for the host: the chosen length unit (millimetres unless set) and the percent format.
package com.renlerex.saf.plugins.unitsettingplugin;

public class UnitSettingPlugin
{
    private static final UnitSettingPlugin INSTANCE = new UnitSettingPlugin();

    private LengthFormat lengthFormat = new LengthFormat(LengthUnitType.MILLIMETRE);
    private final PercentFormat percentFormat = new PercentFormat();

    public static UnitSettingPlugin getInstance()
    {
        return INSTANCE;
    }

    public LengthFormat getLengthFormat()
    {
        return lengthFormat;
    }

    public void setLengthUnit(LengthUnitType unitType)
    {
        lengthFormat = new LengthFormat(unitType);
    }

    public PercentFormat getPercentFormat()
    {
        return percentFormat;
    }
}
