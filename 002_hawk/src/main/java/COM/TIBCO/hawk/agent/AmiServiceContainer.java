package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer;
import COM.TIBCO.hawk.talon.Agent;

/**
 * An implementation of this interface provides a container
 * for Ami service components.
 */
public interface AmiServiceContainer { 
	/**
	 * @param aa <code>AgentArgs</code> 
	 * @param mca <code>MicroAgentContainerServer</code> 
	 * @param transport <code>AgentTransport</code> 
	 * @param cfg <code>AgentConfig</code> 
	 * @param agent <code>Agent</code> 
	 */
	void init(AgentArgs aa, MicroAgentContainerServer mca, AgentTransport transport, AgentConfig cfg, Agent agent) throws Exception;
}
