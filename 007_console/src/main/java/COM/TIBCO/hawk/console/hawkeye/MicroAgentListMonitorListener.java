package COM.TIBCO.hawk.console.hawkeye;

/**
 * A listener for microagents added to or removed from agents.
 */
public interface MicroAgentListMonitorListener extends MonitorListener
{
	/**
	 * This method is called when a microagent is added to an agent.
	 *
	 * @param e The microagent list monitor event
	 */
	public void onMicroAgentAdded(MicroAgentListMonitorEvent e);

	/**
	 * This method is called when a microagent is removed from an agent.
	 *
	 * @param e The microagent list monitor event
	 */
	public void onMicroAgentRemoved(MicroAgentListMonitorEvent e);
}
