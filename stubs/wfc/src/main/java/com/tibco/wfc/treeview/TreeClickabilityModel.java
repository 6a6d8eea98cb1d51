/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treeview;

public interface TreeClickabilityModel
{
    public boolean isClickable(Object node);
}
