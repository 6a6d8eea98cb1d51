package COM.TIBCO.hawk.console.hawkeye;

/**
 * A listener for internal warnings of a monitor.
 */
public interface WarningExceptionListener extends MonitorListener
{
	/**
	 * This method is called when the monitor meets an internal warning.
	 *
	 * @param e The warning exception event
	 */
	public void onWarningExceptionEvent(WarningExceptionEvent e);
}
