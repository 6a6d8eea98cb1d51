package COM.TIBCO.hawk.console.nest.console;

import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorTransport;
import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;

/**
 * Monitors the events of the Agents in a Hawk domain.
 */
public interface AgentEventMonitor {

  /**
   * This needs to be set prior to startup.
   */
  public void initialize(AgentMonitor agentMonitor, AgentMonitorTransport agentMonitorTransport, 
     String hawkDomain, AgentEventMonitorListener aeml)
                   throws Exception;

  /**
   * Shuts down communication with all Agents.
   */
  public void shutdown();
  
  /**
   * Asks the agent with the given id for alerts; the meaning of each command value is left to the
   * implementation.
   */
  public void requestAlerts(AgentInstanceID id, long[] command);
  
   /**
    * The monitor has encountered an exception.  Convenience method for
    * reporting this.
    */
   public void handleTransportException(Throwable t, String msg);
  
   /**
    * Returns the Warning Message from the Transport Delegate to the 
    *   Internal Warning Consumer
    */
   public void handleInternalConsoleWarning(String msg);

   /**
    * Handle Agent Initial Message
    */
   public void handleInitial(AgentInitialMsg aim);

   /**
    * Handle Agent Expired Message
    */
   public void handleAgentExpiredMsg(AgentExpiredMsg aem);

  public void onMicroAgentEvent(MicroAgentEventMsg maem);

  public void onRuleBaseEvent(RuleBaseEventMsg rbem);

  /**
   * Returns the domain given at initialization.
   */
  public String getDomainName();
}
