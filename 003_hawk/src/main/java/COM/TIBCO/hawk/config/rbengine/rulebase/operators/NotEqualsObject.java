/*
 * Implements the general NotEquals operator, returning true when the first operand's equals method
 * rejects the second.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

public class NotEqualsObject extends RBOperator implements java.io.Serializable{

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // Equality follows operands[0].equals, so Integer 5 and Long 5 count as not equal. The
    // descriptor directs numeric comparisons to the != operator instead.
    return new Boolean(!operands[0].equals(operands[1]));
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsObject",
      "NotEquals",
      Boolean.class.getName(),
      "Tests two objects for non-equal values. (use != for numbers)",
      new OperandDescriptor[] {
        new OperandDescriptor("Object1", Object.class.getName(), "object"),
        new OperandDescriptor("Object2", Object.class.getName(), "not equal to")},
      null);
  }

}
