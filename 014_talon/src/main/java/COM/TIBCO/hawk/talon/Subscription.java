package COM.TIBCO.hawk.talon;

/**
 * An identifier for the subscription to a particular microagent method.
 */
public interface Subscription {

	/**
	 * Cancels this subscription.
	 */
	void cancel();

	/**
	 * Returns the microagent ID associated with this subscription.
	 *
	 * @return the microagent ID associated with this subscription
	 */
	MicroAgentID getMicroAgentID();

	/**
	 * Returns the method subscription associated with this subscription.
	 *
	 * @return the method subscription associated with this subscription
	 */
	MethodSubscription getMethodSubscription();

	/**
	 * Returns the handback object associated with this subscription.
	 *
	 * @return the handback object associated with this subscription
	 */
	Object getHandback();

}
