package COM.TIBCO.hawk.console.hawkeye;

/**
 * Thrown when a console component cannot be initialized with the given settings.
 */
public class ConsoleInitializationException extends ConsoleException {

    private static final long serialVersionUID = -4275011934127096631L;

    public ConsoleInitializationException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause so that getLowestCause can reach the original failure.
     */
    public ConsoleInitializationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
