/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model.impl;

import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableAdministratorModel;
import com.tibco.pof.administrator.model.build.MutableConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableGroupingConsoleDescriptor;
import com.tibco.pof.entity.AbstractEntity;
import com.tibco.pof.entity.AbstractLogicalEntity;
import com.tibco.util.plugin.PluginException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The consoles and plug-ins of a domain, kept as one entity of the domain's store with the
 * plug-in files, consoles and authorization root as its children. It starts with the server's
 * own folders: Application Management (Service Containers), Domain Management (Machines) and
 * the application configuration consoles (Deployment), shown by the host's MachinesConsole
 * and ServiceContainersConsole.
 */
public class AdministratorModelImpl extends AbstractLogicalEntity implements MutableAdministratorModel
{
    private static final long serialVersionUID = 1L;

    public static final String NAME = "AdministratorModel";
    static final String APPLICATION_MANAGEMENT = "Application Management";
    static final String DOMAIN_MANAGEMENT = "Domain Management";
    static final String APPLICATION_CONFIGURATION = "Application Configuration";
    static final String AUTHORIZABLE_ROOT = "AuthorizableRoot";

    private ArrayList m_resourceFactoryPlugIns = new ArrayList();
    private ArrayList m_initializationPlugIns = new ArrayList();

    /** Adds the server's own consoles to a new model. */
    public void createServerConsoles()
    {
        ConsoleDescriptorImpl apps = (ConsoleDescriptorImpl)addChild(ApplicationsModule.class, APPLICATION_MANAGEMENT);
        apps.init(null, 0, null);
        apps.addConsoleDescriptor("Service Containers", "com.tibco.administrator.ServiceContainersConsole", 0, null);
        ConsoleDescriptorImpl domain = (ConsoleDescriptorImpl)addChild(DomainMgmtModule.class, DOMAIN_MANAGEMENT);
        domain.init(null, 0, null);
        domain.addConsoleDescriptor("Machines", "com.tibco.administrator.MachinesConsole", 0, null);
        ConsoleDescriptorImpl configs = (ConsoleDescriptorImpl)addChild(ConsoleDescriptorImpl.class, APPLICATION_CONFIGURATION);
        configs.init(null, 0, null);
        configs.addConsoleDescriptor("Deployment", "com.tibco.administrator.ServiceContainersConsole", 0, null);
        addChild(AuthorizableRootImpl.class, AUTHORIZABLE_ROOT);
    }

    public AdminDomain getAdminDomain()
    {
        return AdministrationDomain.instance();
    }

    public List getAdministratorPlugInFiles()
    {
        return getChildren(AdministratorPlugInFile.class);
    }

    /** Adds (or replaces) the plug-in file of the same title. */
    public AdministratorPlugInFile addAdministratorPlugInFile(File file) throws IOException, PluginException
    {
        if (!file.exists())
            throw new PluginException("The plug-in file " + file + " does not exist");
        String[] manifest = AdministratorPlugInFileImpl.readManifest(file);
        AbstractEntity old = (AbstractEntity)getChildByName(AdministratorPlugInFileImpl.class, manifest[0]);
        if (old != null)
        {
            old.markForDeletion();
            removeChild(old);
        }
        AdministratorPlugInFileImpl apf = (AdministratorPlugInFileImpl)addChild(AdministratorPlugInFileImpl.class, manifest[0]);
        apf.init(file, manifest);
        return apf;
    }

    public List getResourceFactoryPlugIns()
    {
        return m_resourceFactoryPlugIns;
    }

    public void addResourceFactoryPlugIn(String className, AdministratorPlugInFile plugIn)
    {
        if (!m_resourceFactoryPlugIns.contains(className))
            m_resourceFactoryPlugIns.add(className);
        markForStorage();
    }

    public void removeResourceFactoryPlugIn(String className)
    {
        m_resourceFactoryPlugIns.remove(className);
        markForStorage();
    }

    public List getInitializationPlugIns()
    {
        return m_initializationPlugIns;
    }

    public void addInitializationPlugIn(String className, AdministratorPlugInFile plugIn)
    {
        if (!m_initializationPlugIns.contains(className))
            m_initializationPlugIns.add(className);
        markForStorage();
    }

    public List getConsoleDescriptors()
    {
        return getChildren(ConsoleDescriptor.class);
    }

    public ConsoleDescriptor getConsoleDescriptorByName(String name)
    {
        return ConsoleDescriptorImpl.find(getConsoleDescriptors(), name);
    }

    public MutableConsoleDescriptor getMutableConsoleDescriptorByName(String name)
    {
        return (MutableConsoleDescriptor)getConsoleDescriptorByName(name);
    }

    public ConsoleDescriptor getApplicationConfigurationConsoleDescriptorByName(String name)
    {
        ConsoleDescriptor configs = (ConsoleDescriptor)getChildByName(ConsoleDescriptor.class, APPLICATION_CONFIGURATION);
        return configs == null ? null : configs.getConsoleDescriptorByName(name);
    }

    /** A folder console at the top level; one of the same name is replaced. */
    public MutableGroupingConsoleDescriptor addGroupingConsoleDescriptor(String name, String runtimeClassName, int mode,
                                                                         AdministratorPlugInFile plugIn)
    {
        removeConsoleDescriptor(name);
        ConsoleDescriptorImpl cd = (ConsoleDescriptorImpl)addChild(ConsoleDescriptorImpl.class, name);
        cd.init(runtimeClassName, mode, plugIn);
        return cd;
    }

    public void removeConsoleDescriptor(String name)
    {
        AbstractEntity cd = (AbstractEntity)getChildByName(ConsoleDescriptor.class, name);
        if (cd != null)
        {
            cd.markForDeletion();
            removeChild(cd);
        }
    }

    public AuthorizableRootImpl getAuthorizableRoot()
    {
        return (AuthorizableRootImpl)getChildByName(AuthorizableRootImpl.class, AUTHORIZABLE_ROOT);
    }

    /** The plug-in file of the model the entity belongs to. */
    static AdministratorPlugInFile findPlugInFile(AbstractEntity entity, String name)
    {
        if (name == null)
            return null;
        for (AbstractEntity e = entity; e != null; e = e.storeParent())
            if (e instanceof AdministratorModelImpl)
                return (AdministratorPlugInFile)e.getChildByName(AdministratorPlugInFileImpl.class, name);
        return null;
    }
}
