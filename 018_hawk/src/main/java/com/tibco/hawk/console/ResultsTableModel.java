/*
 * Table model for successful method results: it turns a list of NamedTabularData results into rows
 * whose first cell labels the source as agent name, a hyphen and micro agent display name. The
 * constructor starts with no rows, declares column 0 groupable, then fills rows through initialize
 * and setData.
 */
package com.tibco.hawk.console;

import COM.TIBCO.hawk.jshma.util.NamedTabularData;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.tableview.DefaultGroupableTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ResultsTableModel
    extends DefaultGroupableTableModel
{
    public ResultsTableModel(String[] columns, List results)
    {
        // Starts with zero rows; real rows are supplied by setData at the end of initialize.
        super(new Object[0][columns.length], columns);

        // All groupable columns must be defined first as groupable
        // before group a column.
        super.defineGroupableColumn(0, new int[] {});



        // Called only after the groupable column is defined, as the existing note requires.
        initialize(columns.length, results);
    }

    /**
     * Each result gives its micro agent and agent from table attributes; results without an agent
     * are logged at debug level and skipped.
     */
    protected void initialize(int columnsLength,List results)
    {
        ArrayList tableRows = new ArrayList();
        Iterator iter = results.iterator();
        while(iter.hasNext())
        {

            NamedTabularData namedTabularData = (NamedTabularData)iter.next();
            MicroAgent ma =
                (MicroAgent) namedTabularData.getTableAttr(
                    MicroAgentMethodResultsViewer.
                        TABLE_TABBED_ATTR_MICROAGENT);
                        Agent agent = (Agent) namedTabularData.getTableAttr(
                    MicroAgentMethodResultsViewer.
                        TABLE_TABBED_ATTR_AGENT);
            if(agent != null)
            {
            // With one column there is one row per result holding only the label, such as an agent
            // a1 and micro agent m1 giving a1-m1.
            if(columnsLength == 1)
            {
                Object[] rowAdded = new Object[columnsLength];
                rowAdded[0] = agent.getName()+"-"+ma.getDisplayName();
                tableRows.add(rowAdded);
            }
            else
            {
            for(int i = 0;i < namedTabularData.rowCount;i++)
            {
                 Object[] rowAdded = new Object[columnsLength];
                 Object[] row =namedTabularData.getRow(i);
                 // With columns Label, Name and Value, a data row of two values becomes label,
                 // name and value; a row of any other length is still added but left all null.
                 if((row.length + 1) == columnsLength)
                     {
                         rowAdded[0] = agent.getName()+"-"+ma.getDisplayName();
                         for(int j=0;j < row.length;j++)
                         {
                             rowAdded[j+1] = row[j];
                         }
                     }
                tableRows.add(rowAdded);
            }
            }
            }
            else
            {

              Logger.getLogger().debug("debugRole",HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER,"*** Agent is null ",null);
            }

        }
        setData(tableRows);
    }

}
