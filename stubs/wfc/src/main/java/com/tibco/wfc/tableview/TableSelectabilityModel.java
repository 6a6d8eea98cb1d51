/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

public interface TableSelectabilityModel
{
    public boolean isSelectable(int row);
}
