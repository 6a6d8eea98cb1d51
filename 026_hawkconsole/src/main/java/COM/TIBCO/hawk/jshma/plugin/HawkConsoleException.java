package COM.TIBCO.hawk.jshma.plugin;

/**
 * A failure of the console: an agent or microagent that is not known, a method that the
 * microagent does not have, or a console that is not running.
 */
public class HawkConsoleException extends Exception
{
    public HawkConsoleException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so it shows in the stack trace.
     */
    public HawkConsoleException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
