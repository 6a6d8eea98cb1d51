package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;

/**
 * Contains operator.
 */
public class Contains extends RBOperator implements Serializable {

/**
 * Default constructor.
 * Does nothing.
 */
public Contains() {}

/**
 * Returns true if the first String operand contains the second.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	// String.indexOf returns 0 for an empty substring, so an empty second operand always yields
	// true.
	return new Boolean(
		((String)operands[0]).indexOf((String)operands[1])
		!= -1);
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.Contains",
		"Contains", 
		Boolean.class.getName(),
		"Returns true if the first string operand contains the second string operand.",
		new OperandDescriptor[] {
			new OperandDescriptor("String", String.class.getName(), "operand 1"),
			new OperandDescriptor("Sub String", String.class.getName(), "operand 2"),
		},
		null);
}
}
