package COM.TIBCO.hawk.console.hawkeye;

/**
 * Event for a rule base added to, removed from or updated in an agent.
 */
public class RuleBaseListMonitorEvent extends RuleBaseMonitorEvent {

    private static final long serialVersionUID = -6994203218305962003L;

    /**
     * The same event type serves add, remove and update; the listener method called tells which is
     * meant.
     */
    public RuleBaseListMonitorEvent(Object source, RuleBaseStatus r) {
        super(source, r);
    }

    public String toString() {
        return "RuleBaseListMonitorEvent [agent=" + getAgentInstance() + ", ruleBase=" + getRuleBaseStatus() + "]";
    }
}
