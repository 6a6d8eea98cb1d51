package COM.TIBCO.hawk.util;

import COM.TIBCO.hawk.util.arguments.PropertyTable;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * SSLHelper collects the ssl_* options of a program into the SSL
 * environment handed to the JMS transport, and checks that environment
 * against the server URL.
 * <p>
 * Each option is stored under its own name (for example "ssl_trusted").
 * Options without a value (ssl_trace, ssl_debug_trace) are stored as "true";
 * ssl_no_verify_host and ssl_no_verify_hostname store "disabled" under
 * ssl_verify_host and ssl_verify_hostname. Several ssl_trusted files are
 * kept as one value separated by ';'.
 */
public class SSLHelper {

    /** Options that take one value. */
    private static final String[] sValueOptions = {
        "ssl_vendor", "ssl_trusted", "ssl_expected_hostname", "ssl_identity",
        "ssl_identity_encoding", "ssl_private_key", "ssl_private_key_encoding",
        "ssl_password", "ssl_verify_host", "ssl_verify_hostname", "ssl_ciphers",
        "ssl_trace", "ssl_debug_trace", "ssl_debug" };

    /** Options that take no value. */
    private static final String[] sFlagOptions = {
        "ssl_trace", "ssl_debug_trace", "ssl_debug",
        "ssl_no_verify_host", "ssl_no_verify_hostname" };

    private SSLHelper() {
    }

    /**
     * Parses one ssl option of a property table (an -M group of ArgumentTable).
     * @param pt the property table
     * @param prop the option name, without the leading '-'
     * @param environment the SSL environment to store the option into
     * @return true if prop is an ssl option and was stored, false if it is not an ssl option
     * @exception IllegalArgumentException if the option is unknown or has a wrong number of values
     */
    public static boolean parseSslParameter(PropertyTable pt, String prop, Hashtable environment) {
        if (!prop.startsWith("ssl_"))
            return false;
        // One row per occurrence of the option. null means the option was not given, which is
        // reported as not stored.
        String[][] t = pt.getPropertyValueTable(prop);
        if (t == null)
            return false;
        // Each occurrence is stored in turn. Repeated ssl_trusted options join, e.g. a.pem then
        // b.pem give "a.pem;b.pem"; other repeated options keep the last value.
        for (int i = 0; i < t.length; i++) {
            if (t[i].length == 0)
                store(prop, null, environment);
            else if (t[i].length == 1)
                store(prop, t[i][0], environment);
            else
                throw new IllegalArgumentException("Property -" + prop + " takes at most one value.");
        }
        return true;
    }

    /**
     * Parses one ssl option given as "name" or "name=value".
     * @param parameter the option text
     * @param environment the SSL environment to store the option into
     * @return true if parameter is an ssl option and was stored, false if it is not an ssl option
     * @exception IllegalArgumentException if the option is unknown or its value is missing
     */
    public static boolean parseSslParameter(String parameter, Hashtable environment) {
        if (parameter == null || !parameter.startsWith("ssl_"))
            return false;
        // Text after the first '=' is the value. "ssl_trusted=" stores an empty string rather than
        // a flag, and "ssl_ciphers=a=b" stores "a=b".
        int eq = parameter.indexOf('=');
        if (eq < 0)
            store(parameter, null, environment);
        else
            store(parameter.substring(0, eq), parameter.substring(eq + 1), environment);
        return true;
    }

    /**
     * Checks the SSL environment against the server URL: ssl options may
     * only be given for a URL that names an ssl:// server.
     * @param url the server URL(s), separated by ','
     * @param environment the SSL environment, may be null
     * @return true if the options suit the URL
     */
    public static boolean verifySslParameters(String url, Hashtable environment) {
        // No ssl options suit any URL, even null.
        if (environment == null || environment.isEmpty())
            return true;
        if (url == null)
            return false;
        StringTokenizer st = new StringTokenizer(url, ",");
        while (st.hasMoreTokens()) {
            if (st.nextToken().trim().toLowerCase().startsWith("ssl://"))
                return true;
        }
        return false;
    }

    private static void store(String name, String value, Hashtable environment) {
        // A missing value is allowed only for a flag. ssl_trace, ssl_debug_trace and ssl_debug are
        // in both lists and may be given either way.
        if (value == null) {
            if (!contains(sFlagOptions, name))
                throw new IllegalArgumentException("Property -" + name + " requires a value.");
            // The negative options are stored under the positive name. ssl_no_verify_host given
            // with a value is rejected as unsupported.
            if (name.equals("ssl_no_verify_host"))
                environment.put("ssl_verify_host", "disabled");
            else if (name.equals("ssl_no_verify_hostname"))
                environment.put("ssl_verify_hostname", "disabled");
            else
                environment.put(name, "true");
            return;
        }
        if (!contains(sValueOptions, name))
            throw new IllegalArgumentException("Property -" + name + " is not a supported SSL option.");
        Object old = environment.get(name);
        // Only ssl_trusted accumulates; any other option given again replaces the earlier value.
        if (name.equals("ssl_trusted") && old != null)
            value = old + ";" + value;
        environment.put(name, value);
    }

    private static boolean contains(String[] names, String name) {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return true;
        return false;
    }
}
