// Stand-in for the host: the table model of a table parameter, with settable column classes.
package com.renlerex.sae.greenox;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

public class DefaultTableParameterModel extends DefaultTableModel
{
    private final Map columnClasses = new HashMap();

    public DefaultTableParameterModel(Object[] columnIds)
    {
        super(columnIds, 0);
    }

    public void setColumnClass(int column, Class cls)
    {
        columnClasses.put(new Integer(column), cls);
    }

    public Class getColumnClass(int column)
    {
        Class cls = (Class) columnClasses.get(new Integer(column));
        return cls != null ? cls : Object.class;
    }
}
