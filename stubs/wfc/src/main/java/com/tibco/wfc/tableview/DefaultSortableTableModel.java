/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Rows held as an Object[][], sortable by a column: direction 1 ascending, -1 descending,
 * 0 unsorted.
 */
public class DefaultSortableTableModel extends javax.swing.table.AbstractTableModel
{
    protected Object[][] m_data;
    protected Object[] m_columnNames;
    protected int m_rowCount;
    protected int m_sortColumn;
    protected int m_sortDirection;

    public DefaultSortableTableModel(Object[][] data, Object[] columnNames)
    {
        m_columnNames = columnNames;
        setData(data);
    }

    public Object[][] getData()
    {
        return m_data;
    }

    public void setData(Object[][] data)
    {
        m_data = data;
        m_rowCount = data == null ? 0 : data.length;
        fireTableDataChanged();
    }

    /** Rows given as a list of Object[]. */
    public void setData(List rows)
    {
        setData((Object[][])rows.toArray(new Object[rows.size()][]));
    }

    /** Tells the views the rows changed. */
    public void refresh()
    {
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return m_rowCount;
    }

    public int getColumnCount()
    {
        return m_columnNames.length;
    }

    public String getColumnName(int column)
    {
        return String.valueOf(m_columnNames[column]);
    }

    public Object getValueAt(int row, int column)
    {
        return m_data[row][column];
    }

    public void setValueAt(Object value, int row, int column)
    {
        m_data[row][column] = value;
        fireTableCellUpdated(row, column);
    }

    public int getSortColumn()
    {
        return m_sortColumn;
    }

    public int getSortDirection()
    {
        return m_sortDirection;
    }

    /** Sorts by the column; direction -1 descending, 1 ascending, 0 leaves the order. */
    public void sort(final int column, final int direction)
    {
        m_sortColumn = column;
        m_sortDirection = direction;
        if (direction == 0 || m_data == null || m_data.length == 0)
            return;
        Arrays.sort(m_data, 0, Math.min(m_rowCount, m_data.length), new Comparator()
        {
            public int compare(Object a, Object b)
            {
                Object x = ((Object[])a)[column];
                Object y = ((Object[])b)[column];
                int c;
                if (x == null || y == null)
                    c = x == null ? (y == null ? 0 : -1) : 1;
                else if (x instanceof Comparable && x.getClass() == y.getClass())
                    c = ((Comparable)x).compareTo(y);
                else
                    c = String.valueOf(x).compareTo(String.valueOf(y));
                return direction < 0 ? -c : c;
            }
        });
        fireTableDataChanged();
    }
}
