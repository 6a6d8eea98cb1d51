/*
 * Implements the OneOf operator. operands[0] is the value sought, and every later operand is a
 * candidate tested with its own equals method.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.VariableOperandDescriptor;

public class OneOf extends RBOperator implements java.io.Serializable{

  public OneOf(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    Object first = operands[0];
    // The scan stops at the first match. When only the sought value is present, the loop does not
    // run and the result is false.
    for (int i = 1; i < operands.length; i++){
      // Matching uses the candidate's equals, so Long 3 is not found among Integer 3.
      if(operands[i].equals(first)){
        return new Boolean(true);
      }
    }
    return new Boolean(false);
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.OneOf",
      "OneOf",
      Boolean.class.getName(),
      "searches a list of integers for a specified value",
      new OperandDescriptor[] {
        new OperandDescriptor("Search for", Object.class.getName(),"the item to search for")
      },
      new VariableOperandDescriptor("Search in", Object.class.getName(),"one of the items in the searched list", 1, Integer.MAX_VALUE));
  }

}
