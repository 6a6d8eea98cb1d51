package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.VariableOperandDescriptor;

import java.io.Serializable;

/**
 * And operator.
 */
public class And extends RBOperator implements Serializable {

/**
 * Default constructor.
 */
public And() {}

/**
 * Returns the logical AND of all boolean operands.
 * @returns Object (Boolean)
 * @throws OperatorException
 */
public Object evaluate() throws OperatorException {

	// The loop stops at the first false operand, so later operands are not cast; a non-Boolean
	// placed after a false one raises no error.
	for (int i = 0; i < operands.length; i++) {
		if (((Boolean) operands[i]).booleanValue() == false) {
			return new Boolean(false);
		}
	}
	// Reached only when no operand is false; with an empty array it returns true.
	return new Boolean(true);
}

/**
 * Returns a descriptor for this operator.
 * @returns OperatorDescriptor
 */
public OperatorDescriptor getDescriptor() {
	// There are no fixed operands; the variable descriptor allows from 2 up to Integer.MAX_VALUE
	// Boolean operands.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.And", "And",
		Boolean.class.getName(),
		"Returns the logical AND of all operands",
		new OperandDescriptor[] {
			},
		new VariableOperandDescriptor(
			"Boolean", Boolean.class.getName(), "Boolean value",
				2, Integer.MAX_VALUE));
}
}
