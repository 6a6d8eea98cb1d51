package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Version data for the "HawkAmi" component. It comes from the base class, or from fixed values
 * when the six-argument constructor is used.
 */
public class ComponentVersion 
    extends AbstractComponentVersion
    implements Component {

    /*-------------*/
    /* Constantes. */
    /*-------------*/

    /**
     * Name of the component.
     *
     */
    private static final String   COMPONENT_NAME =
        "HawkAmi";


    /*------------*/
    /* Variables. */
    /*------------*/

    /** Component information. */
    private Hashtable mComponentInfo = null;


    /*-------------*/
    /* Constructor */
    /*-------------*/

    /**
     * Construct component.
     *
     */
    public ComponentVersion() {
         super(COMPONENT_NAME, 
               ComponentVersion.class,
               false); // don't append date.
    }

    /*-------------------*/
    /* Register function */
    /*-------------------*/

    /**
     * Register component.
     *
     */
    public static void registerComponent() {
        // All work happens in the constructor, and the instance is not kept.
        new ComponentVersion();
    }

    /*----------------*/
    /* Main function. */
    /*----------------*/

    /**
     * Prints the component information.
     *
     * @param args command line arguments.
     *
     */
    public static void main(String [] args) { 
        ComponentVersion componentVersion =
            new ComponentVersion();

        Hashtable                componentData    =
            componentVersion.getComponentInfo();
            
        // The vendor is read with the Attributes.Name key and the rest with plain string keys. A
        // missing entry prints as "null".
        System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk "
                           + componentData.get("Name") + " - " 
                           + componentData.get("Version") + " - " 
                           + componentData.get("Date"));
    }

    /**
     * Get component information.
     *
     * @return component data. 
     *
     */
    public Hashtable getComponentInfo() {
        // Values passed to the six-argument constructor take precedence over what the base class
        // determines.
        if (mComponentInfo != null) {
            return mComponentInfo;
        } else {
            return super.getComponentInfo();
        }
    }

    /**
     * Contructor for component version that accepts component information
     * directly instead of determining it from the implementation info.
     *
     * @param inName Name of component.
     * @param inVersion Version string of component.
     * @param inMajorVersion Major version number.
     * @param inMinorVersion Minor version number.
     * @param inUpdateVersion Update version number.
     * @param inDate Build date of component.
     */
    public ComponentVersion(String inName,
                            String inVersion,
                            int inMajorVersion,
                            int inMinorVersion,
                            int inUpdateVersion,
                            String inDate) { 

         // The base class receives the given name but still this class, with the date not
         // appended.
         super(inName, 
               ComponentVersion.class,
               false); // don't append date.

        // Same keys that main reads, with the version numbers boxed. Hashtable rejects null
        // values, so a null inName, inVersion or inDate throws NullPointerException.
        mComponentInfo = new Hashtable();

        mComponentInfo.put("Name",
                           inName);
        mComponentInfo.put("Version",
                           inVersion);
        mComponentInfo.put("Major",
                           new Integer(inMajorVersion));
        mComponentInfo.put("Minor",
                           new Integer(inMinorVersion));
        mComponentInfo.put("Update",
                           new Integer(inUpdateVersion));
        mComponentInfo.put("Date",
                           inDate);
 
    }
}
