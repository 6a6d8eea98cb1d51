/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

import com.tibco.pof.admindomain.AdminDomain;

import java.util.List;

/** The consoles and plug-ins installed in a domain. */
public interface AdministratorModel
{
    public AdminDomain getAdminDomain();

    public List getAdministratorPlugInFiles();

    /** The class names of the resource factory plug-ins, in the order they were added. */
    public List getResourceFactoryPlugIns();

    public List getInitializationPlugIns();

    /** The top-level consoles. */
    public List getConsoleDescriptors();

    public ConsoleDescriptor getConsoleDescriptorByName(String name);

    public ConsoleDescriptor getApplicationConfigurationConsoleDescriptorByName(String name);
}
