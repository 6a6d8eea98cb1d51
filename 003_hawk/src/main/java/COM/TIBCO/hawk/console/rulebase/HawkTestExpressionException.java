package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.console.configuration.HawkConfigObjectException;

/**
 * Hawk Test Expression Exception.  Parent class to
 * <code>TestExpressionException</code> and
 * <code>LogicalExpressionException</code>
 *
 */
public class HawkTestExpressionException extends HawkConfigObjectException{


  /**
   * Constructs a new HawkTestExpressionException.
   *
   * @param s  message
   */
  protected HawkTestExpressionException(String s) {
    // Protected, so only subclasses can create it, such as the Logical and Test expression
    // exceptions. The message passes unchanged to the parent.
    super(s);
  }
}

/* vim:set ts=2 sw=2: */
