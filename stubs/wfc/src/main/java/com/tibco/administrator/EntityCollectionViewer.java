/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;
import com.tibco.wfc.TableView;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * A table of entities with action buttons (selection action buttons are enabled while rows are
 * selected). The first column shows each entity as a link; a click on it tells the entity
 * click listeners with an EntityClickEvent.
 */
public class EntityCollectionViewer extends AbstractContainer
{
    public static class EntityClickEvent extends ActionEvent
    {
        private static final long serialVersionUID = 1L;

        private final Object m_entity;

        public EntityClickEvent(Object source, Object entity)
        {
            super(source, ActionEvent.ACTION_PERFORMED, "EntityClick");
            m_entity = entity;
        }

        public Object getEntity()
        {
            return m_entity;
        }
    }

    private final List m_clickListeners = new ArrayList();
    private final List m_actionButtons = new ArrayList();
    private final List m_selectionButtons = new ArrayList();
    private Component m_showAllView;
    private Component m_searchResultsView;
    private boolean m_showSearchControls = true;
    private boolean m_displayingSearchResults;
    private int m_pageSize;

    public EntityCollectionViewer()
    {
    }

    public EntityCollectionViewer(TableModel model)
    {
        this(new TableView(model));
    }

    public EntityCollectionViewer(TableView tableView)
    {
        setViewComponent(tableView, null);
    }

    /** The tables for all entities and for search results (null: the same one). */
    public void setViewComponent(TableView showAllView, TableView searchResultsView)
    {
        m_showAllView = showAllView;
        m_searchResultsView = searchResultsView != null ? searchResultsView : showAllView;
        if (showAllView.getColumnModel().getColumn(0).getCellRenderer() == null)
        {
            final EntityButton link = new EntityButton(false);
            final TableView table = showAllView;
            link.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    int row = DefaultTableCellRenderer.getRowNum(e);
                    if (row >= 0)
                        fireEntityClick(table.getModel().getValueAt(row, 0));
                }
            });
            showAllView.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer(link));
        }
    }

    public Component getShowAllViewComponent()
    {
        return m_showAllView;
    }

    public Component getSearchResultsViewComponent()
    {
        return m_searchResultsView;
    }

    public boolean displayingSearchResults()
    {
        return m_displayingSearchResults;
    }

    public void addEntityClickListener(ActionListener listener)
    {
        m_clickListeners.add(listener);
    }

    protected void fireEntityClick(Object entity)
    {
        EntityClickEvent e = new EntityClickEvent(this, entity);
        for (Iterator i = new ArrayList(m_clickListeners).iterator(); i.hasNext();)
            ((ActionListener)i.next()).actionPerformed(e);
    }

    public void addActionButton(Button button)
    {
        m_actionButtons.add(button);
        button.setParentComponent(this);
    }

    public void addSelectionActionButton(Button button)
    {
        m_selectionButtons.add(button);
        button.setParentComponent(this);
    }

    public void setSelectionAllowed(boolean allowed)
    {
        if (m_showAllView instanceof TableView)
            ((TableView)m_showAllView).setSelectionAllowed(allowed);
    }

    public void showSearchControls(boolean show)
    {
        m_showSearchControls = show;
    }

    public void setPageSize(int pageSize)
    {
        m_pageSize = pageSize;
    }

    /** The entities (first column) of the selected rows. */
    public List getSelectedEntities()
    {
        return m_showAllView instanceof TableView ? ((TableView)m_showAllView).getSelectedNodes() : new ArrayList();
    }

    public void clearSelection()
    {
        if (m_showAllView instanceof TableView)
            ((TableView)m_showAllView).getSelectionModel().clearSelection();
    }

    /** Lists all entities. */
    public void onShowAll()
    {
        m_displayingSearchResults = false;
        showAll();
    }

    protected void showAll()
    {
        TableModel model = getModel();
        if (model instanceof EntityCollectionTableModel)
            ((EntityCollectionTableModel)model).showAll();
        else if (model instanceof RefreshableTableModel)
            ((RefreshableTableModel)model).refresh();
    }

    /** Reads the entities again. */
    public void refresh()
    {
        TableModel model = getModel();
        if (model instanceof EntityCollectionTableModel)
            ((EntityCollectionTableModel)model).refresh();
        else if (model instanceof RefreshableTableModel)
            ((RefreshableTableModel)model).refresh();
    }

    private TableModel getModel()
    {
        return m_showAllView instanceof TableView ? ((TableView)m_showAllView).getModel() : null;
    }

    /** The user clicks the entity of a row. */
    public void clickEntity(int row)
    {
        fireEntityClick(getModel().getValueAt(row, 0));
    }

    public List getActionButtons()
    {
        List buttons = new ArrayList(m_actionButtons);
        buttons.addAll(m_selectionButtons);
        return buttons;
    }

    public Component findComponentById(String id)
    {
        for (Iterator i = getActionButtons().iterator(); i.hasNext();)
        {
            Component b = (Component)i.next();
            if (id.equals(b.getId()))
                return b;
        }
        Component c = m_showAllView != null ? m_showAllView.findComponentById(id) : null;
        return c != null ? c : super.findComponentById(id);
    }

    protected void render(StringBuilder html)
    {
        if (getModel() instanceof RefreshableTableModel)
            refresh();
        boolean selected = !getSelectedEntities().isEmpty();
        for (Iterator i = m_selectionButtons.iterator(); i.hasNext();)
            ((Button)i.next()).setEnabled(selected);
        html.append("<div").append(attributes()).append(">");
        if (getCaption() != null)
            html.append("<h3>").append(escape(getCaption())).append("</h3>");
        if (m_showSearchControls)
            html.append("<input type=\"text\" name=\"search\"><button>Search</button><button>Show All</button>");
        renderComponents(html);
        html.append("<div class=\"buttons\">");
        for (Iterator i = getActionButtons().iterator(); i.hasNext();)
            html.append(((Component)i.next()).toHtml());
        html.append("</div>");
        if (m_showAllView != null)
            html.append((m_displayingSearchResults ? m_searchResultsView : m_showAllView).toHtml());
        html.append("</div>");
    }
}
