/*
 * Implements the Mult operator, multiplying two numeric operands in the widest type that
 * RBOperatorUtil.getWidest finds and returning a boxed Integer, Long, Float or Double, or a
 * BigInteger, to match.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.math.BigInteger;

public class Mult extends RBOperator implements java.io.Serializable{

  public Mult(){}

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    switch(RBOperatorUtil.getWidest(operands)){
      case RBOperatorUtil.LONG:
        // Primitive products wrap on overflow, as Java arithmetic does. Integers 65536 and 65536
        // give Integer 0, and only the BigInteger path avoids wrapping.
        return(new Long(((Number)operands[0]).longValue() *
                        ((Number)operands[1]).longValue() ));
      case RBOperatorUtil.FLOAT:
        return(new Float(((Number)operands[0]).floatValue() *
                         ((Number)operands[1]).floatValue() ));
      case RBOperatorUtil.DOUBLE:
        return(new Double(((Number)operands[0]).doubleValue() *
                          ((Number)operands[1]).doubleValue() ));
      case RBOperatorUtil.BIGINTEGER:
          // Non-BigInteger operands are turned into BigInteger through longValue. With BigInteger
          // 4 first and Double 2.5 second, the Double becomes 2 and the product is 8. With the
          // order reversed, getWidest stops at the Double and the result is 10.0.
          BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
          return bi[0].multiply(bi[1]);
      default:
        return(new Integer(((Number)operands[0]).intValue() *
                           ((Number)operands[1]).intValue() ));
    }
  }
  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Mult",
      "Mult",
      Number.class.getName(),
      "Multiplies first operand by second operand.",
      new OperandDescriptor[] {
        new OperandDescriptor("Number1", Number.class.getName(),"First operand"),
        new OperandDescriptor("Number2", Number.class.getName(),"Second operand")
      },
      null);
  }

}
