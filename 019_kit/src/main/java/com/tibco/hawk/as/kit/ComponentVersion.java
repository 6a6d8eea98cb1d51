package com.tibco.hawk.as.kit;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/*
 * Component version to register with the hawk platform.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {
	/**
	 * Name under which this component reports its version.
	 */
	private static final String COMPONENT_NAME = "askit";

	/**
	 * Basic constructor to initialize the component version
	 */
	public ComponentVersion() {
    	super(COMPONENT_NAME, ComponentVersion.class, false);
   	}

	/**
	 * Registers this component by creating its version instance.
	 */
	public static void registerComponent() {
		// Construction alone does the registration; the instance itself is not kept.
		new ComponentVersion();
	}

	/**
	 * Main method for printing the version to the command line.
	 */
	public static void main(String[] args) {
		ComponentVersion componentVersion = new ComponentVersion();
		// Keys missing from the component info print as "null".
		Hashtable componentData = componentVersion.getComponentInfo();
		System.out.println(
			componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - "
		  + "Hawk " + componentData.get("Name") + " - "
		  + componentData.get("Version") + " - "
		  + componentData.get("Date") );
	}

}
