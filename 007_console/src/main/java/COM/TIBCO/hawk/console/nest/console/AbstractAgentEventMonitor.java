package COM.TIBCO.hawk.console.nest.console;

import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;

/**
 * AbstractAgentEventMonitor - API methods for handling the various events
 */
public abstract class AbstractAgentEventMonitor implements AgentEventMonitor, AgentAliveListener {

  /**
   * Null until init runs; every forwarding method below needs it set, or it throws
   * NullPointerException.
   */
  protected AgentEventMonitorListener agentEventMonitorListener;
  protected boolean initialized = false;
  protected boolean shutdown = false;
  protected boolean wasDisconnected = false;
  protected String hawkDomain;

  /**
   * Sets only the domain and listener; the initialized flag is left for the subclass to set.
   */
  protected void init(String hawkDomain, AgentEventMonitorListener aeml)
  {
    this.hawkDomain = hawkDomain;
    this.agentEventMonitorListener = aeml;
  }

  public void setWasDisconnectedState(boolean b)
  {
    wasDisconnected = b;
  }

  public boolean getWasDisconnected()
  {
    return wasDisconnected;
  }

  public void setShutdownState(boolean b)
  {
    shutdown = b;
  }

  public boolean getShutdownState()
  {
    return shutdown;
  }

  public boolean getInitialized()
  {
    return initialized;
  }

  public void setInitializedState(boolean b)
  {
    initialized = b;
  }

  public String getDomainName()
  {
    return hawkDomain;
  }

  // ---------------------------
  // INTERFACE: AgentEventMonitor
  // ---------------------------

  /**
   * Shuts down communication with all Agents.
   */
  public abstract void shutdown();

  /**
    * The monitor has encountered an exception.  Convenience method for
    * sending error-level log messages advertising this.
    */
  public void handleTransportException(Throwable throwable, String msg)
  {
    // The message and exception text are joined with no separator, so callers should end msg with
    // one.
    agentEventMonitorListener.onInternalConsoleError(msg + throwable.toString());
  }

  /**
   * Handles warning message coming from transport delegate
   */
  public void handleInternalConsoleWarning(String msg)
  {
    agentEventMonitorListener.onInternalConsoleWarning(msg);
  }

  /**
   * Handle a Rulebase Event coming in from a Micro-Agent
   */
  public void onRuleBaseEvent(RuleBaseEventMsg rbem)
  {
    agentEventMonitorListener.onRuleBaseEvent(rbem);
  }

  public void onMicroAgentEvent(MicroAgentEventMsg maem)
  {
    agentEventMonitorListener.onMicroAgentEvent(maem);
  }

  // ---------------------------
  // INTERFACE: AgentAliveListener
  // ---------------------------

  public void onAgentAliveWarning(Exception e)
  {
    agentEventMonitorListener.onInternalConsoleWarning(e.toString());
  }

  public void onAgentAliveError(Exception e)
  {
    agentEventMonitorListener.onInternalConsoleError(e.toString());
  }

  /**
   * Accepts any Throwable, including Errors, as well as Exceptions.
   */
  public void onAgentAliveError(Throwable t)
  {
    agentEventMonitorListener.onInternalConsoleError(t.toString());
  }

}
