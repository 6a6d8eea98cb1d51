package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;

/**
 * RuleDataListener enables tracing of rule->data source mappings.

 */
public interface RuleDataListener
{
    /**
     * Called by the rbengine when a new parameter of rule has
     * data at that parameter.  rbName and ruleName are passed
     * in to supply context beyond what is already in subscription.
     */
    public void onRuleData(String rbName, String ruleName,
			   MethodSubscription subscription,
			   MicroAgentData mad);
}
