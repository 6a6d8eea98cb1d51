package COM.TIBCO.hawk.console.hawkeye;

/**
 * A listener for rule bases added to or removed from agents.
 */
public interface RuleBaseListMonitorListener extends MonitorListener
{
	/**
	 * This method is called when a rule base is added to an agent.
	 *
	 * @param e The rule base list monitor event
	 */
	public void onRuleBaseAdded(RuleBaseListMonitorEvent e);

	/**
	 * This method is called when a rule base is removed from an agent.
	 *
	 * @param e The rule base list monitor event
	 */
	public void onRuleBaseRemoved(RuleBaseListMonitorEvent e);
}
