package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;

/**
 * isFalse operator. 
 */
public class IsFalse extends RBOperator implements Serializable {

/**
 * Default constructor.
 * Does nothing.
 */
public IsFalse() {}

/**
 * Returns true if the operand is false.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate()
	throws OperatorException {

	// A null or non-Boolean operand makes the cast or the unboxing throw.
	return new Boolean(((Boolean) operands[0]).booleanValue() == false);
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	// The description text says "talse", but evaluate returns true for a false operand.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsFalse",
		"isFalse", 
		Boolean.class.getName(),
		"Returns talse if the operand is false.",
		new OperandDescriptor[] {
			new OperandDescriptor("Boolean", Boolean.class.getName(), "Boolean value")},
		null);
}
}
