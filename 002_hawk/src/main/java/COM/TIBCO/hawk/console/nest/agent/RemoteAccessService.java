/*
 * Declares the one setup call a remote access service gets: agent transport, micro agent server,
 * agent and domain name.
 */
package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MicroAgentServer;

public interface RemoteAccessService {
	
	public void init(AgentTransport agent_transport, MicroAgentServer ras,
			Agent agent, String domain) throws Exception;
}
