package COM.TIBCO.hawk.agent.nest;

import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;

/**
 * A microagent hosted by the agent. The container initializes it, reads its
 * descriptor, registers it under a new MicroAgentID and then tells it that ID.
 * Its methods are called by reflection as the descriptor names them.
 */
public interface MicroAgent {

    /**
     * Called once, before the descriptor is read.
     *
     * @param args the arguments given for this microagent.
     */
    public void initializeMicroAgent(String[] args) throws MicroAgentException;

    /**
     * @return the descriptor of the methods this microagent offers.
     */
    public MicroAgentDescriptor describeMicroAgent() throws MicroAgentException;

    /**
     * Called after this microagent has been registered.
     *
     * @param mid the MicroAgentID it was registered under.
     */
    public void thisMicroAgentAdded(MicroAgentID mid);

    /**
     * Called after this microagent has been removed from its container.
     */
    public void thisMicroAgentRemoved();
}
