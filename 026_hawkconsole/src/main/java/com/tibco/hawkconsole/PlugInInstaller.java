/*
 * Installs the Hawk console extension into an administration domain's administrator model. It
 * registers two plug-in classes and a repackaged web archive, adds an alerts console, puts agent,
 * machine and microagent tabs on existing consoles, and makes the alerts console authorizable.
 * install runs these steps in a fixed order: the first three swallow their own failures, while
 * failures in the console and tab steps reach the caller. getWarFile serves install by copying the
 * bundled archive into a temp file and moving top-level class and properties entries under
 * WEB-INF\classes. main is a standalone entry point that adds a plug-in file named on the command
 * line and commits the domain.
 */
package com.tibco.hawkconsole;

import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ComponentDescriptor;
import com.tibco.pof.administrator.model.InstallationPlugIn;
import com.tibco.pof.administrator.model.authorization.build.MutableAuthorizableRoot;
import com.tibco.pof.administrator.model.authorization.build.MutableAuthorizationConsole;
import com.tibco.pof.administrator.model.build.MutableAdministratorModel;
import com.tibco.pof.administrator.model.build.MutableConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableGroupingConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.administrator.model.impl.ApplicationsModule;
import com.tibco.pof.administrator.model.impl.AuthorizableRootImpl;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.util.VersionNumber;
import com.tibco.util.plugin.PluginException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The Class PlugInInstaller.
 */
public class PlugInInstaller implements InstallationPlugIn {
    
    /** The Constant ALL_ALERTS_NAME. */
    static final String ALL_ALERTS_NAME = "HawkDomainAlerts"; //$NON-NLS-1$

	/** The Constant HAWK_DOMAIN_MANAGEMENT_FOLDER_NAME. */
	static final String HAWK_DOMAIN_MANAGEMENT_FOLDER_NAME = "Monitoring Management"; //$NON-NLS-1$

