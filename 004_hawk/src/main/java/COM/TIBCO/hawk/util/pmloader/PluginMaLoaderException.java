package COM.TIBCO.hawk.util.pmloader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MAGEN-GENERATED MICROAGENT UTILITY CLASS.
 * <p>
 * Internal exception when {@link PluginMaLoader PluginMaLoader} class
 * encounters an error. Adds an error code.
 *
 * @see PluginMaLoader
 */
public class PluginMaLoaderException extends Exception {

    private int m_code;

    /**
     * Method to return lowest-level
     * cause if available.
     */
    public static Throwable getLowestCause (Throwable cause) {

        // A null input gives null, so callers can pass getCause() results straight in.
        if (cause == null) {

            return null;
        }

        Throwable ll = null;

        // The class is matched by name, so the Rendezvous library does not have to be on the
        // classpath. Its wrapped exception is read from a public field named "internal".
        if (cause.getClass().getName().equals("com.tibco.tibrv.TibrvException")) {

            try {
                Field f = cause.getClass().getField("internal");
                Object val = f.get(cause);

                if (val instanceof Throwable) {
                    ll = (Throwable) val;
                }
            } catch (Exception ex) {
                // ignore
            }
        } else {

            // Other exceptions are checked for a getLinkedException() method, the pattern used by
            // JMS-style exceptions. If the method is missing, or calling it fails, the standard
            // cause is used instead.
            try {
                Method m = cause.getClass().getMethod("getLinkedException", (Class[])null);
                if (m != null) {
                    ll = (Throwable) m.invoke (cause, (Object[])null);
                }
            } catch (Throwable ex) {
                // ignore
            }
        }

        // Falls back to the standard Java cause chain when no library-specific link was found.
        if (ll == null) {
            ll = cause.getCause();
        }

        // An exception with no further link is the lowest cause and is returned as is.
        if(ll == null) {
            return cause;
        }

        // Recurses down the chain. For example, A wrapping B wrapping C returns C. A cycle in the
        // chain never ends and overflows the stack.
        return getLowestCause(ll);
    }

    /**
     * Constructor. Creates an exception to indicate a runtime
     * error in the {@link PluginMaLoader PluginMaLoader} class.
     *
     * @param code Error code associated with the exceptional condition.
     * @param error Error text associated with the exceptional condition.
     */
    public PluginMaLoaderException(int code, String error) {

        super(error);

        m_code = code;
    }

    /**
     * Constructor. Creates an exception to indicate a runtime
     * error in the {@link PluginMaLoader PluginMaLoader} class
     * chained to another exception.
     *
     * @param code Error code associated with the exceptional condition.
     * @param error Error text associated with the exceptional condition.
     * @param cause primary cause of error.
     */
    public PluginMaLoaderException(int code, String error, Throwable cause) {

        super(error);

        // initCause can be called only once per exception, so the cause must not be set again
        // later.
        initCause(cause);

        m_code = code;
    }

    /**
     * Get the error code associated with the error.
     *
     * @return error code.
     */
    public int getCode() {

        return m_code;
    }
}
