/*
 * Lets the user choose targets from those available for a domain and type, and stage them in a
 * second table before confirming. The constructor fetches the available targets and marks those
 * that match the current configuration targets. It then builds two tables joined by the shared
 * m_targetsToAdd list. The add button copies the selected rows from the available-targets viewer
 * into that list, and the remove button takes rows out. Each button is enabled only while its own
 * table has a selection. On OK, the Target behind every staged row goes into the caller's
 * newly-added collection, and any failures are reported together in one error dialog before the
 * dialog closes.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.EntityButton;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.Target;
import com.tibco.wfc.Button;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.tableview.DefaultSortableTableModel;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for adding targets.
 */
public class AddTargetsDialog extends ModalDialog {
	/**
	 * Available targets that are already assigned through the current configuration targets; the
	 * viewer receives this list alongside the full list.
	 */
	protected List m_currentTargetCollection = new ArrayList();
	/**
	 * Collection supplied by the caller that onOk fills; this class only adds to it.
	 */
	protected Collection m_newlyAddedTargetCollection;
    /**
     * Staged rows, shared by reference with the viewer and with the second table's model, so
     * adding to or removing from this list changes what both show. It holds NamedListElement
     * objects whose user object is a Target.
     */
    protected List m_targetsToAdd = new ArrayList();
    protected TableView m_entitiesToAddTable;
    protected TargetsCollectionViewer m_targetsCollectionViewer;
    private ResourceBundle m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
    protected Button m_addButton;
    protected Button m_removeButton;    
    protected String m_currDomain;
    
