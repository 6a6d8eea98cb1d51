package COM.TIBCO.hawk.talon;

/**
 * An interface to be implemented in order to receive callbacks asynchronously
 * from those subscriptions to microagent methods.
 */
public interface SubscriptionHandler {

	/**
	 * The callback method providing the data object related to a
	 * subscription.
	 *
	 * @param sub the subscription
	 * @param data the data object associated with the subscription
	 */
	void onData(Subscription sub, MicroAgentData data);

	/**
	 * A callback method indicating that an error occurred for the
	 * subscription; data objects may not arrive for some period.
	 *
	 * @param sub the subscription
	 * @param error the reason for potential errors
	 */
	void onError(Subscription sub, MicroAgentException error);

	/**
	 * A callback method indicating the subscription should continue now after
	 * error has cleared.
	 *
	 * @param sub the subscription
	 */
	void onErrorCleared(Subscription sub);

	/**
	 * A callback method indicating the subscription has been terminated.
	 *
	 * @param sub the subscription
	 * @param reason the reason for the subscription termination
	 */
	void onTermination(Subscription sub, MicroAgentException reason);

}
