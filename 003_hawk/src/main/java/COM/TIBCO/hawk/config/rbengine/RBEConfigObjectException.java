package COM.TIBCO.hawk.config.rbengine;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception to be thrown in HawkProject classes
 * this may also encapsulates an Exception.
 */

public class RBEConfigObjectException extends Exception {
  /**
   * Classname for logging
   */
  static String CNAME = RBEConfigObjectException.class.getName();
  /**
   * Encapsulated Exception
   */
  Exception _e = null;

  /**
   * Construct an Exception for HawkProject classes
   *
   * @param s detailed information of the Exception
   */
  public RBEConfigObjectException(String s) {
    super(s);
  }

  /**
   * Encapsulate an exception within the HawkProjectException
   *
   * @param e the Exception to be encapsulated
   */
  protected RBEConfigObjectException(Exception e) {
    // getMessage may be null, giving an exception with no message; the cause is kept only in _e,
    // not as the standard cause.
    this(e.getMessage());
    _e = e;
  }

  /**
   * Prints encapsulated e stackTrace, if e is set.
   * Then call <code>super.printStackTrace(s)</code>.
   *
   * @param s the output stream
   */
  public void printStackTrace(PrintStream s) {
    // The wrapped trace is printed before this one, so output shows the underlying failure first.
    if (_e != null) {
      _e.printStackTrace(s);
    }
    super.printStackTrace(s);
  }

  /**
   * Prints encapsulated e stackTrace, if e is set.
   * Then call <code>super.printStackTrace(s)</code>.
   *
   * @param s the print stream
   */
  public void printStackTrace(PrintWriter s) {
    if (_e != null) {
      _e.printStackTrace(s);
    }
    super.printStackTrace(s);
  }

}
