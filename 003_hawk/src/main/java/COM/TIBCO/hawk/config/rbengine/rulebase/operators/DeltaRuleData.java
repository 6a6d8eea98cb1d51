package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;

import java.io.Serializable;

/**
 * getDeltaRuleData operator. 
 * Returns the delta value of the specified rule data field in the
 * RuleDataContext. It does this by subtracting the previous value of the
 * field from the current value of the same field. The first time the operator
 * is called, 0 is returned.
 */
public class DeltaRuleData extends RBOperator implements RDCDependant, Serializable {

/**
 * This field is set by setRuleDataContext; evaluate fails until it has been set.
 */
RuleDataContext rdc = null;

/**
 * Holds the field value from the last call and is null before the first call; each operator
 * instance keeps its own history.
 */
private Number previous = null;

/**
 * Default constructor, does nothing.
 */
public DeltaRuleData() {}

/**
 * Returns the delta value of the specified field in RuleDataContext,
 * i.e. the difference between its current and its previous value.
 * @return Object
 */
public Object evaluate() throws OperatorException {
	if (rdc == null) {
		throw new OperatorException("RuleDataContext not set");
	}

	// A missing field gives a value that is not a Number, so it fails the check below.
	Object num = rdc.getRuleData((String)operands[0]);
	if (num instanceof Number == false) {
		throw new  OperatorException("Field value "+(String)operands[0]+" is not a Number");
	}

	Object ret;
	// The result type follows the current value's type, not the previous one; an Integer after a
	// Long is subtracted as an int.
	if (num instanceof Double) {
		if (previous == null) {
			ret = new Double(0);
		} else {
			ret = new Double(((Number)num).doubleValue() - previous.doubleValue());
		}
	} else if (num instanceof Float) {
		if (previous == null) {
			ret = new Float(0);
		} else {
			ret = new Float(((Number)num).floatValue() - previous.floatValue());
		}
	} else if (num instanceof Long) {
		if (previous == null) {
			ret = new Long(0);
		} else {
			ret = new Long(((Number)num).longValue() - previous.longValue());
		}
	} else {
		// Any other Number type, such as Short or BigInteger, is reduced to int here, and
		// BigInteger values may be truncated.
		if (previous == null) {
			ret = new Integer(0);
		} else {
			ret = new Integer(((Number)num).intValue() - previous.intValue());
		}
	}
	// Updated only after a successful evaluation, so a call that throws leaves the previous value
	// unchanged.
	previous = (Number) num;

	return ret;
}

/**
 * Sets the RuleDataContext for this rule.
 * @param rdc a RuleDataContext.
 */
public void setRuleDataContext(RuleDataContext rdc) {
	this.rdc = rdc;
}

/**
 * Returns a descriptor for this operator.
 * @return OperatorDescriptor
 */
public OperatorDescriptor getDescriptor() {
	return new OperatorDescriptor(
		"COM.TIBCO.hawk.config.rbengine.rulebase.operators.DeltaRuleData",
		"getDeltaRuleData", Number.class.getName(),
		new String(
		"Subtracts the current value of the named field in the " +
		"rule data context from the previous value. " +
		"Returns zero when the previous value is not available. " +
		"Applicable only to numeric fields of the rule data context."),
		new OperandDescriptor[] {
			new OperandDescriptor("Field", String.class.getName(), "Name of field")},
		null);
}
}
