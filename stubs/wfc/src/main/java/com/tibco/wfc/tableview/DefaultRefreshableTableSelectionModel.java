/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import javax.swing.table.TableModel;

/** A row selection that drops the rows a refresh of its model removed. */
public class DefaultRefreshableTableSelectionModel extends DefaultTableSelectionModel
{
    private final TableModel m_model;

    public DefaultRefreshableTableSelectionModel(TableModel model)
    {
        m_model = model;
    }

    public boolean isSelectable(int row)
    {
        return row < m_model.getRowCount();
    }

    public boolean isSelectedIndex(int row)
    {
        return row < m_model.getRowCount() && super.isSelectedIndex(row);
    }
}
