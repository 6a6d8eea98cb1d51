/*
 * Identifies the hawkmar component to the release utilities by handing its name and this class to
 * the base constructor. main builds one instance, reads its component info table and prints
 * vendor, name, version and date on a single line.
 */
package com.tibco.hawk.mar;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion extends AbstractComponentVersion implements Component {

	private static final String COMPONENT_NAME = "hawkmar";

	public ComponentVersion() {
		super(COMPONENT_NAME, ComponentVersion.class, false);
	}
	
	public static void registerComponent() {
		new ComponentVersion();
	}

	public static void main(String args[]) {
		ComponentVersion componentVersion = new ComponentVersion();

		Hashtable componentData = componentVersion.getComponentInfo();
		System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk "
				+ componentData.get("Name") + " - " + 
				componentData.get("Version") + " - "
				+ componentData.get("Date"));
	}
}
