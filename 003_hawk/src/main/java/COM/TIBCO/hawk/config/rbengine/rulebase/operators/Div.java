/*
 * Divides the first numeric operand by the second in the arithmetic chosen by the type code that
 * RBOperatorUtil.getWidest returns, and describes the two Number operands through getDescriptor.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.math.BigInteger;

/**
 * Divides two numbers. 
 */
public class Div extends RBOperator {

/**
 * Default constructor, does nothing.
 */
public Div() {}

/**
 * Returns the quotient of the two operands.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG :
			// Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3. A zero
			// divisor here, in the default branch or in BigInteger.divide throws an unchecked
			// ArithmeticException rather than OperatorException.
			return new Long((
				(Number) operands[0]).longValue()
				/ ((Number) operands[1]).longValue());
		case RBOperatorUtil.FLOAT :
			// Float and double division never throw: 1 / 0 gives Infinity and 0 / 0 gives NaN.
			return new Float((
				(Number) operands[0]).floatValue()
				/ ((Number) operands[1]).floatValue());
		case RBOperatorUtil.DOUBLE :
			return new Double((
				(Number) operands[0]).doubleValue()
				/ ((Number) operands[1]).doubleValue());
		case RBOperatorUtil.BIGINTEGER :
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			return bi[0].divide(bi[1]);
		default: // INT
			// Integer.MIN_VALUE / -1 overflows and returns Integer.MIN_VALUE.
			return new Integer((
				(Number) operands[0]).intValue()
				/ ((Number) operands[1]).intValue());
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.Div", "Div",
		Number.class.getName(),
		"Divides first operand by second operand.",
		new OperandDescriptor[] {
			new OperandDescriptor(
				"Number1", Number.class.getName(), "First operand"),
			new OperandDescriptor(
				"Number2", Number.class.getName(), "Second operand")},
		null);
}
}
