/*
 * Describes the hawk_config_admin_ems component to the Hawk release utilities and lets it print
 * its release details from the command line.
 */
package com.tibco.hawkconfig.adminplugin.hawkdomain.tibems;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion extends AbstractComponentVersion implements Component {

    private static final String COMPONENT_NAME = "hawk_config_admin_ems";

    public ComponentVersion() {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    public static void registerComponent() {
        // Nothing keeps the new instance, so any registration effect comes from the
        // AbstractComponentVersion constructor.
        new ComponentVersion();
    }

    public static void main(String[] args) {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();

        // Output joins vendor, name, version and date with dashes; an absent key in the info table
        // prints as null.
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk " + componentData.get("Name")
                + " - " + componentData.get("Version") + " - " + componentData.get("Date"));
    }
}
