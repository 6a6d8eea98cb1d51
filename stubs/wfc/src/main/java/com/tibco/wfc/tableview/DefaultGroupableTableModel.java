/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import java.util.HashMap;
import java.util.Map;

/**
 * A sortable model whose defined columns can group the rows: while a column is grouped the
 * view shows the rows ordered by it.
 */
public class DefaultGroupableTableModel extends DefaultSortableTableModel
{
    private final Map m_groupableColumns = new HashMap();
    private int m_groupedColumn = -1;

    public DefaultGroupableTableModel(Object[][] data, Object[] columnNames)
    {
        super(data, columnNames);
    }

    /** The column may group rows; the other columns given are shown in its group rows. */
    public void defineGroupableColumn(int column, int[] summaryColumns)
    {
        m_groupableColumns.put(Integer.valueOf(column), summaryColumns);
    }

    public int getGroupedColumn()
    {
        return m_groupedColumn;
    }

    public void groupColumn(int column)
    {
        if (column != -1 && !m_groupableColumns.containsKey(Integer.valueOf(column)))
            return;
        m_groupedColumn = column;
        if (column != -1)
            sort(column, 1);
    }
}
