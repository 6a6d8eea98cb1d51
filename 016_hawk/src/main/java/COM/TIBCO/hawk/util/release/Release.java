package COM.TIBCO.hawk.util.release;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Release holds the version information of the release and of every
 * component registered by constructing its ComponentVersion.
 */
public class Release {

    /** Registered components, keyed by component name. */
    private static Hashtable sComponents = new Hashtable();

    /** Version information of the release, read from the jar of this class. */
    private static Hashtable sReleaseInfo =
        AbstractComponentVersion.readComponentInfo("Release", Release.class, false);

    private Release() {
    }

    /**
     * Registers a component; a later registration under the same name
     * replaces the earlier one.
     */
    static void registerComponent(String name, Component component) {
        // Hashtable put is synchronized; a null name or component throws NullPointerException.
        sComponents.put(name, component);
    }

    /**
     * Returns the release information: Name, Version, Major, Minor, Update and Date.
     */
    public static Hashtable getReleaseInfo() {
        // The shared table itself is returned, so a change by one caller is seen by all.
        return sReleaseInfo;
    }

    public static int getMajor() {
        // The numbers are always present, since readComponentInfo stores all three.
        return ((Integer)sReleaseInfo.get(Component.sKeyMajorVersion)).intValue();
    }

    public static int getMinor() {
        return ((Integer)sReleaseInfo.get(Component.sKeyMinorVersion)).intValue();
    }

    public static int getUpdate() {
        return ((Integer)sReleaseInfo.get(Component.sKeyUpdateVersion)).intValue();
    }

    /**
     * Returns a table of the registered components: each key is a component
     * name and each value the Hashtable of that component's information.
     */
    public static Hashtable getComponentInfo() {
        Hashtable info = new Hashtable();
        // Hashtable methods lock the table itself, so holding that lock keeps registrations out
        // while the keys are enumerated.
        synchronized (sComponents) {
            for (Enumeration e = sComponents.keys(); e.hasMoreElements(); ) {
                String name = (String)e.nextElement();
                Hashtable componentInfo = ((Component)sComponents.get(name)).getComponentInfo();
                // A component whose table is null is left out.
                if (componentInfo != null)
                    info.put(name, componentInfo);
            }
        }
        return info;
    }
}
