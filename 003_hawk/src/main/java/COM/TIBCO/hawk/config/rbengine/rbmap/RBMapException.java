package COM.TIBCO.hawk.config.rbengine.rbmap;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;

/**
 * Exception to be thrown in HawkProject classes
 * this may also encapsulates an Exception.
 */

public class RBMapException extends RBEConfigObjectException {
	
	/**
	 * Construct an Exception for HawkProject classes
	 *
	 * @param s detailed information of the Exception
	 */
	public RBMapException(String s) {
		// The message is passed through unchanged.
		super(s);
	}

	/**
	 * Encapsulate an exception within the HawkProjectException
	 *
	 * @param e the Exception to be encapsulated
	 */
	public RBMapException(Exception e) {
		// The cause is kept for printStackTrace, which prints the wrapped trace before this one.
		super(e);
	}

}
