package COM.TIBCO.hawk.ami.tibas;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Component version information.
 * 
 * <P>
 * To retrieve the Hawk version of this component, use the methods provided
 * in <code>Component</code>.
 * </P>
 * 
 * @see Component
 */
public class ComponentVersion extends AbstractComponentVersion implements Component
{
    /**
     * This name is the key used when the version information is registered and looked up.
     */
    private static final String COMPONENT_NAME = "hawkagent_tibas";

    /**
     * Creates an AS Component for version information retrieval
     */
    public ComponentVersion()
    {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    /**
     * Registers the component with the ComponentRegistry
     */
    public static void registerComponent()
    {
        // The instance is deliberately thrown away, because creating it through the superclass
        // constructor is what registers the component.
        new ComponentVersion();
    }

    /**
     * Test driver.
     * 
     * @param args
     *            command line parameters.
     */
    public static void main(String[] args)
    {
        // The output has the form "vendor - Hawk name - version - date", and any key missing from
        // the component data prints as "null".
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();

        // Generate the output string.
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk "
                + componentData.get("Name") + " - " + componentData.get("Version") + " - "
                + componentData.get("Date"));
    }
}
