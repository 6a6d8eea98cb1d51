/*
 * Implements the numeric "!=" operator. Both operands are converted to the widest type reported by
 * RBOperatorUtil.getWidest and compared in that type, so numbers of different classes can still be
 * equal.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.math.BigInteger;

public class NotEqualsNumber extends RBOperator implements java.io.Serializable{

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    // Integer 2 and Double 2.0 take the DOUBLE branch and compare as 2.0 and 2.0, giving false,
    // whereas NotEqualsObject would call them unequal.
    switch(RBOperatorUtil.getWidest(operands)){
      case RBOperatorUtil.LONG:
        return new Boolean(((Number)operands[0]).longValue() !=
                           ((Number)operands[1]).longValue());
      case RBOperatorUtil.FLOAT:
        return new Boolean(((Number)operands[0]).floatValue() !=
                           ((Number)operands[1]).floatValue());
      case RBOperatorUtil.DOUBLE:
        return new Boolean(((Number)operands[0]).doubleValue() !=
                           ((Number)operands[1]).doubleValue());
      case RBOperatorUtil.BIGINTEGER:
        BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
        // BigInteger.equals compares numeric value, and the other operand has been converted
        // through longValue, so Long 5 beside BigInteger 5 gives false.
        return new Boolean(!(bi[0].equals(bi[1])));
      default:
        return new Boolean(((Number)operands[0]).intValue() !=
                           ((Number)operands[1]).intValue());
    }
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsNumber",
      "!=",
      Boolean.class.getName(),
      "tests two numbers for inequal values",
      new OperandDescriptor[] {
        new OperandDescriptor("Number1", Number.class.getName(), "value of"),
        new OperandDescriptor("Number2", Number.class.getName(), "not equal to")},
      null);
  }

}