	/**
	 * Creates an AddTargetsDialog.
	 */
    public AddTargetsDialog(String domain, Collection currentTargets, Collection newlyAddedTargets, String type ) {
    	super();
        setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.AddTargetsDialog"));
    	// Set caption
        setCaption(m_bundle.getString("AddTargetsDialog.AddTargets.label"));
        m_newlyAddedTargetCollection = newlyAddedTargets;        
        m_currDomain = domain;
        /*
         * Collect the available targets that match the current MonitoringConfigurationTarget objects.
         */        
        ArrayList availableTargets = MonitoringConfigurationDeployer.getAvailableTargets(m_currDomain,type);
        Iterator tIter = currentTargets.iterator();
        int rowCount = availableTargets.size();
        while ( tIter.hasNext() ) {
        	MonitoringConfigurationTarget rbt = (MonitoringConfigurationTarget) tIter.next();
        	for ( int i = 0 ; i < rowCount ; i++ ) {
        		Target t = (Target)availableTargets.get(i);
        		// A current target matches when its name equals the target name with the
        		// application configuration name appended and no separator between them. For
        		// example, target "hostA" with configuration "cfgB" matches only the name
        		// "hostAcfgB". A Target that matches several current entries is added once per
        		// match.
        		if ( rbt.getName().equals(t.getTargetName()+t.getAppConfName()) )
        			m_currentTargetCollection.add(t);        		
        	}
        }

    	// Add dialog contents
    	DefaultContainer dialogContent = new DefaultContainer(0);
    	setDialogContent(dialogContent);

    	// Create TargetsCollectionViewer and add to dialog.
    	m_targetsCollectionViewer = new TargetsCollectionViewer(availableTargets, m_currentTargetCollection,m_targetsToAdd);
        m_targetsCollectionViewer.setPageSize(10);
        dialogContent.add(new Section(m_bundle.getString("AddTargetsDialog.Targets.AvailableTargets.label"), m_targetsCollectionViewer));

        // This listener is registered before m_addButton is created further down; it reads the
        // field only when a selection event fires after construction.
        m_targetsCollectionViewer.getTableSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				m_addButton.setEnabled( m_targetsCollectionViewer.getSelectionCount() > 0 );
    		}
    	});

        // Add "Add" and "Remove" buttons        
    	DefaultContainer buttonContainer = new DefaultContainer(1);
    	
    	dialogContent.add(buttonContainer);

    	DefaultContainer buttonContainer2 = new DefaultContainer(1);
    	buttonContainer2.setHeight(1);
    	buttonContainer.add(buttonContainer2);
    	
        m_addButton = new Button();
        m_addButton.setCaption(m_bundle.getString("AddTargetsDialog.Add.button"));
        // Starts disabled and is enabled only once the viewer reports a selection, because
        // onAddSelected copies only selected rows.
        m_addButton.setEnabled(false);
        m_addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	onAddSelected();
            }
        });
        buttonContainer2.add(m_addButton);
        
        m_removeButton = new Button();
        m_removeButton.setCaption(m_bundle.getString("AddTargetsDialog.Remove.button"));
        m_removeButton.setEnabled(false);
        m_removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	onRemoveSelected();
            }
        });
        buttonContainer2.add(m_removeButton);
        
        // Table where we'll put the entities to add.
    	m_entitiesToAddTable = new TableView(
    		new RefreshableEntityCollectionTableModel(
                new Object[] {
                		m_bundle.getString("AddTargetsDialog.Targets.label"), m_bundle.getString("AddTargetsDialog.Targets.Application.label")                          
                },
                m_targetsToAdd,
                new EntityCollectionTableModel.ColumnMapper () {
					// Column 0 holds the NamedListElement itself, which onRemoveSelected and onOk
					// read back; column 1 shows the application configuration name of its Target.
					public Object[] getRow(Object entity) {
						Object[] data = new Object[2];
                        			
	                    NamedListElement element = (NamedListElement)entity;
                        
	                    data[0] = element;
	                    data[1] = ((Target)(element.getUserObject())).getAppConfName();
	                    
	                    return data;
					}
				}                
            )
		);
        m_entitiesToAddTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer(new EntityButton()));
    	m_entitiesToAddTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				m_removeButton.setEnabled(m_entitiesToAddTable.getSelectionCount() > 0);
    		}
    	});
    	    	
    	String caption = m_bundle.getString("AddTargetsDialog.AddToList.label");
    	dialogContent.add(new Section(caption, m_entitiesToAddTable));
    }
    
    /*------------------------------------------------------------* 
     * Callback implementation methods                            *
     *------------------------------------------------------------*/

    private void onAddSelected() {
        
        // Fetch the selected entities from the visible view and
        // add them to the entities to add collection.

    	java.util.List selectedNodes = null;

    	// The selection lives in whichever view the viewer is currently showing, either search
    	// results or the full list, so the nodes are read from that view.
    	if(m_targetsCollectionViewer.displayingSearchResults()) {
    		selectedNodes = ((TableView)m_targetsCollectionViewer.getSearchResultsViewComponent()).getSelectedNodes();
    	}else{
    		selectedNodes = ((TableView)m_targetsCollectionViewer.getShowAllViewComponent()).getSelectedNodes();
    	}
    	// Appending to the shared list is what makes the rows appear in the second table; a row
    	// added twice appears twice.
    	m_targetsToAdd.addAll(selectedNodes);
    	
    	m_targetsCollectionViewer.clearSelection();
    	// Clearing the staging table's selection leaves a selection count of zero, which its
    	// listener turns into a disabled remove button.
    	m_entitiesToAddTable.getSelectionModel().clearSelection();
    }
    
    private void onRemoveSelected() {
        ListSelectionModel selectionModel = m_entitiesToAddTable.getSelectionModel();
        // Walks from the lowest to the highest selected index and checks each one, so a
        // non-contiguous selection removes only the rows actually selected. Each row's column-0
        // element is removed from the shared list by equality.
        for(int i = selectionModel.getMinSelectionIndex(); i <= selectionModel.getMaxSelectionIndex(); i++) {
            if( selectionModel.isSelectedIndex(i)) {
                m_targetsToAdd.remove(m_entitiesToAddTable.getModel().getValueAt(i, 0));
            }
        }
        m_entitiesToAddTable.getSelectionModel().clearSelection();    
        m_targetsCollectionViewer.clearSelection();
    }

    protected void onOk() {
       // The rows are read from the table model rather than from m_targetsToAdd, so the Targets
       // are taken as the table currently shows them.
       DefaultSortableTableModel model = (DefaultSortableTableModel) m_entitiesToAddTable.getModel();
       Object[][] rows = model.getData();
       List exceptions = new ArrayList();
       for(int i = 0; i < rows.length; i++ ) {
            NamedListElement element = (NamedListElement)rows[i][0];
            Target relative = (Target)element.getUserObject();

            // A failure on one Target is recorded and the loop continues, so the remaining Targets
            // are still added.
            try {
               // Add the specified entity to the owner's collection.
               m_newlyAddedTargetCollection.add(relative);
            }
            catch(Exception e) {
               exceptions.add(e);
            }
        }
        // All collected exceptions are shown together in one dialog with a single button, and the
        // dialog still closes through super.onOk afterwards.
        if(exceptions.size() != 0) {
        	ErrorDialog dialog = new ErrorDialog(exceptions);
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        }
        super.onOk();
    }

}
