package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * This class contains hard coded name of HawkPublisher component used by Release Number mechanism.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {

    /** Name of HawkPublisher component used by Release Number mechanism */
    private static final String COMPONENT_NAME = "hawkpublisher";
    
    
    public ComponentVersion() {
        // The false flag is passed through to AbstractComponentVersion as it stands; its meaning
        // is defined there.
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }
    
    /**
     * Make class loader to create an instance of this class.
     */
    public static void registerComponent() {
        // The instance is discarded; only the constructor's side effect of registering the
        // component matters.
        new ComponentVersion();
    }
    
    /**
     * Writes version info to output.
     */
    public static void main(String [] args) {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        
        // A missing key prints as "null" through string concatenation rather than throwing.
        System.out.println(
                componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk " +
                componentData.get("Name") + " - " +
                componentData.get("Version") + " - " +
                componentData.get("Date")
        );
    }
    
}
