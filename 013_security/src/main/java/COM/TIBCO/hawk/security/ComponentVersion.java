/*
 * Builds version information for the hawksecurity component by passing its name and this class to
 * the inherited constructor; main creates one instance and prints vendor, name, version and date
 * from its component info table.
 */
package COM.TIBCO.hawk.security;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 *  Hawk Security Component Version Information.
 *
 */
public class ComponentVersion
 extends AbstractComponentVersion implements Component {

    private static final String COMPONENT_NAME = "hawksecurity";

    /**
     * Creates a new <code>ComponentVersion</code> instance.
     *
     */
    public ComponentVersion() {
        super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    /**
     * Register this component.
     */
    public static void registerComponent() {
        // The new instance is discarded, so any effect comes from the inherited constructor.
        new ComponentVersion();
    }

    /**
     * main method.
     */
    public static void main(final String args[]) {
        ComponentVersion cv = new ComponentVersion();
        Hashtable h = cv.getComponentInfo();
        // A missing key prints as null through string concatenation.
        System.out.println(h.get(Attributes.Name.IMPLEMENTATION_VENDOR)+
                           " - Hawk "+
                           h.get(sKeyName)+" - "+
                           h.get(sKeyVersion)+" - "+
                           h.get(sKeyDate));
    }
}
