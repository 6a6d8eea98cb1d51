package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.talon.Agent;

/**
 * The implementation of this interface provides a service for
 * discovering duplicate agents in the cluster.
 */

public interface DuplicateAgentCheckService {
	/**
	 * Initializes this service.
	 * @param agent <code>Agent</code>
	 * @param transport <code>AgentTransport</code>
	 *
	 */
	void init(Agent agent, COM.TIBCO.hawk.agent.AgentTransport transport) throws Exception;

}
