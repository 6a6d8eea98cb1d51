/*
 * Implements the logical Or operator over any number of Boolean operands, all supplied through the
 * variable operand list that the descriptor declares.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.VariableOperandDescriptor;

public class Or extends RBOperator implements java.io.Serializable{

  public Or(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // Returns true at the first true operand without casting the rest. An empty array yields
    // false.
    for(int i = 0; i < operands.length; i++){
      if(((Boolean)operands[i]).booleanValue()){
        return new Boolean(true);
      }
    }
    return new Boolean(false);
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Or",
      "Or",
      Boolean.class.getName(),
      "Returns the logical OR of all operands",
      new OperandDescriptor[] {},
      new VariableOperandDescriptor("Boolean", Boolean.class.getName(),"Boolean value", 2, Integer.MAX_VALUE));
  }

}
