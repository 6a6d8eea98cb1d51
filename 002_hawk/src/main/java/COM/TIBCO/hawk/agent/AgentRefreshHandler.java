package COM.TIBCO.hawk.agent;

/**
 * Callback that lets a transport start and stop the protocol adapter.
 */
public interface AgentRefreshHandler {
	/**
	 * Starts the protocol adapter.
	 */
	void startProtocolAdapter();
	/**
	 * Stops the protocol adapter.
	 */
	void stopProtocolAdapter();
}
