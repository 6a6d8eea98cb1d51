package COM.TIBCO.hawk.console.hawkeye;

/**
 * A rule base list listener that is also told when a rule base is updated.
 */
public interface ExtendedRuleBaseListMonitorListener extends RuleBaseListMonitorListener
{
	/**
	 * This method is called when a rule base of an agent is updated.
	 * A plain RuleBaseListMonitorListener sees an update as a removal followed by an addition.
	 *
	 * @param e The rule base list monitor event
	 */
	public void onRuleBaseUpdated(RuleBaseListMonitorEvent e);
}
