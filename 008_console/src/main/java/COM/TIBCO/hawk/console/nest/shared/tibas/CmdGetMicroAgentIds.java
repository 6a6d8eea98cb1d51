package COM.TIBCO.hawk.console.nest.shared.tibas;

import java.io.Serializable;

/**
 * This is a plain serializable request that carries the agent name, DNS, Hawk domain and a name.
 * It holds no logic and cannot be changed once built.
 */
public class CmdGetMicroAgentIds implements Serializable {

	/** Serial Version UID */
	private static final long serialVersionUID = -7770206212820216015L;
	
	/**
	 * These fields are set only by the constructor and have no setters.
	 */
	private String agentName;
	private String agentDns;
	private String hawkDomain;
	private String name;
	/**
	 * Constructs a request command
	 * 
	 * @param agentName
	 * @param agentDns
	 * @param hawkDomain
	 * @param name
	 */
	public CmdGetMicroAgentIds(String agentName, String agentDns, String hawkDomain, String name) {
		this.agentName = agentName;
		this.agentDns = agentDns;
		this.hawkDomain = hawkDomain;
		this.name = name;
	}
	/**
	 * @return the agentName
	 */
	public String getAgentName() {
		return agentName;
	}
	/**
	 * @return the agentDns
	 */
	public String getAgentDns() {
		return agentDns;
	}
	/**
	 * @return the hawkDomain
	 */
	public String getHawkDomain() {
		return hawkDomain;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

}
