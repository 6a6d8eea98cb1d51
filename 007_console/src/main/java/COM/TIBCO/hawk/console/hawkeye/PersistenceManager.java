/*
 * Contract for console persistence: create a store per subscription or one for alerts, then save
 * subscription samples and alert events into it.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.Subscription;

public interface PersistenceManager {	    

	public void init();
	
	public void createSubscriptionDataStore(Subscription s);
	
	public void saveSubscriptionData(Subscription s,MicroAgentData data); 
	
	public void createAlertStore();
	
	public void saveAlert(AlertMonitorEvent alert);
	
}
