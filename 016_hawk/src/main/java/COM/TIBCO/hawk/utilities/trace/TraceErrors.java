package COM.TIBCO.hawk.utilities.trace;

/**
 * Defines the error codes associated with the trace package.
 * These <i>int</i> values are the keys to user-friendly exception strings.
 *
 */

public class TraceErrors {
    /**
     * Constant holder only; it is never instantiated.
     */
    private TraceErrors() {
    }


    /**
     * Trace codes sit in the 1000 range, apart from resource codes at 2001.
     */
    public static final int TRACE_INIT_ERR = 1001;

    public static final int TRACE_NO_DIR_ERR = 1002;

    public static final int TRACE_NO_PERMISSION_ERR = 1003;
}
