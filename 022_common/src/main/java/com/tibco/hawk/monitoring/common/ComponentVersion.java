/*
 * Describes this module to the release framework's component-version base class and, when run
 * directly, prints its vendor, name, version and date on one line.
 */
package com.tibco.hawk.monitoring.common;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/** 
 *     Convenience utility for hawk monitoring console involved components' version history.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {
    private final static String COMPONENT_NAME = "hawk_monitoring_console_common";
    
    public ComponentVersion() {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }
    
    public static void registerComponent() {
        // Constructing the object does all the work, since the constructor only calls the
        // superclass; the instance itself is discarded.
        new ComponentVersion();
    }
    
    public static void main(String[] args) {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        
        // Prints "<vendor> - Hawk <name> - <version> - <date>"; a key missing from the table
        // prints as null through string concatenation.
        System.out.println( 
                componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - " + 
                "Hawk " + componentData.get("Name") + 
                " - " + componentData.get("Version") + " - " + 
                componentData.get("Date"));
    }   
}
