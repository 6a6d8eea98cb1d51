/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

/** A column of a table view and the renderer of its cells (null: the default one). */
public class TableColumn
{
    private TableCellRenderer m_renderer;

    public TableCellRenderer getCellRenderer()
    {
        return m_renderer;
    }

    public void setCellRenderer(TableCellRenderer renderer)
    {
        m_renderer = renderer;
    }
}
