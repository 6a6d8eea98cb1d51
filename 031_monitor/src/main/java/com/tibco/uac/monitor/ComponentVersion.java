/*
 * Describes a Hawk release component by passing a fixed name and this class to the
 * AbstractComponentVersion constructor. Running main prints the vendor, name, version and date
 * taken from getComponentInfo.
 */
package com.tibco.uac.monitor;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion
extends AbstractComponentVersion
implements Component
{
	private static final String COMPONENT_NAME = "hawk_admin_console_command";

	public ComponentVersion()
	{
		super(COMPONENT_NAME, ComponentVersion.class, false);
	}

	/**
	 * Building the instance is the whole effect here, since the new object is not kept.
	 */
	public static void registerComponent() {
		new ComponentVersion();
	}

	public static void main(String args[])
	{
		ComponentVersion cv = new ComponentVersion();
		Hashtable h = cv.getComponentInfo();
		System.out.println(h.get(Attributes.Name.IMPLEMENTATION_VENDOR) +
											 " - Hawk " +
											 h.get("Name") + " - " +
											 h.get("Version") + " - " +
											 h.get("Date") );
	}
}
