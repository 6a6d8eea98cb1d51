/*
 * Installs the plugin into an admin domain and tears it down on uninstall. install first registers
 * the resource factory class by name. It then replaces any existing monitoring folder descriptor
 * with a new grouping descriptor whose runtime class is MonitoringManagementConsole, and adds that
 * descriptor to the administrator's authorizable root. Finally it stores the shared app domain
 * instance in a field, which uninstall destroys only if install reached that step on this same
 * object.
 */
package com.tibco.hawkconfig.adminplugin;

import com.tibco.hawkconfig.common.HawkConfigAppDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.InstallationPlugIn;
import com.tibco.pof.administrator.model.authorization.build.MutableAuthorizableRoot;
import com.tibco.pof.administrator.model.build.MutableGroupingConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.administrator.model.impl.AdministratorModelImpl;
import com.tibco.pof.administrator.model.impl.AuthorizableRootImpl;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.util.plugin.PluginException;

import java.io.IOException;

public class PlugInInstaller implements InstallationPlugIn {

	/**
	 * The same name is used to remove the old descriptor and to add the new one, so a reinstall
	 * replaces the folder rather than adding a second one.
	 */
	private static final String MONITORING_MANAGEMENT_FOLDER_NAME = "Monitoring Management";
	
	private HawkConfigAppDomain m_appDomain;
	
	public PlugInInstaller()
	{}
	
	public void install(MutableAdminDomain domain,AdministratorPlugInFile pluginBeingInstalled, String previousInstalledImplementationVersionNumber)
		throws EntityInvalidSyntaxException, PluginException, IOException, IllegalAccessException, ClassNotFoundException, InstantiationException 
	{
		/* register the resource factory plugin */
		AdministratorModelImpl model = (AdministratorModelImpl)ConsoleFactory.getMutableAdministratorModel(domain);
		try 
		{
			// Any failure while registering the factory is swallowed, and install goes on to the
			// folder step.
			model.addResourceFactoryPlugIn("com.tibco.hawkconfig.adminplugin.ResourceFactoryPlugIn", pluginBeingInstalled);
		}
		catch (Throwable t)
		{
			; // failures are ignored
		}

		/* construct monitoring management  folder console under TrA Console root */
		try 
		{
			MutableAuthorizableRoot authorizableRoot = (MutableAuthorizableRoot)
			ConsoleFactory.getMutableAuthorizationConsole(domain).getAdministratorAuthorizableRoot();
			((AuthorizableRootImpl) authorizableRoot).markForStorage();

			model.removeConsoleDescriptor(MONITORING_MANAGEMENT_FOLDER_NAME);

			MutableGroupingConsoleDescriptor hawkconfigFolderConsole = 
				model.addGroupingConsoleDescriptor(MONITORING_MANAGEMENT_FOLDER_NAME,
						MonitoringManagementConsole.class.getName(), 
						0,
						pluginBeingInstalled);

			authorizableRoot.addAuthorizable(hawkconfigFolderConsole);

			m_appDomain = HawkConfigAppDomain.instance();
		}
		catch (Throwable e)
		{
			// failures are passed on to the caller
			throw e;
		}

	}

	
	public void uninstall(MutableAdminDomain domain, AdministratorPlugInFile pluginBeingUninstalled)
		throws ClassNotFoundException, EntityInvalidSyntaxException, PluginException, InstantiationException, IllegalAccessException 
	{
		// The field is null when install never ran on this instance or failed before the app
		// domain step, and in that case uninstall does nothing.
		if(null != m_appDomain )
		{
			m_appDomain.destroy();
		}

	}
	

}
