package COM.TIBCO.hawk.ami.tibrv;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Provides access to version information about this component.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component
{
    private static final String COMPONENT_NAME = "hawkagent_tibrv";

    // The constructor calls the super class's constructor with the component name and this
    // class as parameters.
    public ComponentVersion()
    {
        // The third argument is passed as false; what that flag controls is decided by
        // AbstractComponentVersion, so check it there before changing it.
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    // Registers this component by creating an instance of it.
    public static void registerComponent()
    {
        // The instance is discarded, so any registration must happen as a side effect inside the
        // super constructor.
        new ComponentVersion();
    }

    public static void main (String[] args)
    {

        ComponentVersion componentVersion = new ComponentVersion();
        // Missing keys make get return null, which string concatenation prints as "null" rather
        // than failing.
        Hashtable componentData = componentVersion.getComponentInfo();

        System.out.println(
                componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) +
                " - " +
                "Hawk " +
                componentData.get("Name") +
                " - " +
                componentData.get("Version") +
                " - " +
                componentData.get("Date")
                );
    }

}
