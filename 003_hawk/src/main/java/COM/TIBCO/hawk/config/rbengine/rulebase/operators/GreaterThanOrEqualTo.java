/*
 * Returns true when the first numeric operand is at least the second. Both are compared in the
 * width given by the type code from RBOperatorUtil.getWidest. getDescriptor publishes the operator
 * under the name ">=".
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Numeric greater-than-or-equal-to operator. 
 */
public class GreaterThanOrEqualTo extends RBOperator implements Serializable {

/**
 * Default constructor, does nothing.
 */
public GreaterThanOrEqualTo() {}

/**
 * Returns true if the first operand is greater than or equal to the second operand.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG :
			return new Boolean(((Number) operands[0]).longValue()
				>= ((Number) operands[1]).longValue());
		case RBOperatorUtil.FLOAT :
			// NaN on either side makes >= false, while equal values such as 3.0 and 3.0 give true.
			return new Boolean(((Number) operands[0]).floatValue()
				>= ((Number) operands[1]).floatValue());
		case RBOperatorUtil.DOUBLE :
			return new Boolean(((Number) operands[0]).doubleValue()
				>= ((Number) operands[1]).doubleValue());
		case RBOperatorUtil.BIGINTEGER :
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			// compareTo above -1 means a result of 0 or 1, equal or greater: 7 against 7 gives 0
			// and so true, 5 against 7 gives -1 and so false.
			return new Boolean(bi[0].compareTo(bi[1]) > -1);
		default: // INT
			// Both operands are narrowed with intValue before the test.
			return new Boolean(((Number) operands[0]).intValue()
				>= ((Number) operands[1]).intValue());
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// The operand descriptions read in order as "value greater than or equal to", matching
	// operands[0] and operands[1].
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.GreaterThanOrEqualTo",
		">=",
		Boolean.class.getName(),
		"compares two numbers, returns true if first is greater than or equal to the second",
		new OperandDescriptor[] {
			new OperandDescriptor("Number1", Number.class.getName(), "value"),
			new OperandDescriptor("Number2", Number.class.getName(), "greater than or equal to")},
		null);
}
}
