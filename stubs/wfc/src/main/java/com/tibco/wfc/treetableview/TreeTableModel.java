/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treetableview;

public interface TreeTableModel
{
}
