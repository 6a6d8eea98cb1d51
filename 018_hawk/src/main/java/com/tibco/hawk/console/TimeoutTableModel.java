package com.tibco.hawk.console;

import COM.TIBCO.hawk.jshma.util.NamedTabularData;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.wfc.tableview.DefaultGroupableTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table model listing the agents that timed out: initialize makes one row per result whose agent
 * table attribute is set, holding the agent name, and passes the rows to setData.
 */
class TimeoutTableModel
    extends DefaultGroupableTableModel
{
    public TimeoutTableModel(String[] columns, List results)
    {
        // Starts with zero rows; rows come from setData in initialize.
        super(new Object[0][columns.length], columns);

        initialize(columns.length, results);
    }

    protected void initialize(int columnsLength,List results)
    {
        ArrayList tableRows = new ArrayList();
        Iterator iter = results.iterator();
        while(iter.hasNext())
        {

            NamedTabularData namedTabularData = (NamedTabularData)iter.next();

            Agent agent = (Agent) namedTabularData.getTableAttr(
                    MicroAgentMethodResultsViewer.
                        TABLE_TABBED_ATTR_AGENT);
            // Results without an agent attribute are skipped without logging, so the row count can
            // be lower than the result count.
            if(agent != null)
            {
                // Each row has exactly one cell whatever columnsLength is, which fits the single
                // column TimeoutTab supplies.
                Object[] rowAdded = new Object[1];
                rowAdded[0] = agent.getName();
                tableRows.add(rowAdded);
            }
        }
        setData(tableRows);
    }

}
