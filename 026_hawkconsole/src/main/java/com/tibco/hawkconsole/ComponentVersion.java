/*
 * Registers the Hawk admin console core with the shared release framework under a fixed component
 * name. When run on its own, it prints the vendor, name, version and date taken from the component
 * info table.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion extends AbstractComponentVersion implements Component{
	private static final String COMPONENT_NAME = "hawk_admin_console_core";
	
	public ComponentVersion() {
		super(COMPONENT_NAME, ComponentVersion.class, false);
	}

    public static void registerComponent() {
        new ComponentVersion();
    }
    
    /**
     * Every key except the vendor attribute is a plain string; a missing key prints as "null".
     */
    public static void main(String s[]) {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk " +
		    componentData.get("Name")+" - " +
		    componentData.get("Version") + " - " +
		    componentData.get("Date"));

    }

}
