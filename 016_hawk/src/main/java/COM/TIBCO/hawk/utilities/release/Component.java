package COM.TIBCO.hawk.utilities.release;

import java.util.Hashtable;

/** 
 * The <code>Component</code> Interface defines the methods associated
 * with implementing a simple component.  This interface specifies
 * the method(s) required to expose basic component version information.
 *
 */

public interface Component {
    /**
     * Tag strings are placeholders; the matching sDefault values below are what stand in when no
     * real value replaces them.
     */
    public static final String  sTagVersion = "_VERSION___TAG_";

    public static final String  sTagMajorVersion = "_VERSION_MAJOR_";

    public static final String  sTagMinorVersion = "_VERSION_MINOR_";

    public static final String  sTagUpdateVersion = "_VERSION_PATCH_";

    public static final String  sTagDate = "_DATE_";

    public static final String  sDefaultVersion = "<none>";

    public static final String  sDefaultMajorVersion = "0";

    public static final String  sDefaultMinorVersion = "0";

    public static final String  sDefaultUpdateVersion = "0";

    public static final String  sDefaultDate = "<none>";


    /**
     * Key names for the Hashtable returned by getComponentInfo; each sKey pairs with the sHelp
     * text of the same suffix.
     */
    public static final String  sKeyName = "Name";
    public static final String  sKeyVersion = "Version";
    public static final String  sKeyMajorVersion = "Major";
    public static final String  sKeyMinorVersion = "Minor";
    public static final String  sKeyUpdateVersion = "Update";
    public static final String  sKeyDate = "Date";


    /**
     * Help text for each key above, in the same order.
     */
    public static final String  sHelpName = "The name of the application which implements this microagent.";
    public static final String  sHelpVersion = "The release version.";
    public static final String  sHelpMajorVersion = "The release version major number.";
    public static final String  sHelpMinorVersion = "The release version minor number.";
    public static final String  sHelpUpdateVersion = "The release version update number.";
    public static final String  sHelpDate = "The release date.";
    

    /** 
     * Returns a table of string key/value pairs which describe the component.
     * @return Returns the component description data as a table of key/value pairs.
     */

    public Hashtable getComponentInfo();

}
