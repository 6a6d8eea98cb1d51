package COM.TIBCO.hawk.console.hawkeye;

/**
 * An internal error reported by a monitor through an ErrorExceptionEvent.
 */
public class ConsoleError extends ConsoleException {

    private static final long serialVersionUID = 6407237826519290135L;

    /**
     * This class has only a message constructor, so no cause can be attached.
     */
    public ConsoleError(String msg) {
        super(msg);
    }
}
