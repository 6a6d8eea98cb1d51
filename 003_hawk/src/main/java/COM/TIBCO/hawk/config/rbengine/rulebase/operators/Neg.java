/*
 * Implements the unary Neg operator. The widest type of the operand array chooses the arithmetic,
 * and operands[0] is multiplied by minus one, or negated as a BigInteger, and returned in that
 * type.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.math.BigInteger;

public class Neg extends RBOperator implements java.io.Serializable{

  public Neg(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    switch(RBOperatorUtil.getWidest(operands)){
      case RBOperatorUtil.LONG:
        // Only operands[0] is negated, though getWidest checks that every entry is a Number.
        // Primitive negation wraps: Integer.MIN_VALUE times -1 stays Integer.MIN_VALUE.
        return(new Long(-1L * ((Number)operands[0]).longValue()));
      case RBOperatorUtil.FLOAT:
        return(new Float(-1.0f * ((Number)operands[0]).floatValue()));
      case RBOperatorUtil.DOUBLE:
        return(new Double(-1.0 * ((Number)operands[0]).doubleValue()));
      case RBOperatorUtil.BIGINTEGER:
        BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
        return bi[0].negate();
      default:
        return(new Integer(-1 * ((Number)operands[0]).intValue()));
    }
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Neg",
      "Neg",
      Number.class.getName(),
      "Computes the negation of the operand.",
      new OperandDescriptor[] {
        new OperandDescriptor("Number", Number.class.getName(), "Operand")
      },
      null);
  }

}
