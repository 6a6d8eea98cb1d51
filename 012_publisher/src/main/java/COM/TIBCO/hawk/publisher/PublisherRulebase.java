package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;

/**
 * This object is used to hold an update of a rulebase state together
 * with an id and an AgentInstance to indicate the agent they came from.
 */

public class PublisherRulebase {
    /**
     * Copies the rulebase status values at construction, so later changes to that RuleBaseStatus
     * object do not show up here.
     */
    private AgentInstance agentInstance;
    private long[] alertIDs;
    private String rulebaseName;
    private int state;
    private boolean rbAdded;

    public PublisherRulebase(AgentInstance inAgent,
                             RuleBaseStatus inRuleBaseStatus, boolean inRbAdded) {
        agentInstance = inAgent;
        // inRuleBaseStatus must not be null, or this line throws NullPointerException. The
        // alertIDs array reference is kept as returned, without a copy.
        alertIDs = inRuleBaseStatus.getAlertIDs();
        state = inRuleBaseStatus.getState();
        rulebaseName = inRuleBaseStatus.getName();
        rbAdded = inRbAdded;
    }

    public long[] getAlertIDs() {
        return alertIDs;
    }

    public String getRulebaseName() {
        return rulebaseName;
    }

    public int getState() {
        return state;
    }

    public AgentInstance getAgentInstance() {
        return agentInstance;
    }

    /**
     * True means the rulebase was added, false means it was removed.
     */
    public boolean isRbAdded() {
        return rbAdded;
    }
}
