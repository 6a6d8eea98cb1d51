/*
 * Sum adds all of its operands into a single result. RBOperatorUtil.getWidest picks the numeric
 * type for the whole array, and every operand is then read as that type before adding.
 * getDescriptor declares no fixed operands and one variable operand of 2 to Integer.MAX_VALUE
 * Numbers.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.VariableOperandDescriptor;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Adds any number of numbers.
 */
public class Sum extends RBOperator implements Serializable {

/**
 * Default constructor, does nothing.
 */
public Sum() {}

/**
 * Returns the sum of all operands, in the widest type among them.
 * @return Object
 * @throws OperatorException
 */
public Object evaluate() throws OperatorException {
	// Each branch adds in its own primitive type, so the sum wraps or rounds like Java arithmetic.
	// For example, in the default branch Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
	switch (RBOperatorUtil.getWidest(operands)) {
		case RBOperatorUtil.LONG : {
			long sum = 0;
			for (int i = 0; i < operands.length; i++)
				sum += ((Number) operands[i]).longValue();
			return new Long(sum);
		}
		case RBOperatorUtil.FLOAT : {
			float sum = 0;
			for (int i = 0; i < operands.length; i++)
				sum += ((Number) operands[i]).floatValue();
			return new Float(sum);
		}
		case RBOperatorUtil.DOUBLE : {
			double sum = 0;
			for (int i = 0; i < operands.length; i++)
				sum += ((Number) operands[i]).doubleValue();
			return new Double(sum);
		}
		case RBOperatorUtil.BIGINTEGER : {
			// All operands are converted first, so this branch grows without overflow and starts
			// from ZERO.
			BigInteger[] bi = RBOperatorUtil.toBigIntegers(operands);
			BigInteger sum = BigInteger.ZERO;
			for (int i = 0; i < bi.length; i++)
				sum = sum.add(bi[i]);
			return sum;
		}
		default: { // INT
			int sum = 0;
			for (int i = 0; i < operands.length; i++)
				sum += ((Number) operands[i]).intValue();
			return new Integer(sum);
		}
	}
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// With an empty fixed-operand array, every operand comes from the variable descriptor, which
	// needs at least two.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.Sum", "Sum",
		Number.class.getName(),
		"Adds all operands.",
		new OperandDescriptor[] {
			},
		new VariableOperandDescriptor(
			"Number", Number.class.getName(), "Number to add",
				2, Integer.MAX_VALUE));
}
}
