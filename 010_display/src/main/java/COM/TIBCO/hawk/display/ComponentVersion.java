/*
 * Supplies version information for a component under a fixed name, either from the base class or
 * from values given to the six-argument constructor, which fill a local table that then takes
 * precedence. The main method prints vendor, name, version and date from whichever table applies.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion extends AbstractComponentVersion implements Component {

	/** Name of this Component, according to versioning scheme. */
	private static final String COMPONENT_NAME = "HawkAmi"; //$NON-NLS-1$

	/**
	 * Stays null under the default constructor, so getComponentInfo falls back to the base class;
	 * only the six-argument constructor fills it.
	 */
	private Hashtable mComponentInfo = null;
	/**
	 * Default Constructor.
	 */
	public ComponentVersion() {
		super(COMPONENT_NAME, ComponentVersion.class, false);
	}

	public static void registerComponent() {
		// Construction is the only effect; the instance is not kept.
		new ComponentVersion();
	}

	public static void main(String[] args) {
		ComponentVersion componentVersion = new ComponentVersion();
		Hashtable componentData = componentVersion.getComponentInfo();
		// A missing key prints as "null" through string concatenation.
		System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - " + "Hawk " + componentData.get("Name") + " - " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ componentData.get("Version") + " - " + componentData.get("Date")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public Hashtable getComponentInfo() {
		if (mComponentInfo != null) {
			return mComponentInfo;
		} else {
			return super.getComponentInfo();
		}
	}

	public ComponentVersion(String inName, String inVersion, int inMajorVersion, int inMinorVersion, int inUpdateVersion, String inDate) {
		super(inName, ComponentVersion.class, false);
		mComponentInfo = new Hashtable();
		mComponentInfo.put("Name", inName); //$NON-NLS-1$
		mComponentInfo.put("Version", inVersion); //$NON-NLS-1$
		// The numeric parts are boxed so they can sit in the Hashtable beside the strings.
		mComponentInfo.put("Major", new Integer(inMajorVersion)); //$NON-NLS-1$
		mComponentInfo.put("Minor", new Integer(inMinorVersion)); //$NON-NLS-1$
		mComponentInfo.put("Update", new Integer(inUpdateVersion)); //$NON-NLS-1$
		mComponentInfo.put("Date", inDate); //$NON-NLS-1$

	}
}
