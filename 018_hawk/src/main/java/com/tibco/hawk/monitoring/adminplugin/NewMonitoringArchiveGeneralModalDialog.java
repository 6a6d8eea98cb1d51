/*
 * Presents a modal dialog for a newly uploaded monitoring archive: a read-only summary of the
 * archive, the Hawk domain it is configured for, and a table of its monitoring configurations with
 * their targets. Construction builds the whole view through afterUploadArchive. Quick-configure
 * mode is on by default; it fills every configuration with the targets available in that domain
 * and lets the user enable one target, or all of them, from a drop-down in each row. Toggling
 * quick configure either refills or clears the targets and then rebuilds the table, because the
 * table's renderer and editability are fixed when it is made. OK and save record the domain on the
 * application, can deploy enabled targets that are not yet deployed, and commit the shared mutable
 * domain; OK then opens a deployment dialog.
 */
package com.tibco.hawk.monitoring.adminplugin;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.EntityButton;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.Target;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.Component;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.TextField;
import com.tibco.wfc.checkboxfield.CheckboxModel;
import com.tibco.wfc.listview.CollectionListModel;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.modaldialog.ModalContainer;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.DefaultTableSelectionModel;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.FactoryTableCellRenderer;
import com.tibco.wfc.tableview.TableSelectabilityModel;
import com.tibco.wfc.textfield.TextFieldModel;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the state shared by the UI callbacks and the save paths: the mutable domain that every
 * commit goes through, the configured domain, the two mode flags, and the current configuration
 * list and table.
 */
public class NewMonitoringArchiveGeneralModalDialog extends ModalDialog
{
	/**
	 * Column indices of the configurations table. They index both the row arrays built by the
	 * column mapper and the table's column model, so they must follow the order of the three
	 * header strings.
	 */
	final static int COL_MONITORING_CONFIGURATION = 0;
	final static int COL_TYPE = 1;
	final static int COL_TARGET = 2;

	private ResourceBundle m_bundle;
	private NewMonitoringArchiveEntityAdapter m_entityAdapter;
	private final MonitoringApplication m_application;
	AbstractConsole m_console;

	//properties
	boolean m_quickConfigure = true;
	/**
	 * Starts false and is set through the deploy-on-save checkbox model. m_quickConfigure,
	 * declared just above, starts true. onSave and onOk read this flag to decide whether deployAll
	 * runs.
	 */
	boolean m_deployOnSave;

	//model
	EntityCollectionViewer m_collectionViewer;
	/**
	 * Replaced by a new TableView on every updateTable call, so the new instance must be added to
	 * m_container again each time.
	 */
	TableView m_monConfCollectionTable;
	/**
	 * Rebuilt as a fresh list by updateCollection. The table model and the drop-down factory each
	 * keep the list they were given, so they stay tied to the list that was current when their
	 * table was built.
	 */
	ArrayList m_configurations;	//collection of monitoring configurations

	/**
	 * Holds the targets property sheet followed by the table. The toggle listener removes and
	 * re-adds the table here so the new table lands after the sheet.
	 */
	DefaultContainer m_container;
	
	String m_appName ;
	/**
	 * The domain shown in the disabled Hawk Domain field and used for target lookup, archive
	 * upload, save and OK. afterUploadArchive copies it from m_currentSelectedDomain.
	 */
	String m_currConfiguredDomain;
	/**
	 * The domain passed in at construction; it is null when the four-argument constructor is used.
	 */
	String m_currentSelectedDomain;
	boolean isOnSave = false;
	static String m_defaultDomainName = MonitoringAppDomain.getAdminDomainName();
	
	/**
	 * Shared unit of work: onSave, onOk, onDeploy and onSchedulesRbmapDeploy all commit it, and
	 * the deploy methods look up mutable targets in it.
	 */
	private MutableDomain m_mutableDomain;
	private boolean m_isFromUploadMarFile = false;
	
