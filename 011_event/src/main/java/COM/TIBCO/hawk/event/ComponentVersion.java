package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * The <i>ComponentVersion</i> class places on output 
 * all available information about this archive
 * or retrieves a Hashtable with arhive's version data.
 * The class extends AbstractComponentVersion.
 */
public class ComponentVersion 
extends AbstractComponentVersion implements Component 
{
	private static final String COMPONENT_NAME = "HawkEvent";
	
	/**
	 * Constructor.
	 */
	public ComponentVersion () 
	{
		// The trailing false is passed through to AbstractComponentVersion as is; construction is
		// all registerComponent relies on.
		super(COMPONENT_NAME, ComponentVersion.class, false);
	}

	/**
	 * Register component information.
	 */
	public static void registerComponent() 
	{
		// The instance is discarded; the constructor call alone does the registration.
		new ComponentVersion ();
	}

	/**
	 * Output all available information about this archive to the console.
	 * @param args arguments
	 */
	public static void main(String[] args) 
	{
		ComponentVersion componentVersion = new ComponentVersion ();
		// Keys are looked up both as a manifest Attributes.Name and as plain strings; a missing
		// key prints as "null".
		Hashtable componentData = componentVersion.getComponentInfo();
		System.out.println(
			componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + 
			" - Hawk " +
			componentData.get("Name") + 
			" - " + 
			componentData.get("Version") +
			" - " +
			componentData.get("Date"));
	}
}
