/*
 * Checks whether the first numeric operand lies between the second and third operands, inclusive.
 * All three are converted to the type code that RBOperatorUtil.getWidest returns for the whole
 * array. Each branch tests the lower limit first, and && skips the upper test when the lower one
 * fails.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Checks if one number falls in range of two others. 
 */
public class InRange extends RBOperator implements Serializable {

/**
 * Default constructor, does nothing.
 */
public InRange() {}

/**
 * Returns true if the first operand lies in the range defined by the two others.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	// The limits are inclusive and are never reordered. A value of 10 with limits 1 and 10 gives
	// true. A value of 5 with limits 10 and 1 gives false, because 5 >= 10 already fails.
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG :
			return new Boolean(((Number) operands[0]).longValue()
				>= ((Number) operands[1]).longValue()
				&& ((Number) operands[0]).longValue()
				<= ((Number) operands[2]).longValue());
		case RBOperatorUtil.FLOAT :
			// A NaN in any of the three operands makes the result false.
			return new Boolean(((Number) operands[0]).floatValue()
				>= ((Number) operands[1]).floatValue()
				&& ((Number) operands[0]).floatValue()
				<= ((Number) operands[2]).floatValue());
		case RBOperatorUtil.DOUBLE :
			return new Boolean(((Number) operands[0]).doubleValue()
				>= ((Number) operands[1]).doubleValue()
				&& ((Number) operands[0]).doubleValue()
				<= ((Number) operands[2]).doubleValue());
		case RBOperatorUtil.BIGINTEGER :
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			// compareTo > -1 means at or above the lower limit, and compareTo < 1 means at or
			// below the upper limit.
			return new Boolean(bi[0].compareTo(bi[1]) > -1
				&& bi[0].compareTo(bi[2]) < 1);
		default: // INT
			return new Boolean(((Number) operands[0]).intValue()
				>= ((Number) operands[1]).intValue()
				&& ((Number) operands[0]).intValue()
				<= ((Number) operands[2]).intValue());
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// Three fixed Number operands are declared, in the order value, lower limit, upper limit,
	// matching operands[0], operands[1] and operands[2] as evaluate reads them.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.InRange",
		"InRange", 
		Boolean.class.getName(),
		"checks if first operand falls in the range defined by the second and third, inclusive",
		new OperandDescriptor[] {
			new OperandDescriptor("Number", Number.class.getName(), "first operand"),
			new OperandDescriptor("Lower limit", Number.class.getName(), "greater than or equal to"),
			new OperandDescriptor("Upper limit", Number.class.getName(), "and less than or equal to")
		},
		null);
}
}