    public void install(
            MutableAdminDomain domain, 
            AdministratorPlugInFile pluginBeingInstalled,
            String previousInstalledImplementationVersionNumber) 
    throws EntityInvalidSyntaxException, PluginException, IOException, 
    IllegalAccessException, ClassNotFoundException, InstantiationException {
        
        MutableAdministratorModel model = ConsoleFactory.getMutableAdministratorModel(domain);
        
        // Every registration below works on this one model object, so the consoles and tabs are
        // added to the same model that received the plug-in classes.
        try {
            // Each of these three steps has its own catch, so a failure in one does not stop the
            // next or the console registration that follows.
            try{
                model.addResourceFactoryPlugIn("com.tibco.hawkconsole.ResourceFactoryPlugIn",pluginBeingInstalled); //$NON-NLS-1$
            } catch ( Throwable e ) {
                // ignored
            }
            try{
                model.addInitializationPlugIn("com.tibco.hawkconsole.HawkInitializationPlugIn", pluginBeingInstalled); //$NON-NLS-1$
            } catch ( Throwable e ) {
                // ignored
            }
			/*
			 * Extract the bundled plugin war file, put its class files in
			 * WEB-INF\classes, and add it to the model
			 */
            try {
            	// The archive is looked up through this class's loader. If it is absent the stream
            	// is null, extraction fails, and that failure is swallowed here, so install goes
            	// on without the archive.
            	InputStream in = this.getClass().getClassLoader().getResourceAsStream("hawkconfig.war");
            	File temp = getWarFile(in);
            	model.addAdministratorPlugInFile( temp );
            } catch ( Throwable e ) {
                // ignored
            }
        
            //hawk domain alerts
            MutableGroupingConsoleDescriptor hawkDomainFolderDescriptor = 
            	(MutableGroupingConsoleDescriptor)model.getMutableConsoleDescriptorByName(HAWK_DOMAIN_MANAGEMENT_FOLDER_NAME);
            
			// When the folder is absent, no console, tab or authorization entry is registered and
			// install returns normally.
			if (hawkDomainFolderDescriptor!=null) {
            	// Removing before adding lets a reinstall replace the existing alerts console
            	// instead of adding a second one with the same name.
            	hawkDomainFolderDescriptor.removeConsoleDescriptor(ALL_ALERTS_NAME);
                MutableConsoleDescriptor descriptor = 
                	hawkDomainFolderDescriptor.addConsoleDescriptor(
                			ALL_ALERTS_NAME, 
                            "com.tibco.hawkconsole.DomainAlertsConsole", 2, pluginBeingInstalled); //$NON-NLS-1$
                
                // These lookups are cast without null checks; if a named console is missing, the
                // resulting exception skips the remaining registrations and is passed on to the
                // caller.
                ApplicationsModule appModule = (ApplicationsModule) model.getConsoleDescriptorByName("Application Management"); //$NON-NLS-1$
                
                MutableConsoleDescriptor allContainers = 
                	(MutableConsoleDescriptor) appModule.getConsoleDescriptorByName("Service Containers"); //$NON-NLS-1$
                
                MutableConsoleDescriptor containers = 
                	(MutableConsoleDescriptor) model.getApplicationConfigurationConsoleDescriptorByName("Deployment"); //$NON-NLS-1$
                
            //hawk agents
                MutableConsoleDescriptor machines =
                	(MutableConsoleDescriptor) ConsoleFactory.getDomainMgmtModule(domain).getConsoleDescriptorByName("Machines"); //$NON-NLS-1$
                // Each tab below is removed before it is added, so repeated installs keep a single
                // tab of each name on each console.
                machines.removeTabDescriptor("HawkAgentTab"); //$NON-NLS-1$
                machines.addTabDescriptor("HawkAgentTab","com.tibco.hawkconsole.HawkAgentTab", 4, pluginBeingInstalled); //$NON-NLS-1$ //$NON-NLS-2$
				
				// The machine tab is always removed but added back only when the system property
				// is exactly "true" (case-sensitive). A reinstall without the property therefore
				// drops a machine tab added earlier.
				machines.removeTabDescriptor("HawkMachineTab"); //$NON-NLS-1$
				String p = System.getProperty("hawk.console.plugin.MachineTab"); //$NON-NLS-1$
				if (p != null && p.equals("true")) { //$NON-NLS-1$
					machines.addTabDescriptor("HawkMachineTab","com.tibco.hawkconsole.HawkMachineTab", 4, pluginBeingInstalled); //$NON-NLS-1$ //$NON-NLS-2$
				}
                
                
                // The agent and microagent tabs go on both the Deployment configuration console
                // and the Service Containers console. The agent tab passes 64 where the microagent
                // tab passes 4.
                containers.removeTabDescriptor("HawkAgentTab");     //$NON-NLS-1$
                containers.addTabDescriptor("HawkAgentTab","com.tibco.hawkconsole.HawkAgentTab", 64, pluginBeingInstalled);  //$NON-NLS-1$ //$NON-NLS-2$
                allContainers.removeTabDescriptor("HawkAgentTab"); //$NON-NLS-1$
                allContainers.addTabDescriptor("HawkAgentTab","com.tibco.hawkconsole.HawkAgentTab", 64, pluginBeingInstalled); //$NON-NLS-1$ //$NON-NLS-2$
				containers.removeTabDescriptor("HawkMicroAgentTab"); //$NON-NLS-1$
				containers.addTabDescriptor("HawkMicroAgentTab","com.tibco.hawkconsole.HawkMicroAgentTab", 4, pluginBeingInstalled);  //$NON-NLS-1$ 	//$NON-NLS-2$
                allContainers.removeTabDescriptor("HawkMicroAgentTab");  //$NON-NLS-1$
                allContainers.addTabDescriptor("HawkMicroAgentTab","com.tibco.hawkconsole.HawkMicroAgentTab", 4, pluginBeingInstalled); //$NON-NLS-1$ //$NON-NLS-2$
            
				// for console authorization with the added alertconsole
				MutableAuthorizableRoot authorizableRoot = (MutableAuthorizableRoot) ConsoleFactory.getMutableAuthorizationConsole( domain ).getAdministratorAuthorizableRoot();
				((AuthorizableRootImpl) authorizableRoot).markForStorage();
				// The administrator root is marked for storage first, then the new alerts
				// descriptor is registered as authorizable. If the descriptor is not a
				// ComponentDescriptor, the cast throws and the error reaches the caller.
				MutableAuthorizationConsole authConsole = ConsoleFactory.getMutableAuthorizationConsole( domain );
				authConsole.addAuthorizable((ComponentDescriptor) descriptor);
            }
        } catch ( Throwable e ) {
            // failures are passed on to the caller
            throw e;
        }
    }

