package com.tibco.hawk.console;

import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.MethodDescriptor;

import com.tibco.pof.log.Logger;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.TableView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Container showing successful results as a table, grouped on its first column. Column names come
 * from the first result's display names with the agent and micro agent label column put first, and
 * ResultsTableModel builds the rows.
 */
class SuccessTab
    extends AbstractContainer
{

    String[] m_colNames;

    protected TableView m_table;

    SuccessTab(List results, MethodDescriptor methodDescriptor)
    {

        // With no results nothing is added and the tab stays empty.
        if (results.size() > 0)
        {
            NamedTabularData namedTabularData =
                (NamedTabularData) results.get(0);
            // m_colNames is still null on construction, so names are always taken from the first
            // result.
            if (m_colNames == null)
            {
                m_colNames = namedTabularData.getColumnDisplayNames();
            }

            m_table = new TableView();
            add(m_table);
            m_table.setModel(getTableModel(results));
            m_table.setSelectionAllowed(false);
            // Groups rows on column 0, the agent and micro agent label column that
            // ResultsTableModel declared groupable.
            m_table.groupColumn(0);


        }

    }



    private String[] getColumnNames()
    {
        return m_colNames;
    }



    /**
     * Example: display names Name and Value give three columns, the label first; a null name array
     * leaves just the label column, so ResultsTableModel makes one label row per result.
     */
    private TableModel getTableModel(List results)
    {

        String[] columnNames;
        ArrayList addedColNames = new ArrayList();

        String agentMicroAgent = MicroAgentMethodResultsViewer.bundle.getString(
            "MicroAgentMethodResultsViewer.SuccessTab.Results.AgentMicroAgentColumn.label");
        addedColNames.add(agentMicroAgent);
        if ((columnNames = getColumnNames()) != null)
        {
            Logger.getLogger().debug("debugRole",HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER,"*** Success The number of columns " 
                                  +columnNames.length,null);
            for (int i = 0; i < columnNames.length; i++)
            {
                Logger.getLogger().debug("debugRole",HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER,"*** Column name " +
                                          columnNames[i],null);
                addedColNames.add(columnNames[i]);
            }
        }

        String[] colNames = (String[]) addedColNames.toArray(new String[addedColNames.size()]);
        return new ResultsTableModel(colNames, results);
    }

}
