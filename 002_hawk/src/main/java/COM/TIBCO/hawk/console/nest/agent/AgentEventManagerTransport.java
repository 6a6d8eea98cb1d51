package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;

/**
 * Transport-specific sending for AgentEventManager; the implementation comes from the transport
 * factory. The context argument is whatever the request handler passed in, or null for unsolicited
 * events and heartbeats. AgentEventManager compares getTransport with Transport.TIBRV to decide
 * whether to also send the plain rulebase message.
 */
public interface AgentEventManagerTransport {

    /**
     * Initialize agent event manager transport
     * @param agentTransport AgentTransport
     * @param agentEventManager AgentEventManager
     */
    void initialize(AgentTransport agentTransport, AgentEventManager agentEventManager) throws Exception;

    /**
     * Destroy agent event manager transport
     */
    void destroy();

    /**
     * Send an agent initial message
     * @param message AgentInitialMsg
     * @param context Object some object for Hawk transport to make a reply to the sender
     * @throws Exception 
     */
    void sendAgentInitialMsg(AgentInitialMsg message, Object context) throws Exception;

    /**
     * Send a ruleBase event message
     * @param message RuleBaseEventMsg
     * @param context Object some object for Hawk transport to make a reply to the sender
     * @throws Exception 
     */
    void sendRBEMsg(RuleBaseEventMsg message, Object context) throws Exception;

    /**
     * Send a microagent event message
     * @param message MicroAgentEventMsg
     * @param context Object some object for Hawk transport to make a reply to the sender
     * @throws Exception 
     */
    void sendMAEventMsg(MicroAgentEventMsg message, Object context) throws Exception;

    /**
     * Send a heartbeat
     * @param aiid AgentInstanceID
     * @param context Object some object for Hawk transport to make a reply to the sender
     * @throws Exception 
     */
    void sendHB(AgentInstanceID aiid, Object context) throws Exception;

    /**
     * Get current Hawk transport
     * @return Transport
     */
    Transport getTransport();
}
