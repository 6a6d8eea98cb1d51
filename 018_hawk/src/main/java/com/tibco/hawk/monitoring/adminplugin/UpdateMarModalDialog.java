/*
 * Builds a modal dialog that replaces the stored content of one existing monitoring application
 * with an uploaded file. Each constructor loads the resource bundle, sets the caption and stores
 * the application, then calls initialize to lay out a single file-upload field. onOk checks the
 * chosen file's name and extension against the application, reads the upload into a byte array,
 * and writes it through a mutable copy of the application's Hawk domain target, then commits and
 * destroys that copy. Each rejected check or caught exception opens an ErrorDialog and returns
 * before super.onOk, so the dialog stays open.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;
import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.impl.HawkDomainTargetImpl;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.FileUploadField;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

public class UpdateMarModalDialog extends ModalDialog {
	private ResourceBundle m_bundle;

	private FileUploadField m_fileUploadField = null;
	private MonitoringApplication m_monitoringApp;
	private AbstractConsole m_console;
	private String hawkDomainTarget;

	/**
	 * Left empty; the dialog builds its content from the constructors through initialize instead.
	 */
	protected void init(EntityAdapter entity, Console console, int mode) {} 

	protected UpdateMarModalDialog(MonitoringApplication monitoringApp) {
		m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);		
        setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.UpdateMarModalDialog")); //$NON-NLS-1$
		setCaption(m_bundle.getString("UpdateMarModalDialog.Caption"));
	    // onOk compares the upload's base name with this application's name and uses its current
	    // domain, so the application must be set before OK is pressed.
	    m_monitoringApp = monitoringApp;  
		initialize();
	}
	
	/**
	 * Same setup as the one-argument constructor, but it also keeps the console.
	 */
	protected UpdateMarModalDialog(MonitoringApplication monitoringApp, AbstractConsole console) {
		m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);		
        setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.UpdateMarModalDialog")); //$NON-NLS-1$
		setCaption(m_bundle.getString("UpdateMarModalDialog.Caption"));
	    m_monitoringApp = monitoringApp;  
	    m_console = console;
		initialize();
	}
	
	/**
	 * Lays out one tab holding one section whose property sheet contains only the upload field;
	 * the field is kept in m_fileUploadField because onOk reads the chosen file from its model.
	 */
	public void initialize() {
		
		DefaultContainer tabContents = new DefaultContainer(1);
		tabContents.setCaption(m_bundle.getString("UpdateMarModalDialog.Tab.Caption")); 
		
	    DefaultContainer aContainer = new DefaultContainer(0);
        PropertySheet aPropertySheet = new PropertySheet(true); 

        m_fileUploadField = new FileUploadField(m_bundle.getString("UpdateMarModalDialog.MARFile.label")); 
        m_fileUploadField.setMode(1);
        aPropertySheet.add(m_fileUploadField);

        aContainer.add(aPropertySheet);
        Section aSection = new Section(m_bundle.getString("UpdateMarModalDialog.ArchiveSelection.label"), aContainer); //$NON-NLS-1$
        tabContents.add(aSection);
        
		setDialogContent(tabContents);
	}
	
	@Override
	protected void onOk(){
		try {
	        String fileName = m_fileUploadField.getModel().getFileName();
	        // A missing or empty file name stops here with an error, before any extension
	        // handling.
	        if (fileName == null || fileName.length() == 0) {
				getModalContainer().openModalDialog(new ErrorDialog( m_bundle.getString("UpdateMarModalDialog.EmptyFile.Error")));
				return;
	        }
	        
			// Exactly one recognized suffix is stripped: "disk.mar" becomes "disk". Because
			// endsWith is case-sensitive, "disk.MAR" or "disk.mar.txt" falls to the
			// wrong-extension error.
			if (fileName.endsWith(".mar")) 
				fileName = fileName.substring(0, fileName.lastIndexOf(".mar"));
			else if (fileName.endsWith(".hsf"))
				fileName = fileName.substring(0, fileName.lastIndexOf(".hsf"));
			else if (fileName.endsWith(".hrm"))
				fileName = fileName.substring(0, fileName.lastIndexOf(".hrm"));
			else {
		        getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UpdateMarModalDialog.WrongFileExtension.Error")));
		        return;
			}
			
	        // The base name must equal the application's name; for an application named "disk",
	        // only disk.mar, disk.hsf or disk.hrm gets past this check.
	        if(!fileName.equals(m_monitoringApp.getName())) {
	            getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UpdateMarModalDialog.NotSameFile.Error")));
	            return;
	        }
	        
	        // count the bytes first, then reopen the upload and read it fully
	        InputStream ios = m_fileUploadField.getModel().openFile();
	        // The size is counted one read() call at a time into an int, and the buffer is
	        // allocated to exactly that count.
	        int total = 0;
	        while( ios.read() != -1 ) total++;
	        byte[] buf = new byte[total];
	        ios.close();
	        // The first stream was consumed by counting, so the upload is opened again before the
	        // bulk reads, which go on until the buffer is full. An upload that ends early is
	        // reported as a read error.
	        ios = m_fileUploadField.getModel().openFile();
	        if ( ios.readNBytes(buf, 0, total) != total) {
				throw new MonitoringException( m_bundle.getString("MonitoringAppDomain.File.Read.Error")); 
			}
	        
	        // The target is looked up from the application's current domain, not from a fixed
	        // domain name.
	        HawkDomainTarget hdt = MonitoringAppDomain.instance().getHawkDomainTarget(m_monitoringApp.getCurrentDomain());
	        if (hdt == null) {
				getModalContainer().openModalDialog(new ErrorDialog( "Internal error. No Hawk Domain Target."));
				return;   	
	        }
	        	
			// Rejects the update when the target holds no application with this base name.
			if (hdt.getMonitoringApplication(fileName) == null) {
		        getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UploadNewMarModalDialog.NotExistingMARFile.Error")));
		        return;
			}
			
			// The target entity is fetched again by URI from the mutable domain, so
			// updateMonitoringApplication changes the editable copy, which commit then saves
			// before destroy releases it.
			MutableDomain mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
			HawkDomainTargetImpl writeHawkDomainTarget  = (HawkDomainTargetImpl) mutableDomain.getEntityByURI(hdt.getURI());
			writeHawkDomainTarget.updateMonitoringApplication(fileName,buf,mutableDomain);
			mutableDomain.commit();
            mutableDomain.destroy();
		} catch (IOException e) {
			getModalContainer().openModalDialog(new ErrorDialog(e.getMessage()));
			return;   
		} catch (MonitoringException e) {
	        getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("UpdateMarModalDialog.General.Error")+e.getMessage()));
	        return;
		} catch (EntityInvalidSyntaxException e) {
			getModalContainer().openModalDialog(new ErrorDialog(m_bundle.getString("MonitoringAppDomain.Commit.Error")+e.getMessage()));
			return;   
		}
		// Reached only after the update has been committed, and closes the dialog.
		super.onOk();
	}  	
}
