/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import com.tibco.wfc.Component;

/** Gives the component that draws one cell of a table view. */
public interface TableCellRenderer
{
    public Component getTableCellComponent(Object value, int row, int column);
}
