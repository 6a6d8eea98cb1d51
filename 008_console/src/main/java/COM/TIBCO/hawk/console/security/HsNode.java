package COM.TIBCO.hawk.console.security;

/** <b>HsNode</b> defines the class of objects representing a Node in the
 * tree of Node as defined in the Console's NodeManager.
 * A HsNode is the representation of a single Node.
 * <li><i>agent</i> defines the agent name.
 * <li><i>dns</i> defines the dns name of the agent, if any.
 * <li><i>domain</i> defines the hawk domain of the agent, if any.
 */
public class HsNode {

	/** Defines a named node with their agent and DNS name */
	private String agent;
	/**
	 * dns and domain may be absent for a node, and nothing here enforces them.
	 */
	private String dns;
	private String domain;
	
	/** Creates a new HsNode. 
	 * 
	 */
	public HsNode(String agent, String dns, String domain) 
	throws HsFrameworkException {
		// No value is checked, and any of them may be null.
		this.agent = agent;
		this.dns = dns;
		this.domain = domain;
	}
	/** Returns the agent name. 
	 * @return String
	 */
	public String agent() {
		return agent;
	}
	/** Returns the DNS name. 
	 * @return String 
	 */
	public String dns() {
		return dns;
	}
	/** Returns the domain name. 
	 * @return String 
	 */
	public String domain() {
		return domain;
	}
	
}
