package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;

/**
 * StartsWith operator.
 */
public class StartsWith extends RBOperator implements Serializable {

/**
 * Default constructor.
 * Does nothing.
 */
public StartsWith() {}

/**
 * Returns true if the first String operand starts with the second.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate() throws OperatorException {
	// Both operands are cast to String as the descriptor declares. operands[0] is the String and
	// operands[1] the Prefix. An empty prefix always gives true.
	return new Boolean(
		((String)operands[0]).startsWith((String)operands[1]));
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.StartsWith",
		"StartsWith", 
		Boolean.class.getName(),
		"Returns true if the first string operand starts with the second string operand.",
		new OperandDescriptor[] {
			new OperandDescriptor("String", String.class.getName(), "operand 1"),
			new OperandDescriptor("Prefix", String.class.getName(), "operand 2"),
		},
		null);
}
}
