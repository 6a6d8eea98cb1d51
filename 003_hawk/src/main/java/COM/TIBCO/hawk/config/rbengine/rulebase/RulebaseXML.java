/*
 * Wraps a Rulebase for the XML base class; applyVariables substitutes into its XML string, then
 * reparses it.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectXML;

public class RulebaseXML extends RBEConfigObjectXML {
	public RulebaseXML(Rulebase rulebase) {
		super(rulebase);
	}
}
