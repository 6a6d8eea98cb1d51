/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.tableview;

import javax.swing.DefaultListSelectionModel;

/** A selection of table rows that takes only the rows its selectability model allows. */
public class DefaultTableSelectionModel extends DefaultListSelectionModel
{
    private final TableSelectabilityModel m_selectability;

    public DefaultTableSelectionModel()
    {
        this(null);
    }

    public DefaultTableSelectionModel(TableSelectabilityModel selectability)
    {
        m_selectability = selectability;
    }

    public boolean isSelectable(int row)
    {
        return m_selectability == null || m_selectability.isSelectable(row);
    }

    public void addSelectionInterval(int index0, int index1)
    {
        for (int i = Math.min(index0, index1); i <= Math.max(index0, index1); i++)
            if (isSelectable(i))
                super.addSelectionInterval(i, i);
    }

    public void setSelectionInterval(int index0, int index1)
    {
        clearSelection();
        addSelectionInterval(index0, index1);
    }
}
