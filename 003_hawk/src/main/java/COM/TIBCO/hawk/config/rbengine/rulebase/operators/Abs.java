/*
 * Computes the absolute value of one numeric operand. RBOperatorUtil.getWidest returns a type code
 * for the operand array, and that code picks Long, Float, Double, BigInteger or Integer
 * arithmetic; getDescriptor states the single Number operand.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Returns the absolute value of the operand.
 */
public class Abs extends RBOperator implements Serializable {

/**
 * Default constructor.
 * Does nothing.
 */
public Abs() {}

/**
 * Returns the absolute value of the operand.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG :
			// Math.abs cannot make Long.MIN_VALUE positive, so that input comes back unchanged and
			// still negative.
			return new Long(Math.abs((
				(Number) operands[0]).longValue()));
		case RBOperatorUtil.FLOAT :
			return new Float(Math.abs((
				(Number) operands[0]).floatValue()));
		case RBOperatorUtil.DOUBLE :
			return new Double(Math.abs((
				(Number) operands[0]).doubleValue()));
		case RBOperatorUtil.BIGINTEGER :
			// The direct cast requires operands[0] to be a BigInteger instance when this code is
			// returned; any other class raises ClassCastException.
			return ((BigInteger)operands[0]).abs();
		default: // INT
			// Any code not matched above lands here and is narrowed with intValue, so
			// Math.abs(Integer.MIN_VALUE) still returns -2147483648.
			return new Integer(Math.abs((
				(Number) operands[0]).intValue()));
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// The trailing null leaves empty the variable-operand slot that And fills.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.Abs", "Abs",
		Number.class.getName(),
		"Computes the absolute value of the operand.",
		new OperandDescriptor[] {
			new OperandDescriptor("Number", Number.class.getName(), "Operand")},
		null);
}
}
