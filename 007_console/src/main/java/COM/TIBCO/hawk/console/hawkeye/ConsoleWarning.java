package COM.TIBCO.hawk.console.hawkeye;

/**
 * An internal warning reported by a monitor through a WarningExceptionEvent.
 */
public class ConsoleWarning extends ConsoleException {

    private static final long serialVersionUID = -1786520364316245312L;

    /**
     * This class has only a message constructor, so no cause can be attached.
     */
    public ConsoleWarning(String msg) {
        super(msg);
    }
}
