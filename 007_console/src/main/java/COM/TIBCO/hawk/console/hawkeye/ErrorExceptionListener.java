package COM.TIBCO.hawk.console.hawkeye;

/**
 * A listener for internal errors of a monitor.
 */
public interface ErrorExceptionListener extends MonitorListener
{
	/**
	 * This method is called when the monitor meets an internal error.
	 *
	 * @param e The error exception event
	 */
	public void onErrorExceptionEvent(ErrorExceptionEvent e);
}
