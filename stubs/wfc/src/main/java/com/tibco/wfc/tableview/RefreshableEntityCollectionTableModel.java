/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import com.tibco.wfc.util.Iteratable;

import java.util.Collection;

/** An entity table that a view refreshes each time it is drawn. */
public class RefreshableEntityCollectionTableModel extends EntityCollectionTableModel implements RefreshableTableModel
{
    public RefreshableEntityCollectionTableModel(Object[] columnNames, Iteratable entities)
    {
        super(columnNames, entities);
    }

    public RefreshableEntityCollectionTableModel(Object[] columnNames, Iteratable entities, ColumnMapper mapper)
    {
        super(columnNames, entities, mapper);
    }

    public RefreshableEntityCollectionTableModel(Object[] columnNames, Collection entities)
    {
        super(columnNames, entities);
    }

    public RefreshableEntityCollectionTableModel(Object[] columnNames, Collection entities, ColumnMapper mapper)
    {
        super(columnNames, entities, mapper);
    }

    public RefreshableEntityCollectionTableModel(Object[] columnNames, Collection entities, DefaultRowFilter filter, ColumnMapper mapper)
    {
        super(columnNames, entities, filter, mapper);
    }

    public RefreshableEntityCollectionTableModel(Object[] columnNames, Iteratable entities, DefaultRowFilter filter, ColumnMapper mapper)
    {
        super(columnNames, entities, filter, mapper);
    }
}
