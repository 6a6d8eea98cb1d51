/*
 * Shows every Hawk domain that the HawkMonitor singleton reports, as a read-only table of name,
 * transport, security policy, agent count and status, and opens a domain's detail view when its
 * row is clicked. The constructor wires three parts into one EntityCollectionTableModel: the
 * localized column headers, an Iteratable that asks HawkMonitor for the domains, and a
 * ColumnMapper that turns each HawkDomain into a five-cell row. Any Throwable raised while
 * building the table is caught and shown in an error dialog.
 */
package com.tibco.hawk.console;

import com.tibco.administrator.AbstractEntityCollectionPane;
import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.wfc.TableView;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.ResourceBundle;

public class HawkDomainEntityListPane extends AbstractEntityCollectionPane  {
    
    /**
     * Constructs the object with the given <code>console</code> instance.
     *
     * @param console the console instance.
     */
    public HawkDomainEntityListPane(Console console) {
        super(console);
        // The bundle is loaded outside the try, so failing to load it escapes the constructor,
        // while a missing key inside the try ends in the error dialog.
        ResourceBundle bundle = ResourceManager.getResourceBundle
        									(this, 
        									 "com.tibco.hawk.console.Resources");        
        try {
            Object[] columns = new Object[] { 
                bundle.getString("HawkDomainEntityListPane.Domain.label"),
                bundle.getString("HawkDomainEntityListPane.TransPort.label"),
                bundle.getString("HawkDomainEntityListPane.SecurityPolicy.label"),
                bundle.getString("HawkDomainEntityListPane.NumberofAgents.label"),
                bundle.getString("HawkDomainEntityListPane.Status.label"),
                };
            
            // Each call to iterator() asks HawkMonitor again rather than keeping a copy, so later
            // passes see domains added or removed since the last one.
            Iteratable entities = new Iteratable() {
                public Iterator iterator() {
                    return HawkMonitor.instance().getAllHawkDomains();
                }
            };
            
            EntityCollectionTableModel.ColumnMapper colMapper = new  EntityCollectionTableModel.ColumnMapper() {
                public Object[] getRow(Object entity) {    
                    HawkDomain hawkDomainEntity = (HawkDomain)entity;
                    // Cell positions must follow the header order above; row[0] holds the
                    // HawkDomain itself, and row[4] is the value drawn by the LED renderer on
                    // column 4.
                    Object[] row = new Object[5] ;
                    row[0] = hawkDomainEntity;
                    // A domain with no transport type shows an empty cell rather than null.
                    if (hawkDomainEntity.getTransportType() != null)
                    	row[1] = hawkDomainEntity.getTransportType();
                    else 
                    	row[1] = "";
                    row[2] = hawkDomainEntity.getSecurityPolicy();
                    // The agent count is turned into text, so 3 agents becomes "3".
                    row[3] = String.valueOf(hawkDomainEntity.getNumberOfAgents());  
                    row[4] = hawkDomainEntity.getState();
                    return row;
                }
            };
            
            EntityCollectionTableModel model = new EntityCollectionTableModel(columns,
                                                                entities,
                                                                colMapper);
            
            TableView tableView = new TableView(model);
                       
            // Index 4 is the Status column, so the alert-level LED indicator renders each domain's
            // state.
            tableView.getColumnModel().getColumn(4).setCellRenderer(new DefaultTableCellRenderer(new AlertLevelLedIndicator()));
            m_collectionViewer = new EntityCollectionViewer(tableView);
            m_collectionViewer.addEntityClickListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The cast relies on the collection holding only HawkDomain objects, which is
                    // what the iterator above supplies.
                    HawkDomain hawkDomainEntity = (HawkDomain) ((EntityCollectionViewer.EntityClickEvent)e).getEntity();
                    onClickItem(hawkDomainEntity);
                }
            });
            
            m_collectionViewer.setSelectionAllowed(false);
            m_collectionViewer.onShowAll();
            setCollectionViewer(m_collectionViewer);
        }catch (Throwable t) {
            ErrorDialog dialog = new ErrorDialog(bundle.getString("HawkDomainEntityListPane.SeviorError.label"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        }
    }
    
    private void  onClickItem(HawkDomain hawkDomainEntity) {
        // HawkDomainEntityAdapter reports itself as not mutable and returns itself as its mutable
        // clone, so the detail view gets a read-only wrapper around the domain.
        getConsole().showEntityDetail(new HawkDomainEntityAdapter(hawkDomainEntity));
    }
    
    /**
     * Package-visible, and kept in addition to being passed to setCollectionViewer.
     */
    EntityCollectionViewer m_collectionViewer;
}
