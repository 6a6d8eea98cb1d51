package COM.TIBCO.hawk.agent.macollection;

import COM.TIBCO.hawk.agent.nest.ContainerEventListener;
import COM.TIBCO.hawk.talon.MicroAgentID;

/**
 * This interface is used to listen to MicroAgentID changes in a
 * MicroagentContainerServer. When a MicroAgentID is added or removed 
 * from the <code>MicroagentContainerServer</code>, a MicroagentEventListener 
 * will be notified. A MicroagentEventListener is used as the argument to 
 * the addMicroAgentEventListener method of the 
 * <code>MicroagentContainerServer</code> object.
 */
public interface MicroAgentEventListener extends ContainerEventListener {

    /**
     * This is called when a MicroAgent's proxy is unreachable, and the MicroAgent stays
     * registered. ContainerEventListener adapters ignore this event.
     */
    public void onMicroAgentUnreachable(MicroAgentID id);
}
