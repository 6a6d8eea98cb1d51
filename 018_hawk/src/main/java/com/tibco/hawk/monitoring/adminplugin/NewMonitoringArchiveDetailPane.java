/*
 * Detail pane for a new monitoring archive, holding a single general tab. Depending on the
 * adapter, the tab either opens the MAR upload dialog or continues from a finished upload. Save
 * and cancel go to the tab first and then to the base pane. When the tab's save fails, an error
 * dialog appears, and its OK button still runs the base save.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class NewMonitoringArchiveDetailPane extends AbstractEntityDetailPane
{
  NewMonitoringArchiveGeneralTab     m_generalTab;
  
  private ResourceBundle m_bundle;

  public NewMonitoringArchiveDetailPane(EntityAdapter adapter, AbstractConsole console) 
  {
    super(adapter, console, 0);
    
    setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.NewMonitoringArchiveDetailPane"));
    
    // With the apply button hidden, changes go through onSave.
    m_applyButton.setVisible(false);
    
    m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
  }

  /**
   * 
   * @see com.tibco.administrator.AbstractEntityDetailPane#init(com.tibco.administrator.EntityAdapter, com.tibco.administrator.Console, int)
   */
  protected void init(EntityAdapter entityAdapter, Console console, int lockMode)
  {
    
  }
  
  /** Returns the localized entity type label. */
  public String getEntityType()
  {
    return ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE).
      getString("NewMonitoringArchiveDetailPane.EntityType.label");
  }
  
  protected void createTabs(Console console, EntityAdapter entityAdapter, boolean readOnly)
  {
    super.createTabs(console, entityAdapter, readOnly);
    
    m_generalTab = new NewMonitoringArchiveGeneralTab();
    // The tab is read-only exactly when the adapter reports it is not mutable.
    m_generalTab.init(entityAdapter, console, !entityAdapter.isMutable());
    getTabbedPane().addTab(m_generalTab);
    
    // The cast means this pane works only with a NewMonitoringArchiveEntityAdapter. The upload
    // dialog is not opened while the tabbed pane is already in a modal state.
    if (((NewMonitoringArchiveEntityAdapter)entityAdapter).isCalledFromUploadMarFile())
    {
      if (!getTabbedPane().isInModalState())
        m_generalTab.openMARUploadDialog(); 
    }
    else
      m_generalTab.afterUploadArchive();
  }

  /**
   * @see com.tibco.administrator.AbstractEntityDetailPane#onSave()
   */
  protected void onSave()
  {
    try
    {
      // If the tab's save throws, super.onSave is skipped here and runs only after the user
      // confirms the error dialog.
      m_generalTab.onSave();
      super.onSave();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
      
      ErrorDialog ed = new ErrorDialog(e.getMessage() + "... " + m_bundle.getString("NewMonitoringArchiveDetailPane.AbortOperations.Error"));
      ed.addOkActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Goes through superOnSave so the base save runs, not this override with its tab save.
          superOnSave();
        }
      });
      ModalDialog.findModalContainer(this).openModalDialog(ed);
    }
  }
  
  protected void superOnSave()
  {
    super.onSave();
  }
  
  public void onCancel()
  {
    // The tab cancels before the base pane does.
    m_generalTab.onCancel();
    super.onCancel();
  }
}
