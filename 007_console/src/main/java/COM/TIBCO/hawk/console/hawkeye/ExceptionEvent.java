package COM.TIBCO.hawk.console.hawkeye;

import java.util.EventObject;

/**
 * Base class of the events that carry an exception raised inside a monitor.
 */
public class ExceptionEvent extends EventObject {

    private static final long serialVersionUID = -5403387722306931542L;

    private ConsoleException e;

    /**
     * EventObject throws IllegalArgumentException for a null source. The exception may be null.
     */
    public ExceptionEvent(Object source, ConsoleException e) {
        super(source);
        this.e = e;
    }

    /**
     * @return the exception this event carries
     */
    public ConsoleException getException() {
        return e;
    }
}
