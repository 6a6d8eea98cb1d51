/*
 * Supplies the console's user messages as a list resource bundle, and getResources loads it by
 * this class's name. Each int constant becomes its decimal string to form the key, and getContents
 * hands the key and text pairs to the bundle lookup. The texts carry {0}, {1} and {2} placeholders
 * that the caller fills in.
 */
package COM.TIBCO.hawk.jshma.plugin;

import COM.TIBCO.hawk.utilities.resources.ListResource;

import java.util.ResourceBundle;

/**
 * The messages of the console classes, keyed by number.
 */
public class PluginResources extends ListResource
{
    public static final int CONSOLE_NOT_RUNNING = 300;
    public static final int AGENT_NOT_FOUND = 301;
    public static final int INVOCATION_FAILED = 302;
    public static final int MICROAGENT_NOT_FOUND = 303;
    public static final int NO_COLUMN_NAMES = 341;
    public static final int UNKNOWN_COLUMN = 342;
    public static final int EXTRACT_FAILED = 343;
    public static final int METHOD_NOT_FOUND = 346;
    public static final int UNKNOWN_ARGUMENT_TYPE = 347;
    public static final int ACTION_METHOD_REFUSED = 352;

    /**
     * The cast holds only if the bundle found for this name is a PluginResources or a subclass of
     * it.
     */
    public static PluginResources getResources()
    {
        return (PluginResources) ResourceBundle.getBundle(PluginResources.class.getName());
    }

    public Object[][] getContents()
    {
        return mContents;
    }

    /**
     * Keys are decimal strings, so AGENT_NOT_FOUND is looked up as "301" and never as the int 301.
     * The numbers are not consecutive, so the key set cannot be rebuilt from a range.
     */
    static final Object[][] mContents =
    {
        { Integer.toString(CONSOLE_NOT_RUNNING), "The console of Hawk domain {0} is not running." },
        { Integer.toString(AGENT_NOT_FOUND), "Agent {0} is not alive in Hawk domain {1}." },
        { Integer.toString(INVOCATION_FAILED), "Invocation of {1} on microagent {0} failed: {2}" },
        { Integer.toString(MICROAGENT_NOT_FOUND), "Microagent {1} not found on agent {0}." },
        { Integer.toString(NO_COLUMN_NAMES), "The method result has no column names." },
        { Integer.toString(UNKNOWN_COLUMN), "The method result holds an unknown column {0}." },
        { Integer.toString(EXTRACT_FAILED), "The method result could not be read: {0}" },
        { Integer.toString(METHOD_NOT_FOUND), "Microagent {0} has no method {1}." },
        { Integer.toString(UNKNOWN_ARGUMENT_TYPE), "Unknown argument type {0}." },
        { Integer.toString(ACTION_METHOD_REFUSED), "Method {1} of microagent {0} is not an information method." },
    };
}
