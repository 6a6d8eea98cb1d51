package com.tibco.hawk.persistence.util;

/**
 * One alert filter entry of the persistence config: the agent and rulebase whose alerts are
 * saved, and the lowest alert state saved (0 saves every alert). "*" matches any name.
 */
public class ConfigAlert {

	/**
	 * XmlParser passes "*" for an absent or empty attribute, so a value read from the config is
	 * never empty.
	 */
	private String agentName;

	private String rulebaseName;

	/**
	 * This is 0 when the attribute is absent or empty. The text is trimmed before parsing, so " 3
	 * " gives 3.
	 */
	private int priority;

	public ConfigAlert(String agentName, String rulebaseName, int priority) {
		this.agentName = agentName;
		this.rulebaseName = rulebaseName;
		this.priority = priority;
	}

	/**
	 * @return the agentName
	 */
	public String getAgentName() {
		return agentName;
	}

	/**
	 * @return the rulebaseName
	 */
	public String getRulebaseName() {
		return rulebaseName;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

}
