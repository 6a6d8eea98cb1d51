/*
 * Installs and uninstalls the monitoring plug-in in an administration domain. install returns
 * early when a newer implementation was installed before. Otherwise it registers the resource
 * factory and initializer plug-ins, rebuilds the war from a class path resource and registers it,
 * and replaces two console descriptors in the management folder, making both authorizable. As a
 * last step it moves the monitoring applications found in the mutable monitoring domain under a
 * Hawk domain target named after the administration domain. uninstall removes the resource
 * factory, the container tabs and the folder consoles by the same names that install uses.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.build.MutableHawkDomainTarget;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.impl.MonitoringApplicationImpl;
import com.tibco.hawk.monitoring.common.impl.MonitoringConfigurationImpl;
import com.tibco.hawk.monitoring.common.impl.MonitoringConfigurationTargetImpl;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.InstallationPlugIn;
import com.tibco.pof.administrator.model.TabDescriptor;
import com.tibco.pof.administrator.model.authorization.build.MutableAuthorizableRoot;
import com.tibco.pof.administrator.model.authorization.build.MutableAuthorizationConsole;
import com.tibco.pof.administrator.model.build.MutableAdministratorModel;
import com.tibco.pof.administrator.model.build.MutableConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableGroupingConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.administrator.model.impl.AuthorizableRootImpl;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.util.VersionNumber;
import com.tibco.util.plugin.PluginException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Installation plug-in that registers the TIBCO Hawk monitoring consoles with TIBCO Administrator.
 * 
 */
