/*
 * Base class for rule operators. Callers store an operand array with setOperands and then call
 * evaluate, which each subclass computes from that array.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

public abstract class RBOperator {

  /** The operands */
  Object[]  operands =  null;

  /** Set Operands */
  public void setOperands(Object operands[]) {
    // The array is kept by reference, so later changes to its entries are seen by evaluate.
    this.operands = operands;
  }
  
  /** Evaluate */
  abstract public Object evaluate() throws OperatorException;

  /** Get Descriptor */
  abstract public OperatorDescriptor getDescriptor();

}
