package COM.TIBCO.hawk.console.hawkeye;

/**
 * Base class of the events about a rule base of an agent.
 */
public class RuleBaseMonitorEvent extends MonitorEvent {

    private static final long serialVersionUID = 8233361740279611874L;

    private RuleBaseStatus r;

    public RuleBaseMonitorEvent(Object source, RuleBaseStatus r) {
        super(source);
        // Kept as given, so a null status is returned as null by getRuleBaseStatus.
        this.r = r;
    }

    /**
     * Retrieve the status of the rule base this event concerns.
     * @return the rule base status
     */
    public RuleBaseStatus getRuleBaseStatus() {
        return r;
    }
}
