/*
 * Reports version details for the component named by COMPONENT_NAME on top of
 * AbstractComponentVersion. Both registerComponent and main work only through the constructor,
 * which passes that name and this class to the superclass.
 */
package com.tibco.hawkconfig.common;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion extends AbstractComponentVersion implements Component
{

    private static final String COMPONENT_NAME = "hawk_admin_console_command";
    
    public ComponentVersion() 
    {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    /**
     * Builds an instance and drops it, so any registration effect comes from the superclass
     * constructor alone.
     */
    public static void registerComponent() 
    {
        new ComponentVersion();
    }
    
    public static void main(String[] args) 
    {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        // Prints vendor, name, version and date joined by " - ", with "Hawk" before the name; a
        // key missing from the table prints as null.
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) 
                                    + " - Hawk " 
                                    + componentData.get("Name") 
                                    + " - "  
                                    + componentData.get("Version")
                                    + " - " 
                                    + componentData.get("Date"));
    
    }

} // class ComponentVersion
