/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.treetableview.TreeTableModel;
import com.tibco.wfc.treeview.CheckboxTreeCellRenderer;
import com.tibco.wfc.treeview.TreeSelectabilityModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tree column of a tree table: its rows are the nodes in depth-first order, children
 * shown while their parent is expanded (the expansion model lists the expanded nodes).
 */
public class TreeView
{
    private final TreeTableModel m_model;
    private final CheckboxTreeCellRenderer m_renderer = new CheckboxTreeCellRenderer();
    private TreeSelectabilityModel m_selectability;
    private List m_expanded = new ArrayList();
    private boolean m_rootVisible = true;
    private boolean m_expandAll;

    TreeView(TreeTableModel model)
    {
        m_model = model;
    }

    public void setRootVisible(boolean visible)
    {
        m_rootVisible = visible;
    }

    public void expandAllPaths()
    {
        m_expandAll = true;
    }

    public void setExpansionModel(List expandedNodes)
    {
        m_expanded = expandedNodes;
    }

    public void setSelectabilityModel(TreeSelectabilityModel selectability)
    {
        m_selectability = selectability;
    }

    public boolean isSelectable(Object node)
    {
        return m_selectability == null || m_selectability.isSelectable(node);
    }

    public CheckboxTreeCellRenderer getCellRenderer()
    {
        return m_renderer;
    }

    /** The shown nodes, with their depth. */
    public List getRows()
    {
        List rows = new ArrayList();
        Object root = m_model.getRoot();
        if (m_rootVisible)
            collect(root, 0, rows);
        else
            collectChildren(root, 0, rows);
        return rows;
    }

    private void collect(Object node, int depth, List rows)
    {
        rows.add(new Object[] {node, Integer.valueOf(depth)});
        if (m_expandAll || m_expanded.contains(node))
            collectChildren(node, depth + 1, rows);
    }

    private void collectChildren(Object node, int depth, List rows)
    {
        List children = m_model.getChildren(node);
        if (children != null)
            for (Iterator i = children.iterator(); i.hasNext();)
                collect(i.next(), depth, rows);
    }

    public Object getNodeAtRow(int row)
    {
        List rows = getRows();
        return row >= 0 && row < rows.size() ? ((Object[])rows.get(row))[0] : null;
    }
}
