package COM.TIBCO.hawk.console.security;

/**
 * This class represents an error emitted by the Hawk security plug-in mechanism
 * Such exception is used by Hawk security plug-ins to report errors.
 */
public class HsFrameworkException extends Exception {

	/** Serial version UID */
	private static final long serialVersionUID = 2193364912222625283L;

	/** Constructs a new exception with the specified detail message */
	public HsFrameworkException(String msg) {
		// Used for framework state errors, such as a missing plug-in, a class that cannot be
		// loaded, or use before initialization.
		super (msg);
	}
}
