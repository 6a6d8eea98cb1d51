package COM.TIBCO.hawk.agent.transport.tibrv;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Registers this agent's tibrv transport component so its name and version can be reported at
 * runtime.
 */
public class ComponentVersion
	extends AbstractComponentVersion 
	implements Component {
		
	private static final String COMPONENT_NAME = "hawkagent_tibrv";
	
	
	/**
	 * Constructs a <code>ComponentVersion</code> object.
	 */
	public ComponentVersion() {
		// The component name must stay unchanged so version reports keep identifying this
		// component.
		super(COMPONENT_NAME, ComponentVersion.class, false);
	}

	/**
	 * Static method to register the component name and version.  This call
	 * should be made once by a process during startup.
	 */
	public static void registerComponent() {
		new ComponentVersion();
	}

	public static void main(String[] args) {
		ComponentVersion cv = new ComponentVersion();
		Hashtable ht = cv.getComponentInfo();
		// Prints one line of vendor, name, version and date; a missing key prints as "null".
		System.out.println(ht.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - " +
			"Hawk " + ht.get("Name") + " - " +
			ht.get("Version") + " - " +
			ht.get("Date"));
	}

}
