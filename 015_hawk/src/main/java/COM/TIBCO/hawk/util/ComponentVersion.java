package COM.TIBCO.hawk.util;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * ComponentVersion is a class which allows registration of the Hawk Utility package
 * version and date information. It implements
 * <code>COM.TIBCO.hawk.util.release.Component</code> and provides the
 * <code>registerComponent()</code> no arguments static method.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {

    /**
     * Name reported for this component; main below reads it back under the "Name" key of the
     * component info.
     */
    private static final String COMPONENT_NAME = "HawkUtil";

    /**
     * A Constructor to initialize the Component Info object.
     */
    public ComponentVersion(){
        super(COMPONENT_NAME,ComponentVersion.class,false);
    }

    /**
     * Registers this component.  The <code>COM.TIBCO.hawk.util.release.Component</code>
     * interface enforces this method for the component to be recognized.
     */
    public static void registerComponent(){
        // The instance is not kept, so any registration effect comes from the constructor chain
        // alone.
        new ComponentVersion();
    }

    /**
     * A <code>main</code> to test this component.
     */
    public static void main(String[] args) {
	ComponentVersion componentVersion = new ComponentVersion();
	// The keys read below ("Name", "Version", "Date" and the vendor attribute) must be ones the
	// superclass fills in.
	Hashtable componentData = componentVersion.getComponentInfo();
	System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk " + 
				componentData.get(sKeyName) + " - " + 
				componentData.get(sKeyVersion) + " - " + 
				componentData.get(sKeyDate));
    }
}
