/*
 * Checked exception that carries no message or cause.
 */
package COM.TIBCO.hawk.util.tibrv;

public class TimedOutException extends Exception {
  static final long serialVersionUID = -7134245184849486217L;

	public TimedOutException() {
		super();
	}

}
