package COM.TIBCO.hawk.console.rulebase;

/**
 * Logical Expression Exception.
 *
 */
public class LogicalExpressionException extends TestExpressionException{


  /**
   * Constructs a new LogicalExpressionException.
   *
   * @param s  message
   */
  public LogicalExpressionException(String s) {
    // Because this extends TestExpressionException, handlers for that type also catch these
    // errors.
    super(s);
  }
}

/* vim:set ts=2 sw=2: */
