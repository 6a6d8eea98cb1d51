package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Subtracts the second number from the first.
 */
public class Sub extends RBOperator implements Serializable {

/**
 * Default constructor, does nothing.
 */
public Sub() {}

/**
 * Returns the difference of two numbers.
 * @return Object
 * @throws OperatorException
 */
public Object evaluate() throws OperatorException {
	// Both operands are widened to the widest type first, as in Add.
	switch (RBOperatorUtil.getWidest(operands)) {
		// Order matters: the result is operands[0] minus operands[1].
		case RBOperatorUtil.LONG :
			// long subtraction wraps silently on overflow.
			return new Long(((Number) operands[0]).longValue()
				- ((Number) operands[1]).longValue());
		case RBOperatorUtil.FLOAT :
			return new Float(((Number) operands[0]).floatValue()
				- ((Number) operands[1]).floatValue());
		case RBOperatorUtil.DOUBLE :
			return new Double(((Number) operands[0]).doubleValue()
				- ((Number) operands[1]).doubleValue());
		// Both operands are converted together, and BigInteger subtraction never overflows.
		case RBOperatorUtil.BIGINTEGER :
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			return bi[0].subtract(bi[1]);
		// int subtraction wraps on overflow. For example, Integer.MIN_VALUE - 1 gives
		// Integer.MAX_VALUE.
		default: // INT
			return new Integer(((Number) operands[0]).intValue()
				- ((Number) operands[1]).intValue());
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.Sub", "Sub",
		Number.class.getName(),
		"Subtracts the second operand from the first.",
		new OperandDescriptor[] {
			new OperandDescriptor(
				"Number1", Number.class.getName(), "First operand"),
			new OperandDescriptor(
				"Number2", Number.class.getName(), "Second operand")},
		null);
}
}
