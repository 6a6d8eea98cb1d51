package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;

import java.io.Serializable;

/**
 * getRuleData operator.
 * Returns the current value of the named field in the RuleDataContext.
 */
public class RuleData extends RBOperator implements RDCDependant, Serializable {

/**
 * This field is set by setRuleDataContext; evaluate fails until it has been set.
 */
RuleDataContext rdc = null;

/**
 * Default constructor, does nothing.
 */
public RuleData() {}

/**
 * Returns the value of the named field in the RuleDataContext.
 * @return Object
 */
public Object evaluate() throws OperatorException {
	// Calling evaluate before setRuleDataContext would leave rdc null. Failing here raises an
	// OperatorException rather than a NullPointerException.
	if (rdc == null) {
		throw new OperatorException("RuleDataContext not set");
	}
	// A missing field gives null, which Operator.evaluate reports as an error.
	return rdc.getRuleData((String)operands[0]);
}

/**
 * Sets the RuleDataContext for this rule.
 * @param rdc a RuleDataContext.
 */
public void setRuleDataContext(RuleDataContext rdc) {
	// Replaces any earlier context. Passing null makes evaluate fail again.
	this.rdc = rdc;
}

/**
 * Returns a descriptor for this operator.
 * @return OperatorDescriptor
 */
public OperatorDescriptor getDescriptor() {
	// The single operand is the field name. evaluate casts operands[0] to String, so this declared
	// type and that cast must stay in step.
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.RuleData",
		"getRuleData", Object.class.getName(),
		"Retrieves the value of the named field from the rule data context.",
		new OperandDescriptor[] {
			new OperandDescriptor("Field", String.class.getName(), "Name of field")},
		null);
}
}
