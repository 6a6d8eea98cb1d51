/* Stand-in for the administration server's console model: only the members this project calls. */
package com.tibco.pof.administrator.model;

import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.util.plugin.PluginException;

import java.io.IOException;

/** Adds a plug-in's consoles, tabs and plug-ins to a domain; the caller commits the domain. */
public interface InstallationPlugIn
{
    public void install(MutableAdminDomain domain, AdministratorPlugInFile pluginBeingInstalled,
                        String previousInstalledImplementationVersionNumber)
        throws EntityInvalidSyntaxException, PluginException, IOException, IllegalAccessException,
               ClassNotFoundException, InstantiationException;

    public void uninstall(MutableAdminDomain domain, AdministratorPlugInFile pluginBeingUninstalled)
        throws ClassNotFoundException, EntityInvalidSyntaxException, PluginException, InstantiationException,
               IllegalAccessException;
}
