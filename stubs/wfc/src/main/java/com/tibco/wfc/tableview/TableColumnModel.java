/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import java.util.ArrayList;
import java.util.List;

/** The columns of a table view, made as they are asked for. */
public class TableColumnModel
{
    private final List m_columns = new ArrayList();

    public TableColumn getColumn(int index)
    {
        while (m_columns.size() <= index)
            m_columns.add(new TableColumn());
        return (TableColumn)m_columns.get(index);
    }
}
