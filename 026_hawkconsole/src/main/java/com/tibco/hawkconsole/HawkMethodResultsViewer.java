/*
 * Shows the results of a method call, or a stream of subscription results, as a page made of
 * sections: a collapsed section of column checkboxes, an optional read-only parameters table, and
 * a results section. Each incoming NamedTabularData is appended to m_resultHistory. Each call to
 * rebuildTableModel builds a fresh ResultsTableModel. Its columns are the method's return columns
 * filtered by the ticked checkboxes, and its constructor flattens the whole history into rows.
 * With a subscriber, rows gain a leading timestamp column, and the results section shows a message
 * box instead while the subscription reports an error or has terminated.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.checkboxfield.CheckboxModel;
import com.tibco.wfc.tableview.DefaultGroupableTableModel;
import com.tibco.wfc.tableview.RefreshableTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

public class HawkMethodResultsViewer extends AbstractContainer {
    protected Section resultsSection;
    protected TableView m_table;
    protected MessageBox m_messageBox;
    protected ConsoleMethodSubscription m_subscriber;
    /**
     * Oldest result first. setMaxResultSize trims from the front, and every refresh rebuilds all
     * rows from this list.
     */
    protected ArrayList m_resultHistory;
    private MethodDescriptor m_methodDescriptor;
    /**
     * Filled and read by the checkbox models built in addShowColumnsSection; getTableModel shows
     * only the columns named in this set.
     */
    private Set m_visibleColumns = new HashSet();
    /**
     * Cached by getColumnNames. It stays null, and is worked out again on each call, when the
     * return descriptor is neither tabular nor composite.
     */
    private String[] m_columnNames;

    public HawkMethodResultsViewer(ArgumentsDisplayModel argumentsTableModel, MethodDescriptor methodDescriptor, ConsoleMethodSubscription subscriber) {
        m_subscriber = subscriber;
        m_methodDescriptor = methodDescriptor;
        m_resultHistory = new ArrayList();
        
        // Added first, before the parameters and results sections; resultsSection is still null at
        // this point.
        addShowColumnsSection();
        
        if (argumentsTableModel != null) {
            TableView parametersTable = new TableView(argumentsTableModel);
            parametersTable.setSelectionAllowed(false);
            Section parametersSection = new Section(PluginLabel.getString("Parameters.label"), parametersTable);
            add(parametersSection);
        }
        // Passing false makes the results section non-collapsible. No table is created here;
        // rebuildTableModel creates it on its first call.
        buildResultSection(false);
    }

    public HawkMethodResultsViewer(ArgumentsDisplayModel argumentsTableModel, MethodDescriptor methodDescriptor, NamedTabularData results) {
        // A null subscriber makes the model use refreshResult, with no timestamp column.
        this(argumentsTableModel, methodDescriptor, (ConsoleMethodSubscription) null);
        try {
            if (results != null) {
                addResult(results);
                // Runs after the result is in the history, because the new model reads the history
                // when it is constructed.
                rebuildTableModel();
            }
        } catch (Exception e) {
            // A failure while adding the result or building the table replaces the results section
            // with an error message box.
            resultsSection.setSectionContent(new MessageBox(e));
        }
    }
    
    protected boolean isSubscription() {
        return false;
    }

    /**
     * Each call swaps in a newly built model, so new history or a change of visible columns only
     * shows after this runs. The TableView is created and placed in the results section only on
     * the first call.
     */
    protected void rebuildTableModel() {
        if (m_table == null) {
            m_table = new TableView();
            resultsSection.setSectionContent(m_table);
        }
        m_table.setModel(getTableModel());
        m_table.setSelectionAllowed(false);
        if (isSubscription()) {
        	// Groups by column 0, which is the timestamp column that getTableModel adds when there
        	// is a subscriber.
        	m_table.groupColumn(0);
        }
    }
    
    /**
     * A tabular return descriptor lists its column names directly; a composite one gives one
     * column per element descriptor, named after it and in element order.
     */
    protected String[] getColumnNames() {
    	if (m_columnNames != null) {
    		return m_columnNames;
    	}
        String[] columnNames = null;
        Object returnDescriptor = m_methodDescriptor.getReturnDescriptor();
        if (returnDescriptor instanceof TabularDataDescriptor) {
            columnNames = ((TabularDataDescriptor) returnDescriptor).getColumnNames();
        } else if (returnDescriptor instanceof CompositeDataDescriptor) {
            DataDescriptor[] listDataDescriptor = ((CompositeDataDescriptor)returnDescriptor).getElementDescriptors();
            columnNames = new String[listDataDescriptor.length];
            for (int i = 0; i < listDataDescriptor.length; i++) {
            	columnNames[i] = (listDataDescriptor[i]).getName();
            }
        }
        m_columnNames = columnNames;
        return m_columnNames;
    }
  
    void buildResultSection(boolean collapsible) {
        resultsSection = new Section(PluginLabel.getString("MethodInvocation.result.section"));
        add(resultsSection);
        resultsSection.setCollapsible(collapsible);
    }

    /**
     * Drops the oldest entries until at most x remain; an x below 1 leaves the history untouched.
     * For example, with 7 entries and x = 5, index 0 is removed twice, keeping the 5 newest.
     */
    public void setMaxResultSize(int x) {
    	if (x < 1) {
    		return;
    	}
    	while(m_resultHistory.size() > x) {
    		m_resultHistory.remove(0);
    	}
    }
    
    /**
     * Column order follows the return descriptor, keeping only ticked names. Example: descriptor
     * columns A, B, C with A and C ticked give Timestamp, A, C with a subscriber, and A, C without
     * one.
     */
    private TableModel getTableModel() {
        List temp = new ArrayList();
        // Subscriptions get a leading timestamp column
        if (m_subscriber != null) {
	        temp.add("Timestamp");
        }
        String[] columnNames = getColumnNames();
        for (int i = 0; i < columnNames.length; i++) {
        	if (m_visibleColumns.contains(columnNames[i])) {
        		temp.add(columnNames[i]);
        	}
        }
        
        return new ResultsTableModel((String[]) temp.toArray(new String[temp.size()]));
    }
     
    /**
     * Adds one checkbox per return column. Each checkbox model keeps its state in m_visibleColumns
     * rather than in the field, and ticking or unticking rebuilds the table model so the table
     * follows the selection.
     */
    protected void addShowColumnsSection() {
        Section section = new Section(PluginLabel.getString("ShowColumns.section"));
        add(section);
        section.setCollapsible(true);
        section.setCollapsed(true);
        
        PropertySheet propertySheet = new PropertySheet();
        section.setSectionContent(propertySheet);

        String[] columnNames = getColumnNames();

        for (int i = 0; i < columnNames.length; i++) {
        	// Final copy so the anonymous model and the listener capture this column's name.
        	final String name = columnNames[i];
        	CheckboxModel cbm = new CheckboxModel() {

				public void setChecked(boolean checked) {
					if (checked) {
						m_visibleColumns.add(name);
					} else {
						m_visibleColumns.remove(name);
					}
				}

				public boolean isChecked() {
					return m_visibleColumns.contains(name);
				}
        		
			};
            CheckboxField field = new CheckboxField(columnNames[i], cbm);
            // Every column starts ticked.
            field.setChecked(true);
            field.addActionListener(new ActionListener() {   
				public void actionPerformed(ActionEvent e) {
					rebuildTableModel();
				}
        	});
            propertySheet.add(field);
        }
    }
     
    public void addResult(NamedTabularData data) {
        m_resultHistory.add(data);
    }
    
    /**
     * Synchronized so concurrent display calls on one viewer run one at a time. A subscriber gets
     * beingRefresh before the page is drawn.
     */
    public synchronized void display(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        if (m_subscriber != null) {
            m_subscriber.beingRefresh();
        }
        super.display(req, res);
    }
    
    /**
     * Rows are rebuilt from the whole history on every refresh. The sort field holds the direction
     * after the first sort, with 0 meaning no sort has been applied yet.
     */
    private class ResultsTableModel extends DefaultGroupableTableModel implements RefreshableTableModel {
    	private int sort = 0;
    	
    	public ResultsTableModel(String[] columns){
            // Starts with no rows; refresh then fills them from the history.
            super(new Object[0][columns.length], columns);
            super.defineGroupableColumn(0, new int[0]);
            refresh();
        }
    	
        /**
         * Used only with a subscriber. On an error or termination, the results section shows a
         * message box instead of the table and the rows are left as they were. Otherwise any
         * earlier message box is swapped back for the table and the rows are rebuilt.
         */
        public void refreshHistory() {
            if (m_subscriber.hasSubscriptionError()) {
                // The history returned here is not used.
                m_subscriber.getHistory();
                String msg = PluginLabel.getString("No_data_available.msg");
                Object error = m_subscriber.getSubscriptionError();
                if (error != null) {
                    msg = PluginLabel.getString("Subscription_Error.msg") + error.toString();
                } else {
                    msg = PluginLabel.getString("Subscription_Frror.msg");
                }
                m_messageBox = new MessageBox(msg);
                resultsSection.setSectionContent(m_messageBox);
            } else if (m_subscriber.subscriptionTerminated()) {
                m_subscriber.getHistory();
                String msg = PluginLabel.getString("Subscription_Terminated.msg");
                m_messageBox = new MessageBox(msg);
                resultsSection.setSectionContent(m_messageBox);
            } else {
                if (m_messageBox != null) {
                    m_messageBox = null;
                    resultsSection.setSectionContent(m_table);
                }
                
                if (m_resultHistory.size() != 0) {
	                NamedTabularData firsthistoryItem = (NamedTabularData) m_resultHistory.get(0);
	                List temp = new ArrayList();
	                // Column positions are looked up in the first history item and then used for
	                // every item, so all items are read with its column order. Each shown column
	                // name must be found among these columns.
	                List originalColumns = Arrays.asList(firsthistoryItem.getColumnNames());
	                
	                for (int i = 0; i < m_resultHistory.size(); i++) {
	                    NamedTabularData historyItem = (NamedTabularData) m_resultHistory.get(i);
	                    Object[][] historyItemData = historyItem.getData();
	                    // There is one timestamp per history item, shared by all of its rows.
	                    Object timeStamp = historyItem.getTableAttr("TimeStamp");
	                    
	                    for (int ii = 0; ii < historyItemData.length; ii++) {
	                        Object[] row = new Object[this.getColumnCount()];
	                        temp.add(row);
	                        
	                        // Column 0 holds the timestamp; the rest map by name to the original columns
	                        row[0] = timeStamp;
	                        // Example: first item columns A, B, C and model columns Timestamp, C,
	                        // A give row[1] = data[ii][2] and row[2] = data[ii][0].
	                        for (int iii = 1; iii < this.getColumnCount(); iii++) {
	                        	String colName = this.getColumnName(iii);
	                        	int col = originalColumns.indexOf(colName);
	                        	row[iii] = historyItemData[ii][col];
	                        }
	                    }
	                }
	                setData(temp);  
                }
            }
        }

        /**
         * Used without a subscriber. It uses the same by-name mapping as refreshHistory, but from
         * column 0 and with no timestamp. An empty history leaves the current rows unchanged.
         */
        public void refreshResult() {
            if (m_resultHistory.size() > 0) {
                NamedTabularData firsthistoryItem = (NamedTabularData) m_resultHistory.get(0);
                List temp = new ArrayList();
                List originalColumns = Arrays.asList(firsthistoryItem.getColumnNames());
                
                for (int i = 0; i < m_resultHistory.size(); i++) {
                    NamedTabularData historyItem = (NamedTabularData) m_resultHistory.get(i);
                    Object[][] historyItemData = historyItem.getData();
                    
                    for (int ii = 0; ii < historyItemData.length; ii++) {
                        Object[] row = new Object[this.getColumnCount()];
                        temp.add(row);
                        for (int iii = 0; iii < this.getColumnCount(); iii++) {
                            	String colName = this.getColumnName(iii);
                            	int col = originalColumns.indexOf(colName);
                            	row[iii] = historyItemData[ii][col];
                        }
                    }
                }
                setData(temp);	
            }
        }
        public void refresh() {
            if (m_subscriber == null) {
                refreshResult();
            } else {
                refreshHistory();
                // Apply the initial sort on the first column only once
                if (sort == 0 && m_resultHistory.size() > 0) {
                    sort(0,-1);
                    sort = getSortDirection();
                }
            }
            // Called last in every case, after any new rows have been set.
            super.refresh();
        }
    }
}
