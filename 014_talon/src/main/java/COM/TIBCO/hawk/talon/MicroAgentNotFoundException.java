package COM.TIBCO.hawk.talon;

import java.io.Serializable;

/**
 * Indicates that the specified microagent was not found.
 */
public class MicroAgentNotFoundException extends MicroAgentException implements
		Serializable {
	static final long serialVersionUID = -5092496299309816728L;

	/**
	 * Constructs a microagent not found exception with an
	 * explanation of the exception.
	 *
	 * @param msg reason for the exception.
	 */
	public MicroAgentNotFoundException (String msg) {
		// No wrapped exception is stored, so getException() returns null.
		super(msg);
	}
}
