package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.talon.Agent;

/**
 * An implementation of this interface allow Hawk Agent
 * to run on a certain type of transports.
 */
public interface AgentTransport {
	/**
	 * Runtime initialization of all transports.
	 * @param refreshHandler <code>AgentRefreshHandler</code> contains
	 * 	methods to start and stop the protocol adapter
	 * @param aa <code>AgentArgs</code>
	 * @param agent <code>Agent</code>
	 */
	void initTransports(AgentRefreshHandler refreshHandler, AgentArgs aa, Agent agent) throws Exception;
}
