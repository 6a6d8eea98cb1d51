package COM.TIBCO.hawk.talon;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * This class extends <code>AbstractComponentVersion</code>.  The name of 
 * the component is specified with the COMPONENT_NAME static variable. 
 */
public class ComponentVersion
    extends AbstractComponentVersion
    implements Component
{

    private static final String COMPONENT_NAME = "talon";

    /**
     * Constructor of this class.  
     */
    public ComponentVersion()
    {
	// The false flag and class literal are passed to AbstractComponentVersion, which reads the
	// component info for the "talon" name.
	super(COMPONENT_NAME,
		  ComponentVersion.class,
		  false);
    }


    /**
     * Utility method to register this component.  This method
     * has no mechanism to test to see if this component was
     * already registered.
     *
     */
    public static void registerComponent()
    {
	// Construction alone registers the component; calling this twice registers it twice.
	new ComponentVersion();
    }


    /**
     * Prints the vendor, name, version and date of this component
     * in one line.
     *
     * @param args unused.
     */
    public static void main( String[] args )
    {
	ComponentVersion componentVersion = new ComponentVersion();

	// Keys are the manifest vendor attribute plus the "Name", "Version" and "Date" entries; a
	// missing key prints as null.
	Hashtable componentData = componentVersion.getComponentInfo();
	
	// Return the component information in one string

	System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) 
		    + " - Hawk " + componentData.get(sKeyName) + " - " 
		    + componentData.get(sKeyVersion) + " - " + componentData.get(sKeyDate));
    }
} // ComponentVersion
