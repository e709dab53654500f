// Stand-in for the host: a table cell renderer that shows numbers with a format.
package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.Format;

import javax.swing.table.DefaultTableCellRenderer;

public class FormattedTableCellRenderer extends DefaultTableCellRenderer
{
    private final Format format;

    public FormattedTableCellRenderer(Format format)
    {
        this.format = format;
    }

    protected void setValue(Object value)
    {
        super.setValue(value instanceof Number ? format.format(value) : value);
    }
}
