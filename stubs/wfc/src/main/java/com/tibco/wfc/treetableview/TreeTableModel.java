/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.treetableview;

import java.util.List;

/** Rows of a tree: a root, each node's children and the value of each node's columns. */
public interface TreeTableModel
{
    public Object getRoot();

    public List getChildren(Object parent);

    public Object getValueAt(Object node, int column);

    public int getColumnCount();

    public String getColumnName(int column);

    /** Called before the tree is drawn. */
    public void beforeDisplay();

    public void refresh();
}
