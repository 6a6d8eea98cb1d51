package COM.TIBCO.hawk.display;

/**
 * The interface for querying ASEMI agent related information.
 *  
 */

public interface AgentQuery
{
	/**
	 * Returns whether the agent can support TibRV 6 or not.
	 * @return the flag.
	 */
	public boolean supportTibRV6();
	
	/**
	 * Returns whether the agent is 3.1.0 or not.
	 * @return true, if the agent is 3.1.0; false, otherwise.
	 */
	public boolean is31Agent();
	
	/**
	 * Returns whether the agent is 4.X or not.
	 * @return true, if the agent is 4.X; false, otherwise.
	 */
	public boolean is4XAgent();
}
