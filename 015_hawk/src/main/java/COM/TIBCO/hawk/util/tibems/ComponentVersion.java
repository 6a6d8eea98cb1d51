/*
 * Registers version information under the name "util-tibems" through the shared version base
 * class. Running the class prints the recorded vendor, name, version and date on one line,
 * separated by dashes.
 */
package COM.TIBCO.hawk.util.tibems;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * This class declare the component version
 * information for this component.
 */
public class ComponentVersion
        extends AbstractComponentVersion
        implements Component{

    private static final String COMPONENT_NAME= "util-tibems";


    public ComponentVersion() {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    /**
     * Nothing is kept from the new instance; whatever registration happens is done by the
     * superclass constructor.
     */
    public static void registerComponent() {
        new ComponentVersion();
    }

    /**
     * For easy run of version utility
     */
    public static void main(String[] args) {
        ComponentVersion componentVersion= new ComponentVersion();

        Hashtable componentData= componentVersion.getComponentInfo();

        // Starting with an empty string forces string concatenation of the table values, and a
        // missing entry shows up as "null".
        String buildData=
                "" +
                componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) +
                " - Hawk " +
                componentData.get(sKeyName) +
                " - " +
                componentData.get(sKeyVersion) +
                " - " +
                componentData.get(sKeyDate);
        System.out.println(buildData);
    }
}
