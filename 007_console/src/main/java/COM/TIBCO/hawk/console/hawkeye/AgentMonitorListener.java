package COM.TIBCO.hawk.console.hawkeye;

/**
 * A listener for agent events.
 *
 */
public interface AgentMonitorListener extends MonitorListener
{
	/**
	 * This method is called when an agent is seen for the first time or when
	 * it is reseen after expiring.
	 * 
	 * @param e The agent monitor event
	 */
	public void onAgentAlive(AgentMonitorEvent e);
	
	/**
	 * This method is called when an agent expires because it has not been
	 * seen for some time.
	 * 
	 * @param e The agent monitor event
	 */
	public void onAgentExpired(AgentMonitorEvent e);
}
