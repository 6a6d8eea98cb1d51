package com.tibco.hawk.console;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 *  Class ComponentVersion extends AbstractComponentVersion
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {
	private static final String COMPONENT_NAME = "hawk_monitoring_console_admin";

    /**
     * Creates a new ComponentVersion object
     */
    public ComponentVersion() {
	// The false flag is passed through to AbstractComponentVersion unchanged.
	super(COMPONENT_NAME, ComponentVersion.class, false);
    }

    public static void registerComponent() {
        // Construction alone is relied on to register the component; the instance is discarded.
        new ComponentVersion();
    }

    /**
     * Prints the component's vendor, name, version and date.
     *
     * @param args Program's command arguments.
     */
    public static void main( String[] args ) {
        ComponentVersion cv = new ComponentVersion(  );
        Hashtable htInfo = cv.getComponentInfo(  );
        // The keys "Name", "Version" and "Date" must match those filled by getComponentInfo, or
        // null is printed.
        System.out.println( htInfo.get( Attributes.Name.IMPLEMENTATION_VENDOR ) +
            " - Hawk " + htInfo.get( "Name" ) + 
            " - " + htInfo.get( "Version" ) +
            " - " + htInfo.get( "Date" ) );
    } // main
}
