package COM.TIBCO.hawk.console.hawkeye;

/**
 * Base class of the exceptions raised by the console API.
 */
public class ConsoleException extends Exception {

    private static final long serialVersionUID = 3312580944367414722L;

    public ConsoleException(String msg) {
        super(msg);
    }

    public ConsoleException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Follows the chain of causes down to the first exception raised.
     * @param t the exception caught
     * @return the innermost cause, or t itself when it has no cause
     */
    public static Throwable getLowestCause(Throwable t) {
        Throwable lowest = t;
        // Stops at a null cause or at a cause that is the exception itself. Returns null when t is
        // null.
        while (lowest != null && lowest.getCause() != null && lowest.getCause() != lowest)
            lowest = lowest.getCause();
        return lowest;
    }
}
