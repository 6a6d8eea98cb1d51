/*
 * Contract for a duplicate event service check that is initialised from Settings and later shut
 * down.
 */
package COM.TIBCO.hawk.event;

public interface DuplicateEventServiceCheck {
	public void init(Settings config) throws Exception;
	public void shutdown();
}
