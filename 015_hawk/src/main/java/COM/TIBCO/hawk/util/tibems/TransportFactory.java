package COM.TIBCO.hawk.util.tibems;

import COM.TIBCO.hawk.util.SSLHelper;
import COM.TIBCO.hawk.util.security.PasswordObfuscation;

import com.tibco.tibjms.Tibjms;
import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Creates the TibrvTransport for TIBCO JMS mode.
 */
public class TransportFactory {

    public static String CNAME = TransportFactory.class.getName();

    private final static int reconnectIntervalDefault = 1000;
    private final static int reconnectCountDefault = 1800;
    private final static String reconnectAttamptsDefault = "1800,1000";
    private static int reconnectInterval = reconnectIntervalDefault;
    // 30 mins retry.
    private static int reconnectCount = reconnectCountDefault;

    // initialize reconnect attempts.
    static {
        // Lookup order: the reconnect property, then the library's current setting, then the
        // connect property. The first value that is not null wins.
        String attemps = System.getProperty("tibco.tibjms.reconnect.attempts");
        try {
            // The JMS library may be missing from the classpath, so the linkage error is caught
            // and the property fallbacks are used.
            if (attemps == null)
                attemps = Tibjms.getReconnectAttempts();
        } catch (NoClassDefFoundError ncfe) {
            // Tibems is not found; ignore error silently.
        }
        if (attemps == null) {
            attemps = System.getProperty("tibco.tibjms.connect.attempts");
        }
        // Format is 'count,interval'.
        if (attemps != null) {
            String countAsString;
            String intervalAsString;
            java.util.StringTokenizer tokenizer =
                    new java.util.StringTokenizer(attemps, ",");
            // Each of the two fields is optional. "5" sets only the count, and ",500" is read by
            // StringTokenizer as a count of 500.
            countAsString = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
            intervalAsString = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

            if (countAsString != null) {
                try {
                    reconnectCount = (Integer.valueOf(countAsString)).intValue();
                } catch (Exception fe) {
                    //Ignore in case of error.
                }
                // A value that does not parse keeps the previous value. Zero falls back to the
                // default, but negative numbers are kept.
                if (reconnectCount == 0)
                    reconnectCount = reconnectCountDefault;
            }
            if (intervalAsString != null) {
                try {
                    reconnectInterval = (Integer.valueOf(intervalAsString)).intValue();
                } catch (Exception fe) {
                    //Ignore in case of error.
                }
                if (reconnectInterval == 0)
                    reconnectInterval = reconnectIntervalDefault;
            }
        }
    }

    /**
     * Creates a new <code>TibrvTransport</code> object.
     *
     * @param url url of JMS server.
     * @param clientid to be used when establishing a connection to the server. For
     *                 shared connections, specify the same clientId for both shared
     *                 connections. Pass null for non shared connections.
     * @param uid name of user to connect to the server.
     * @param pw obfuscated password of user to connect to the server.
     * @param environment arguments to be used for the secure connection.
     * @param emulateReconnect boolean flag to be set for reconnect abstraction.
     * @throws Exception Unable to create the transport.
     * */
    public static TibrvTransport createTibrvJMSTransport(String url,
                                                         String clientid, String uid, String pw,
                                                         Hashtable environment,
                                                         boolean emulateReconnect)
            throws Exception {
        TibrvHawkJMSTransport rvjmsTransport = null;
        // Set the user specific reconnection attempts.
        // by default, it is 1800 attempts for every 1 sec.
        setReconnectAttempts();
        if (!SSLHelper.verifySslParameters(url, environment))
            throw new IllegalArgumentException(
                    "Invalid SSL options for EMS transport specified.");
        try {
            String pwPlain = PasswordObfuscation.decrypt(pw);

            rvjmsTransport =
                    new TibrvHawkJMSTransport(url, clientid, uid, pwPlain, environment, emulateReconnect);
        } catch (Exception e) {
            // A NullPointerException here usually comes from missing parameters, so it is wrapped
            // with a clearer message. Other exceptions are rethrown unchanged.
            if ((e instanceof NullPointerException)) {
                Exception ne = new TransportInitializationException(
                        ("Invalid or un-supported EMS parameters specified."), e);
                throw ne;
            } else
                throw e;
        } catch (Throwable t) {
            Exception je = new TransportInitializationException(
                    t.getMessage(), t);
            throw je;
        }
        return rvjmsTransport;
    }

    // Sets the reconnect attempts to reinitialize before the reconnection, if
    // the connection to the transport is lost.
    public static void setReconnectAttempts() {
        String attemps = getReconnectAttempts();
        // getReconnectAttempts never returns null, so this default is not reached.
        if (attemps == null)
            attemps = reconnectAttamptsDefault;
        Tibjms.setReconnectAttempts(attemps);
    }

    // Returns the interval between the reconnection attempts.
    public static int getReconnectInterval() {
        return reconnectInterval;
    }

    // Returns the number of times transport has to be reconnected.
    public static int getReconnectCount() {
        return reconnectCount;
    }

    // return the retry attempts for reconnection.
    static String getReconnectAttempts() {
        // Produces the "count,interval" form, for example "1800,1000" with the defaults.
        return ("" + reconnectCount + "," + reconnectInterval);
    }

    // Strips the given string into array of String tokens.
    private static String[] tokenize(final String input, final String delim) {
        if (input == null)
            return (new String[0]);
        Vector v = new Vector();
        StringTokenizer t = new StringTokenizer(input, delim);
        while (t.hasMoreTokens())
            v.addElement(t.nextToken());

        String[] cmd = new String[v.size()];
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = (String) v.elementAt(i);

        return cmd;
    }

    // Converts the given string into resulting string with all occurances matching
    // 'find' will be replaced by 'replaceWith' string.
    private static String replaceAll(String source, String find, String replaceWith) {
        // An empty find string would loop forever, since indexOf always matches at pos.
        if (source.indexOf(find) < 0)
            return source;

        int pos = 0;
        StringBuffer sb = new StringBuffer();
        while (true) {
            int newPos = source.indexOf(find, pos);
            if (newPos == -1)
                break;
            sb.append(source.substring(pos, newPos) + replaceWith);
            pos = newPos + find.length();
        }
        sb.append(source.substring(pos));
        return sb.toString();
    }

}
