/*
 * Implements the "!Contains" operator, which is true when the second string operand does not occur
 * anywhere in the first.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

public class NotContains extends RBOperator implements java.io.Serializable{

  public NotContains(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // indexOf is case-sensitive and finds an empty substring at position 0. So "abc" with "" gives
    // false, and "abc" with "B" gives true.
    return new Boolean(((String)operands[0]).indexOf((String)operands[1])==-1);
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotContains",
      "!Contains",
      Boolean.class.getName(),
      "Returns true if the first string operand does not contain the second string operand.",
      new OperandDescriptor[] {
        new OperandDescriptor("String", String.class.getName(),"operand 1"),
        new OperandDescriptor("Sub String", String.class.getName(),"operand 2")
      },
      null);
  }

}
