/*
 * Wraps a SubscriptionHandler so that each data sample is persisted before the wrapped handler
 * sees it, while the error, error-cleared and termination callbacks pass straight through without
 * being stored.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

public  class PersistenceSubscriptionWrapper implements SubscriptionHandler
{	   
	    private SubscriptionHandler handler;
	    
	    private PersistenceManager psManager;
	    
	    /**
	     * Both collaborators must be non-null, since onData calls each of them.
	     */
	    PersistenceSubscriptionWrapper(SubscriptionHandler handler,PersistenceManager psManager)
	    {	    	
	    	this.handler = handler;
	    	this.psManager = psManager;
	    }
	       
	    public void onData(Subscription s, MicroAgentData data)
	    {
	        // The sample is saved first, so if saving throws, the wrapped handler never receives
	        // it.
	        psManager.saveSubscriptionData(s,data);	        	        
	        handler.onData(s,data);
	    }

		public void onError(Subscription s, MicroAgentException e) {
			handler.onError(s, e);			
		}

		public void onErrorCleared(Subscription s) {
			handler.onErrorCleared(s);
			
		}

		public void onTermination(Subscription s, MicroAgentException e) {
			handler.onTermination(s, e);
			
		}

			
}
