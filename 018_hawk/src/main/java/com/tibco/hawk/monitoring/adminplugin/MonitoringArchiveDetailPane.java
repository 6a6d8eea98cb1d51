/*
 * Shows one monitoring application as a read-only tab with its package details, the domain it was
 * opened under and a table of its monitoring configurations, plus update, apply and cancel
 * actions. init takes the application and domain from a MonitoringArchiveEntityAdapter and builds
 * the tab. initTab rebuilds the tab from scratch, and building the table re-fetches the
 * application by name, so m_app is replaced with the latest copy, or null, on every rebuild. The
 * update dialog calls refresh on OK, which reruns initTab. Apply opens a deployment pane for the
 * application, and cancel closes this one.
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
import com.tibco.pof.log.Logger;
import com.tibco.wfc.Button;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.TextField;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.textfield.TextFieldModel;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class MonitoringArchiveDetailPane extends AbstractEntityDetailPane {
   
   private ResourceBundle m_bundle;
   /**
    * Replaced on every fetch by name and null once the application is no longer found; after that
    * the rebuilt tab stays empty, and clicking update disables the button.
    */
   private MonitoringApplication m_app;
   /**
    * Snapshot list of the application's configurations, rebuilt on each createTableModel call; it
    * is empty when the fetch fails.
    */
   private Collection m_confCollection;
   private Button m_updateArchiveButton;
   private String m_currentSelectedDomain;
   private AbstractConsole m_console;

   /**
    * Creates a MonitoringArchiveDetailPane.
    */
   protected MonitoringArchiveDetailPane(EntityAdapter entityAdapter, AbstractConsole console) {
      super(entityAdapter, console, 0);
   }

   /**
    * Called to initialize the pane with a specific EntityAdapter.
    *
    * @param entityAdapter Adapter containing the entity to initialize with.
    * @param console Console which is parent to this detail pane.
    * @param lockMode the lock mode for the object
    */
   protected void init(EntityAdapter entityAdapter, Console console, int lockMode) {      
      m_bundle = ResourceManager.getResourceBundle (this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
      setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.MonitoringArchiveDetailPane"));
      // Show and hide buttons.
      m_cancelButton.setVisible(true);
      m_applyButton.setVisible(true);
      m_doneButton.setVisible(false);
      m_saveButton.setVisible(false);
      // The adapter must be a MonitoringArchiveEntityAdapter and the console an AbstractConsole,
      // otherwise these casts throw ClassCastException.
      m_app = (MonitoringApplication)(((MonitoringArchiveEntityAdapter)entityAdapter).getEntity());
      m_currentSelectedDomain = (((MonitoringArchiveEntityAdapter)entityAdapter).getCurrentSelectedDomain());
      m_console = (AbstractConsole)console;      
      initTab();
   }

   /**
    * Gets the display name of the entity type.
    *
    * @return The entity type display name.
    */
   public String getEntityType() {
      return m_bundle.getString("MonitoringArchiveDetailPane.EntityType.label");
   }

   /**
    * Re-fetches the application by name so the list reflects the domain's current state, and
    * stores the result in m_app. If the application is missing or a MonitoringException occurs,
    * the list stays empty and an error dialog opens; the exception is also written to the debug
    * log.
    */
   private ArrayList getLatestCollection () {
      ArrayList list = new ArrayList();
      try { 
         m_app = MonitoringAppDomain.instance().getMonitoringApplication(m_app.getName());
         if (m_app!=null) {
	         Iterator iter = m_app.getMonitoringConfigurations();
	         while (iter.hasNext()) {
	            MonitoringConfiguration conf = (MonitoringConfiguration) iter.next();
	            list.add(conf);
	         }
         } else {
            ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringArchiveDetailPane.ParentMonitoringApplication.Selection.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
       }
      } catch (MonitoringException ex) {
         Logger.getLogger().debug( "errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex),null);
         ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringAppDomain.Instance.Error") + " " + ex.getMessage());
         dialog.setAvailableButtons(1);
         openModalDialog(dialog);
      }
      return list;
   }


   
   /**
    * update the Collection
    */
   private void updateCollection () {
      m_confCollection = getLatestCollection ();
   }
   
   /**
    * Public entry point for rebuilding the tab, used by the dialogs' OK listeners.
    */
   public void refresh () {
      initTab ();
   }
   
   private RefreshableEntityCollectionTableModel createTableModel () {
      // Create table model
      
      Object[] columns = {
         m_bundle.getString("MonitoringArchiveDetailPane.Table.Column.MonitoringConfiguration"),
         m_bundle.getString("MonitoringArchiveDetailPane.Table.Column.Type"),          
         m_bundle.getString("MonitoringArchiveDetailPane.Table.Column.SelectedTargets"),          
      };
      updateCollection ();
      // Rows come from the freshly fetched list; column 0 holds the configuration object and
      // column 1 its type.
      return new RefreshableEntityCollectionTableModel (
         columns,
         m_confCollection,
         new EntityCollectionTableModel.DefaultRowFilter (),
         new EntityCollectionTableModel.ColumnMapper() {
            public Object[] getRow(Object entity) {
               MonitoringConfiguration monitoringConfiguration = (MonitoringConfiguration)entity;
               Object[] data = new Object[4];

               data[0] = monitoringConfiguration;
               data[1] = monitoringConfiguration.getConfigurationType();
               
               return data;
            }
         }
      );
   }
   
   
   
   /**
    * Initialise the tab
    */
   public void initTab (){
      // Old components are removed first, so repeated refresh calls don't stack copies of the tab.
      getTabbedPane().removeComponents();

      if (m_app!=null) {
         DefaultContainer m_tabContents = new DefaultContainer(1);
         m_tabContents.setCaption(m_bundle.getString("MonitoringArchiveDetailPane.Tab.Caption"));
  
	      // Create section to display archive details
	      Section infoSection = new Section ();
	      infoSection.setCaption(m_bundle.getString("MonitoringArchiveDetailPane.AppInfo.label"));
	      
	      m_tabContents.add(infoSection);
	      
	      // create property sheet to display the details
	      PropertySheet propSheet = new PropertySheet(false);

	      // Each field's setText does nothing and getText reads m_app on demand, so the fields are
	      // display-only and show whichever application m_app points at.
	      propSheet.add(new TextField(m_bundle.getString("MonitoringArchiveDetailPane.Package_Name.label"), new TextFieldModel () {
	         public void setText(String text) {
	         }
	         
	         public String getText() {
	            return m_app.getName();
	         }	         
	      }));

	      propSheet.add(new TextField(m_bundle.getString("MonitoringArchiveDetailPane.Package_Version.label"), new TextFieldModel () {
	         public void setText(String text) {
	         }
	         
	         public String getText() {
	            return m_app.getVersion();
	         }	         
	      }));
	      
	      propSheet.add(new TextField(m_bundle.getString("MonitoringArchiveDetailPane.Package_Description.label"), new TextFieldModel () {
	         public void setText(String text) {
	         }
	         
	         public String getText() {
	            return m_app.getDescription();
	         }	         
	      }));

	      propSheet.add(new TextField (m_bundle.getString("MonitoringArchiveDetailPane.Package_Creation_Date.label"), new TextFieldModel () {
	         public void setText(String text) {
	         }
	         
	         public String getText() {
	            return m_app.getCreationDate().toString();
	         }	         
	      }));

	      propSheet.add (new TextField (m_bundle.getString("MonitoringArchiveDetailPane.Package_Owner.label"), new TextFieldModel () {
	         public void setText(String text) {
	         }
	         
	         public String getText() {
	            return m_app.getOwner ();
	         }	         
	      }));
     
	      infoSection.setSectionContent(propSheet);
	      
	      
	      Section marCollectionSection = new Section ();
	      marCollectionSection .setCaption(m_bundle.getString("MonitoringArchiveDetailPane.MonitoringConfigurations.label"));
	      
	      m_tabContents.add(marCollectionSection);
	      DefaultContainer container = new DefaultContainer(1);
	      marCollectionSection.setSectionContent(container);
	      // The button is built afresh on each rebuild, and its enabled state is taken from m_app
	      // at that moment.
	      addUpdateMarButton ();
	      marCollectionSection.addSectionHeaderComponent(m_updateArchiveButton);
	      
	      // create property sheet to display the details
	      PropertySheet targetsPropertySheet = new PropertySheet(false);

	      container.add(targetsPropertySheet);
	      
	      // Shows the domain the pane was opened under rather than a value taken from the
	      // application.
	      targetsPropertySheet.add(new TextField("Hawk Domain", new TextFieldModel () {
		      public void setText(String text) {
		      }
		      
		      public String getText() {
		         return m_currentSelectedDomain;
		      }	         
	      }));
	      
	      EntityCollectionViewer collectionViewer = null;
	      // Building the model re-fetches m_app, so it can become null here even though it was
	      // non-null above; in that case the method returns before the tab is added, which leaves
	      // the pane empty.
	      EntityCollectionTableModel model = createTableModel ();
	      if (m_app == null) {
	         return;
	      }

	      TableView marListTable = new TableView(model);
	      // Rows can't be selected, so the table is view-only; the viewer shows up to 40 rows per
	      // page with search controls hidden, and onShowAll fills it immediately.
	      marListTable.setSelectionAllowed(false);

	      collectionViewer = new EntityCollectionViewer(marListTable);
	      collectionViewer.showSearchControls(false);
	      collectionViewer.setSelectionAllowed(false);
	      collectionViewer.setPageSize(40);
	      collectionViewer.onShowAll();
	      
	      container.add(collectionViewer);
	      getTabbedPane().add(m_tabContents);
      }

   }
   
   private void addUpdateMarButton () {
      
      m_updateArchiveButton = new Button();
      m_updateArchiveButton.setCaption(m_bundle.getString("MonitoringArchiveDetailPane.UpdateButton.label"));
      m_updateArchiveButton.addActionListener (new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Re-fetches the application before acting, so one removed since the tab was built is
            // caught here: the button is disabled and an error is shown instead of the update
            // dialog.
            try {
               if (m_app!=null) {
            	   // Re-fetch the application by name.
                  m_app = MonitoringAppDomain.instance().getMonitoringApplication(m_app.getName());
                  if (m_app!=null) {
                     onUpdateMar ();
                  } else {
                     m_updateArchiveButton.setEnabled(false);
                     ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringArchiveDetailPane.ParentMonitoringApplication.Selection.Error"));
                     dialog.setAvailableButtons(1);
                     openModalDialog(dialog);
                  }
               } else {
                  m_updateArchiveButton.setEnabled(false);
               }
            } catch (MonitoringException ex) {
               m_updateArchiveButton.setEnabled(false);
               Logger.getLogger().debug( "errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex),null);
               ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringAppDomain.Instance.Error") + " " + ex.getMessage());
               dialog.setAvailableButtons(1);
               openModalDialog(dialog);
            }
         }
      });
      // Enabled only while an application is held; a null m_app leaves the button disabled.
      if (m_app!=null) {
         m_updateArchiveButton.setEnabled(true);
      } else {
         m_updateArchiveButton.setEnabled(false);
      }
   }
   
   /**
    * check if any monitoring configuration assigned to any targets
    */
   private boolean isAnyMonitoringConfigurationsDeployed () {
      // Delegates to the application; m_app must be non-null, which the update handler checks
      // before calling onUpdateMar.
      return m_app.hasAnyMonitoringConfigurationsDeployed();
   }
   
   private void onUpdateMar () {
      // check if any Monitoring Configurations is still deployed.
      if (isAnyMonitoringConfigurationsDeployed()) {
         ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringArchiveDetailPane.Update.MonitoringConfigurationDeployed.Error"));
         dialog.setAvailableButtons(1);
         openModalDialog(dialog);
      } else {
         openUpdateModalDialog ();
      }
   }
   
   private void openUpdateModalDialog () {
      ModalDialog modalDialog = new UpdateMarModalDialog(m_app);
      // On OK the tab is rebuilt so that the updated application and its configurations are shown.
      modalDialog.addOkActionListener (new ActionListener () {
         public void actionPerformed(ActionEvent actionEvent) {
            refresh ();            
         }
      });
      openModalDialog(modalDialog);
   }
   
   /**
    * Opens a single-button view of one configuration and rebuilds the tab when the user confirms
    * it.
    */
   private void onDetailMonitoringConfigurationTemplate (MonitoringConfiguration entity) {
      // Create the dialog showing the monitoring configuration.
      ModalDialog modalDialog = new MonitoringConfigurationModalDialog (entity);

      modalDialog.setAvailableButtons(1);
      
      // Add a listener to notify us when the user chooses OK.
      modalDialog.addOkActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            // refresh the list of Monitoring Configurations
            refresh ();
         }
      });

      // Open dialog.
      openModalDialog(modalDialog);

   }
   
   
   /*
    * open deployment detail pane
    */
   public void onApply() {
      // The deployment pane receives the current m_app together with a fixed domain string instead
      // of m_currentSelectedDomain.
      m_console.showEntityDetail(new DeploymentEntityAdapter(m_app,"emptyDomainString"));
   }
   
   /**
    * Handles the user canceling the edit operation by closing the detail pane.
    */
   public void onCancel() {
      m_console.closeEntityDetail();
   }
}
