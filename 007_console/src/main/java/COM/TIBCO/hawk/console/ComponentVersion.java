/*
 * Supplies the console's version information to the AbstractComponentVersion base by passing it
 * the fixed name "hawkconsole" and this class; when run on its own, it prints a one-line vendor,
 * name, version and date banner.
 */
package COM.TIBCO.hawk.console;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion extends AbstractComponentVersion 
                              implements Component
{
    private static final String COMPONENT_NAME = "hawkconsole";

    public ComponentVersion()
    {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }
    
    public static void registerComponent()
    {
        // The new instance is discarded, so any effect of this call comes from the constructor
        // chain alone.
        new ComponentVersion();
    }

    public static void main(String[] args)
    {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        // The vendor is looked up by its manifest attribute key and the rest by plain string keys;
        // any missing entry prints as "null".
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - " +
                           "Hawk " + componentData.get("Name") + " - " +
                           componentData.get("Version") + " - " +
                           componentData.get("Date"));
    }

}
