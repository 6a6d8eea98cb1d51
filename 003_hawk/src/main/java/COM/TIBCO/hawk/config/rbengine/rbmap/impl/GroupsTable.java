package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;

import java.util.Enumeration;

/**
 * A node for Hawk group mapping information. This class is keyed by
 * Hawk group name.
 * 
 */
public class GroupsTable extends MappingTable {

	/*
	 *	Constructors
	 */
	public GroupsTable() {
		super();
	}


	GroupsTable(XmlElementNode node) {
		super(node);
	}


	/*
	 *	Methods
	 */
	public String[] getGroups() {
		return getKeys();
	}

	/**
	 *
	 * @param groupName - the name of the group whose members you want.
	 *
	 * @return If the group has no members, or does not exist, it will return
	 * 		   an array with zero elements, else if the group has any members
	 * 		   it returns all of the members that belong to the group.
	 */
	public String[] getMembersInGroup(String groupName) {
		// An unknown group gives the shared empty array, never null.
		GroupMapping node = (GroupMapping)get(groupName);
		if (node == null) {
			return _emptyStringArray;
		}
		return node.getItemNames();
	}


	/**
	 * Get the ruleBases for a specified group.
	 *
	 * @param groupName - the specified group
	 * @return If the group does not exist or if the group has no rulebases
	 * associated in the mapping it will return an array with zero elements,
	 * else it returns all of the rulebases the group is associated with.
	 */
	public String[] getRulebases(String groupName) {
		// An unknown group gives the shared empty array, never null.
		GroupMapping node = (GroupMapping)get(groupName);
		if (node == null) {
			return _emptyStringArray;
		}
		return node.getRulebases();
	}

	/**
	 * The key must be a String with the Hawk group name and the value must be
	 * a GroupMapping with the mapping info.
	 */
	public Object put(Object key, Object value) {
		if (!(key instanceof String)) {
			throw new IllegalArgumentException("the key must be a String.");
		}
		// Keeps the GroupMapping casts in this class from failing.
		if (!(value instanceof GroupMapping)) {
			throw new IllegalArgumentException("the value must be an " +
											   "GroupMapping.");
		}
		return super.put(key, value);
	}

	/**
	 *
	 * @param groupName - the group to which agents will be added.
	 * @param agents - an array of agent names that will be added to the
	 *			specified group.
	 *
	 */
	public void setMembersInGroup(String groupName, String[] agents) {
		// Inputs are checked before any entry is created, so a bad call leaves the table
		// unchanged.
		if (groupName == null) {
			throw new IllegalArgumentException("the group name is needed " +
											   "for the mapping");
		}
		if (agents == null || agents.length == 0) {
			throw new IllegalArgumentException("agent names are needed " +
											   "for the mapping");
		}

		GroupMapping groupMapping = (GroupMapping)get(groupName);
		if (groupMapping == null) {
			groupMapping = (GroupMapping)add(groupName);
		}

		// Replaces the group's whole member list with the given agents.
		groupMapping.setAgents(agents);
	}


	/**
	 * Remove a specified group from the table.
	 * @param groupName - the name of the group to remove.
	 * @return The array of members that was last associated with
	 *			the group.
	 */
	public String[] removeGroup(String groupName) {
		// The members are read before the entry is removed. An unknown group gives an empty array
		// and removal does nothing.
		String[] result = getMembersInGroup(groupName);
		remove(groupName);
		return result;
	}


	/*
	 *	utilities
	 */
	protected void removeRulebases() {
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			((GroupMapping)e.nextElement()).removeRulebases();
		}
	}

	/**
	 * Removes only plain agent members from every group; '+' subgroups stay.
	 */
	protected void removeAgents(){
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			((GroupMapping)e.nextElement()).removeAgents();
		}
	}

	/**
	 *	@implements MappingTable.getParentTagName
	 */
	String getParentTagName() {
		return GroupMapping.PARENT_TAG_NAME;
	}

	/**
	 *	@implements MappingTable.getTagName
	 */
	String getTagName() {
		return GroupMapping.SELF_TAG_NAME;
	}


	/**
	 *	@implements abstract MappingTable.getMappingTableItem
	 */
	NamedObject getMappingTableItem(XmlElementNode node) throws RBMapException {
		return new GroupMapping(node);
	}


	/**
	 *	@implements abstract MappingTable.getDefaultMappingTableItem()
	 */
	NamedObject getDefaultMappingTableItem() {
		return new GroupMapping();
	}


	/**
	 *	@overrides MappingTable.clone()
	 */
	public Object clone() {
		return(super.clone());
	}

}
