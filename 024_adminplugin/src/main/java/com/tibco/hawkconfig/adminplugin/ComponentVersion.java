/*
 * Reports version data for the admin plugin component. The constructor passes a fixed component
 * name and this class to the base version class. registerComponent only builds such an instance,
 * and main prints the vendor, name, version and date fields from the returned component info.
 */
package com.tibco.hawkconfig.adminplugin;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * This class gives the version information of the hawk_config_admin component.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component
{
	private static final String COMPONENT_NAME = "hawk_config_admin";

	
	public ComponentVersion()
	{
		super( COMPONENT_NAME, ComponentVersion.class, false );
	}
	
	public static void registerComponent()
	{
		// The instance is discarded, so any registration effect comes from the base constructor
		// alone.
		new ComponentVersion();
	}
	
	public static void main(String[] args)
	{
		ComponentVersion componentVersion = new ComponentVersion();
		Hashtable componentData = componentVersion.getComponentInfo();

		System.out.println( componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) +
				" - Hawk " +
				componentData.get("Name") +
				" - " + componentData.get("Version") +
				" - " + componentData.get("Date")
			);
	}
	
};
