package COM.TIBCO.hawk.console.hawkeye;

/**
 * A listener for alerts posted and cleared on agents.
 */
public interface AlertMonitorListener extends MonitorListener
{
	/**
	 * This method is called when an alert is posted or cleared.
	 *
	 * @param e a PostAlertEvent or a ClearAlertEvent
	 */
	public void onAlertMonitorEvent(AlertMonitorEvent e);

	/**
	 * This method is called when an agent retransmits an alert it sent before.
	 *
	 * @param e the PostAlertEvent retransmitted
	 */
	public void onRetransmittedAlert(AlertMonitorEvent e);
}
