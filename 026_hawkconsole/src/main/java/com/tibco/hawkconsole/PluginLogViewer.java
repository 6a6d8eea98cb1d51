package com.tibco.hawkconsole;

import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.administrator.ButtonBar;
import com.tibco.administrator.LogTableModel;
import com.tibco.administrator.LogViewer;
import com.tibco.administrator.LogViewer_Filter;
import com.tibco.administrator.LogViewer_FilterConditionComponent;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.uac.monitor.Log;
import com.tibco.uac.util.tabulardata.TabularDataSet;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.DateField;
import com.tibco.wfc.HyperlinkButton;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.Pager;
import com.tibco.wfc.TableView;
import com.tibco.wfc.tableview.DefaultRefreshableTableSelectionModel;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.ListSelectionModel;

public class PluginLogViewer extends LogViewer
{
    private PluginAlertLog m_log;
    private TabularDataSet m_currentDataSet;

    // resource bundle
    private ResourceBundle m_bundle;

    // the table view model
    private HawkLogTableModel m_tableModel;

    // the button bar
    private ButtonBar m_buttonBar;

    // the table view to display the results of the search
    private TableView m_tableView;

    // pager for the table view
    private Pager m_pager;
    private int m_pageSize = 25;

    private Button m_detailsButton;

    // passed to the table model as its refreshable flag
    private boolean m_refreshable;

    // is our plug-in using a selection model that must be refreshed to reflect
    // changes in the model? or can we just use the selection model from the table?
    private boolean m_useRefreshableTableSelectionModel;

    // this is the selection model of the table view if we need to use a custom selection model.
    // otherwise, it stays null and the table view's own selection model is used
    private ListSelectionModel m_selectionModel;

    private int m_sort = 0;

    private boolean m_needPagerRefresh = false;

    public PluginLogViewer(PluginAlertLog log)
    {
        this(log, true, false, true, true, false, true);
    }

