/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import com.tibco.wfc.util.Iteratable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A table of entities, read when its rows are first asked for: each refresh reads the entities
 * anew and maps each to its row (without a mapper the entity itself is column 0). The row
 * filter decides which entities a filtered view shows; showAll shows them all.
 */
public class EntityCollectionTableModel extends DefaultGroupableTableModel
{
    public interface ColumnMapper
    {
        public Object[] getRow(Object entity);
    }

    /** Keeps the entities whose row shows the filter text in any column. */
    public static class DefaultRowFilter
    {
        public boolean accept(Object[] row, String text)
        {
            if (text == null || text.length() == 0)
                return true;
            for (int i = 0; i < row.length; i++)
                if (row[i] != null && String.valueOf(row[i]).indexOf(text) >= 0)
                    return true;
            return false;
        }
    }

    private final Iteratable m_entities;
    private final ColumnMapper m_mapper;
    private final DefaultRowFilter m_filter;
    private String m_filterText;
    private boolean m_read;

    public EntityCollectionTableModel(Object[] columnNames, Iteratable entities)
    {
        this(columnNames, entities, new DefaultRowFilter(), null);
    }

    public EntityCollectionTableModel(Object[] columnNames, Iteratable entities, ColumnMapper mapper)
    {
        this(columnNames, entities, new DefaultRowFilter(), mapper);
    }

    public EntityCollectionTableModel(Object[] columnNames, Iteratable entities, DefaultRowFilter filter, ColumnMapper mapper)
    {
        super(new Object[0][], columnNames);
        m_entities = entities;
        m_filter = filter;
        m_mapper = mapper;
    }

    public EntityCollectionTableModel(Object[] columnNames, Collection entities)
    {
        this(columnNames, iteratable(entities));
    }

    public EntityCollectionTableModel(Object[] columnNames, Collection entities, ColumnMapper mapper)
    {
        this(columnNames, iteratable(entities), mapper);
    }

    public EntityCollectionTableModel(Object[] columnNames, Collection entities, DefaultRowFilter filter, ColumnMapper mapper)
    {
        this(columnNames, iteratable(entities), filter, mapper);
    }

    /** The collection's entities as they are at each refresh. */
    static Iteratable iteratable(final Collection entities)
    {
        return new Iteratable()
        {
            public Iterator iterator()
            {
                return new ArrayList(entities).iterator();
            }
        };
    }

    /** Reads the entities again, keeping the current filter. */
    public void refresh()
    {
        m_read = true;
        List rows = new ArrayList();
        for (Iterator i = m_entities.iterator(); i.hasNext();)
        {
            Object entity = i.next();
            Object[] row;
            if (m_mapper != null)
                row = m_mapper.getRow(entity);
            else
            {
                row = new Object[getColumnCount()];
                row[0] = entity;
            }
            if (m_filterText == null || m_filter.accept(row, m_filterText))
                rows.add(row);
        }
        setData(rows);
        if (getSortDirection() != 0)
            sort(getSortColumn(), getSortDirection());
    }

    public int getRowCount()
    {
        if (!m_read && m_entities != null)
        {
            m_read = true;
            refresh();
        }
        return super.getRowCount();
    }

    public void showAll()
    {
        m_filterText = null;
        refresh();
    }

    /** Shows only the entities the filter accepts for the text. */
    public void search(String text)
    {
        m_filterText = text;
        refresh();
    }

    public boolean isFiltered()
    {
        return m_filterText != null;
    }

    /** The entity of a row: the first column's value. */
    public Object getEntityAt(int row)
    {
        return getValueAt(row, 0);
    }
}