	/**
	 * The application is cast to its mutable form up front, so a non-mutable application fails
	 * here before any UI is built. The resource bundle and m_currentSelectedDomain must both be
	 * set before afterUploadArchive runs, because it reads every label from the bundle and copies
	 * the domain.
	 */
	NewMonitoringArchiveGeneralModalDialog(MonitoringApplication mApp, MutableDomain mutableDomain,AbstractConsole console, boolean isFromUploadMarFile, String hawkDomainTarget)
	{
		m_application = (MutableMonitoringApplication)mApp;
		m_mutableDomain = mutableDomain;
		m_console = console;		
		m_isFromUploadMarFile = isFromUploadMarFile;
		m_bundle = ResourceManager.getResourceBundle(this,
		MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);

		setCaption("New Monitoring Archive: " + m_application.getName());
		setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.NewMonitoringArchiveGeneralTab"));
		
		m_currentSelectedDomain = hawkDomainTarget;
		
		afterUploadArchive();
	}
		
	/**
	 * Delegates with a null domain target, so the dialog starts with no configured domain.
	 */
	NewMonitoringArchiveGeneralModalDialog(MonitoringApplication mApp, MutableDomain mutableDomain, AbstractConsole console, boolean isFromUploadMarFile)
	{
		this(mApp, mutableDomain,console, isFromUploadMarFile, null);
	}
	/**
	 * Always available, whatever the context or entity.
	 */
	public boolean isAvailable(AuthenticationContext context, EntityAdapter entity)
	{
		return true;
	}

	/**
	 * The archive text field models call this each time they render, so they show the
	 * application's current values.
	 */
	MonitoringApplication getApplication()
	{
		return m_application;
	}
	
