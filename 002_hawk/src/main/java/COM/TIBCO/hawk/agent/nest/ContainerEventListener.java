package COM.TIBCO.hawk.agent.nest;

import COM.TIBCO.hawk.talon.MicroAgentID;

/**
 * Listens to the microagents added to and removed from a MicroAgentContainer.
 */
public interface ContainerEventListener {

    /**
     * Called once when the listener is added, with the microagents registered then.
     */
    public void onInitial(MicroAgentID[] ids);

    /**
     * Called for each microagent registered after onInitial.
     */
    public void onMicroAgentAdded(MicroAgentID id);

    public void onMicroAgentRemoved(MicroAgentID id);
}
