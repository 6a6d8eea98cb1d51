/*
 * Implements the OutOfRange operator. The first operand is tested against a lower and an upper
 * limit in the widest numeric type of all three operands, and the result is true when it lies
 * strictly outside them.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.math.BigInteger;

public class OutOfRange extends RBOperator implements java.io.Serializable{

  public OutOfRange(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // Values equal to a limit count as in range: with limits 1 and 5, a value of 5 gives false and
    // 6 gives true. No check orders the limits, so with lower 10 and upper 1 every value is out of
    // range, since it is either below 10 or above 1.
    switch(RBOperatorUtil.getWidest(operands)){
      case RBOperatorUtil.LONG:
        return new Boolean(((Number)operands[0]).longValue() <
                             ((Number)operands[1]).longValue() ||
                           ((Number)operands[0]).longValue() >
                             ((Number)operands[2]).longValue());
      case RBOperatorUtil.FLOAT:
        return new Boolean(((Number)operands[0]).floatValue() <
                             ((Number)operands[1]).floatValue() ||
                           ((Number)operands[0]).floatValue() >
                             ((Number)operands[2]).floatValue());
      case RBOperatorUtil.DOUBLE:
        return new Boolean(((Number)operands[0]).doubleValue() <
                             ((Number)operands[1]).doubleValue() ||
                           ((Number)operands[0]).doubleValue() >
                             ((Number)operands[2]).doubleValue());
      case RBOperatorUtil.BIGINTEGER:
        BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
        // BigInteger.compareTo returns -1, 0 or 1, so these tests mean below the lower limit or
        // above the upper one.
        return new Boolean((bi[0].compareTo(bi[1]) == -1) || (bi[0].compareTo(bi[2])==1));
      default:
        return new Boolean(((Number)operands[0]).intValue() <
                             ((Number)operands[1]).intValue() ||
                           ((Number)operands[0]).intValue() >
                             ((Number)operands[2]).intValue());
    }
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.OutOfRange",
      "OutOfRange",
      Boolean.class.getName(),
      "checks if first operand falls outside the range defined by the second and third",
      new OperandDescriptor[] {
        new OperandDescriptor("Number", java.lang.Number.class.getName(),"first operand"),
        new OperandDescriptor("Lower limit", java.lang.Number.class.getName(),"less than"),
        new OperandDescriptor("Upper limit", java.lang.Number.class.getName(),"or greater than")
      },
      null);
  }

}
