// Stand-in for the host: formats millimetre values in the chosen length unit.
package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.Format;
import java.util.Locale;

public class LengthFormat extends Format
{
    private final LengthUnitType unitType;

    public LengthFormat(LengthUnitType unitType)
    {
        this.unitType = unitType;
    }

    public LengthUnitType getUnitType()
    {
        return unitType;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(unitType.getDecimals());
        nf.setMaximumFractionDigits(unitType.getDecimals());
        return toAppendTo.append(nf.format(unitType.toUnit(((Number) obj).doubleValue())))
            .append(' ').append(unitType.getSymbol());
    }

    public Object parseObject(String source, ParsePosition pos)
    {
        Number n = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(source, pos);
        return n == null ? null : new Double(n.doubleValue() / unitType.toUnit(1.0));
    }
}
