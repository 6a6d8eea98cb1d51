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
		case 1 : // LONG
			return new Long(((Number) operands[0]).longValue()
				- ((Number) operands[1]).longValue());
		case 2 : // FLOAT
			return new Float(((Number) operands[0]).floatValue()
				- ((Number) operands[1]).floatValue());
		case 3 : // DOUBLE
			return new Double(((Number) operands[0]).doubleValue()
				- ((Number) operands[1]).doubleValue());
		case 4 : // BIG_INTEGER
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			return bi[0].subtract(bi[1]);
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
