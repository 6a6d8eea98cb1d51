/*
 * Callback that receives a subject string when an internal warning occurs.
 */
package COM.TIBCO.hawk.util.tibrv;

public interface TransportEventListener {
	public void onInternalWarning(String subject);
}
