/*
 * Implements the "<=" rule operator. evaluate picks a comparison type from
 * RBOperatorUtil.getWidest over the two operands stored by setOperands, compares the operands in
 * that type and boxes the outcome as a Boolean, while getDescriptor publishes the name, symbol and
 * operand types.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.math.BigInteger;

public class LessThanOrEqualTo extends RBOperator implements java.io.Serializable{

  public LessThanOrEqualTo(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // Both operands are converted to the widest type found. A Long and a Float compare as floats,
    // so 16777217L <= 16777216f is true because the long rounds to 16777216.
    switch(RBOperatorUtil.getWidest(operands)){
      case RBOperatorUtil.LONG:
        return new Boolean(((Number)operands[0]).longValue() <= ((Number)operands[1]).longValue());
      case RBOperatorUtil.FLOAT:
        return new Boolean(((Number)operands[0]).floatValue() <= ((Number)operands[1]).floatValue());
      case RBOperatorUtil.DOUBLE:
        return new Boolean(((Number)operands[0]).doubleValue() <= ((Number)operands[1]).doubleValue());
      case RBOperatorUtil.BIGINTEGER:
          BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
          // compareTo returns a negative, zero or positive value, so the test < 1 accepts both
          // less-than and equal.
          return new Boolean(bi[0].compareTo(bi[1]) < 1);
      default:
        return new Boolean(((Number)operands[0]).intValue() <= ((Number)operands[1]).intValue());
    }
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThanOrEqualTo",
      "<=",
      java.lang.Boolean.class.getName(),
      "compares two numbers, returns true if first is less than or equal to the second",
      new OperandDescriptor[] {
        new OperandDescriptor("Number1", java.lang.Number.class.getName(), "value"),
        new OperandDescriptor("Number2", java.lang.Number.class.getName(), "less than or equal to")},
      null);
  }

}
