/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.tableview.DefaultGroupableTableModel;
import com.tibco.wfc.tableview.DefaultTableSelectionModel;
import com.tibco.wfc.tableview.RefreshableTableModel;
import com.tibco.wfc.tableview.TableCellRenderer;
import com.tibco.wfc.tableview.TableColumnModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table of a model's rows, a page at a time when it has a pager. Each cell is drawn by its
 * column's renderer, else by the renderer for its value's class, else as text. A refreshable
 * model is brought up to date each time the table is drawn.
 */
public class TableView extends Component
{
    private TableModel m_model;
    private TableColumnModel m_columnModel = new TableColumnModel();
    private ListSelectionModel m_selectionModel = new DefaultTableSelectionModel();
    private final Map m_defaultRenderers = new HashMap();
    private boolean m_selectionAllowed = true;
    private Pager m_pager;

    public TableView()
    {
        this(new DefaultTableModel());
    }

    public TableView(TableModel model)
    {
        m_model = model;
    }

    public TableModel getModel()
    {
        return m_model;
    }

    public void setModel(TableModel model)
    {
        m_model = model;
        m_columnModel = new TableColumnModel();
        m_selectionModel.clearSelection();
    }

    public TableColumnModel getColumnModel()
    {
        return m_columnModel;
    }

    public ListSelectionModel getSelectionModel()
    {
        return m_selectionModel;
    }

    public void setSelectionModel(ListSelectionModel selectionModel)
    {
        m_selectionModel = selectionModel;
    }

    public void setSelectionAllowed(boolean allowed)
    {
        m_selectionAllowed = allowed;
    }

    public boolean isSelectionAllowed()
    {
        return m_selectionAllowed;
    }

    public void setDefaultCellRenderer(Class type, TableCellRenderer renderer)
    {
        m_defaultRenderers.put(type, renderer);
    }

    public Pager getPager()
    {
        return m_pager;
    }

    void setPager(Pager pager)
    {
        m_pager = pager;
    }

    /** Rows are shown in model order. */
    public int convertIndexToModelRow(int index)
    {
        return index;
    }

    public void groupColumn(int column)
    {
        if (m_model instanceof DefaultGroupableTableModel)
            ((DefaultGroupableTableModel)m_model).groupColumn(column);
    }

    public int getSelectionCount()
    {
        return getSelectedRows().size();
    }

    /** The entities (first column) of the selected rows. */
    public List getSelectedNodes()
    {
        List nodes = new ArrayList();
        List rows = getSelectedRows();
        for (int i = 0; i < rows.size(); i++)
            nodes.add(m_model.getValueAt(((Integer)rows.get(i)).intValue(), 0));
        return nodes;
    }

    private List getSelectedRows()
    {
        List rows = new ArrayList();
        for (int r = 0; r < m_model.getRowCount(); r++)
            if (m_selectionModel.isSelectedIndex(r))
                rows.add(Integer.valueOf(r));
        return rows;
    }

    /** The user ticks the rows' boxes. */
    public void selectRows(int[] rows)
    {
        if (!m_selectionAllowed)
            return;
        m_selectionModel.clearSelection();
        for (int i = 0; i < rows.length; i++)
            m_selectionModel.addSelectionInterval(rows[i], rows[i]);
    }

    /** The component drawing a cell. */
    public Component getCellComponent(int row, int column)
    {
        Object value = m_model.getValueAt(row, column);
        TableCellRenderer renderer = m_columnModel.getColumn(column).getCellRenderer();
        if (renderer == null && value != null)
            for (Class c = value.getClass(); c != null && renderer == null; c = c.getSuperclass())
                renderer = (TableCellRenderer)m_defaultRenderers.get(c);
        if (renderer == null)
            return null;
        Component c = renderer.getTableCellComponent(value, row, column);
        c.setParentComponent(this);
        return c;
    }

    /** The user clicks the cell's button, link or check box. */
    public void clickCell(int row, int column)
    {
        Component c = getCellComponent(row, column);
        if (c instanceof Button)
            ((Button)c).press();
        else if (c instanceof CheckboxField)
            ((CheckboxField)c).click();
    }

    /** The user types a value into an editable cell and submits the page. */
    public void enterCell(int row, int column, String text)
    {
        if (m_model.isCellEditable(row, column))
            m_model.setValueAt(text, row, column);
    }

    protected void render(StringBuilder html)
    {
        if (m_model instanceof RefreshableTableModel)
            ((RefreshableTableModel)m_model).refresh();
        html.append("<table").append(attributes()).append(">");
        if (getCaption() != null)
            html.append("<caption>").append(escape(getCaption())).append("</caption>");
        html.append("<tr>");
        if (m_selectionAllowed)
            html.append("<th></th>");
        for (int c = 0; c < m_model.getColumnCount(); c++)
            html.append("<th>").append(escape(m_model.getColumnName(c))).append("</th>");
        html.append("</tr>");
        int first = 0, last = m_model.getRowCount();
        if (m_pager != null && m_pager.getPageSize() > 0)
        {
            first = Math.min(last, m_pager.getPage() * m_pager.getPageSize());
            last = Math.min(last, first + m_pager.getPageSize());
        }
        for (int r = first; r < last; r++)
        {
            html.append("<tr>");
            if (m_selectionAllowed)
                html.append("<td><input type=\"checkbox\"").append(m_selectionModel.isSelectedIndex(r) ? " checked" : "").append("></td>");
            for (int c = 0; c < m_model.getColumnCount(); c++)
            {
                Component cell = getCellComponent(r, c);
                html.append("<td>").append(cell != null ? cell.toHtml() : escape(m_model.getValueAt(r, c))).append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table>");
    }
}
