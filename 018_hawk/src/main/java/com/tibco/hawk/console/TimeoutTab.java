package com.tibco.hawk.console;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.TableView;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * Container showing one table row per timed-out agent, with a single column whose caption comes
 * from the results viewer bundle.
 */
class TimeoutTab
    extends AbstractContainer
{


    String[] m_colNames = null;

    protected TableView m_table;

    TimeoutTab(List results)
    {

            // An empty result list leaves the tab without a table.
            if (results.size() > 0)
            {
                m_table = new TableView();
                add(m_table);
                m_table.setModel(getTableModel(results));
                m_table.setSelectionAllowed(false);
            }

    }



    private TableModel getTableModel(List results)
    {
        // One column only, matching the single agent name cell each TimeoutTableModel row holds.
        String[] columnNames = new String[1];
        columnNames[0] = MicroAgentMethodResultsViewer.bundle.getString("MicroAgentMethodResultsViewer.TimeoutTab.Results.AgentColumn.label");
        return new TimeoutTableModel(columnNames,results);

    }

}
