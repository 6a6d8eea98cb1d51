package COM.TIBCO.hawk.console.hawkeye;

import java.util.EventObject;

/**
 * Base class of the events an AgentMonitor delivers about an agent.
 * The source of the event is the AgentInstance it concerns.
 */
public class MonitorEvent extends EventObject {

    private static final long serialVersionUID = -2650419911624926937L;

    public MonitorEvent(Object source) {
        super(source);
    }

    /**
     * Retrieve the agent instance this event concerns.
     * @return the AgentInstance, or null when the source is no agent instance
     */
    public AgentInstance getAgentInstance() {
        Object source = getSource();
        // A source of another type gives null instead of a ClassCastException, so toString still
        // works for such events.
        return (source instanceof AgentInstance) ? (AgentInstance)source : null;
    }
}
