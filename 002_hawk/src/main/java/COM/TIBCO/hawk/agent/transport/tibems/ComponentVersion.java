/*
 * Records version information for the EMS agent transport package under the component name
 * "hawkagent_tibems", and offers a main method that prints that information as one line.
 */
package COM.TIBCO.hawk.agent.transport.tibems;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

public class ComponentVersion extends AbstractComponentVersion implements
	Component {
    private static final String COMPONENT_NAME = "hawkagent_tibems";

    public ComponentVersion() {
	super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    /**
     * Creates an instance of this component version.
     */
    public static void registerComponent() {
	// The created object is thrown away, so any effect of this call comes from running the
	// constructor.
	new ComponentVersion();
    }

    /**
     * Main program printing version and build information for this
     * package.
     */
    static public void main(String[] args) {
	final ComponentVersion v = new ComponentVersion();
	final java.util.Hashtable info = v.getComponentInfo();

	// Output takes the form "vendor - Hawk name - version - date"; an absent entry in the info
	// table appears as "null".
	System.out.println(info
		.get(java.util.jar.Attributes.Name.IMPLEMENTATION_VENDOR)
		+ " - Hawk "
		+ info.get("Name")
		+ " - "
		+ info.get("Version") + " - " + info.get("Date"));
    }
}
