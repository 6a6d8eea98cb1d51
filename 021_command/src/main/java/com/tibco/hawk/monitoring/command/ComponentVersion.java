/*
 * Identifies this build component by the fixed name hawk_monitoring_command, handing the name and
 * this class to the release-info base class. The main method prints the component's vendor, name,
 * version and date as one line.
 */
package com.tibco.hawk.monitoring.command;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;

public class ComponentVersion extends AbstractComponentVersion
    implements Component {

    private static final String COMPONENT_NAME = "hawk_monitoring_command";
        
    public ComponentVersion() {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    /**
     * The new instance is discarded, so any registration this performs must happen in the
     * constructor chain.
     */
    public static void registerComponent() {
        new ComponentVersion();
    }

    public static void main(String[] args) {
        ComponentVersion componentVersion = new ComponentVersion();
        final Hashtable componentData = componentVersion.getComponentInfo();
        
        // A key missing from the component info prints as the text null, because string
        // concatenation turns a null Hashtable lookup into "null".
        System.out.println(componentData.get(java.util.jar.Attributes.Name.IMPLEMENTATION_VENDOR) +
                           " - Hawk " + componentData.get("Name") +
                           " - " + componentData.get("Version") +
                           " - " + componentData.get("Date"));                          
    }
}
