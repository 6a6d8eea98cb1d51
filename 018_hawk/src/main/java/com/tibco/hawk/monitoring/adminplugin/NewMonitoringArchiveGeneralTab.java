package com.tibco.hawk.monitoring.adminplugin;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.Console;
import com.tibco.administrator.DetailPaneTab;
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
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.Component;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.FileUploadField;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.ObjectValueModel;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NewMonitoringArchiveGeneralTab
	extends AbstractContainer
	implements DetailPaneTab {
	static final int COL_MONITORING_CONFIGURATION = 0;
	static final int COL_TYPE = 1;
	static final int COL_TARGET = 2;

	private ResourceBundle m_bundle;
	private NewMonitoringArchiveEntityAdapter m_entityAdapter;
	private MonitoringApplication m_application;
	AbstractConsole m_console;
	boolean m_quickConfigure = true;
	boolean m_deployOnSave;
	EntityCollectionViewer m_collectionViewer;
	TableView m_monConfCollectionTable;
	ArrayList m_configurations;
	DefaultContainer m_container;
	String m_appName;
	String m_currConfiguredDomain;
	String m_currentSelectedDomain;
	boolean isOnSave = false;
	static String m_defaultDomainName = MonitoringAppDomain.getAdminDomainName();

	/* (non-Javadoc)
	 * @see com.tibco.administrator.DetailPaneTab#isAvailable(com.tibco.pof.authorization.AuthenticationContext, com.tibco.administrator.EntityAdapter)
	 */
	public boolean isAvailable(AuthenticationContext context, EntityAdapter entity) {
		return true;
	}

	MonitoringApplication getApplication() {
		return m_application;
	}

	/* (non-Javadoc)
	 * @see com.tibco.administrator.DetailPaneTab#init(com.tibco.administrator.EntityAdapter, com.tibco.administrator.Console, boolean)
	 */
	public void init(EntityAdapter entityAdapter, Console console, boolean readOnly) {
		m_entityAdapter = (NewMonitoringArchiveEntityAdapter) entityAdapter;
		m_console = (AbstractConsole) console;
		m_bundle =
			ResourceManager.getResourceBundle(
				this,
				MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);

		// Set the caption that will show on the tab.
		setCaption(m_bundle.getString("NewMonitoringArchiveGeneralTab.General.label"));
		// Set context-sensitive help.
		setHelpContext(
			new HelpContext("com.tibco.hawk.monitoring.adminplugin.NewMonitoringArchiveGeneralTab"));
	}

	/**
	 * This method is invoked when user selects a MAR file and uploads the same
	 * 
	 *
	 */
	public void afterUploadArchive() {
		removeComponents();
		m_application = (MutableMonitoringApplication) m_entityAdapter.getEntity();
		// An upload from a MAR file always starts on the admin domain; otherwise the domain
		// selected in the adapter is used.
		if( m_entityAdapter.isCalledFromUploadMarFile()){
			m_currConfiguredDomain = m_defaultDomainName;
		} else {
			m_currConfiguredDomain = m_entityAdapter.getCurrentSelectedDomain();
		}
		((MutableMonitoringApplication)m_application).setCurrentDomain(m_currConfiguredDomain);
		// The name is kept as a separate string so it stays fixed even if the application entity
		// changes later.
		m_appName = new String(m_application.getName());
		Section monitoringArchiveSection = new Section();
		add(monitoringArchiveSection);
		monitoringArchiveSection.setCaption(
			m_bundle.getString("NewMonitoringArchiveGeneralTab.MonitoringArchive.label"));

		Button updateArchiveButton = new Button();
		updateArchiveButton.setCaption(
			m_bundle.getString("NewMonitoringArchiveGeneralTab.ChangeMARFile.Button.label"));
		updateArchiveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openMARUploadDialog();
			} // end of actionPerformed() method
		} // end of anonymous class
		);
		monitoringArchiveSection.addSectionHeaderComponent(updateArchiveButton);

		PropertySheet propSheet = new PropertySheet(false);
		propSheet.add(
			new TextField(
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Name.label"),
				new TextFieldModel() {
			public void setText( String text ) {
			}

			public String getText() {
				return getApplication().getName();
			}		
				}));

		propSheet.add(
			new TextField(
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Version.label"),
				new TextFieldModel() {

			public void setText( String text ) {
			}

			public String getText() {
				return getApplication().getVersion();
			}
		
				}));

		propSheet.add(
			new TextField(
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Description.label"),
				new TextFieldModel() {

			public void setText( String text ) {
			}			

			public String getText() {
				return getApplication().getDescription();
			}
		
				}));

		propSheet.add(
			new TextField(
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Creation_Date.label"),
				new TextFieldModel() {
			public void setText( String text ){
			}
			public String getText() {
				return getApplication().getCreationDate().toString();
			}
		
				}));

		propSheet.add(
			new TextField(
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Archive_Owner.label"),
				new TextFieldModel() {
				public void setText( String text ){
			}

			public String getText() {
				return getApplication().getOwner();
			}
	
				}));

		monitoringArchiveSection.setSectionContent(propSheet);

		Section targetsSection = new Section();
		targetsSection.setCaption(
			m_bundle.getString("NewMonitoringArchiveGeneralTab.MonitoringConfigurations.label"));
		add(targetsSection);
		m_container = new DefaultContainer(1);
		targetsSection.setSectionContent(m_container);
		PropertySheet targetsPropertySheet = new PropertySheet();
		m_container.add(targetsPropertySheet);

		// 'Quick Configure' is checked by default and quick configuration is applied.
		// Its action listener configures or removes the targets when the user toggles it.
	
		
		if( m_entityAdapter.isCalledFromUploadMarFile() ){
			ArrayList values = new ArrayList();
			Iterator iter = HawkMonitor.instance().getAllHawkDomains();
			while( iter.hasNext() ){
				HawkDomain hd = ( (HawkDomain) iter.next() );
				values.add( hd.getHawkDomainName() );
			}
			// Removing then reinserting at index 0 keeps the admin domain first in the list
			// without duplicating it, whether or not it was among the known domains.
			values.remove(m_defaultDomainName);
			values.add(0,m_defaultDomainName);		
			
			final DropDownField domainSelectDropDown = new DropDownField(
					"Hawk Domain",
					values, new ObjectValueModel() {
						String currDomain;
						public void setValue( Object value ){
							m_currConfiguredDomain = (String) value;
							currDomain = (String) value;	
						}
						public Object getValue(){
							return currDomain;
						}
					});
			// Changing the domain re-runs quick configuration so targets are added for the newly
			// chosen domain; targets from the previous domain are removed first.
			domainSelectDropDown.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					String selectedTarget = (String) domainSelectDropDown.getSelectedElement();
					m_currConfiguredDomain = selectedTarget;
					((MutableMonitoringApplication)m_application).setCurrentDomain(m_currConfiguredDomain);
					if (m_quickConfigure) {
						onDeConfigure();
						onQuickConfigure();
					} 
				} // end of valueChanged()
			} // end of anonymous class
			);			
			targetsPropertySheet.add(domainSelectDropDown);
		}else {
			TextField domainText = new TextField("Hawk Domain",new TextFieldModel(){
				public void setText( String text ){
				}
				public String getText() {
					// Reading the text also refreshes m_currConfiguredDomain, so the configured
					// domain tracks the adapter's selection each time the field is rendered.
					m_currConfiguredDomain = m_entityAdapter.getCurrentSelectedDomain();
					return m_currConfiguredDomain;
				}
			} );
			targetsPropertySheet.add(domainText);
			domainText.setEnabled(false);
		}

		final CheckboxField quickConfigureCheckboxField =
			new CheckboxField(
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Quick_Configure.CheckBox.label"),
				new CheckboxModel() {
			public boolean isChecked() {
				return m_quickConfigure;
			}

			public void setChecked(boolean checked) {
				m_quickConfigure = checked;
			}
		
				});
		targetsPropertySheet.add(quickConfigureCheckboxField);
		final CheckboxField deployOnSaveCheckboxField =
			new CheckboxField(
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Deploy_On_Save.CheckBox.label"),
				new CheckboxModel() {
			public boolean isChecked() {
				return m_deployOnSave;
			}

			public void setChecked(boolean checked) {
				m_deployOnSave = checked;
			}
		
				});
		targetsPropertySheet.add(deployOnSaveCheckboxField);

		updateTable();
		m_container.add(m_monConfCollectionTable);
		// Quick configuration starts on, so targets are filled in as soon as the archive is shown.
		if (m_quickConfigure) {
			onQuickConfigure();
		} // end of if ()		
		quickConfigureCheckboxField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_quickConfigure) {
					onQuickConfigure();

					deployOnSaveCheckboxField.setVisible(true);
				} else {
					onDeConfigure();

					deployOnSaveCheckboxField.setVisible(false);
					// Deploy on save is cleared when hidden so a save without quick configuration
					// never deploys.
					deployOnSaveCheckboxField.setChecked(false);
				} // end of if ()
				m_container.removeComponent(m_monConfCollectionTable);
				updateCollection();
				updateTable();

				// The table is rebuilt by updateTable, so the old instance is removed before it and
				// the new one added after, to keep the container from showing a stale table.
				m_container.add(m_monConfCollectionTable);
				m_collectionViewer.refresh();
			}
		});		
	}

	/**
	 * This method is used to update table used to show the monitoring configuration and their associated target monitoring configurations
	 */
	private void updateTable() {
		final EntityCollectionTableModel model = createTableModel();
		m_monConfCollectionTable = new TableView(model);
		m_monConfCollectionTable.setSelectionAllowed(false);
		TableSelectabilityModel selectabilityModel = new TableSelectabilityModel() {
			public boolean isSelectable(int index) {
				return false;
			}		
		};
		m_monConfCollectionTable.setSelectionModel(new DefaultTableSelectionModel(selectabilityModel));		
		EntityButton eb = new EntityButton();
		eb.setEnabled(false);
		m_monConfCollectionTable.getColumnModel().getColumn( COL_MONITORING_CONFIGURATION ).setCellRenderer( new DefaultTableCellRenderer( eb ) );
		
		// The target drop-down column is only rendered while quick configuration is on, matching
		// isCellEditable in the table model.
		if (m_quickConfigure) {
			m_monConfCollectionTable.getColumnModel().getColumn(COL_TARGET).setCellRenderer(
				new FactoryTableCellRenderer(new ComponentDropDownFactory(m_monConfCollectionTable, m_configurations)));
		} // /end of if ()

		m_collectionViewer = new EntityCollectionViewer(m_monConfCollectionTable);
	}

	private class ComponentDropDownFactory
		implements FactoryTableCellRenderer.ComponentFactory {

		private TableView table;
		private ArrayList m_configurations;

		public ComponentDropDownFactory(TableView table, ArrayList m_configurations) {
			this.table = table;
			this.m_configurations = m_configurations;
		} // end of constructor

		/**
		 * Builds the target drop-down for one row; modelRow indexes m_configurations, which must
		 * be in the same order as the table model rows.
		 */
		public Component getComponent(int modelRow) {
			final MonitoringConfiguration m_config =
				(MonitoringConfiguration) m_configurations.get(modelRow);
			final List m_targets = new ArrayList();
			m_targets.add("Enable All");
			m_targets.add("Disable All");
			Iterator it = m_config.getMonitoringConfigurationTargets();
			while (it.hasNext()) {
				m_targets.add(((MonitoringConfigurationTarget) it.next()).getName());
			} // end of while ()
			// With no targets only the two fixed entries remain; "Enable All" is dropped then,
			// leaving just "Disable All".
			if (m_targets.size() == 2) {
				m_targets.remove("Enable All");
			} // end of if ()
			final DropDownField dropDownField = new DropDownField(new CollectionListModel(m_targets));
			dropDownField.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					String selectedTarget = (String) dropDownField.getSelectedElement();

					// "Disable All" disables every target; picking a single target name
					// enables only that target and disables the others.
					if (selectedTarget.equals("Enable All")) {
						Iterator it = m_config.getMonitoringConfigurationTargets();
						while (it.hasNext()) {
							((MutableMonitoringConfigurationTarget) it.next()).setEnabled(true);
						} // end of while ()
					} else {
						Iterator it = m_config.getMonitoringConfigurationTargets();
						while (it.hasNext()) {
							((MutableMonitoringConfigurationTarget) it.next()).setEnabled(false);
						} // end of while ()
						if (!selectedTarget.equals("Disable All")) {
							MutableMonitoringConfigurationTarget m_target =
								(MutableMonitoringConfigurationTarget) m_config.getMonitoringConfigurationTarget(selectedTarget);
							m_target.setEnabled(true);
						} // end of if ()
					} // end of if ()
				} // end of valueChanged()
			} // end of anonymous class
			);
			return dropDownField;
		} // end of getComponent()

	} // end of inner class ComponentDropDownFactory

	/**
	 * This method is called when user clicks on "Save" button
	 */
	void onSave() throws Exception {
		// Records the current domain as added and configured before committing; a failure here is
		// printed and rethrown, so deployment on save does not run.
		try {
			((MutableMonitoringApplication) m_application).setCurrentDomain(m_currConfiguredDomain);
			((MutableMonitoringApplication) m_application).addDomain(m_currConfiguredDomain);
			((MutableMonitoringApplication) m_application).setDomainConfigured(m_currConfiguredDomain);
			m_entityAdapter.getDomain().commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} // end of try-catch
		// Deployment runs after the commit attempt and only when the user checked deploy on save.
		if (m_deployOnSave) {
			deployAll();
		} // end of if ()		
	}

	/**
	 * This method is used to default operation when the user clicks the cancel button
	 */
	public void onCancel() {
		m_console.closeEntityDetail();
		// Cancelling returns to the domain view for the same application rather than just closing
		// the detail pane.
		m_console.showEntityDetail(new AddDomainEntityAdapter(m_application));
	}

	/**
	 * This method is used to rebuild the list of monitoring configurations of the application
	 * 
	 * @return ArrayList of monitoring configurations.
	 */
	private ArrayList updateCollection() {
		m_configurations = new ArrayList();
		Iterator iter = m_application.getMonitoringConfigurations();
		while (iter.hasNext()) {
			MutableMonitoringConfiguration rbi =
				(MutableMonitoringConfiguration) iter.next();
			m_configurations.add(rbi);
		} // end of while ()
		return m_configurations;
	}

	/**
	 * This method is used to create the table model that is used to show the monitoring configuration and their associated target monitoring configurations
	 */
	private EntityCollectionTableModel createTableModel() {
		Object[] columns =
			{
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Table.Column.MonitoringConfiguration"),
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Table.Column.Type"),
				m_bundle.getString("NewMonitoringArchiveGeneralTab.Table.Column.SelectedTargets")};
		// Refreshes m_configurations so the table model and the drop-down factory share the same
		// list.
		updateCollection();
		EntityCollectionTableModel model =
			new EntityCollectionTableModel(
				columns, m_configurations, new EntityCollectionTableModel.DefaultRowFilter(), new EntityCollectionTableModel.ColumnMapper() {
			public Object[] getRow(Object entity) {
				MutableMonitoringConfiguration monitoringConfiguration = (MutableMonitoringConfiguration) entity;
				// The array has four slots though only three columns exist; the target cell is
				// left null when quick configuration is off.
				Object[] data = new Object[4];
				data[COL_MONITORING_CONFIGURATION] = monitoringConfiguration;
				data[COL_TYPE] = monitoringConfiguration.getConfigurationType();
				if (m_quickConfigure) {
					data[COL_TARGET] = "";
				} // end of if ()				
				return data;
			} // end of getRow()
				} // end of anonymous class
			) {
			// Only the target column is editable, and only while quick configuration is on.
			public boolean isCellEditable(int r, int c) {
				if (m_quickConfigure) {
					return (c == COL_TARGET);
				} else
					// end of if ()
				
				  return false;
			} // end of isCellEditable()
		} // end of anonymous class
		;

		return model;
	}	

	// inner class to build the modal dialog for uploading a monitoring archive
	private class UploadNewMarModalDialog extends ModalDialog {
		private ResourceBundle m_bundle;
		private FileUploadField m_fileUploadField = null;
		private MonitoringAppDomain m_monitoringAppDomain;

		// not used by this dialog
		protected void init(EntityAdapter entity, Console console, int val) {
		};

		protected UploadNewMarModalDialog(MonitoringAppDomain mAppDomain) {
			m_bundle =
				ResourceManager.getResourceBundle(
					this,
					MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
			setCaption(m_bundle.getString("UploadNewMarModalDialog.Caption"));
			m_monitoringAppDomain = mAppDomain;
			initialize();
		} // end of constructor

		public void initialize() {
			// Set the caption that will be the title of the dialog
			setCaption(
				m_bundle.getString("UploadNewMarModalDialog.UploadMARFile.Caption.label"));

			// Create a container for the dialog contents.
			DefaultContainer tabContents = new DefaultContainer(1);
			tabContents.setCaption(
				m_bundle.getString("UploadNewMarModalDialog.Tab.Caption"));

			// Create the archive selection content
			DefaultContainer aContainer = new DefaultContainer(0);
			PropertySheet aPropertySheet = new PropertySheet(true);
			m_fileUploadField =
				new FileUploadField(
					m_bundle.getString("UploadNewMarModalDialog.MARFile.label"));
			m_fileUploadField.setMode(1);
			aPropertySheet.add(m_fileUploadField);
			aContainer.add(aPropertySheet);
			Section aSection =
				new Section(
					m_bundle.getString("UploadNewMarModalDialog.ArchiveSelection.label"),
					aContainer);
			tabContents.add(aSection);
			setDialogContent(tabContents);
		}

		
		protected void onCancel() {
	    	m_console.closeEntityDetail();
	    	super.onCancel();
		}
		
		protected void onOk() {
			// A null file name means nothing was chosen; the dialog stays open with an error
			// instead of closing.
			if( m_fileUploadField.getModel().getFileName() == null ){
				getModalContainer().openModalDialog(
				new ErrorDialog(
					m_bundle.getString(
						"UploadNewMarModalDialog.PleaseSelectAnMARFile.error")));
						return;
			}
			try {
				m_fileUploadField.getModel().getFileName();
				InputStream ios = m_fileUploadField.getModel().openFile();
				int total = 0;
				// The archive is read twice: this first pass only counts bytes to size the buffer,
				// so the stream is closed and reopened before the real read.
				while( ios.read() != -1 ){
					total++;
				}
				byte[] buf = new byte[total];
				ios.close();
				ios = m_fileUploadField.getModel().openFile();
				// A single read call may return fewer bytes than requested, so readNBytes reads
				// until the buffer is full; only a stream that ends early is a file read error.
				if( ios.readNBytes(buf, 0 , total) != total ){
					throw new MonitoringException(
					m_bundle.getString("MonitoringAppDomain.File.Read.Error"));
				}
				// call monitoringAppDomainManager to add Monitoring Application
				MonitoringAppDomain monitoringAppDomain = m_monitoringAppDomain;

				String fileName1 = m_fileUploadField.getModel().getFileName();
				if (!fileName1.endsWith(".mar"))
				{
					getModalContainer().openModalDialog(
							new ErrorDialog(
								m_bundle.getString(
									"UploadNewMarModalDialog.WrongFileExtension.Error")));
					return;
				}
				// Strips the extension to get the application name, e.g. "sales.mar" becomes
				// "sales"; the name is then checked for duplicates before anything is added.
				fileName1 = fileName1.substring(0, fileName1.lastIndexOf(".mar"));
				
				//
				// checks whether the app a mar by name same as the
				// one uploaded has already been uploaded previous
				//
				if (monitoringAppDomain.getMonitoringApplication(fileName1) != null) {
					getModalContainer().openModalDialog(
							new ErrorDialog(
								m_bundle.getString(
									"UploadNewMarModalDialog.PreExistingMARFile.Error")));
					return;
				}
				// add the uploaded archive to the mutable application domain
				MutableDomain domain = MonitoringAppDomain.instance().getMutableAppDomain();
				MutableMonitoringApplication	addedMonitoringApp = monitoringAppDomain.addMonitoringApplication( fileName1 , buf, domain);
				m_entityAdapter.setDomain( domain );
				m_entityAdapter.setEntity( addedMonitoringApp );
				// Rebuilds the whole tab for the new entity; afterUploadArchive clears existing
				// components first, so it is safe to call repeatedly.
				afterUploadArchive();
				
			} catch (IOException e) {
				Logger.getLogger().debug(
					"errorRole",
					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
					Logger.getExceptionStackTrace(e),
					null);
				getModalContainer().openModalDialog(
					new ErrorDialog(
						m_bundle.getString("UploadNewMarModalDialog.General.Error")+ e.getMessage()));
				return;
			} catch (MonitoringException ex) {
				Logger.getLogger().debug(
					"errorRole",
	   				MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
					Logger.getExceptionStackTrace(ex), null);
				getModalContainer().openModalDialog(new ErrorDialog( m_bundle.getString("UploadNewMarModalDialog.General.Error") + ex.getMessage() ));
				return;
			}
			
			//
			// close the modal dialog now after all operations are performed
			//
			super.onOk();
		}
	}

	/**
	 * This method opens the dialog for uploading a replacement MAR file
	 */
	public void openMARUploadDialog() {
		try {
			// Catching MonitoringException here covers a failure while building the dialog; the
			// user sees the select-a-file error message.
			ModalContainer modalContainer = ModalDialog.findModalContainer(this);
			modalContainer.openModalDialog(
				new UploadNewMarModalDialog(MonitoringAppDomain.instance()));
		} catch (MonitoringException e) {
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			ModalDialog.findModalContainer(this).openModalDialog(
				new ErrorDialog(
					m_bundle.getString(
						"UploadNewMarModalDialog.PleaseSelectAnMARFile.error")));
		} // end of try-catch
	}  

	/**
	 * This method is used to update the configuration to default value when quick configure is checked
	 */
	private void onQuickConfigure() {
		Iterator rbsIter = m_application.getMonitoringConfigurations();
		while (rbsIter.hasNext()) {
			MutableMonitoringConfiguration mutableMonitoringConfiguration =
				(MutableMonitoringConfiguration) rbsIter.next();
			// Targets are looked up for the currently configured domain and the configuration's
			// type, so the domain must be set before calling this.
			ArrayList availableTargets =
				MonitoringConfigurationDeployer.getAvailableTargets(
					m_currConfiguredDomain,
					mutableMonitoringConfiguration.getConfigurationType());
			Iterator iter = availableTargets.iterator();
			while (iter.hasNext()) {
				Target t = (Target) iter.next();
				// Targets are keyed by target name followed by app configuration name, so each
				// pair gets its own entry.
				MutableMonitoringConfigurationTarget monitoringConfigurationTarget =
					mutableMonitoringConfiguration.addMonitoringConfigurationTarget(
						t.getTargetName()
							+ t.getAppConfName());
				monitoringConfigurationTarget.setAppConfId(t.getAppConfId());
				monitoringConfigurationTarget.setTargetName(t.getTargetName());
				monitoringConfigurationTarget.setAppConfName(t.getAppConfName());
				monitoringConfigurationTarget.setDomainName(t.getDomainName());
				monitoringConfigurationTarget.setDeploymentName(t.getDeploymentName());
				monitoringConfigurationTarget.setMachineName(t.getMachineName());
				monitoringConfigurationTarget.setComponentInstanceName(t.getComponentInstanceName());
			} // end of while ()
		} // end of while ()
	}

	/**
	 * This method is used to remove the target monitoring configurations from monitoring configurations
	 */
	private void onDeConfigure() {
		Iterator rbsIter = m_application.getMonitoringConfigurations();
		while (rbsIter.hasNext()) {
			MutableMonitoringConfiguration mutableMonitoringConfiguration =
				(MutableMonitoringConfiguration) rbsIter.next();
			mutableMonitoringConfiguration.removeAllMonitoringConfigurationTargets();
		} // end of while ()
	}

	/**
	 * This method is used to deploy the monitoring configurations
	 */
	private void deployAll() throws Exception {
		MutableDomain mutableDomain = null;
		try {
			Iterator rbsIter = m_application.getMonitoringConfigurations();
			while (rbsIter.hasNext()) {

				MonitoringConfiguration monitoringConfiguration =
					(MonitoringConfiguration) rbsIter.next();
				Rulebase rulebase = m_application.getRulebase(monitoringConfiguration);
				// Configurations without a rulebase are skipped and none of their targets are
				// deployed.
				if (rulebase != null) {
					Iterator iter = monitoringConfiguration.getMonitoringConfigurationTargets();
					while (iter.hasNext()) {
						MonitoringConfigurationTarget target =
							(MonitoringConfigurationTarget) iter.next();
						// Only enabled targets are deployed, and each is marked deployed right
						// after its own deploy call succeeds.
						if (target.isEnabled()) {
							MutableMonitoringConfigurationTarget mutableTarget =
								(MutableMonitoringConfigurationTarget) target;
							// Only "hawk-agent" configurations pass their type to the deployer;
							// every other type passes null.
							if( monitoringConfiguration.getConfigurationType().equals("hawk-agent")){
								MonitoringConfigurationDeployer.deploy("hawk-agent", rulebase, target, m_application.getName() );
							} else {
								MonitoringConfigurationDeployer.deploy(null, rulebase, target, m_application.getName());
							}
							mutableTarget.setDeployed(true);
						} // end of if ()
					} // end of while ()
				} // end of if ()
			} // end of while ()
		}  catch (MonitoringException e) {
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw e;
		}
	}
}
// end of class NewMonitoringArchiveGeneralTab
