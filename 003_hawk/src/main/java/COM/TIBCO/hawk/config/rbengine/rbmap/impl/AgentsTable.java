package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;

import java.util.Enumeration;

/**
 * A node for Hawk agent mapping information. This table is keyed by
 * Hawk agent name.
 * 
 */
public class AgentsTable extends MappingTable {

	/*
	 *	Constructors
	 */
	public AgentsTable() {
		super();
	}

	AgentsTable(XmlElementNode node) {
		super(node);
	}

	/*
	 *	Methods
	 */

	/**
	 * The key must be a String with the Hawk agent name and the value must be
	 * an AgentMapping with the mapping info.
	 */
	public Object put(Object key, Object value) {
		// Both checks run before any insertion, so the table only ever holds String keys and
		// AgentMapping values, and the casts in the getters cannot fail.
		if (!(key instanceof String)) {
			throw new IllegalArgumentException("Key must be a String.");
		}
		if (!(value instanceof AgentMapping)) {
			throw new IllegalArgumentException("Value must be an AgentMapping.");
		}
		return super.put(key, value);
	}


	/**
	 * Returns a list of all of the agents in the mapping.
	 *
	 * @return A list of agent names for which the mapping data is kept.
	 */
	public String[] getAgents() {
		return getKeys();
	}

	/**
	 * Get the groups for a specified agent.
	 *
	 * @param agentName - the specified agent
	 * @return If the agent does not exist or contains no groups it will return
	 * an array with zero elements, else it returns all of the groups
	 * the agent is a member of.
	 */
	public String[] getGroups(String agentName) {
		// An unknown agent gives the shared empty array, never null.
		AgentMapping node = (AgentMapping)get(agentName);
		if (node == null) {
			return _emptyStringArray;
		}
		return node.getItemNames();
	}

	/**
	 * Get the ruleBases for a specified agent.
	 *
	 * @param agentName - the specified agent
	 * @return If the agent does not exist or if the agent has no rulebases
	 * associated in the mapping it will return an array with zero elements,
	 * else it returns all of the rulebases the agent is associated with.
	 */
	public String[] getRulebases(String agentName) {
		// An unknown agent gives the shared empty array, never null.
		AgentMapping node = (AgentMapping)get(agentName);
		if (node == null) {
			return _emptyStringArray;
		}
		return node.getRulebases();
	}

	/**
	 * Specify the list of groups to which the agent belongs.
	 *
	 * @param agentName - the name of the agent
	 * @param groups - a complete list of the groups to which the agent belongs;
	 * this replaces any previous group list for the agent.
	 */
	public void setAgentMapping(String agentName, String[] groups) {
		// Both checks run before the table is touched, so a rejected call never leaves an empty
		// mapping behind.
		if (agentName == null) {
			throw new IllegalArgumentException("the agent name is " +
											   "needed for the mapping");
		}
		if (groups == null || groups.length == 0) {
			throw new IllegalArgumentException("group names needed for the " +
											   "mapping");
		}

		AgentMapping groupMapping = (AgentMapping)get(agentName);
		if (groupMapping == null) {
			// add creates a default AgentMapping through getDefaultMappingTableItem and stores it
			// under agentName.
			groupMapping = (AgentMapping)add(agentName);
		}

		// Replaces the whole group list rather than merging it with the old one.
		groupMapping.setMembers(toVector(groups));
	}

	/*
	 *	utilities
	 */
	protected void removeRulebases() {
		// Goes through every mapping in place; each one gets a new empty list.
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			((AgentMapping)e.nextElement()).removeRulebases();
		}
	}

	protected void removeGroups() {
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			((AgentMapping)e.nextElement()).removeGroups();
		}
	}


	/**
	 *	@implements MappingTable.getParentTagName
	 */
	String getParentTagName() {
		return AgentMapping.PARENT_TAG_NAME;
	}

	/**
	 *	@implements MappingTable.getTagName
	 */
	String getTagName() {
		return AgentMapping.SELF_TAG_NAME;
	}


	/**
	 *	@implements abstract MappingTable.getMappingTableItem
	 */
	NamedObject getMappingTableItem(XmlElementNode node) throws RBMapException {
		return new AgentMapping(node);
	}


	/**
	 *	@implements abstract MappingTable.getDefaultMappingTableItem()
	 */
	NamedObject getDefaultMappingTableItem() {
		return new AgentMapping();
	}

	/**
	 *	@overrides MappingTable.clone()
	 */
	public Object clone() {
		return(super.clone());
	}

}
