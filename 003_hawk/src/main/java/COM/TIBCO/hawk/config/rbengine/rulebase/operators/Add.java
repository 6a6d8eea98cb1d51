/*
 * Adds two numeric operands in the arithmetic matching the type code from
 * RBOperatorUtil.getWidest, returning a boxed result of that width, and publishes its name,
 * operand types and Number result type through getDescriptor.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Adds two numbers. 
 */
public class Add extends RBOperator implements Serializable {

/**
 * Default constructor, does nothing.
 */
public Add() {}

/**
 * Returns the sum of two numbers.
 * @return Object
 * @throws OperatorException
 */
public Object evaluate() throws OperatorException {
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG :
			// Long and int sums wrap on overflow without any error: Long.MAX_VALUE plus 1 gives
			// Long.MIN_VALUE here.
			return new Long(((Number) operands[0]).longValue()
				+ ((Number) operands[1]).longValue());
		case RBOperatorUtil.FLOAT :
			return new Float(((Number) operands[0]).floatValue()
				+ ((Number) operands[1]).floatValue());
		case RBOperatorUtil.DOUBLE :
			return new Double(((Number) operands[0]).doubleValue()
				+ ((Number) operands[1]).doubleValue());
		case RBOperatorUtil.BIGINTEGER :
			// The whole operand array is converted, and only bi[0] and bi[1] are read, as the
			// first and second addend.
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			return bi[0].add(bi[1]);
		default: // INT
			// Narrowed with intValue, so 7 and 3 give 10, while Integer.MAX_VALUE plus 1 wraps to
			// Integer.MIN_VALUE.
			return new Integer(((Number) operands[0]).intValue()
				+ ((Number) operands[1]).intValue());
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// Two fixed Number operands are declared in order, matching operands[0] and operands[1] in
	// evaluate.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.Add", "Add",
		Number.class.getName(),
		"Adds the two operands.",
		new OperandDescriptor[] {
			new OperandDescriptor(
				"Number1", Number.class.getName(), "First operand"),
			new OperandDescriptor(
				"Number2", Number.class.getName(), "Second operand")},
		null);
}
}
