package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.io.Serializable;

/**
 * isTrue operator. 
 */
public class IsTrue extends RBOperator implements Serializable {

/**
 * Default constructor.
 * Does nothing.
 */
public IsTrue() {}

/**
 * Returns true if the operand is true.
 * @return Object
 * @exception COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException
 */
public Object evaluate()
	throws OperatorException {

	// The operand is returned as it is, so the cast here is the only check that it is a Boolean.
	return ((Boolean) operands[0]);
}

/**
 * Returns the descriptor for this operator.
 */
public OperatorDescriptor getDescriptor() {
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsTrue",
		"isTrue", 
		Boolean.class.getName(),
		"Returns true if the operand is true.",
		new OperandDescriptor[] {
			new OperandDescriptor("Boolean", Boolean.class.getName(), "Boolean value")},
		null);
}
}
