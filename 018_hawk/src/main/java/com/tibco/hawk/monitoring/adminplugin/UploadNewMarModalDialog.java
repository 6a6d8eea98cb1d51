/*
 * Builds a modal dialog that adds a new monitoring archive, schedules file or rulebase map file to
 * a named Hawk domain target. The constructors store the domain, console and target name, which
 * defaults to the admin domain name, then initialize lays out one file-upload field. onOk checks
 * the file name, calls super.onOk, reads the upload into bytes and, when the target has no
 * application with that base name, adds one to a mutable domain. No commit happens here; the new
 * application and the mutable domain are handed to NewMonitoringArchiveGeneralModalDialog for the
 * next step. Errors are logged at debug level with their stack trace and shown in an ErrorDialog.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;
import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.impl.HawkDomainTargetImpl;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.FileUploadField;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

public class UploadNewMarModalDialog extends ModalDialog {
	private AbstractConsole m_console;
	private ResourceBundle m_bundle;

	private FileUploadField m_fileUploadField = null;
	private MonitoringAppDomain m_monitoringAppDomain;
	private String hawkDomainTarget;
	/**
	 * Set only by the four-argument constructor; when true, onOk calls super.onOk before any
	 * validation as well as after it.
	 */
	private boolean calledFromChangeMar = false;
	

	/**
	 * Left empty; content is built by initialize, which each constructor calls last.
	 */
	protected void init(EntityAdapter entity, Console console, int mode) {} 
	
	
	/**
	 * Delegates with the admin domain name as the target name.
	 */
	protected UploadNewMarModalDialog(MonitoringAppDomain mAppDomain, AbstractConsole console) {
		this(mAppDomain, console, MonitoringAppDomain.getAdminDomainName());
	}
	
	protected UploadNewMarModalDialog(MonitoringAppDomain mAppDomain, AbstractConsole console, String hdName) {
		m_console = console;
		m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);		
		setCaption(m_bundle.getString("UploadNewMarModalDialog.Caption"));
		m_monitoringAppDomain = mAppDomain;
		hawkDomainTarget = hdName;
		initialize();
	}

	/**
	 * Identical to the three-argument constructor except that it also stores the flag.
	 */
	protected UploadNewMarModalDialog(MonitoringAppDomain mAppDomain, AbstractConsole console, String hdName, boolean b) {
		m_console = console;
		m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);		
		setCaption(m_bundle.getString("UploadNewMarModalDialog.Caption"));
		m_monitoringAppDomain = mAppDomain;
		hawkDomainTarget = hdName;
		calledFromChangeMar = b;
		initialize();
	}

	public void initialize() {
		// Replaces the caption set in the constructor, since initialize runs after it.
		setCaption(m_bundle.getString("UploadNewMarModalDialog.UploadMARFile.Caption.label"));

		DefaultContainer tabContents = new DefaultContainer(1);
		tabContents.setCaption(m_bundle.getString("UploadNewMarModalDialog.Tab.Caption")); 	

		DefaultContainer aContainer = new DefaultContainer(0);
		PropertySheet aPropertySheet = new PropertySheet(true); 

        m_fileUploadField = new FileUploadField(m_bundle.getString("UploadNewMarModalDialog.MARFile.label")); 
        m_fileUploadField.setMode(1);
        aPropertySheet.add(m_fileUploadField);

        aContainer.add(aPropertySheet);
        Section aSection = new Section(m_bundle.getString("UploadNewMarModalDialog.ArchiveSelection.label"), aContainer); //$NON-NLS-1$
        tabContents.add(aSection);
        
		setDialogContent(tabContents);
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}

	@Override
	protected void onOk(){
		// With the flag set, super.onOk runs here first and runs again once the name checks pass.
		if(calledFromChangeMar) super.onOk();
		
		String fileName = m_fileUploadField.getModel().getFileName();

		if (fileName == null) {
			getModalContainer().openModalDialog(new ErrorDialog( m_bundle.getString("UploadNewMarModalDialog.PleaseSelectAnMARFile.error")));
			return;
		}

		MonitoringAppDomain monitoringAppDomain = m_monitoringAppDomain;
       
		// A .mar file may have any base name, while .hsf must be schedules.hsf and .hrm must be
		// rbmap.hrm. Those two names are compared ignoring case, so SCHEDULES.hsf gives
		// "schedules", but endsWith is case-sensitive, so schedules.HSF gets the wrong-extension
		// error.
		if (fileName.endsWith(".mar")) {
			fileName = fileName.substring(0, fileName.lastIndexOf(".mar")); 
		} else if (fileName.endsWith(".hsf")) {
			if( !fileName.equalsIgnoreCase("schedules.hsf")) {
				getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UploadNewMarModalDialog.WrongSchedulesFileName.Error")));
				return;
			}
			fileName = fileName.substring(0, fileName.lastIndexOf(".hsf"));
		} else if (fileName.endsWith(".hrm")) {
			if( !fileName.equalsIgnoreCase("rbmap.hrm")) {
				getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UploadNewMarModalDialog.WrongRbMapFileName.Error")));
				return;
			}
			fileName = fileName.substring(0, fileName.lastIndexOf(".hrm"));
		} else {
	        getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UploadNewMarModalDialog.WrongFileExtension.Error")));
	        return;
		}
		
		// Called once the name is accepted and before the upload is read; failures below still
		// open their ErrorDialog through the modal container.
		super.onOk();

		try {
			// count the bytes first, then reopen the upload and read it fully
			InputStream ios = m_fileUploadField.getModel().openFile();
			// The upload is read in two passes: a byte-by-byte count, then a reopen and bulk
			// reads until the buffer is full. An upload that ends early becomes a MonitoringException.
			int total = 0;
			while( ios.read() != -1 ) total++;
			// The buffer gets exactly the counted size, so the bulk read below must fill it
			// completely.
			byte[] buf = new byte[total];
			ios.close();
			ios = m_fileUploadField.getModel().openFile();
			if ( ios.readNBytes(buf, 0, total) != total) {
				throw new MonitoringException( m_bundle.getString("MonitoringAppDomain.File.Read.Error")); 
			}

			// The target comes from the domain passed to the constructor, while the mutable copy
			// below comes from the MonitoringAppDomain singleton.
			HawkDomainTarget hdt = monitoringAppDomain.getHawkDomainTarget(hawkDomainTarget);
			if (hdt == null) {
				getModalContainer().openModalDialog(new ErrorDialog( "Internal error. No Hawk Domain Target."));
				return;   	
			}

			// Only a base name absent from the target is added; uploading rbmap.hrm a second time
			// gives the pre-existing error instead.
			if (hdt.getMonitoringApplication(fileName) == null) {
				MutableDomain mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
				HawkDomainTargetImpl writeHawkDomainTarget  = (HawkDomainTargetImpl) mutableDomain.getEntityByURI(hdt.getURI());
				// The application is added to the target entity fetched by URI from the mutable
				// domain, not to the read-only target.
				MutableMonitoringApplication addedMonitoringApp = writeHawkDomainTarget.addMonitoringApplication(fileName,buf,mutableDomain);

				// The follow-up dialog receives the new application, the uncommitted mutable
				// domain, the console and the name of the application's entity store parent.
				getModalContainer().openModalDialog(new NewMonitoringArchiveGeneralModalDialog(addedMonitoringApp, mutableDomain, m_console, true, addedMonitoringApp.getEntityStoreParent().getName()));
			} else {
				getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UploadNewMarModalDialog.PreExistingMARFile.Error")));
			}
		} catch (IOException e) {
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			getModalContainer().openModalDialog(new ErrorDialog( m_bundle.getString("UploadNewMarModalDialog.General.Error")+e.getMessage()));
			return;
		} catch (MonitoringException ex) {
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex), null);
			getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UploadNewMarModalDialog.General.Error")+ex.getMessage()));
			return;
		} catch (Exception exc) {
			Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(exc), null);
			getModalContainer().openModalDialog(new ErrorDialog( exc.getMessage()));
			return;   
		}
	}
}
