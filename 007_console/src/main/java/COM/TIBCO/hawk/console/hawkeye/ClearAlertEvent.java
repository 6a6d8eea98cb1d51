package COM.TIBCO.hawk.console.hawkeye;

/**
 * Event for an alert cleared by a rule base of an agent.
 */
public class ClearAlertEvent extends AlertMonitorEvent {

    private static final long serialVersionUID = -3538263950871567286L;

    private String reasonText;
    private int reason;

    /**
     * The first seven arguments go to AlertMonitorEvent unchanged. The reason text and code are
     * stored as given.
     */
    public ClearAlertEvent(Object source, RuleBaseStatus r, long alertID,
            long time, boolean rbChanged, boolean rbeChanged, int rbeState,
            String reasonText, int reason) {
        super(source, r, alertID, time, rbChanged, rbeChanged, rbeState);
        this.reasonText = reasonText;
        this.reason = reason;
    }

    /**
     * @return the text telling why the alert was cleared
     */
    public String getReasonClearedText() {
        return reasonText;
    }

    /**
     * @return the reason code, one of the ClearReason values
     */
    public int getReasonCleared() {
        return reason;
    }

    public String toString() {
        // Shows the reason text, not the reason code.
        return "ClearAlertEvent [agent=" + getAgentInstance() + ", alertID=" + getAlertID()
            + ", reason=" + reasonText + "]";
    }
}
