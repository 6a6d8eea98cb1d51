/*
 * Tests two numeric operands for equal value by converting both to the type code that
 * RBOperatorUtil.getWidest returns and comparing them there. When that code is LONG, an Integer 5
 * and a Long 5 both compare as 5L and match. getDescriptor publishes the operator under the name
 * "==".
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Tests for equality between two numbers. 
 */
public class EqualsNumber extends RBOperator implements Serializable {

/**
 * Default constructor, does nothing.
 */
public EqualsNumber() {}

/**
 * Returns true if first operand is equal to the second operand.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG :
			return new Boolean(((Number) operands[0]).longValue()
				== ((Number) operands[1]).longValue());
		case RBOperatorUtil.FLOAT :
			// Floating comparison follows Java ==: NaN never equals itself, and 0.0 equals -0.0.
			return new Boolean(((Number) operands[0]).floatValue()
				== ((Number) operands[1]).floatValue());
		case RBOperatorUtil.DOUBLE :
			// A float 0.1f widens here to 0.10000000149011612, so it does not equal a double 0.1.
			return new Boolean(((Number) operands[0]).doubleValue()
				== ((Number) operands[1]).doubleValue());
		case RBOperatorUtil.BIGINTEGER :
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			// BigInteger.equals compares numeric value, so two separate instances holding 10
			// match.
			return new Boolean(bi[0].equals(bi[1]));
		default: // INT
			return new Boolean(((Number) operands[0]).intValue()
				== ((Number) operands[1]).intValue());
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// Operand order matters only for display; the test itself is symmetric.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsNumber",
		"==",
		Boolean.class.getName(),
		"tests two numbers for equal values",
		new OperandDescriptor[] {
			new OperandDescriptor(
				"Number1", Number.class.getName(), "value of"),
			new OperandDescriptor(
				"Number2", Number.class.getName(), "equal to")},
		null);
}
}