public class MonitoringConsoleInstallationPlugIn 
    implements InstallationPlugIn {
    /** Hawk domain :: Monitoring Management folder name */
    private static final String HAWK_DOMAIN_MANAGEMENT_FOLDER_NAME = "Monitoring Management";
    /** the resource factory plug-in class name */
    private static final String ConsoleDescriptorResourceFactoryClassName 
        = "com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleResourceFactoryPlugIn";

    /**
     * Initialization plug-in class that install registers with the administrator model.
     */
    private static final String PlugInInitializerClassName 
        = "com.tibco.hawk.monitoring.adminplugin.MonitoringPlugInInitializer";
    
    /**
     * Descriptor name of the monitoring console. install removes and re-adds it under the
     * management folder, and uninstall removes it both as a container tab and as a folder console.
     */
    private static final String MonitoringConsoleDescriptorName 
        = "MonitoringConsole";
   
    private static final String MonitoringConsoleDescriptorClassName 
        = "com.tibco.hawk.monitoring.adminplugin.MonitoringConsole";

    /**
     * Descriptor name that install replaces with a HawkDomainConsole descriptor carrying three
     * tabs. uninstall removes it in the same places as the monitoring console.
     */
    private static final String HAWKDOMAIN_CONSOLE_DESCRIPTOR_NAME 
        = "Hawk Console";

    /**
     * Install TIBCO Hawk :: Administrator web applet.
     */
    public void install(
            MutableAdminDomain domain,
            AdministratorPlugInFile pluginBeingInstalled,
            String previousInstalledImplementationVersionNumber          
            ) throws PluginException, IOException, IllegalAccessException, 
                     ClassNotFoundException, InstantiationException {
        VersionNumber.getVersionNumber(previousInstalledImplementationVersionNumber);
        // A null previous version always proceeds. Otherwise install returns without changing
        // anything only when the previous number is strictly greater. For example, previous 5
        // against new 4 returns, while 4 against 4 runs the full install again.
        if (previousInstalledImplementationVersionNumber != null &&
                VersionNumber.getVersionNumber(previousInstalledImplementationVersionNumber) > pluginBeingInstalled.getImplementationVersionNumber()) {
            return;
        }

        // The administrator model gathers the plug-in, war and console registrations made below.
        MutableAdministratorModel mam = 
            ConsoleFactory.getMutableAdministratorModel(domain);

        //add Resource Factory PlugIn
        try {
            // Any Throwable is swallowed here, so a failure to register the factory does not stop
            // the console registration that follows.
            mam.addResourceFactoryPlugIn(ConsoleDescriptorResourceFactoryClassName,
                    pluginBeingInstalled);
        } catch (Throwable e) {
            //try to add resource factory, ignore any failure.
        }
        //add Initialization PlugIn
        try {
            mam.addInitializationPlugIn(PlugInInitializerClassName, pluginBeingInstalled);
        } catch (Throwable e) {
            //ignore
        }
        
        //add Console
        try {
            // The authorizable root is marked for storage before the consoles below are added to
            // the authorization console obtained from the same domain.
            MutableAuthorizableRoot authorizableRoot = 
                (MutableAuthorizableRoot) ConsoleFactory.getMutableAuthorizationConsole(domain)
                    .getAdministratorAuthorizableRoot();
            ((AuthorizableRootImpl) authorizableRoot).markForStorage();
            MutableAuthorizationConsole authConsole = ConsoleFactory.getMutableAuthorizationConsole(domain);
            
            // hawkconfig.war is loaded from the plug-in's class path
            InputStream in = getClass().getClassLoader().getResourceAsStream("hawkconfig.war");    
            // If the war resource is absent, in is null and ZipInputStream fails on construction.
            // The outer catch then rethrows that as a PluginException.
            File temp = getWarFile(in);
            mam.addAdministratorPlugInFile(temp);
            
            MutableGroupingConsoleDescriptor hawkDomainFolderDescriptor = (MutableGroupingConsoleDescriptor)
                    mam.getMutableConsoleDescriptorByName(HAWK_DOMAIN_MANAGEMENT_FOLDER_NAME);
            
            // When the folder descriptor is not found, neither console is added, but the war
            // registered above stays registered.
            if (hawkDomainFolderDescriptor != null) {
                //add Hawk Management console into Hawk Management folder. First remove it if it has already been added
                hawkDomainFolderDescriptor.removeConsoleDescriptor(MonitoringConsoleDescriptorName);
                // Removing the descriptor by name just before adding it means a repeated install
                // leaves a single monitoring console under the folder.
                MutableConsoleDescriptor hawkMonitoringConsole = 
                    hawkDomainFolderDescriptor.addConsoleDescriptor(MonitoringConsoleDescriptorName,
                        MonitoringConsoleDescriptorClassName,
                        2,
                        pluginBeingInstalled);
           
                // Adding the descriptor as an authorizable makes the new console part of the
                // authorization console's entries.
                authConsole.addAuthorizable(hawkMonitoringConsole);
            
                //Remove Hawk Console tab from Hawk Management folder
                hawkDomainFolderDescriptor.removeConsoleDescriptor(HAWKDOMAIN_CONSOLE_DESCRIPTOR_NAME);
                // update Hawk Domain console - TIBCO Hawk Domain
                MutableConsoleDescriptor hawkDomainConsole = 
                    hawkDomainFolderDescriptor.addConsoleDescriptor(HAWKDOMAIN_CONSOLE_DESCRIPTOR_NAME,
                            "com.tibco.hawk.console.HawkDomainConsole",
                            2,
                            pluginBeingInstalled);
        
                // The three agent tabs all use the same numeric argument and the plug-in file
                // being installed.
                hawkDomainConsole.addTabDescriptor(
                        "AgentsTab",
                        "com.tibco.hawk.console.HawkDomainDetailPaneAgentTab",
                        1,
                        pluginBeingInstalled);
                
                hawkDomainConsole.addTabDescriptor(
                    "AgentsRulebasesTab",
                        "com.tibco.hawk.console.HawkDomainDetailPaneAgentRulebaseTab",
                        1,
                        pluginBeingInstalled);

                hawkDomainConsole.addTabDescriptor(
                    "AgentsMicroAgentsTab",
                    "com.tibco.hawk.console.HawkDomainDetailPaneAgentMicroAgentTab",
                    1,
                    pluginBeingInstalled);
                // The domain console is made authorizable only after all its tabs are attached.
                authConsole.addAuthorizable(hawkDomainConsole);
            }
        } catch (Throwable e) {
            // failures are passed on to the caller
            Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
            // Every failure from the console section, errors included, reaches the caller as a
            // PluginException with the original as its cause. The migration below then does not
            // run.
            throw new PluginException(e.getMessage(), e);
        }
        //transplant TIBCO Hawk :: Monitoring Activation 4.6 data into the Hawk domain target of MonitoringAppDomain
           
        try {
            // Failures in the migration are only printed and logged, so install still completes
            // normally after a failed migration.
            String defaultDomain = AdministrationDomain.instance().getName();
            MutableDomain mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
            HawkDomainTarget hdt = MonitoringAppDomain.instance().getHawkDomainTarget(defaultDomain);       
            // The migration runs only when no target exists yet for the administration domain's
            // name. After a successful commit the target exists, so later installs skip this
            // block.
            if (hdt == null) {          
                // The new target is created inside mutableDomain, so it is persisted by the same
                // commit as the copies and deletions below.
                MutableHawkDomainTarget writeHdt = MonitoringAppDomain.instance().addHawkDomainTarget(defaultDomain, mutableDomain);   
                Iterator it_app = mutableDomain.searchEntities(MonitoringApplication.class, "");
                while(it_app.hasNext()) {
                    MonitoringApplicationImpl m_app = (MonitoringApplicationImpl)it_app.next();
                    // Each application is copied by name into the target, and its current, added
                    // and configured domain are all set to the administration domain name.
                    MonitoringApplicationImpl m_app2 = (MonitoringApplicationImpl)writeHdt.addMonitoringApplication(m_app.getName());
                    
                    m_app2.setCurrentDomain(defaultDomain);
                    m_app2.addDomain(defaultDomain);
                    m_app2.setDomainConfigured(defaultDomain);
                    m_app2.setDescription(m_app.getDescription());
                    m_app2.setVersion(m_app.getVersion());
                    m_app2.setOwner(m_app.getOwner());
                    m_app2.setCreationDate(m_app.getCreationDate());
                    m_app2.setMonitoringArchive(m_app.getMonitoringArchive());
                   
                    Iterator it_mc = m_app.getMonitoringConfigurations();
                    while(it_mc.hasNext()) {
                        MonitoringConfigurationImpl m_mc = (MonitoringConfigurationImpl) it_mc.next();     
                        // Each configuration is recreated under the copied application with its
                        // type and parent application name.
                        MonitoringConfigurationImpl m_mc2 = (MonitoringConfigurationImpl) m_app2.addMonitoringConfiguration(m_mc.getName());                        
                        
                        m_mc2.setConfigurationType(m_mc.getConfigurationType());
                        m_mc2.setParentMonitoringApplicationName(m_mc.getParentMonitoringApplicationName());
                        
                        Iterator it_target = m_mc.getChildren(MonitoringConfigurationTarget.class).iterator();
                        while(it_target.hasNext()) {
                            MutableMonitoringConfigurationTarget t = (MutableMonitoringConfigurationTarget) it_target.next();
                            // Each target is copied field by field. The copy is then forced to
                            // enabled and flagged as migrated, whatever the source's enabled state
                            // was.
                            MonitoringConfigurationTargetImpl t2 = (MonitoringConfigurationTargetImpl) m_mc2.addMonitoringConfigurationTarget(t.getName());
                            
                            t2.setAppConfId(t.getAppConfId());
                            t2.setTargetName(t.getTargetName());
                            t2.setAppConfName(t.getAppConfName());
                            t2.setDomainName(t.getDomainName());
                            t2.setDeploymentName(t.getDeploymentName());
                            t2.setMachineName(t.getMachineName());
                            t2.setComponentInstanceName(t.getComponentInstanceName());
                            t2.setDeployed(t.isDeployed());
                           
                            t2.setEnabled(true);
                            t2.setMigratedFrom46(true);
                            // The source target is detached from its configuration and marked for
                            // deletion, so after the commit only the copy under the Hawk domain
                            // target remains.
                            m_mc.removeChild(t);
                            t.markForDeletion();
                        }
                    
                        // The source configuration is detached and deleted the same way once all
                        // its targets have been copied.
                        m_app.removeChild(m_mc);
                        m_mc.markForDeletion();
                    }
                    // Finally the source application itself is detached from the domain and marked
                    // for deletion.
                    mutableDomain.removeChild(m_app);
                    m_app.markForDeletion();   
                }
                
                // Commit applies the new target, all copies and all deletions together.
                mutableDomain.commit();
                mutableDomain.destroy();
            }
        
        } catch(Throwable t) {
            t.printStackTrace();
            Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(t), null);
        } 
    }

    /**
     * Called when the plug-in is uninstalled.
     */
    public void uninstall(MutableAdminDomain domain, 
                          AdministratorPlugInFile pluginBeingUninstalled)
        throws ClassNotFoundException, 
               PluginException, 
               InstantiationException, 
               IllegalAccessException {
        // uninstall does not catch failures from the resource factory removal or the tab cleanup,
        // so these propagate to the caller. Only the folder cleanup below is guarded.
        MutableAdministratorModel mam = ConsoleFactory.getMutableAdministratorModel(domain);

        //remove the resource
        mam.removeResourceFactoryPlugIn(ConsoleDescriptorResourceFactoryClassName);

        //remove the tab
        MutableConsoleDescriptor mcc = ConsoleFactory.getMutableContainerConsole(domain);
        TabDescriptor td;
        // The lookup repeats until it returns null, so every tab with this name is removed, not
        // only the first.
        while ((td = mcc.getTabDescriptorByName(MonitoringConsoleDescriptorName)) != null) {
            mcc.remove(td);
        }
        while ((td = mcc.getTabDescriptorByName(HAWKDOMAIN_CONSOLE_DESCRIPTOR_NAME)) != null) {
            mcc.remove(td);
        }

        //remove the consoles added to the management folder
        try {
            MutableGroupingConsoleDescriptor hawkDomainFolderDescriptor = (MutableGroupingConsoleDescriptor)
                    mam.getMutableConsoleDescriptorByName(HAWK_DOMAIN_MANAGEMENT_FOLDER_NAME);
            // A missing folder simply leaves nothing to remove there.
            if (hawkDomainFolderDescriptor != null) {
                hawkDomainFolderDescriptor.removeConsoleDescriptor(MonitoringConsoleDescriptorName);
                hawkDomainFolderDescriptor.removeConsoleDescriptor(HAWKDOMAIN_CONSOLE_DESCRIPTOR_NAME);
            }
        } catch (Throwable e) {
            //ignore
            Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
        }
    }

    /**
     * Load war file from input stream.
     * 
     * @param in war file in InputStream
     * @return war file in File
     */
    private static File getWarFile(
            InputStream in 
            ) throws Exception {
        // Entries are copied one by one from the class path war into a new temporary war.
        ZipInputStream zipInputStream = new ZipInputStream(in);

        File file = File.createTempFile("tibco_admin_plugin", ".war");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();

        ZipOutputStream zipOutputStream = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(file)));

        byte[] buf = new byte[1024];

        ZipEntry entry = zipInputStream.getNextEntry();
        while (entry != null) {
            String entryName =  entry.getName();
            // Class and properties entries outside WEB-INF get a backslash-separated prefix. For
            // example, "a/B.class" becomes "WEB-INF\classes\a/B.class", while "WEB-INF/lib/x.jar"
            // and "index.jsp" keep their names.
            if ((entryName.endsWith(".class") || entryName.endsWith(".properties"))
                    && !entryName.startsWith("WEB-INF")) {
                entryName = "WEB-INF\\classes\\" + entryName;       
            }

            // Only the entry name is carried over. The new entry is created from the name alone,
            // without the source entry's other fields.
            zipOutputStream.putNextEntry(new ZipEntry(entryName));
                
            int bytesRead;   
            // ZipInputStream.read returns -1 at the end of the current entry, so this loop copies
            // exactly one entry's data in chunks of up to 1024 bytes.
            while ((bytesRead = zipInputStream.read(buf)) != -1) {
                zipOutputStream.write(buf, 0, bytesRead);
            }
            
            zipOutputStream.closeEntry();               
            entry = zipInputStream.getNextEntry();
        }
        // Closing the output writes the zip's central directory. Without it the temporary war
        // would be incomplete.
        zipOutputStream.close();
        zipInputStream.close();
        
        return file;
    }
}
