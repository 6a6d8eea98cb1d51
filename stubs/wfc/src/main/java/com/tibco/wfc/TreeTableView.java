/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.treetableview.TreeTableModel;

import java.util.List;

/** A table whose first column is a tree of the model's nodes. */
public class TreeTableView extends Component
{
    private final TreeTableModel m_model;
    private final TreeView m_treeView;
    private boolean m_showExpandButtons;

    public TreeTableView(TreeTableModel model)
    {
        m_model = model;
        m_treeView = new TreeView(model);
    }

    public TreeView getTreeView()
    {
        return m_treeView;
    }

    public TreeTableModel getModel()
    {
        return m_model;
    }

    public void setShowExpandAllAndCollapseAllButtons(boolean show)
    {
        m_showExpandButtons = show;
    }

    /** The user clicks the node of a row. */
    public void clickRow(int row)
    {
        m_treeView.getCellRenderer().click(this, row, m_treeView.getNodeAtRow(row));
    }

    protected void render(StringBuilder html)
    {
        m_model.beforeDisplay();
        html.append("<table").append(attributes()).append("><tr>");
        for (int c = 0; c < m_model.getColumnCount(); c++)
            html.append("<th>").append(escape(m_model.getColumnName(c))).append("</th>");
        html.append("</tr>");
        List rows = m_treeView.getRows();
        for (int r = 0; r < rows.size(); r++)
        {
            Object[] row = (Object[])rows.get(r);
            html.append("<tr>");
            for (int c = 0; c < m_model.getColumnCount(); c++)
            {
                html.append("<td>");
                if (c == 0)
                    for (int d = ((Integer)row[1]).intValue(); d > 0; d--)
                        html.append("&nbsp;&nbsp;");
                Object value = m_model.getValueAt(row[0], c);
                if (c == 0)
                    value = m_treeView.getCellRenderer().getText(value);
                html.append(c == 0 && m_treeView.getCellRenderer().isClickable(row[0]) ? "<a href=\"#\">" + escape(value) + "</a>" : escape(value));
                html.append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table>");
    }
}
