// Stand-in for the host: formats ratios as percents with one decimal (0.0833 -> "8.3 %").
package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.Format;
import java.util.Locale;

public class PercentFormat extends Format
{
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
    {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        return toAppendTo.append(nf.format(((Number) obj).doubleValue() * 100.0)).append(" %");
    }

    public Object parseObject(String source, ParsePosition pos)
    {
        Number n = NumberFormat.getNumberInstance(Locale.ENGLISH).parse(source, pos);
        return n == null ? null : new Double(n.doubleValue() / 100.0);
    }
}