    /**
     * Builds the dialog's content from scratch and sets it as the dialog body. It runs from the
     * constructor and reads the selected domain and the current flag values.
     */
    public void afterUploadArchive()
    {
    	// The selected domain becomes the configured one and is pushed to the application before
    	// quick configure asks for the targets available in it.
    	m_currConfiguredDomain = m_currentSelectedDomain;
    	((MutableMonitoringApplication)m_application).setCurrentDomain(m_currConfiguredDomain);
    	
    	m_appName=new String(m_application.getName());  

    	DefaultContainer tabContents = new DefaultContainer(1);
		tabContents.setCaption("Monitoring Configuration ->" + m_application.getName());
		
        //Monitoring Archive Section
        Section monitoringArchiveSection = new Section();
        tabContents.add(monitoringArchiveSection);
        monitoringArchiveSection.setCaption(m_bundle.getString("NewMonitoringArchiveGeneralTab.MonitoringArchive.label"));
        Button updateArchiveButton = new Button();
        updateArchiveButton.setCaption(m_bundle.getString("NewMonitoringArchiveGeneralTab.ChangeMARFile.Button.label"));
        // The change-archive button in the section header opens the upload dialog over this one.
        updateArchiveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
        		NewMonitoringArchiveGeneralModalDialog.this.openMARUploadDialog();                
            }
        });
        monitoringArchiveSection.addSectionHeaderComponent(updateArchiveButton);
        
        PropertySheet propSheet = new PropertySheet(false);
        // Each archive field has a model whose setText discards input and whose getText reads the
        // application, so these fields act as read-only views.
        propSheet.add(new TextField(m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Name.label"),
            new TextFieldModel()
            {
			    public void setText(String text)
			    {
                }

                public String getText()
                {
                    return getApplication().getName();
                }
            }));
        propSheet.add(new TextField(m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Version.label"),
            new TextFieldModel()
            {
			    public void setText(String text)
			    {
                }

                public String getText()
                {
                    return getApplication().getVersion();
                }
            }));
        propSheet.add(new TextField(m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Description.label"),
            new TextFieldModel()
            {
			    public void setText(String text)
			    {
                }

                public String getText()
                {
                    return getApplication().getDescription();
                }
            }));
        propSheet.add(new TextField(m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Creation_Date.label"),
            new TextFieldModel()
            {
			    public void setText(String text)
			    {
                }

                public String getText()
                {
                    // The creation date must be non-null here, because toString is called on it
                    // directly.
                    return getApplication().getCreationDate().toString();
                }
            }));
        propSheet.add(new TextField(m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Owner.label"),
            new TextFieldModel()
            {
			    public void setText(String text)
			    {
                }

                public String getText()
                {
                    return getApplication().getOwner();
                }
            }));

        monitoringArchiveSection.setSectionContent(propSheet);
        
        //Targets & Rules Section
        Section targetsSection = new Section();
        targetsSection.setCaption(m_bundle.getString("NewMonitoringArchiveGeneralTab.MonitoringConfigurations.label"));
        tabContents.add(targetsSection);

        m_container = new DefaultContainer(1);
        targetsSection.setSectionContent(m_container);

        PropertySheet targetsPropertySheet = new PropertySheet();
        m_container.add(targetsPropertySheet);
        
        // The domain field is disabled and its model ignores edits, so it always reflects
        // m_currConfiguredDomain.
        TextField domainText =new TextField("Hawk Domain",new TextFieldModel()
        {
            public void setText(String text)
            {
            }

            public String getText()
            {
            	return m_currConfiguredDomain;
            }
        });

        targetsPropertySheet.add(domainText);
        domainText.setEnabled(false);

        // The checkbox models read and write the dialog's flags directly; the action listener
        // added further down branches on the flag value.
        CheckboxField quickConfigureCheckboxField = new CheckboxField(m_bundle.getString("NewMonitoringArchiveGeneralTab.Quick_Configure.CheckBox.label"),
                new CheckboxModel()
                {
                    public boolean isChecked()
                    {
                        return m_quickConfigure;
                    }

                    public void setChecked(boolean checked)
                    {
                        m_quickConfigure = checked;
                    }
                });
                targetsPropertySheet.add(quickConfigureCheckboxField);

        final CheckboxField deployOnSaveCheckboxField = new CheckboxField(m_bundle.getString("NewMonitoringArchiveGeneralTab.Deploy_On_Save.CheckBox.label"),
                new CheckboxModel()
                {
                    public boolean isChecked()
                    {
                        return m_deployOnSave;
                    }

                    public void setChecked(boolean checked)
                    {
                        m_deployOnSave = checked;
                    }
                });
                targetsPropertySheet.add(deployOnSaveCheckboxField);


        // The table is built before quick configure runs. It holds the configuration objects
        // themselves, and the drop-downs read a configuration's targets each time a cell component
        // is requested, so targets added next still show up.
        updateTable();
        
        m_container.add(m_monConfCollectionTable);

        // Because m_quickConfigure starts true, a new dialog fills in every available target
        // straight away.
        if(m_quickConfigure)
           onQuickConfigure();
				
		//Listener for CheckboxField of QuickConfigure, if checked, populate all targets for all monitoring configurations
        quickConfigureCheckboxField.addActionListener(new ActionListener ()
    	{
            public void actionPerformed(ActionEvent e)
    		{    			
    			// When on, every configuration is refilled with the domain's available targets and
    			// deploy-on-save is offered again. When off, all targets are removed, and
    			// deploy-on-save is hidden and unchecked so no deployment is requested for
    			// configurations with no targets.
    			if(m_quickConfigure)
    			{
    				onQuickConfigure();  
    				deployOnSaveCheckboxField.setVisible(true);			
    				
    			}
    			else
    			{
    				onDeConfigure();
    				deployOnSaveCheckboxField.setVisible(false);
    				deployOnSaveCheckboxField.setChecked(false);
    			}
    			    			
				// The table is rebuilt rather than refreshed because its target column renderer
				// and its editability are fixed from m_quickConfigure when it is created. Removing
				// the old table first keeps a single table after the property sheet.
				m_container.removeComponent(m_monConfCollectionTable);
    			// createTableModel calls updateCollection again, so the new table sees the
    			// configurations as they stand after the change.
    			updateCollection();
    			updateTable();
				m_container.add(m_monConfCollectionTable);
    			// The viewer refreshed here is the new one that updateTable just made.
    			m_collectionViewer.refresh();
    		}
    	});


		setDialogContent(tabContents);
	}

	/**
	 * Creates a new table and viewer over a fresh model. Selection is turned off twice: by the
	 * flag and by a selectability model that rejects every row. The configuration column is drawn
	 * through a disabled EntityButton.
	 */
	private void updateTable()
	{
		EntityCollectionTableModel model = createTableModel();
		m_monConfCollectionTable = new TableView(model);
		m_monConfCollectionTable.setSelectionAllowed(false);
		TableSelectabilityModel selectabilityModel = new TableSelectabilityModel()
		{
			public boolean isSelectable(int index)
			{
				return false;
			}
		};
		m_monConfCollectionTable.setSelectionModel(new DefaultTableSelectionModel(selectabilityModel));

		EntityButton eb = new EntityButton();
		eb.setEnabled(false);
		m_monConfCollectionTable.getColumnModel().getColumn(COL_MONITORING_CONFIGURATION).setCellRenderer(new DefaultTableCellRenderer(eb));

		// Only in quick-configure mode does the target column get a drop-down in each row.
		// Otherwise it keeps the default renderer and shows whatever the row array holds there,
		// which getRow leaves unset.
		if(m_quickConfigure)
			m_monConfCollectionTable.getColumnModel().getColumn(COL_TARGET).setCellRenderer(new FactoryTableCellRenderer
				(
					new ComponentDropDownFactory(m_monConfCollectionTable, m_configurations)
				));
		
		m_collectionViewer = new EntityCollectionViewer(m_monConfCollectionTable);
	}



	//show synchronous dropdown menu, the selected one is seen on table
	private class ComponentDropDownFactory implements FactoryTableCellRenderer.ComponentFactory
	{
		private TableView table;
		/**
		 * The configuration list captured at construction. Table row numbers are used as indexes
		 * into it, so it must be the same list the table model was built from.
		 */
		private ArrayList m_configurations;

		public ComponentDropDownFactory(TableView table, ArrayList m_configurations)
		{
			super();
			this.table = table;
			this.m_configurations = m_configurations;			
		}

	   /* Used to decide which table cell has to be displayed*/
		public Component getComponent(int modelRow)
		{
		   // The model row maps straight to the configuration at that index in the captured list.
		   MonitoringConfiguration m_config = (MonitoringConfiguration)m_configurations.get(modelRow);
		   List m_targets = new ArrayList();
		   
		   //populate values for the drop down menu
		   m_targets.add("Enable All");
		   // The two bulk actions head the list, followed by each target's string form. For a
		   // configuration with targets A and B, the options are Enable All, Disable All, A, B.
		   m_targets.add("Disable All");
		   Iterator it = m_config.getMonitoringConfigurationTargets();
		   while(it.hasNext())
		   {
		   	    MonitoringConfigurationTarget targ = (MonitoringConfigurationTarget)it.next();
		   		m_targets.add(targ.toString());
		   }
		   
		   // With no targets, only Disable All remains, since there is nothing to enable; a size
		   // of two means only the fixed entries are present.
		   if(m_targets.size()==2)
			   m_targets.remove("Enable All");

		   // Each call builds a new drop-down, and its listener acts on the configuration captured
		   // for this row.
		   final DropDownField dropDownField = new DropDownField(new CollectionListModel(m_targets));	   	   
		   dropDownField.getSelectionModel().addListSelectionListener(new ListSelectionListener()
           {
                public void valueChanged(ListSelectionEvent e)
                {	               		
                	 // Selecting an option changes the targets' enabled flags at once, before any
                	 // save; save and deploy later read those flags.
                	 String selectedTarget = (String)dropDownField.getSelectedElement();
                	 if(selectedTarget.equals("Enable All"))
                	 {
                		 Iterator it = m_config.getMonitoringConfigurationTargets();
        			     while(it.hasNext())
        			     {
        					MonitoringConfigurationTarget targ = (MonitoringConfigurationTarget)it.next();
        					MutableMonitoringConfigurationTarget mutableTarget = (MutableMonitoringConfigurationTarget)targ;
        					mutableTarget.setEnabled(true);
        			     }	                 		 
        			 }	 
                	 else if(selectedTarget.equals("Disable All"))
                	 {
                		 Iterator it = m_config.getMonitoringConfigurationTargets();
        			     while(it.hasNext())
        			     {
        					MonitoringConfigurationTarget targ = (MonitoringConfigurationTarget)it.next();
        					MutableMonitoringConfigurationTarget mutableTarget = (MutableMonitoringConfigurationTarget)targ;
        					mutableTarget.setEnabled(false);
        			     }	                 		 
        			 }	                 		 
                	 else
                	 {
                		 // Choosing a single target first disables every target, then enables the
                		 // one whose key matches the chosen text, so only that one stays enabled.
                		 // This relies on a target's string form being the key that
                		 // getMonitoringConfigurationTarget looks up.
                		 Iterator it = m_config.getMonitoringConfigurationTargets();
        			     while(it.hasNext())
        			     {
        					MonitoringConfigurationTarget targ = (MonitoringConfigurationTarget)it.next();
        					MutableMonitoringConfigurationTarget mutableTarget = (MutableMonitoringConfigurationTarget)targ;
        					mutableTarget.setEnabled(false);
        			     }
        			     
                		 MutableMonitoringConfigurationTarget m_target = (MutableMonitoringConfigurationTarget)m_config.getMonitoringConfigurationTarget(selectedTarget);
						 m_target.setEnabled(true);
                	 }
                }
            });
		  return (Component)dropDownField;
	   }
   }
	
	/**
	 * Records the configured domain on the application and commits, then deploys if asked. A
	 * commit failure is printed and rethrown, so deployment does not run.
	 */
	void onSave()throws Exception
	{	
		// The domain is set as current, added, and marked as configured before the commit, so all
		// three are persisted by it.
		try
    	{
			((MutableMonitoringApplication)m_application).setCurrentDomain(m_currConfiguredDomain);
			((MutableMonitoringApplication)m_application).addDomain(m_currConfiguredDomain);
			((MutableMonitoringApplication)m_application).setDomainConfigured(m_currConfiguredDomain);
			m_mutableDomain.commit();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		throw ex;
    	}    			
		
		
		// Deployment runs only after a successful commit. deployAll's deploy methods commit again
		// to store the deployed flags and error messages.
		if(m_deployOnSave)
			deployAll();
	}

    public void onCancel()
    {
    	super.onCancel();  
    }
    
	/**
	 * Copies the application's configurations into a new list, casting each one to its mutable
	 * form, then stores the list in m_configurations and returns it. A configuration that is not
	 * mutable fails the cast.
	 */
	private ArrayList updateCollection()
	{
			m_configurations = new ArrayList();			 
							
			Iterator iter = m_application.getMonitoringConfigurations();
			while (iter.hasNext())
			{
				MutableMonitoringConfiguration rbi = (MutableMonitoringConfiguration)iter.next();
				m_configurations.add(rbi);								
			}	
			return m_configurations;						
	}
	
	/**
	 * Builds the three-column model over the freshly collected configurations. getRow maps each
	 * configuration to its own entity, its type and, in quick-configure mode, an empty placeholder
	 * in the target column, where the drop-down renderer supplies the display.
	 */
	private EntityCollectionTableModel createTableModel()
	{	
			Object[] columns = new Object[]{
					m_bundle.getString("NewMonitoringArchiveGeneralTab.Table.Column.MonitoringConfiguration"),
					m_bundle.getString("NewMonitoringArchiveGeneralTab.Table.Column.Type"),
					m_bundle.getString("NewMonitoringArchiveGeneralTab.Table.Column.SelectedTargets")
			};	
			
			updateCollection();
										
			return new EntityCollectionTableModel
				(
					columns, 
					m_configurations, 
					new EntityCollectionTableModel.DefaultRowFilter(),
					new EntityCollectionTableModel.ColumnMapper() 
					{
						public Object[] getRow(Object entity) 
						{
							MutableMonitoringConfiguration monitoringConfiguration = (MutableMonitoringConfiguration)entity;
							Object[] data = new Object[4];
							data[COL_MONITORING_CONFIGURATION] = monitoringConfiguration;
							data[COL_TYPE] = monitoringConfiguration.getConfigurationType();
							if(m_quickConfigure)
								data[COL_TARGET] = "";									
							return data;
						}
					}
				)
				{
					// Only the target column is editable, and only in quick-configure mode, so the
					// drop-down can be used there; every cell is read-only otherwise.
					public boolean isCellEditable(int r, int c) 
					{
						if(m_quickConfigure)
							return (c == COL_TARGET);
						else
							return false;
					}                                
				};
	}

	
	/**
	 * Open the Upload New MAR file window to select a .mar file for update
	 */
	public void openMARUploadDialog()
	{
		try 
		{
			// The upload dialog opens in this dialog's modal container and is given the current
			// configured domain.
			ModalContainer modalContainer = ModalDialog.findModalContainer(this);
			modalContainer.openModalDialog(new UploadNewMarModalDialog(MonitoringAppDomain.instance(),m_console, m_currConfiguredDomain,true));
		} 
		catch (MonitoringException e)
		{
			// A MonitoringException raised while creating the upload dialog is logged at debug
			// level and reported with the select-an-archive message.
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
			ModalDialog.findModalContainer(this).openModalDialog(new ErrorDialog(m_bundle.getString("UploadNewMarModalDialog.PleaseSelectAnMARFile.error")));
		}
	}
	
	//Quick configure the monitoring targets
	private void onQuickConfigure()
	{		
		// For each configuration, asks for the targets available in the configured domain for that
		// configuration's type, then adds one target entry per result and copies every identifying
		// field onto it.
		Iterator rbsIter = m_application.getMonitoringConfigurations();
		while(rbsIter.hasNext())
		{
			 MutableMonitoringConfiguration mutableMonitoringConfiguration = (MutableMonitoringConfiguration)rbsIter.next();            
	         ArrayList availableTargets = MonitoringConfigurationDeployer.getAvailableTargets(m_currConfiguredDomain,mutableMonitoringConfiguration.getConfigurationType());
	         Iterator iter = availableTargets.iterator();
	         while(iter.hasNext())
	         {
	        	 Target t = (Target)iter.next();
	        	 // The key is the target name followed directly by the application configuration
	        	 // name; for example, target name T1 and configuration name C1 give the key T1C1.
	        	 MutableMonitoringConfigurationTarget monitoringConfigurationTarget
                 = mutableMonitoringConfiguration.addMonitoringConfigurationTarget(t.getTargetName()+t.getAppConfName());
	        	 monitoringConfigurationTarget.setAppConfId(t.getAppConfId());
	        	 monitoringConfigurationTarget.setTargetName(t.getTargetName());
	        	 monitoringConfigurationTarget.setAppConfName(t.getAppConfName());
	        	 monitoringConfigurationTarget.setDomainName(t.getDomainName());
	        	 monitoringConfigurationTarget.setDeploymentName(t.getDeploymentName());
	        	 monitoringConfigurationTarget.setMachineName(t.getMachineName());
	        	 monitoringConfigurationTarget.setComponentInstanceName(t.getComponentInstanceName());
	        	 monitoringConfigurationTarget.setRepositoryTarget(t.isRepositoryTarget());
	         }
		}				
	}	
	
	//De-configure the monitoring targets
	private void onDeConfigure()
	{		
		// Strips every target from each configuration, leaving none until quick configure runs
		// again.
		Iterator rbsIter = m_application.getMonitoringConfigurations();
		while(rbsIter.hasNext())
		{
			 MutableMonitoringConfiguration mutableMonitoringConfiguration = (MutableMonitoringConfiguration)rbsIter.next();            
			 mutableMonitoringConfiguration.removeAllMonitoringConfigurationTargets();
		}				
	}
	
	private void deployAll() throws Exception
	{		
		// The application name, compared without regard to case, picks the deploy path: schedules
		// or rbmap go through onSchedulesRbmapDeploy, and every other name goes through onDeploy.
		// Both paths report their errors in dialogs instead of throwing.
		if(m_application.getName().equalsIgnoreCase("schedules") || m_application.getName().equalsIgnoreCase("rbmap")) 
			onSchedulesRbmapDeploy();
        else
        	onDeploy();        		
	}
	
	/**
	 * The base onOk runs first. Then the domain is recorded and, if requested, deployment runs
	 * before the commit, so deployed flags and error messages are persisted in the same commit.
	 * A failure is printed and shown in an error dialog, and the deployment dialog is not opened.
	 */
	protected void onOk()
	{
		super.onOk();
		try
    	{
			((MutableMonitoringApplication)m_application).setCurrentDomain(m_currConfiguredDomain);
			((MutableMonitoringApplication)m_application).addDomain(m_currConfiguredDomain);
			((MutableMonitoringApplication)m_application).setDomainConfigured(m_currConfiguredDomain);
			
			if(m_deployOnSave)
				deployAll();
			
			m_mutableDomain.commit();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		ModalDialog.findModalContainer(this).openModalDialog(new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")+ " " + ex.getMessage()));
    		return;
    	}   
		
		ModalDialog modalDialog ;
		// Uses the same name test as deployAll, so the follow-up dialog matches the deploy path
		// taken.
		if(!m_application.getName().equalsIgnoreCase("schedules") && !m_application.getName().equalsIgnoreCase("rbmap"))    	                 
		    modalDialog = new DeploymentModalDialog(this.m_application,m_console, true);
        else
            modalDialog = new DeploymentSchedulesRbmapModalDialog(this.m_application,m_console,true);
		
		// Passes 1 to setAvailableButtons, as every error dialog in this class also does.
		modalDialog.setAvailableButtons(1);
        ModalDialog.findModalContainer(this).openModalDialog(modalDialog);
	}
	
	/**
	 * Deploys each enabled, not-yet-deployed target of every configuration that has a rulebase,
	 * records success or failure on each mutable target, and commits once after the loop. A
	 * MonitoringException or EntityInvalidSyntaxException escaping the loop or the commit ends the
	 * run with an error dialog rather than an exception.
	 */
	private void onDeploy()
	{
		MutableDomain mutableDomain = m_mutableDomain;
   	    try
        {
            if(m_application!=null)
            {
                // loop through all rule base interface 
                Iterator iter_rbi = m_application.getMonitoringConfigurations();
                while(iter_rbi.hasNext())
                {
                    MutableMonitoringConfiguration rbi = (MutableMonitoringConfiguration)iter_rbi.next();
                    // get the Rule base assciated with the rbi
                    Rulebase rbs = m_application.getRulebase(rbi);
                    
                    
                    // Configurations with no rulebase are skipped, and their targets are left
                    // untouched.
                    if(rbs!=null)
                    {
                        // loop through the targets
                        Iterator iter_target = rbi.getMonitoringConfigurationTargets();
                        while(iter_target.hasNext())
                        {
                             MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter_target.next();
                             // find out the MonitoringConfigurationTarget
                             MutableMonitoringConfigurationTarget mutableTarget
                                                    = MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain,target);
                             // The already-deployed check makes a rerun skip targets that
                             // succeeded earlier; disabled targets are never deployed.
                             if(mutableTarget.isEnabled()&& !mutableTarget.isDeployed())
                             {
                                 try
                                 {
                                         // The old error message is cleared before each attempt,
                                         // so a target that now succeeds keeps no stale error.
                                         mutableTarget.setDeployErrorMessage("");
                                         // Only the hawk-agent type passes its type name to the
                                         // deployer; every other type passes null.
                                         if(rbi.getConfigurationType().equals("hawk-agent"))
                                        	 MonitoringConfigurationDeployer.deploy("hawk-agent",rbs,target,m_application.getName());
                                         else
                                        	 MonitoringConfigurationDeployer.deploy(null,rbs,target,m_application.getName());
                                         mutableTarget.setDeployed(true);
                                 }
                                 catch(MonitoringException e)
                                 {
                                     // The failure is stored on the target and the loop continues,
                                     // so one bad target does not stop the rest. setDeployed is
                                     // not reached, so this target is tried again on the next run.
                                     mutableTarget.setDeployErrorMessage("Deploy failed.\n" + e.getMessage());
									 Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
                                 }
                             }
                        }
                    }
                }
				// A single commit after all configurations persists the deployed flags and
				// messages.
				mutableDomain.commit();
            }
            else
            {
            	//open error dialog, 
            	String msg = m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error");                	
            	// Without an application, nothing is deployed and an error dialog opens instead.
            	Logger.getLogger().debug("infoRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, msg, null);
                    ErrorDialog dialog = new ErrorDialog(msg);
                    dialog.setAvailableButtons(1);
                    ModalDialog.findModalContainer(this).openModalDialog(dialog);
            }
        }
        catch(MonitoringException e)
        {
        	// The error is reported in a dialog and swallowed, so deployAll returns normally and
        	// onOk goes on to its own commit.
        	Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
                        ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.Deploy.Failure.Error")+ " " + e.getMessage());
                        dialog.setAvailableButtons(1);
                        ModalDialog.findModalContainer(this).openModalDialog(dialog);
                        return;
        }
		catch(EntityInvalidSyntaxException ex)
		{
			// A syntax failure from the entity layer gets the general error message instead of the
			// deploy message.
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex),null);
			ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")+ " " + ex.getMessage());
			dialog.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(dialog);
			return;	
		}

	}
	
	/**
	 * Follows the same flow as onDeploy but picks the payload by configuration name, compared with
	 * case: schedules deploys the application's Schedules, rb-map deploys its RBMap, and any other
	 * configuration is ignored. Each payload is skipped when the application has none.
	 */
	private void onSchedulesRbmapDeploy()
	{
		MutableDomain mutableDomain = m_mutableDomain;
   	    try
        {
            if(m_application!=null)
            {
                // loop through all rule base interface 
                Iterator iter_rbi = m_application.getMonitoringConfigurations();
                while(iter_rbi.hasNext())
                {
                    MutableMonitoringConfiguration rbi = (MutableMonitoringConfiguration)iter_rbi.next();
                    // check if monitoring configuration is schedules
                    if(rbi.getName().equals("schedules"))
                    {	
                    	Schedules schedules = m_application.getSchedules();
	                    if(schedules!=null)
	                    {
	                        // loop through the targets
	                        Iterator iter_target = rbi.getMonitoringConfigurationTargets();
	                        while(iter_target.hasNext())
	                        {
	                             MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter_target.next();
	                             // find out the MonitoringConfigurationTarget
	                             MutableMonitoringConfigurationTarget mutableTarget
	                                                    = MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain,target);
	                             if(mutableTarget.isEnabled()&& !mutableTarget.isDeployed())
	                             {
	                                 try
	                                 {	                                         
	                                         mutableTarget.setDeployErrorMessage("");
	                                         // No configuration type is passed here; only the
	                                         // schedules payload is deployed to each target.
	                                         MonitoringConfigurationDeployer.deploySchedules(schedules, target,m_application.getName());
	                                         mutableTarget.setDeployed(true);
	                                 }
	                                 catch(MonitoringException e)
	                                 {
	                                     // As in onDeploy, the error is stored on the target and
	                                     // the next target is tried.
	                                     mutableTarget.setDeployErrorMessage("Deploy failed.\n" + e.getMessage());
										Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
	                                 }
	                             }
	                        }
	                    }	                        
                    }
                    else if(rbi.getName().equals("rb-map"))
                    {	                    
                    	RBMap rbMap = m_application.getRBMap();
	                    if(rbMap!=null)
	                    {
	                        // loop through the targets
	                    	Iterator iter_target = rbi.getMonitoringConfigurationTargets();
	                        while(iter_target.hasNext())
	                        {
	                             MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter_target.next();
	                             // find out the MonitoringConfigurationTarget
	                             MutableMonitoringConfigurationTarget mutableTarget
	                                                    = MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain,target);
	                             if(mutableTarget.isEnabled()&& !mutableTarget.isDeployed())
	                             {
	                                 try
	                                 {	                                         
	                                         mutableTarget.setDeployErrorMessage("");
	                                         MonitoringConfigurationDeployer.deployRBMap(rbMap, target,m_application.getName());
	                                         mutableTarget.setDeployed(true);
	                                 }
	                                 catch(MonitoringException e)
	                                 {
	                                     mutableTarget.setDeployErrorMessage("Deploy failed.\n" + e.getMessage());
										 Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
	                                 }
	                             }
	                        }
	                    }	                        
                    }
                                       
                }
                // One commit covers both payload kinds.
                mutableDomain.commit();
            }
            else
            {
            	//open error dialog, 
            	String msg = m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error");                	
            	Logger.getLogger().debug("infoRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, msg, null);
                ErrorDialog dialog = new ErrorDialog(msg);
                dialog.setAvailableButtons(1);
                ModalDialog.findModalContainer(this).openModalDialog(dialog);
            }
        }
        catch(MonitoringException e)
        {
        	// Errors are reported in a dialog and not rethrown, so the caller's commit still runs.
        	Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
                        ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.Deploy.Failure.Error")+ " " + e.getMessage());
                        dialog.setAvailableButtons(1);
                        ModalDialog.findModalContainer(this).openModalDialog(dialog);
                        return;
        }
		catch(EntityInvalidSyntaxException ex)
		{
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex),null);
			ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")+ " " + ex.getMessage());
			dialog.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(dialog);
			return;	
		}

	}
}
