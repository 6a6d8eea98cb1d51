package COM.TIBCO.hawk.util.release;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * AbstractComponentVersion builds the version information of a component
 * from the manifest of the jar file that holds the component's class, and
 * registers the component with <code>Release</code>.
 * <p>
 * The version string comes from the Implementation-Version attribute, in the
 * form "&lt;major&gt;.&lt;minor&gt;.&lt;update&gt; V&lt;build&gt;" ("0.0.0 V0" when unknown);
 * callers keep the text before " V" as the plain version. The vendor comes
 * from Implementation-Vendor, and the date from Build-Date, else from the
 * time stamp of the class file.
 */
public abstract class AbstractComponentVersion implements Component {

    /** Manifest attribute holding the build date. */
    static final String sAttrBuildDate = "Build-Date";

    /**
     * Built once in the constructor and returned as is by getComponentInfo.
     */
    private Hashtable mInfo;

    /**
     * Reads the component information and registers this component.
     * @param name the name of the component
     * @param componentClass a class of the component, used to locate its jar file
     * @param appendDate true to append the date to the version string
     */
    public AbstractComponentVersion(String name, Class componentClass, boolean appendDate) {
        // The table is read before registering, so a registered component already has its
        // information.
        mInfo = readComponentInfo(name, componentClass, appendDate);
        Release.registerComponent(name, this);
    }

    /**
     * Returns the component information: Name, Version, Major, Minor, Update,
     * Date and, when known, the vendor under Attributes.Name.IMPLEMENTATION_VENDOR.
     */
    public Hashtable getComponentInfo() {
        return mInfo;
    }

    public String getName() {
        return (String)getComponentInfo().get(sKeyName);
    }

    public String getVersion() {
        return (String)getComponentInfo().get(sKeyVersion);
    }

    public String getBuildDate() {
        return (String)getComponentInfo().get(sKeyDate);
    }

    /**
     * Builds the information table of the component whose class is given.
     */
    static Hashtable readComponentInfo(String name, Class componentClass, boolean appendDate) {
        Attributes attrs = readManifest(componentClass);
        // With no manifest, all three values are null and the defaults below apply.
        String version = (attrs == null) ? null : attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        String vendor = (attrs == null) ? null : attrs.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
        String date = (attrs == null) ? null : attrs.getValue(sAttrBuildDate);
        // Build-Date takes precedence; the class file time is used only without it.
        if (date == null)
            date = classDate(componentClass);
        // The default version is parsed below like any read one, giving zeros.
        if (version == null)
            version = sDefaultMajorVersion + "." + sDefaultMinorVersion + "." + sDefaultUpdateVersion + " V0";
        // Numbers come from the version alone, before any date is appended; for example "5.4.1
        // V12" gives 5, 4 and 1.
        int[] numbers = parseVersion(version);
        if (appendDate)
            version = version + " " + date;

        Hashtable info = new Hashtable();
        info.put(sKeyName, name);
        info.put(sKeyVersion, version);
        info.put(sKeyMajorVersion, new Integer(numbers[0]));
        info.put(sKeyMinorVersion, new Integer(numbers[1]));
        info.put(sKeyUpdateVersion, new Integer(numbers[2]));
        info.put(sKeyDate, date);
        // Hashtable rejects null values, so the vendor is stored only when the manifest has one.
        if (vendor != null)
            info.put(Attributes.Name.IMPLEMENTATION_VENDOR, vendor);
        return info;
    }

    /**
     * Splits "major.minor.update" (any trailing qualifier ignored) into numbers;
     * missing numbers are 0.
     */
    static int[] parseVersion(String version) {
        // Examples: "5.4.1 V12" gives {5,4,1}, "5.4" gives {5,4,0}, "V5" gives {0,0,0}, "5..1"
        // gives {5,0,0}. A digit run too large for an int throws NumberFormatException.
        int[] numbers = new int[3];
        int n = 0;
        int i = 0;
        while (n < 3 && i < version.length() && Character.isDigit(version.charAt(i))) {
            int start = i;
            while (i < version.length() && Character.isDigit(version.charAt(i)))
                i++;
            numbers[n++] = Integer.parseInt(version.substring(start, i));
            // Any character other than '.' ends parsing, so a qualifier after the numbers is
            // ignored.
            if (i < version.length() && version.charAt(i) == '.')
                i++;
            else
                break;
        }
        return numbers;
    }

    /**
     * Returns the main attributes of the manifest of the jar file or class
     * directory that holds the class, or null when it has no manifest.
     */
    private static Attributes readManifest(Class componentClass) {
        try {
            // The code source or its location may be null, for example for classes from the boot
            // class path.
            CodeSource cs = componentClass.getProtectionDomain().getCodeSource();
            if (cs == null || cs.getLocation() == null)
                return null;
            URL location = cs.getLocation();
            InputStream in;
            // A jar is read as a jar; a location ending in '/' is a class directory holding
            // META-INF/MANIFEST.MF; anything else has no manifest here.
            if (location.getPath().endsWith(".jar"))
                in = location.openStream();
            else if (location.getPath().endsWith("/"))
                return readManifest(new URL(location, "META-INF/MANIFEST.MF"));
            else
                return null;
            try {
                // JarInputStream only finds a manifest stored among the first entries of the jar;
                // otherwise this gives null.
                Manifest mf = new JarInputStream(in).getManifest();
                return (mf == null) ? null : mf.getMainAttributes();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Returns the main attributes of the manifest file at the URL, or null
     * when there is none.
     */
    private static Attributes readManifest(URL manifest) throws IOException {
        try {
            InputStream in = manifest.openStream();
            try {
                return new Manifest(in).getMainAttributes();
            } finally {
                in.close();
            }
        } catch (java.io.FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the modification date of the class file, or the default date
     * when it is not known.
     */
    private static String classDate(Class componentClass) {
        String className = componentClass.getName();
        // The simple name resolves against the class's package; for a nested class it keeps the
        // Outer$Inner form of the file name.
        URL url = componentClass.getResource(className.substring(className.lastIndexOf('.') + 1) + ".class");
        if (url == null)
            return sDefaultDate;
        try {
            URLConnection con = url.openConnection();
            long time = con.getLastModified();
            // The stream is opened and closed so the connection does not keep the file open.
            con.getInputStream().close();
            // URLConnection reports 0 when the modification time is not known.
            if (time <= 0)
                return sDefaultDate;
            // Formatted as year-month-day in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        } catch (IOException e) {
            return sDefaultDate;
        }
    }
}
