/*
 * Shows a list of failure results as a read-only table. The constructor takes column display names
 * from the first list element, and getTableModel puts a localized agent:microagent column in front
 * of them before wrapping the list in a ResultsTableModel. An empty list creates no table, so
 * m_table stays null and the container stays empty.
 */
package com.tibco.hawk.console;

import COM.TIBCO.hawk.jshma.util.NamedTabularData;

import com.tibco.pof.log.Logger;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.TableView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

class FailureTab
    extends AbstractContainer
{
    String[] m_colNames = null;
    protected TableView m_table;

    FailureTab(List f)
    {
        if (f.size() > 0) {
            // find the columns of the tables
            NamedTabularData ntd = (NamedTabularData) f.get(0);

            if (m_colNames == null)
                m_colNames = ntd.getColumnDisplayNames();

            m_table = new TableView();

            add(m_table);
            
            // sets the table model
            m_table.setModel(getTableModel(f));

            m_table.setSelectionAllowed(false);
            
            // group the agent:microagent column
            m_table.groupColumn(0);
        }
    }

    private String[] getColumnNames()
    {
        return m_colNames;
    }

    private TableModel getTableModel(List f)
    {
    	
        String agentMicroAgent =
            MicroAgentMethodResultsViewer.bundle.getString(
                "MicroAgentMethodResultsViewer.FailureTab.Results.AgentMicroAgentColumn.label");
        
        ArrayList addedColNames = new ArrayList();

        // add column: agent:microagent:instance
        addedColNames.add(agentMicroAgent);

        String[] colNames = getColumnNames();

        if (colNames != null)
        {
            Logger.getLogger().debug("debugRole", HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER, 
            		"*** FailureTab The number of columns " + colNames.length, null);
            
            // With two display names, the header becomes the label followed by both names, three
            // columns in all.
            for (int i = 0; i < colNames.length; i++)
            {
            	Logger.getLogger().debug("debugRole", HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER, 
            			"*** Column name " + colNames[i], null);
                addedColNames.add(colNames[i]);
            }
        }

        return new ResultsTableModel((String[])
                addedColNames.toArray(new String[addedColNames.size()]), f);
    }
} // FailureTab