    public void uninstall(
            MutableAdminDomain domain, 
            AdministratorPlugInFile pluginBeingUninstalled) 
    throws ClassNotFoundException, EntityInvalidSyntaxException, 
    PluginException, InstantiationException, IllegalAccessException {
    }

    /**
     * The main method.
     * 
     * @param args the arguments
     */
    public static void main(String[] args) {
        try {
            // A missing argument throws ArrayIndexOutOfBoundsException, which the catch below
            // handles like any other failure.
            String file = args[0];
            System.out.println("installing: " + file); //$NON-NLS-1$
            MutableAdminDomain domain = (MutableAdminDomain)
                AdministrationDomain.instance().getMutableDomain();
            MutableAdministratorModel model = (MutableAdministratorModel)
                ConsoleFactory.getAdministratorModel(domain);
            AdministratorPlugInFile plugIn = 
                model.addAdministratorPlugInFile(new File(file)); 
            System.out.println("installing: " +  //$NON-NLS-1$ 
                    plugIn.getSpecificationTitle() + "-" +  //$NON-NLS-1$
                    plugIn.getSpecificationVersion() + "-" + //$NON-NLS-1$
                    VersionNumber.getVersionNumber(
                            plugIn.getImplementationVersionNumber()));
            // The commit is reached only if every earlier step succeeded, so a failed add leaves
            // the domain uncommitted.
            domain.commit();
        } catch (Exception e) {
        	// Exceptions are only logged through the trace helper and not rethrown.
        	PluginTrace.debug("PlugInInstaller", "main", e); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            // The process always exits with status 0, whether or not the install succeeded.
            System.exit(0);
        }
    }

	/**
	 * Extract war file. Create a war file, moving all war packaged plugin files in the 
	 * WEB-INF\classes directory.
	 *
	 * @param in the input stream
	 * @return the war file
	 * @throws Exception the exception
	 */
	private static File getWarFile(InputStream in) throws Exception {
		// The whole input stream is read entry by entry until getNextEntry returns null.
		ZipInputStream zipInputStream = new ZipInputStream(in);
		
		File file = File.createTempFile("tibco_admin_plugin", ".war"); //$NON-NLS-1$ //$NON-NLS-2$
		// The temp archive lasts only until the JVM exits.
		file.deleteOnExit();
		
		ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		
		ZipEntry entry;
		int bytesRead;
		byte[] buf = new byte[1024];
		
		// Entries keep their original order, and each one is copied in full before the next is
		// read.
		while ((entry = zipInputStream.getNextEntry()) != null) {
			String entryName = entry.getName();
			
			/*
			 * If it is a class file, properties file, put it in
			 * WEB-INF\classes
			 */
			if ((entryName.endsWith(".class") || entryName.endsWith(".properties")) && !entryName.startsWith("WEB-INF")) { //$NON-NLS-1$ //$NON-NLS-2$
				// For example, "com/tibco/X.class" becomes "WEB-INF\classes\com/tibco/X.class",
				// while "WEB-INF/lib/a.jar" and a top-level "index.html" keep their names. The
				// added prefix uses backslashes as separators.
				entryName = "WEB-INF\\classes\\" + entryName; //$NON-NLS-1$
			}
			
			// A fresh entry carries only the name, so it takes ZipOutputStream's default
			// compression. If two entries end up with the same name, putNextEntry throws a
			// ZipException.
			zipOutputStream.putNextEntry(new ZipEntry(entryName));
			// read returns -1 at the end of the current entry, not at the end of the archive, so
			// this loop copies exactly one entry through the 1024-byte buffer.
			while ((bytesRead = zipInputStream.read(buf)) != -1) {
				zipOutputStream.write(buf, 0, bytesRead);
			}
			zipOutputStream.closeEntry();
		}
		// The output must be closed before the file is returned, because closing writes the
		// archive's central directory.
		zipOutputStream.close();
		zipInputStream.close();
		
		return file;
	}
}
