/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

/** A table model whose column names are given; rows are the subclass's. */
public abstract class AbstractTableModel extends javax.swing.table.AbstractTableModel
{
    private final Object[] m_columnNames;

    public AbstractTableModel(Object[] columnNames)
    {
        m_columnNames = columnNames;
    }

    public int getColumnCount()
    {
        return m_columnNames.length;
    }

    public String getColumnName(int column)
    {
        return String.valueOf(m_columnNames[column]);
    }
}
