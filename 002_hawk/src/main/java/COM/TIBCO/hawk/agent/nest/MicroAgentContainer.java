package COM.TIBCO.hawk.agent.nest;

import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

/**
 * The container that hosts the agent's microagents.
 */
public interface MicroAgentContainer {

    /**
     * Initialize, describe and register a microagent.
     *
     * @param micro the microagent to add.
     * @param args the arguments passed to its initialization.
     * @return the MicroAgentID it was registered under.
     */
    public MicroAgentID addMicroAgent(MicroAgent micro, String[] args) throws MicroAgentException;

    /**
     * @param micro a microagent added before.
     */
    public void removeMicroAgent(MicroAgent micro) throws MicroAgentException;

    /**
     * The listener first gets onInitial with the microagents registered at that point, then each
     * addition and removal.
     */
    public void addContainerEventListener(ContainerEventListener c);

    public void removeContainerEventListener(ContainerEventListener c);

    /**
     * Subscribe to a method of a microagent of this container.
     */
    public Subscription subscribe(MicroAgentID id, MethodSubscription ms, SubscriptionHandler h, Object handback)
        throws MicroAgentException;
}
