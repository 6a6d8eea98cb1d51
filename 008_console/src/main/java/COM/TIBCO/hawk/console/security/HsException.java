package COM.TIBCO.hawk.console.security;

/**
 * This class represents an error emitted by the Hawk security plug-in mechanism
 * Such exception is used by Hawk security plug-ins to report errors.
 */
public class HsException extends Exception {

	/** serial version UID */
	private static final long serialVersionUID = -6230473179804476179L;

	/** Constructs a new exception with the specified detail message */
	public HsException(String msg) {
		// The exception carries only a message, with no cause chaining.
		super (msg);
	}
}
