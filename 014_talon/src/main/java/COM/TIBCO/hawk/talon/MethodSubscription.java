package COM.TIBCO.hawk.talon;

/**
 * Describes a microagent method subscription.
 */
public class MethodSubscription extends MethodInvocation {
	static final long serialVersionUID = -6068734709441550340L;

	private long interval;

	/**
	 * The interval used by the method subscription constructed with only
	 * method signature and method arguments (no interval, e.g. asynchronous
	 * subscribe).
	 */
	private static final long ASYNC_INTERVAL = 0L;

	/**
	 * Constructs a method subscription with the specified pulsing interval.
	 *
	 * @param methodName the method name
	 * @param args the method arguments
	 * @param interval the interval in milliseconds
	 * @exception IllegalArgumentException if the method name is null or empty
	 * string, or the interval is not greater than zero
	 */
	public MethodSubscription(String methodName, DataElement[] args,
				long interval) {
		super(methodName, args);
		// Zero marks an async subscription, so a timed one must be positive or isAsync would
		// report it as async.
		if (interval <= 0L) {
			throw new IllegalArgumentException("Interval must be " +
					"greater than 0");
		}
		this.interval = interval;
	}

	/**
	 * Constructs a method subscription for asynchronous invocations.
	 *
	 * @param methodName the method name
	 * @param args the method arguments
	 * @exception IllegalArgumentException if the method name is null or empty
	 * string
	 */
	public MethodSubscription(String methodName, DataElement[] args) {
		super(methodName, args);
		interval = ASYNC_INTERVAL;
	}

	/**
	 * Returns the method attribute interval in milliseconds.
	 *
	 * @return the method attribute interval in milliseconds
	 * @exception IllegalStateException if this subscription is for
	 * asynchronous method.
	 */
	public long getInterval() {
		if (isAsync()) {
			throw new IllegalStateException("this subscription is for " +
							"async methods");
		}
		return interval;
	}

	/**
	 * Checks if this subscription is for asynchronous invocation.
	 *
	 * @return true if this subscription is for asynchronous invocation,
	 * false otherwise.
	 */
	public boolean isAsync() {
		// Only the two-argument constructor yields 0, since the other rejects any interval of 0 or
		// less.
		return (interval == ASYNC_INTERVAL);
	}


	/**
	 * See if the method subscription object is equal to this object.
	 *
	 * @param obj the object
	 * @return true if the method subscription object is equal to this object,
	 * false otherwise.
	 */
	public boolean equals(Object obj) {
		if (! (obj instanceof MethodSubscription)) {
			return false;
		}
		MethodSubscription d = (MethodSubscription) obj;

		if (interval != d.interval) {
			return false;
		}

		return super.equals(d);
	}

	/**
	 * Return the hash code of the method subscription.
	 *
	 * @return the hash code of the method subscription
	 */
	 public int hashCode() {
	 	 // The interval is truncated to int and folded in; async subscriptions XOR 0, so their
	 	 // hash is the name's hash.
	 	 return getMethodName().hashCode() ^ (int)interval;
	 }

	/**
	 * Returns a string representation of the method subscription.
	 *
	 * @return a string representation of the method subscription
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		if (! isAsync()) {
			// Whole seconds by integer division: 60000 prints ":60", 1500 prints ":1".
			sb.append(":" + interval / 1000);
		}
		return sb.toString();
	}
}
