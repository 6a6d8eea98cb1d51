package com.tibco.hawk.persistence.util;

/**
 * One subscription filter entry of the persistence config: the agent, microagent and method
 * whose subscription data is saved. "*" matches any name.
 */
public class ConfigSubscription {

	/**
	 * XmlParser passes "*" for an absent or empty attribute, so a value read from the config is
	 * never empty.
	 */
	private String agentName;

	/**
	 * This also becomes "*" when the attribute is absent or empty.
	 */
	private String microAgentName;

	private String methodName;

	public ConfigSubscription(String agentName, String microAgentName, String methodName) {
		this.agentName = agentName;
		this.microAgentName = microAgentName;
		this.methodName = methodName;
	}

	/**
	 * @return the agentName
	 */
	public String getAgentName() {
		return agentName;
	}

	/**
	 * @return the microAgentName
	 */
	public String getMicroAgentName() {
		return microAgentName;
	}

	/**
	 * @return the methodName
	 */
	public String getMethodName() {
		return methodName;
	}

}