    public PluginLogViewer(PluginAlertLog log, boolean showFilter, boolean selectable, boolean refreshable, boolean exportable, boolean useRefreshableTableSelectionModel, boolean readOnly)
    {
        super(log, showFilter, selectable, refreshable, exportable, exportable, useRefreshableTableSelectionModel);

        // save the log in the instance variable
        m_log = log;

        m_refreshable = refreshable;
        m_useRefreshableTableSelectionModel = useRefreshableTableSelectionModel;

        // Looked up once per viewer; supplies the caption for the details button created below.
        m_bundle = ResourceManager.getResourceBundle(this, "com.tibco.administrator.AdministratorResources");

        // table view to hold the search results
        m_tableView = new TableView();
        m_tableView.setName("TableView");

        m_tableView.setSelectionAllowed(selectable);

        // Per-type renderers: alert levels show as LEDs, booleans as checkboxes and dates as
        // read-only date fields.
        m_tableView.setDefaultCellRenderer(AlertValue.class, new DefaultTableCellRenderer(new AlertLevelLedIndicator()));
        m_tableView.setDefaultCellRenderer(Boolean.class, new DefaultTableCellRenderer(new CheckboxField()));
        DateField df = new DateField();
        df.setEnabled(false);
        df.setFormatType(3);
        m_tableView.setDefaultCellRenderer(Date.class, new DefaultTableCellRenderer(df));

        // The pager must exist before setDataSet runs, because building the table model calls
        // refreshPager, which uses m_pager.
        m_pager = new Pager(m_tableView, m_pageSize);
        m_pager.setName("Pager");

        // bar holding the button for the table view
        m_buttonBar = new ButtonBar();
        m_buttonBar.setName("Buttons");
        m_buttonBar.setVisible(true);

        // Create the search component, which puts the purge button on the button bar
        DefaultSearchComponent searchComponent = new DefaultSearchComponent();
        searchComponent.setName("SearchComponent");
        m_buttonBar.add(searchComponent);
        add(m_buttonBar);
        
        // Not added to the viewer directly; setDataSet installs it as the renderer of the details
        // column, so one button serves every row.
        m_detailsButton = new HyperlinkButton();
        m_detailsButton.setCaption(m_bundle.getString("LogViewer.Details.button"));
        m_detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                onViewDetails(ev);
            }
        });

        add(m_pager);
        add(m_tableView);

        // Populate the table view with the current data set
        setDataSet(m_log.getDataSet());
        
    }

    // Nothing to search: this viewer only displays the current data set
    public void doSearch() {
    }

    // No query is executed here; mark the table for refresh and show the buttons.
    public void onAfterSearch()
    {
        // The model is not refreshed here; display picks up this flag and refreshes once before
        // the next render.
        m_needPagerRefresh = true;
        m_buttonBar.setVisible(true);
    }
    
    /**
     * Number of filter conditions seen on the previous call, used to detect a change in the count.
     */
    int m_filterSize = 0;
    // This serves two major purposes:
    // 1) Set the captions of the filter buttons
    // 2) And to make the Apply button visible if the filter list becomes empty or its size changes.
    public boolean getShowFilter()
    {
        LogViewer_Filter filter = (LogViewer_Filter)getComponentByName("Filter");

        Button addFilterConditionButton = (Button)filter.getComponentByName("AddFilterConditionButton");
        addFilterConditionButton.setCaption(PluginLabel.getString("Alert.filter.conditions.button"));
        
        Button search = (Button) filter.getComponentByName("UpdateButton");
        search.setCaption(PluginLabel.getString("Alert.filter.apply.button"));

        int filterSize = filter.getFilterConditionComponents().size();
        // The Apply button is shown when there are no conditions, or when the number of conditions
        // differs from the last call. Otherwise its visibility is left as it is.
        if(filterSize == 0) {
            search.setVisible(true);
        } else {
            if(m_filterSize != filterSize){
                search.setVisible(true);
            }
        }
        m_filterSize = filterSize;
        
        // Always true, so the filter area is always shown.
        return true;
    }

    // this viewer never displays a filtered list
    public boolean isDisplayingFilteredList()
    {
        return false;
    }

    // This method is used to set a table selection model that must be refreshed to reflect changes in the actual table view
    // It returns null unless a refreshable selection model is used, which means it uses the table view's selection model
    public ListSelectionModel getSelectionModel()
    {
        return m_selectionModel;
    }

    public int getRowCount()
    {
        return m_currentDataSet.getRowCount();
    }

    /**
     * Set the TabularDataSet model.
     */
    public void setDataSet(TabularDataSet tds)
    {
        // Assigned first because HawkLogTableModel reads m_currentDataSet from this viewer, not
        // from its own datasource argument.
        m_currentDataSet = tds;
        
        // The model and any refreshable selection model are created on the first call only. Later
        // calls reuse them with the new data set.
        if (m_tableModel == null)
        {
            m_tableModel = new HawkLogTableModel(m_log, m_currentDataSet, m_refreshable);
            m_tableView.setModel(m_tableModel);
            if (m_useRefreshableTableSelectionModel)
            {
                m_selectionModel = new DefaultRefreshableTableSelectionModel(m_tableModel);
                m_tableView.setSelectionModel(m_selectionModel);
            }
        }
        else
        {
            m_tableModel.refresh();
        }
        
        // Re-applied on every call so the details column keeps the button renderer.
        if (m_tableModel.getIsDetailsButtonVisible())
        {
            m_tableView.getColumnModel().getColumn(m_tableModel.getDetailsButtonColNum()).setCellRenderer(new DefaultTableCellRenderer(m_detailsButton));
        }
        
        // Selection and page are reset because row positions from the previous data set no longer
        // apply.
        m_tableView.getSelectionModel().clearSelection();
    
        m_tableView.getPager().setCurrentPage(0);

        // The initial sort is ascending on column 0 and happens only once, when the data set first
        // has rows. An empty first set leaves m_sort at 0, so the next non-empty set gets the
        // initial sort.
        if ( (m_sort == 0) && (tds.getRowCount() > 0) ) {
            // initial sort on the first column
            m_tableModel.sort(0, -1);
            m_sort = m_tableModel.getSortDirection();
        } else {
            // we should re-sort the user's last sorted column
            m_tableModel.sort();
        }
    }

    private class HawkLogTableModel extends LogTableModel
    {
        HawkLogTableModel(Log log, TabularDataSet datasource, boolean autoRefresh) {
            super (log, datasource, autoRefresh);
            // Loads the rows right away. This calls refreshPager, so the pager must already exist.
            refresh();
        }
        
        public void refresh() { // must override
            // Reads the viewer's current data set, so replacing m_currentDataSet and then calling
            // refresh shows the new rows.
            this.m_data = m_currentDataSet.getValues();
            m_rowCount = m_currentDataSet.getRowCount();
            sort(m_sortColumn, m_sortDirection);

            refreshPager(m_rowCount);
        }
        
        public void sort() {
            // A direction of 0 means no sort has been chosen yet, so the rows keep their data set
            // order.
            if (m_sortDirection != 0)
                sort(m_sortColumn, m_sortDirection);
        }

        // for log viewers, the row count is the actual row count of the current data set
        public int getRowCount()
        {
            return m_currentDataSet.getRowCount();
        }
    
    }
    
    private void onViewDetails(ActionEvent ev)
    {
        // match row selected with actual row
        Integer rowNum = new Integer(DefaultTableCellRenderer.getRowNum(ev));
        
        // create the alert detail viewer dialog
        AlertDetailViewer detailsViewer = new AlertDetailViewer(m_log, m_tableModel, rowNum, PluginHelper.isAuthorizedForAllAlerts(this));
        ModalDialog dialog = new ModalDialog(detailsViewer);
        dialog.setCaption(PluginLabel.getString("AlertLogViewer.label"));
        dialog.setAvailableButtons(1);
        ModalDialog.findModalContainer(this).openModalDialog(dialog);
    }

    private void onPurgeClearedAlerts()
    {
        // After purging, the data set is fetched again so the table drops the purged alerts.
        PluginConsole.getAlertManager().purgeAllClearedAlert();
        m_currentDataSet = m_log.getDataSet();
        setDataSet(m_currentDataSet);
    }

    private void removeFilterConditionComponents()
    {
        LogViewer_Filter filter = (LogViewer_Filter)getComponentByName("Filter");
        Iterator it = filter.getFilterConditionComponents().iterator();
        while ( it.hasNext() )
        {
            LogViewer_FilterConditionComponent fcc = (LogViewer_FilterConditionComponent)it.next();
            filter.removeComponent(fcc);
        }
    }

    
    private class DefaultSearchComponent extends AbstractContainer
    {
        public DefaultSearchComponent() {
            // The returned bundle is not kept.
            ResourceManager.getResourceBundle(this, "com.tibco.administrator.AdministratorResources");
            
            Button purgeAllButton = new Button();
            purgeAllButton.setCaption(PluginLabel.getString("LogViewer.PurgeAll.button")); 

            purgeAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    onPurgeClearedAlerts();
                }
            });
            // The purge button goes on the outer button bar, next to this component, not inside
            // it.
            m_buttonBar.add(purgeAllButton);
        
            setEnabled(true);
            setVisible(true);
        }
        
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            // Guarded because setEnabled may be called before the pager is assigned.
            if (m_pager != null) m_pager.setEnabled(enabled);
            m_buttonBar.setEnabled(enabled);
        }
    
    }

    public void refreshPager(int rowCount) {
        // The pager is shown only when the rows do not fit on one page. With a page size of 25, 25
        // rows hide it and 26 show it.
        if ( rowCount > m_pageSize ) {
            m_pager.setVisible(true);
        } else {
            m_pager.setVisible(false);
        }       
    }

    /**
     * Synchronized so only one request consumes m_needPagerRefresh and refreshes the model.
     */
    public synchronized void display(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
    {
        if (m_needPagerRefresh) {
            m_needPagerRefresh = false;
            m_tableModel.refresh();
        }
        super.display(req, resp);
    }
}
