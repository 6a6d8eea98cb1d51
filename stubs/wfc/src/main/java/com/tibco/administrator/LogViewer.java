/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.uac.monitor.Log;
import com.tibco.uac.util.tabulardata.FilterableTabularDataSource;
import com.tibco.uac.util.tabulardata.TabularDataSet;
import com.tibco.wfc.AbstractContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows a log: its filter (when asked for) above what the subclass adds; the filter's Update
 * button hands the conditions to a filterable log, then runs doSearch and onAfterSearch.
 */
public class LogViewer extends AbstractContainer
{
    private final Log m_log;
    private final boolean m_showFilter;

    public LogViewer(Log log, boolean showFilter, boolean selectable, boolean refreshable, boolean exportable,
                     boolean exportableAll, boolean useRefreshableTableSelectionModel)
    {
        m_log = log;
        m_showFilter = showFilter;
        final FilterableTabularDataSource source = log instanceof FilterableTabularDataSource ? (FilterableTabularDataSource)log : null;
        final LogViewer_Filter filter = new LogViewer_Filter(source);
        filter.setVisible(showFilter);
        filter.getUpdateButton().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (source != null)
                    source.applyFilter(filter.getRequiredFilterConditions(), filter.getFilterConditions(), 0);
                doSearch();
                onAfterSearch();
            }
        });
        add(filter);
    }

    public Log getLog()
    {
        return m_log;
    }

    public boolean getShowFilter()
    {
        return m_showFilter;
    }

    public void doSearch()
    {
    }

    public void onAfterSearch()
    {
    }

    public void setDataSet(TabularDataSet dataSet)
    {
    }
}
