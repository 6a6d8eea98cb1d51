/*
 * Supplies icons for the plugin's consoles. init registers the monitoring folder icon under the
 * plugin's install path. getIcon unwraps adapters and descriptor providers down to a console
 * descriptor. It returns the folder icon when that descriptor's runtime class is
 * MonitoringManagementConsole, and it passes every other entity to the base class.
 */
package com.tibco.hawkconfig.adminplugin;

import com.tibco.administrator.AbstractResourceFactoryPlugIn;
import com.tibco.administrator.AuthorizableEntityAdapter;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ComponentDescriptorProvider;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.wfc.Icon;
import com.tibco.wfc.util.ResourceManager;

public class ResourceFactoryPlugIn extends AbstractResourceFactoryPlugIn 
{
	
	private static final String MONITORING_MANAGEMENT_GIF = "monitoring_management_console.gif";
	private static final String IMAGES_PATH = "/images/com/tibco/hawkconfig/";
	public void init()
	{
		String plugInPath = ResourceManager.getPlugInPath(getClass().getClassLoader());
		registerIcon(
				MonitoringManagementConsole.class,
				plugInPath + IMAGES_PATH + MONITORING_MANAGEMENT_GIF,
				32, 26);
	}
	
	public Icon getIcon(Object entity, String state, boolean large)
    {
        // A non-empty state becomes a file-name prefix; for example, state "open" gives
        // "open_monitoring_management_console.gif" under the images path.
        String stateDirPart = "";
        if (state == null)
        	stateDirPart = "";
        else    
        if (state.equals(""))
        	stateDirPart = "";
        else
        	stateDirPart = state + "_";

        String plugInPath =
            ResourceManager.getPlugInPath(getClass().getClassLoader());

        if (entity instanceof AuthorizableEntityAdapter)
        {
        	Authorizable cd =
        		((AuthorizableEntityAdapter)entity).getWrappedAuthorizable();
        	// Recurses with the wrapped authorizable, which then matches one of the later branches
        	// or falls through to the base class.
        	return getIcon(cd, state, large);            	
        }
        else if (entity instanceof ComponentDescriptorProvider)
        {
        	ConsoleDescriptor cd =
        	(ConsoleDescriptor)
        	((ComponentDescriptorProvider)entity).getComponentDescriptor();
        	return getIcon(cd, state, large);
        }
        else if (entity instanceof ConsoleDescriptor)
        {
			ConsoleDescriptor cd = (ConsoleDescriptor) entity;
			
			// A descriptor with no runtime class gets no icon at all, not the base class default.
			if (cd.getConsoleRuntimeClassName() == null)
				return null;
			if (cd.getConsoleRuntimeClassName().equals(MonitoringManagementConsole.class.getName()))
			{
				return new Icon(plugInPath  + IMAGES_PATH +
                    stateDirPart + MONITORING_MANAGEMENT_GIF, 32, 26);
			}
        }
        return super.getIcon(entity, state, large);    
    }
}
