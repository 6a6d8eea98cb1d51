package COM.TIBCO.hawk.console.nest.console;

import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;

/**
 * The methods defined here are called by the AgentEventMonitor
 *   to propagate events to agent event listeners
 */
public interface AgentEventMonitorListener {

  public void onAgentInitialEvent(AgentInitialMsg aim);

  public void onAgentExpiredEvent(AgentExpiredMsg aem);

  public void onMicroAgentEvent(MicroAgentEventMsg maem);

  public void onRuleBaseEvent(RuleBaseEventMsg rbem);

  public void onInternalConsoleError(String msg);

  public void onInternalConsoleWarning(String msg);

}
