/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.uac.monitor.Log;
import com.tibco.uac.util.tabulardata.TabularDataSet;
import com.tibco.wfc.tableview.DefaultSortableTableModel;
import com.tibco.wfc.tableview.RefreshableTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary columns of a log's rows, and a last column for the details button when some
 * column is shown only in the details.
 */
public class LogTableModel extends DefaultSortableTableModel implements RefreshableTableModel
{
    private final Log m_log;
    private final TabularDataSet m_dataSource;
    private final boolean m_autoRefresh;
    private final int[] m_summaryColumns;
    private final boolean m_detailsButtonVisible;

    public LogTableModel(Log log, TabularDataSet dataSource, boolean autoRefresh)
    {
        super(new Object[0][], new Object[0]);
        m_log = log;
        m_dataSource = dataSource;
        m_autoRefresh = autoRefresh;
        List names = new ArrayList();
        List cols = new ArrayList();
        boolean details = false;
        for (int c = 0; c < log.getColumnCount(); c++)
        {
            if (log.showColumnInSummary(c))
            {
                cols.add(Integer.valueOf(c));
                names.add(log.getColumnName(c));
            }
            else
                details = true;
        }
        m_summaryColumns = new int[cols.size()];
        for (int i = 0; i < m_summaryColumns.length; i++)
            m_summaryColumns[i] = ((Integer)cols.get(i)).intValue();
        m_detailsButtonVisible = details;
        if (details)
            names.add("");
        m_columnNames = names.toArray();
    }

    public void refresh()
    {
        m_data = m_dataSource.getValues();
        m_rowCount = m_dataSource.getRowCount();
        sort(m_sortColumn, m_sortDirection);
    }

    /** The log's rows, every column. */
    public Object[][] getValues()
    {
        return m_data;
    }

    public Object getValueAt(int row, int column)
    {
        return column < m_summaryColumns.length ? m_data[row][m_summaryColumns[column]] : null;
    }

    public Class getColumnClass(int column)
    {
        return column < m_summaryColumns.length ? m_log.getColumnClass(m_summaryColumns[column]) : Object.class;
    }

    public boolean getIsDetailsButtonVisible()
    {
        return m_detailsButtonVisible;
    }

    public int getDetailsButtonColNum()
    {
        return m_summaryColumns.length;
    }

    public void sort(int column, int direction)
    {
        super.sort(column < m_summaryColumns.length ? m_summaryColumns[column] : column, direction);
        m_sortColumn = column;
    }
}
