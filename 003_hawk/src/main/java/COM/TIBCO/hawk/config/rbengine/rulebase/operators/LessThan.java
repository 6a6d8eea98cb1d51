/*
 * Returns true when the first numeric operand is smaller than the second. Both operands are
 * compared in the width given by the type code from RBOperatorUtil.getWidest. getDescriptor
 * publishes the operator under the name "<".
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Numeric less-than operator. 
 */
public class LessThan extends RBOperator implements Serializable {

/**
 * Default constructor, does nothing.
 */
public LessThan() {}

/**
 * Returns true if the first operand is less than the second operand.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG :
			return new Boolean(((Number) operands[0]).longValue()
				< ((Number) operands[1]).longValue());
		case RBOperatorUtil.FLOAT :
			// NaN on either side makes the comparison false in both floating branches, as do two
			// equal values.
			return new Boolean(((Number) operands[0]).floatValue()
				< ((Number) operands[1]).floatValue());
		case RBOperatorUtil.DOUBLE :
			return new Boolean(((Number) operands[0]).doubleValue()
				< ((Number) operands[1]).doubleValue());
		case RBOperatorUtil.BIGINTEGER :
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			// BigInteger.compareTo returns -1 only when the first value is smaller: 3 against 9
			// gives -1 and true, while 9 against 9 gives 0 and false.
			return new Boolean(bi[0].compareTo(bi[1]) == -1);
		default: // INT
			// Both operands are narrowed with intValue before the test.
			return new Boolean(((Number) operands[0]).intValue()
				< ((Number) operands[1]).intValue());
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// The operand descriptions read in order as "value less than", matching operands[0] and
	// operands[1].
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThan",
		"<", 
		Boolean.class.getName(),
		"compares two numbers, returns true if first is less than the second",
		new OperandDescriptor[] {
			new OperandDescriptor("Number1", Number.class.getName(), "value"),
			new OperandDescriptor("Number2", Number.class.getName(), "less than")},
		null);
}
}
