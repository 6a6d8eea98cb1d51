/*
 * Identifies this plugin as a versioned component under a fixed name. registerComponent builds an
 * instance only for the work done by the superclass constructor, and main prints the vendor, name,
 * version and date read from a new instance's component info.
 */
package com.tibco.hawkconfig.adminplugin.hawkdomain.tibrv;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Component version
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {

	private static final String COMPONENT_NAME = "hawk_config_admin_rv";

	/**
	 * Construct a new class for component version
	 */
	public ComponentVersion() {
		super(COMPONENT_NAME, ComponentVersion.class, false);
	}

	public static void registerComponent() {
		new ComponentVersion(); //registers the component
	}

	public static void main(String[] args) {
		ComponentVersion c = new ComponentVersion();
		Hashtable componentData = c.getComponentInfo();
		// The vendor is looked up by the standard manifest attribute key, the other three by plain
		// string keys; a missing entry prints as null.
		System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk " +
				componentData.get("Name")+ " - " +
				componentData.get("Version") + " - " +
				componentData.get("Date"));
	}
}
