package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.talon.MicroAgentID;

/**
 * This object is used to hold an update of a microagent state together
 * with an id and an AgentInstance to indicate the agent they came from.
 */

public class PublisherMicroAgent {
    /**
     * Holds one microagent add or remove event; the fields are set once in the constructor and
     * never changed.
     */
    private AgentInstance agentInstance;
    private boolean maAdded;
    private MicroAgentID microAgentID;

    /**
     * True for inMaAdded means the microagent was added, false means it was removed.
     */
    public PublisherMicroAgent(AgentInstance inAgent,
                               MicroAgentID inMicroAgentID, boolean inMaAdded) {
        agentInstance = inAgent;
        microAgentID = inMicroAgentID;
        maAdded = inMaAdded;
    }

    public AgentInstance getAgentInstance() {
        return agentInstance;
    }

    public boolean isMaAdded() {
        return maAdded;
    }

    public MicroAgentID getMicroAgentID() {
        return microAgentID;
    }
}
