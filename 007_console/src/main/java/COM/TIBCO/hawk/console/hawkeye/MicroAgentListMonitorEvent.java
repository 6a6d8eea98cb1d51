package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.talon.MicroAgentID;

/**
 * Event for a microagent added to or removed from an agent.
 */
public class MicroAgentListMonitorEvent extends MonitorEvent {

    private static final long serialVersionUID = 2361094406640154870L;

    private MicroAgentID id;

    public MicroAgentListMonitorEvent(Object source, MicroAgentID id) {
        super(source);
        this.id = id;
    }

    /**
     * Retrieve the ID of the microagent added or removed.
     * @return the MicroAgentID
     */
    public MicroAgentID getMicroAgentID() {
        return id;
    }

    public String toString() {
        // The agent part prints as null when the event source is no AgentInstance, since
        // getAgentInstance then returns null.
        return "MicroAgentListMonitorEvent [agent=" + getAgentInstance() + ", microAgent=" + id + "]";
    }
}
