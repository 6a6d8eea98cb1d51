package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Component Version class for Hawk Agent, containing static
 * information for the component.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {
    /** Component name */
    private static final String COMPONENT_NAME = "hawkagent";

    /**
     * Creates the component version for the Hawk Agent.
     */
    public ComponentVersion() {
        // Presumably passes this class so the base class can locate the version data for this
        // component.
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    /**
     * Registers this component.
     */
    static public void registerComponent() {
        // The new instance is dropped at once, so any registration has to happen in the superclass
        // constructor.
        new ComponentVersion();
    }

    /**
     * Prints the component information.
     */
    public static void main(String[] args) {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        // Prints one line: the vendor, then the component name, version and date, each taken from
        // the component info table.
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk " + componentData.get("Name") + " - " + componentData.get("Version") + " - " + componentData.get("Date"));
    }
}
