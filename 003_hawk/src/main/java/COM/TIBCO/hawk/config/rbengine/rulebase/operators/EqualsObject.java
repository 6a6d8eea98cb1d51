package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;

/**
 * Equality operator. 
 */
public class EqualsObject extends RBOperator implements Serializable {

/**
 * Default constructor.
 */
public EqualsObject() {}

/**
 * Returns true if first operand equals the second operand.
 * Uses Object.equals().
 * @return Object
 * @throws OperatorException
 */
public Object evaluate() throws OperatorException {
	// This throws NullPointerException when the first operand is null; Integer 1 and Long 1 are
	// not equal under equals(), which is why the descriptor points to == for numbers.
	return new Boolean(operands[0].equals(operands[1]));
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsObject",
		"Equals", 
		Boolean.class.getName(),
		"Tests two objects for equal values. (use == for numbers)",
		new OperandDescriptor[] {
			new OperandDescriptor("Object1", Object.class.getName(), "object"),
			new OperandDescriptor("Object2", Object.class.getName(), "equal to"),
		},
		null);
}
}
