/*
 * Identifies this module as the hawkconsole_tibas component by passing that name and this class to
 * AbstractComponentVersion. main prints a single line made from the component info table: vendor,
 * the word Hawk, then name, version and date.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Component Version
 *
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {
	
    private static final String COMPONENT_NAME ="hawkconsole_tibas";

    public ComponentVersion() {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    public static void registerComponent() {
        // The instance is discarded, so any registration effect comes from the superclass
        // constructor.
        new ComponentVersion();
    }
    
    public static void main (String[] args) {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        // A key missing from the table prints as the text null, because string concatenation
        // renders null that way.
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - " +
        		"Hawk " +
        		componentData.get("Name") + " - " +
        		componentData.get("Version") + " - " +
        		componentData.get("Date"));
    }
}
