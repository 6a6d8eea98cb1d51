package COM.TIBCO.hawk.console.hawkeye;

import java.util.Properties;

/**
 * Event for an alert posted by a rule base of an agent.
 */
public class PostAlertEvent extends AlertMonitorEvent {

    private static final long serialVersionUID = 1796244581920634407L;

    private String text;
    private int state;
    private boolean retransmitted;
    private Properties properties;

    /**
     * rbChanged, rbeChanged and rbeState go unchanged to AlertMonitorEvent; this class only adds
     * the alert text, state, retransmission flag and properties.
     */
    public PostAlertEvent(Object source, RuleBaseStatus r, long alertID,
            long time, boolean rbChanged, boolean rbeChanged, int rbeState,
            String text, int state, boolean retransmitted, Properties properties) {
        super(source, r, alertID, time, rbChanged, rbeChanged, rbeState);
        this.text = text;
        this.state = state;
        this.retransmitted = retransmitted;
        // The Properties object is kept by reference and returned as is, so changes made through
        // getProperties are seen by every holder of this event.
        this.properties = properties;
    }

    /**
     * @return the text of the alert
     */
    public String getAlertText() {
        return text;
    }

    /**
     * @return the state of the alert, 1 (NO_ALERT) to 4 (ALERT_HIGH)
     */
    public int getAlertState() {
        return state;
    }

    /**
     * @return true if the agent sent this alert before and retransmits it on request
     */
    public boolean isRetransmittedAlert() {
        return retransmitted;
    }

    /**
     * @return the properties the rule attached to the alert
     */
    public Properties getProperties() {
        return properties;
    }

    public String toString() {
        return "PostAlertEvent [agent=" + getAgentInstance() + ", alertID=" + getAlertID()
            + ", state=" + stateToString(state) + ", text=" + text + "]";
    }
}
