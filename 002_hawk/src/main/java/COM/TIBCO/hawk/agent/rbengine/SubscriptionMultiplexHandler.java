package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

/**
 * Extension of SubscriptionHandler interface to handle cases where a subscription
 * was multiplexed to multiple instances, or no instances, or where there was
 * a failure.
 */
interface SubscriptionMultiplexHandler extends SubscriptionHandler {

    // The specified subscription was registered against the specified MicroAgentID, but has not
    // been subscribed yet. This may be a repeat notification.
    void onSubscriptionPending(MethodSubscription subscription, MicroAgentID magentid);
    
    // The specified subscription was not registered, as no matching instance was found.
    void onNoDataSource(MethodSubscription subscription);
    
    // The specified subscription was registered against the specified instance,
    // but a problem occurred.
    void onSubscriptionError(MethodSubscription subscription, MicroAgentID m, MicroAgentException e);
    
}
