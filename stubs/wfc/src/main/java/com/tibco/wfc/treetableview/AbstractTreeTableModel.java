/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treetableview;

/** A tree table model whose column names are given. */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
    private final Object[] m_columnNames;

    public AbstractTreeTableModel(Object[] columnNames)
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

    public void beforeDisplay()
    {
    }

    public void refresh()
    {
    }
}
