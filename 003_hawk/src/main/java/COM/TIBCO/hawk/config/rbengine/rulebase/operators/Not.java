/*
 * Implements the logical Not operator, returning a new Boolean that holds the inverse of the
 * single Boolean operand.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

public class Not extends RBOperator implements java.io.Serializable{

  public Not(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // The operand is cast straight to Boolean with no type check, so any other value fails with a
    // ClassCastException rather than an OperatorException.
    return new Boolean(!((Boolean)operands[0]).booleanValue());
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Not",
      "Not",
      Boolean.class.getName(),
      "Returns the logical NOT of the operand",
      new OperandDescriptor[] {
        new OperandDescriptor("Boolean", Boolean.class.getName(),"Boolean value")
      },
      null);
  }

}
