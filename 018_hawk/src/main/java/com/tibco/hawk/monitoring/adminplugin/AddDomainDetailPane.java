/*
 * Builds an administrator detail pane that shows one monitoring application's package details and
 * a table of the Hawk domains assigned to it, with buttons to add domains, remove selected ones
 * and update the archive. The application is held in m_app and is looked up again by name from
 * MonitoringAppDomain on each rebuild, so initTab is the path that clears and redraws the tab.
 * Edits go through the mutable application domain, where the application is fetched by URI,
 * changed and committed, and then the pane is rebuilt. The assigned-domain table and the add
 * dialog's candidate list split the domains HawkMonitor reports between them, and both are written
 * into the shared m_domains field.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.impl.MonitoringApplicationImpl;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.Button;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TextField;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.textfield.TextFieldModel;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class AddDomainDetailPane extends AbstractEntityDetailPane {
    /**
     * Localized labels and messages, loaded in init; every caption lookup in the pane and its
     * dialog needs it to be set first.
     */
    private ResourceBundle m_bundle;

    /**
     * The application being shown; it is replaced by a fresh lookup in initTab and in the update
     * button's handler, and it becomes null if that lookup finds nothing.
     */
    private MonitoringApplication m_app;
    /**
     * Hawk domains backing the most recently built table; both updateDomains and the add dialog
     * reassign it, so it holds whichever list was built last.
     */
    private List m_domains;
    
    private AbstractConsole m_console;
    /**
     * Captured in initTab so the anonymous click listener can find the modal container that
     * encloses this pane.
     */
    private AddDomainDetailPane thisDetailPane;
    
    protected AddDomainDetailPane(EntityAdapter entityAdapter,
            AbstractConsole console) {
        super(entityAdapter, console, 1);
    }

    /**
     * The adapter must be an AddDomainEntityAdapter wrapping a MonitoringApplication, or the cast
     * below fails; the bundle is loaded before initTab because every caption comes from it.
     */
    protected void init(EntityAdapter entityAdapter, Console console, 
            int lockMode){
        m_console = (AbstractConsole)console;
        m_bundle = ResourceManager.getResourceBundle (this, 
                MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
        setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.AddDomainDetailPane"));
        m_app = (MonitoringApplication)((AddDomainEntityAdapter) entityAdapter).getEntity();
        initTab();
    }

    public String getEntityType()
    {
        return "Add Domain";
    }
    
    /**
     * Rebuilds m_domains with the Hawk domains whose names appear in the application's domain
     * list, in HawkMonitor's order. With application domains {A} and monitor domains A, B, C, the
     * result is [A]. When no domains are assigned it returns early, leaving m_domains as a new
     * empty list so the table has no rows, and names the monitor does not report produce no row.
     */
    private void updateDomains(){
   	 	List list = new ArrayList();
   	 	m_domains = list;
   	 	if (m_app.getDomains().size() == 0) return;
   	 	Iterator iter = 
			HawkMonitor.instance().getAllHawkDomains();
			while(iter.hasNext()) {
				HawkDomain hd = (HawkDomain)iter.next();
				Iterator iter_domains = m_app.getDomains().iterator();
				while(iter_domains.hasNext()){
					String dName = (String)iter_domains.next();
					if (hd.getHawkDomainName().equals(dName)){
						list.add(hd);
						// Stop scanning names once matched, so a domain is added once even if its
						// name is listed twice.
						break;
					}
				}
             	
			}
    }
    
    public void refresh() {
    	initTab();
    }
    /**
     * Builds the five-column table model for the assigned domains; updateDomains runs first
     * because the model is given the new m_domains list.
     */
    private RefreshableEntityCollectionTableModel createTableModel() {
   	 	Object[] columns = new Object[] { 
   	 						m_bundle.getString("AddDomainDetailPane.Domain.label"),  
   	 						m_bundle.getString("AddDomainDetailPane.TransPort.label"),  
   	 					m_bundle.getString("AddDomainDetailPane.SecurityPolicy.label"), 
   	 					m_bundle.getString("AddDomainDetailPane.NumberofAgents.label"), 
   	 						m_bundle.getString("AddDomainDetailPane.Status.label") };
   	 	 
   	 	updateDomains();
        EntityCollectionTableModel.ColumnMapper rowMapper = 
            new EntityCollectionTableModel.ColumnMapper() {
                // Maps one HawkDomain to a row: the entity itself goes in the first column, a null
                // transport is shown as an empty string, and the agent count is turned into text.
                public Object[] getRow (Object entity) {
               	 	HawkDomain hawkDomainEntity = (HawkDomain) entity;
               	 	Object[] row = new Object[5];
               	 	row[0] = hawkDomainEntity;
               	 	if (hawkDomainEntity.getTransportType() != null)
               	 		row[1] = hawkDomainEntity.getTransportType();
               	 	else
               	 		row[1] = "";
               	 	row[2] = hawkDomainEntity.getSecurityPolicy();
               	 	row[3] = String.valueOf(hawkDomainEntity.getNumberOfAgents());
               	 	row[4] = hawkDomainEntity.getState();
               	 	return row;
                }
            };
                
        return new RefreshableEntityCollectionTableModel (
           	 		columns,
           	 		m_domains,
           	 		new EntityCollectionTableModel.DefaultRowFilter(),
           	 		rowMapper);
    }
    
    /**
     * Rebuilds the whole tab; the tabbed pane is emptied first so that repeated refreshes replace
     * content instead of stacking it. If the lookup throws, the previous m_app is kept; if it
     * returns null, the tab is left empty.
     */
    public void initTab(){
        // fail safe
    	try {
    		thisDetailPane = this;
    		m_app = MonitoringAppDomain.instance().getMonitoringApplication(m_app.getName());
        }
        catch (Exception e){
            e.printStackTrace();;
        }
        getTabbedPane().removeComponents();    
        if (m_app != null){
	        DefaultContainer m_tabContents = new DefaultContainer(1);
	        m_tabContents.setCaption(m_bundle.getString("AddDomainDetailPane.Tab.Caption"));
	        Section infoSection = new Section();
	        infoSection.setCaption(m_bundle.getString("MonitoringArchiveDetailPane.AppInfo.label"));
	        m_tabContents.add(infoSection);
	        // The text fields are read-only: each model reads m_app when asked for its text and
	        // ignores edits.
	        PropertySheet propSheet = new PropertySheet(false);
	        propSheet.add(new TextField(
	                m_bundle.getString("MonitoringArchiveDetailPane.Package_Name.label"),
	                new TextFieldModel(){
	                    public String getText(){
	                        return m_app.getName();
	                    }
	                    public void setText(String text){}
	                }
	            ));
	        
	        propSheet.add(new TextField(
	                m_bundle.getString("MonitoringArchiveDetailPane.Package_Version.label"),
	                new TextFieldModel(){
	                    public String getText(){
	                        return m_app.getVersion();
	                    }
	                    public void setText(String text){}
	                }
	            ));
	        propSheet.add(new TextField(
	                m_bundle.getString("MonitoringArchiveDetailPane.Package_Description.label"),
	                new TextFieldModel(){
	                    public String getText(){
	                        return m_app.getDescription();
	                    }
	                    public void setText(String text){}
	                }
	            ));
	        propSheet.add(new TextField(
		                m_bundle.getString("MonitoringArchiveDetailPane.Package_Creation_Date.label"),
		                new TextFieldModel(){
		                    public String getText(){
		                        return m_app.getCreationDate().toString();
		                    }
		                    public void setText(String text){}
		                }
		            ));
	        propSheet.add(new TextField(
		                m_bundle.getString("MonitoringArchiveDetailPane.Package_Owner.label"),
		                new TextFieldModel(){
		                    public String getText(){
		                        return m_app.getOwner();
		                    }
		                    public void setText(String text){}
		                }
		            ));
	  
	        infoSection.setSectionContent(propSheet);
	        
	        // Hawk domain entity list
	        Section domainCollectionSection = new Section();
	        domainCollectionSection.setCaption("Hawk Domains");
	        m_tabContents.add(domainCollectionSection);
	        DefaultContainer container = new DefaultContainer(1);
	        domainCollectionSection.setSectionContent(container);
	
	        // Building the model also refreshes m_domains from the application that was just
	        // looked up.
	        EntityCollectionTableModel model = createTableModel();
	
	        final EntityCollectionViewer collectionViewer = new EntityCollectionViewer(model);
	        collectionViewer.showSearchControls(false);
	        
	        Button addButton = new Button();
	        addButton.setCaption(m_bundle.getString("AddDomainDetailPane.Add.button"));
	        addButton.addActionListener(
	            new ActionListener(){
	                public void actionPerformed(ActionEvent e){
	                    onAddHawkDomains();
	                }
	            });
	        collectionViewer.addActionButton (addButton);
	        
	        Button deleteButton = new Button();
	        deleteButton.setConfirmationMessage("Are you sure you want to remove the selected domains?");
	        deleteButton.setCaption(m_bundle.getString("AddDomainDetailPane.Remove.button"));
	        deleteButton.addActionListener(
	            new ActionListener(){
	                public void actionPerformed(ActionEvent e){
	                    // The delete handler receives the entities selected at the moment of the
	                    // click.
	                    onDeleteHawkDomains(collectionViewer.getSelectedEntities());
	                }
	            });
	        collectionViewer.addSelectionActionButton (deleteButton);
	        
	        Button updateMarFileButton = addUpdateMarButton();
	        collectionViewer.addActionButton (updateMarFileButton);
	        
	        // A click on a domain leads to setup or to deployment. A domain not yet configured for
	        // this application opens the general archive dialog for that domain. A configured one
	        // becomes the application's current domain, is committed, and the deployment dialog
	        // then opens on the mutable copy.
	        collectionViewer.addEntityClickListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent e){
	        		HawkDomain hd = (HawkDomain)((EntityCollectionViewer.EntityClickEvent)e).getEntity();
	        		try {
	        			 // Changes go to the mutable copy of the application found by URI, not to
	        			 // m_app.
	        			 MutableDomain mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
	        			 MutableMonitoringApplication m_appInst = 
	        				 (MonitoringApplicationImpl) mutableDomain.getEntityByURI(
		   							m_app.getURI());			       
	        			 if (!m_appInst.isDomainConfigured(hd.getHawkDomainName())){
			        		ModalDialog.findModalContainer(thisDetailPane).openModalDialog(
			        				new NewMonitoringArchiveGeneralModalDialog(m_appInst, mutableDomain,
			        						m_console, false, hd.getHawkDomainName())); 
			        	} else {
			        		m_appInst.setCurrentDomain(hd.getHawkDomainName());
			        		// Committing before the dialog opens stores the chosen current domain
			        		// before deployment starts.
			        		mutableDomain.commit();
			        		ModalDialog modalDialog = 
				             	new DeploymentModalDialog(m_appInst, m_console);
				             modalDialog.setAvailableButtons(1);
				             ModalDialog.findModalContainer(thisDetailPane).openModalDialog(modalDialog);
			        	}
	        		} catch (Exception ex){ ex.printStackTrace();}
	        	}
	        });
	        collectionViewer.setPageSize(40);
	        (collectionViewer).onShowAll();
	        
	        container.add(collectionViewer);            
	        
	        getTabbedPane().add(m_tabContents);
        }
    }

    private boolean isAnyMonitoringConfigurationsDeployed (){
        return m_app.hasAnyMonitoringConfigurationsDeployed();
    }
    
    /**
     * Opens a configuration dialog with one button set and rebuilds the pane when it is confirmed.
     */
    private void onDetailMonitoringConfigurationTemplate(MonitoringConfiguration entity) {
        ModalDialog modalDialog = new MonitoringConfigurationModalDialog(entity);
        modalDialog.setAvailableButtons (1);
        // refresh the detail pane when the dialog is confirmed
        modalDialog.addOkActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                	refresh();
                }
            });
        openModalDialog(modalDialog);
    }

    /**
     * The add dialog rebuilds this pane itself in its onOk, so no listener is attached here.
     */
    private void onAddHawkDomains(){
    	ModalDialog dialog = new AdditionalHawkDomainsDialog();
	 	ModalDialog.findModalContainer(this).openModalDialog(dialog);    	
    }
  
    /**
     * Removes each selected domain that the application lists and that canBeRemoved accepts,
     * dropping both the name and its configured-status entry. A refused domain opens an error
     * dialog and the loop goes on with the rest, so removable domains are still committed. Any
     * exception is printed, and the pane is rebuilt either way.
     */
    private void onDeleteHawkDomains(List selectedDomains){
        try {
            MutableDomain mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
            MutableMonitoringApplication m_appInst = 
                (MonitoringApplicationImpl) mutableDomain.getEntityByURI(
                       m_app.getURI());
           Iterator iter = selectedDomains.iterator();
           while (iter.hasNext()) {
               HawkDomain hd = (HawkDomain)iter.next();
               // Selected names that the application does not list are skipped with no message.
               if (m_appInst.getDomains().contains(hd.getHawkDomainName())){
                
                   if (m_appInst.canBeRemoved(hd.getHawkDomainName())){
                       m_appInst.removeDomain(hd.getHawkDomainName());
                       m_appInst.removeDomainConfiguredStatusTable(hd.getHawkDomainName());
                   }
                   else {
                       ErrorDialog dialog = new ErrorDialog(m_bundle.getString("AddDomainDetailPane.Remove.RemoveValidation.Error"));
                       dialog.setAvailableButtons(1);
                       openModalDialog(dialog);
                   }
                }
            }
            mutableDomain.commit();
            mutableDomain.destroy();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        initTab();  //refresh
    }
    
    /**
     * Creates the update-archive button, enabled only if an application was present when the tab
     * was built. On click it looks the application up again by name. If the application is gone,
     * or the lookup throws MonitoringException, the button disables itself and an error dialog
     * explains why.
     */
    private Button addUpdateMarButton (){
        final Button m_updateArchiveButton = new Button();
        m_updateArchiveButton.setCaption(m_bundle.getString("AddDomainDetailPane.UpdateMarFile.button"));
        m_updateArchiveButton.addActionListener(new ActionListener(){
            public void actionPerformed (ActionEvent e){
                try {
                    if (m_app != null){
                        // fail safe
                        m_app = MonitoringAppDomain.instance().getMonitoringApplication(
                                m_app.getName());                
                        // The reassignment above also changes the m_app that the rest of the pane
                        // reads.
                        if (m_app != null){
                            onUpdateMar();
                        }
                        else {
                            m_updateArchiveButton.setEnabled(false);
                            ErrorDialog dialog = new ErrorDialog(m_bundle.getString(
                                "MonitoringArchiveDetailPane.ParentMonitoringApplication.Selection.Error"));
                            dialog.setAvailableButtons(1);
                            openModalDialog(dialog);                  
                        }
                    }
                    else {
                        m_updateArchiveButton.setEnabled(false);
                    }
                }
                catch (MonitoringException ex){
                    m_updateArchiveButton.setEnabled(false);
                    Logger.getLogger().debug("errorRole",
                        MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                        Logger.getExceptionStackTrace(ex),
                        null);
                    // The localized prefix is followed by a space and the exception's message.
                    ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringAppDomain.Instance.Error")+" "+ ex.getMessage());
                    dialog.setAvailableButtons(1);
                    openModalDialog(dialog);
                }
            }
        }); 
        if (m_app != null){
            m_updateArchiveButton.setEnabled(true);
        }
        else {
            m_updateArchiveButton.setEnabled(false);
        }
        return m_updateArchiveButton;
    }

    /**
     * Updating the archive is refused while any monitoring configuration of the application is
     * deployed.
     */
    private void onUpdateMar(){
        if (isAnyMonitoringConfigurationsDeployed()){
            ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringArchiveDetailPane.Update.MonitoringConfigurationDeployed.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        }
        else {
               openUpdateModalDialog();
            }
    }

    /**
     * The OK listener rebuilds the pane so that the updated package details appear.
     */
    private void openUpdateModalDialog(){
        ModalDialog modalDialog = new UpdateMarModalDialog(m_app);
        modalDialog.addOkActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                	refresh();
                }
            });
        openModalDialog(modalDialog);
    }

    /*
     * AdditionalHawkDomainsDialog
     */
	 private class AdditionalHawkDomainsDialog extends ModalDialog {
		/**
		 * Viewer of candidate domains; onOk reads its selection.
		 */
		EntityCollectionViewer m_viewer;
		
		/**
		 * Build failures are only printed, which can leave the dialog with its caption but no
		 * table.
		 */
		AdditionalHawkDomainsDialog(){
			      setCaption(m_bundle.getString("AddDomainDetailPane.HawkDomain.AddDialog.label"));
	 	    try {
	 	        buildHawkDomainsSection();	 	        
	        } catch (Exception e){
	            e.printStackTrace();
	        }
		}

	    /**
	     * Lists the Hawk domains that are not yet assigned to the application, the opposite filter
	     * to updateDomains. With assigned {A} and monitor domains A, B, C it lists B and C; with
	     * none assigned it lists every domain. It also overwrites the outer m_domains, so that
	     * field holds the candidate list until the pane is rebuilt.
	     */
	    private void buildHawkDomainsSection() throws Exception {
	        Object[] columns = new Object[] {
	            	m_bundle.getString("AddDomainDetailPane.Domain.label"),  
	            	m_bundle.getString("AddDomainDetailPane.TransPort.label"),  
	            	m_bundle.getString("AddDomainDetailPane.SecurityPolicy.label"), 
	            	m_bundle.getString("AddDomainDetailPane.NumberofAgents.label"), 
	            	m_bundle.getString("AddDomainDetailPane.Status.label") };
	        List list = new ArrayList();
	        m_domains = list;
	        if (m_app.getDomains().size() == 0){
	            Iterator iter = 
    				HawkMonitor.instance().getAllHawkDomains();
  				while(iter.hasNext()) {
  					HawkDomain hd = (HawkDomain)iter.next();
  					list.add(hd);
		     	}
	        }
	        else {
  				Iterator iter = 
					HawkMonitor.instance().getAllHawkDomains();;
					while(iter.hasNext()) {
						HawkDomain hd = (HawkDomain)iter.next();
                        boolean found = false;
						Iterator iter_domains = m_app.getDomains().iterator();
						while(iter_domains.hasNext()){
							String dName = (String)iter_domains.next();
							if (hd.getHawkDomainName().equals(dName)){
                                found = true;
								break;
							}
						}
                        if (!found){
                            list.add(hd);
                        }
					}
	        }
	        EntityCollectionTableModel.ColumnMapper rowMapper = 
	            new EntityCollectionTableModel.ColumnMapper() {
	                public Object[] getRow (Object entity) {
	               	 	HawkDomain hawkDomainEntity = (HawkDomain) entity;
	               	 	Object[] row = new Object[5];
	               	 	row[0] = hawkDomainEntity;
	               	 	if (hawkDomainEntity.getTransportType() != null)
	               	 		row[1] = hawkDomainEntity.getTransportType();
	               	 	else
	               	 		row[1] = "";
	               	 	row[2] = hawkDomainEntity.getSecurityPolicy();
	               	 	row[3] = String.valueOf(hawkDomainEntity.getNumberOfAgents());
	               	 	row[4] = hawkDomainEntity.getState();
	               	 	return row;
	                }
	            };
	                
	        RefreshableEntityCollectionTableModel model = 
	           	 new RefreshableEntityCollectionTableModel (
	           	 		columns,
	           	 		m_domains,
	           	 		new EntityCollectionTableModel.DefaultRowFilter(),
	           	 		rowMapper);
 	 		m_viewer = new EntityCollectionViewer(model);
 	 		m_viewer.showSearchControls(false);
 	 		Section section = new Section(m_bundle.getString("AddDomainDetailPane.HawkDomainsSection.label"),m_viewer);
 	 		add(section);
 	 		 m_viewer.onShowAll();
	    }

	    private void onEditHawkDomain(HawkDomain domain){
	    }
	    
         /**
          * Adds each selected domain whose name the application does not already list and gives it
          * a false configured-status entry, so an already listed name is ignored. It then commits
          * and destroys the mutable domain. A failure is only printed; the dialog still closes
          * through super.onOk, and initTab rebuilds the pane from the stored application.
          */
         protected void onOk(){
             try {
            	 MutableDomain mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
				 MutableMonitoringApplication m_appInst = 
	 				 (MonitoringApplicationImpl) mutableDomain.getEntityByURI(
		   							m_app.getURI());			       
                  // add selected domains
				 Iterator iter = m_viewer.getSelectedEntities().iterator();
				 while (iter.hasNext()){
					 HawkDomain hd = (HawkDomain)iter.next();
					 if (!(m_appInst.getDomains().contains(hd.getHawkDomainName()))){
						 m_appInst.addDomain(hd.getHawkDomainName());
						 m_appInst.addDomainConfiguredStatusTable(hd.getHawkDomainName(),new Boolean(false));
					 }
				 }
				 mutableDomain.commit();
                 mutableDomain.destroy();
             } catch (Exception e){e.printStackTrace();}
             super.onOk();
             initTab();
        }
	 }	
}
