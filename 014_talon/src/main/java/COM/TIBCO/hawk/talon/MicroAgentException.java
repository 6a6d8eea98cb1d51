package COM.TIBCO.hawk.talon;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

/**
 * Indicates the occurrence of an exception associated with a microagent.
 */
public class MicroAgentException extends Exception implements Serializable {
	static final long serialVersionUID = -1809497721409801059L;

	/**
	 * The wrapped exception is held in serialized form; it is null when none was given.
	 */
	byte[] e;

	/**
	 * Constructs a MicroAgentException with an explanation of the exception.
	 *
	 * @param msg reason for the exception
	 */
	public MicroAgentException(String msg) {
		super(msg);
	}

	/**
	 * Constructs an exception container for a microagent failure.
	 *
	 * @param e the original exception thrown during method invocation.
	 */
	public MicroAgentException(Exception e) throws IOException {
		// With a null cause the message is null as well.
		super(e != null ? e.toString() : null);
		if (e != null) {
			// A serialization failure surfaces as the IOException this constructor declares.
			this.e = TalonUtil.serialize(e);
		}
	}

	/**
	 * Constructs an exception container for a microagent failure.
	 *
	 * @param msg the reason for the exception
	 * @param e the original exception thrown during method invocation.
	 */
	public MicroAgentException(String msg, Exception e) throws IOException {
		// A null e is still concatenated, giving "msg, Wrapping: null".
		super(msg + ", Wrapping: " + e);
		if (e != null) {
			this.e = TalonUtil.serialize(e);
		}
	}

	/**
	 * Returns the embedded exception that caused this exception,
	 * or null if the exception does not have an embedded exception object.
	 *
	 * @return the original exception that caused this exception, or null
	 * @exception ClassNotFoundException if the exception object could not be
	 * translated into the real exception
	 * @exception IOException if the exception object could not be transferred
	 * from the microagent server
	 */
	 public Exception getException()
	 	throws ClassNotFoundException, IOException {
	 	if (e == null) {
	 		return null;
	 	}
		try {
		 	return (Exception) TalonUtil.deserialize(e);
		} catch (OptionalDataException ode) {
			// An OptionalDataException while reading gives null, the same result as having no
			// embedded exception.
			return null;
		}
	}
}
