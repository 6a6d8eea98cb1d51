package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;

/**
 * A node for Command Mapping information. This allows commands to be
 * restricted to specific sets of agents.
 * 
 */
public class CommandsTable extends MappingTable {

	/*
	 *	Constructors
	 */
	public CommandsTable() {
		super();
	}

	CommandsTable(XmlElementNode node) {
		super(node);
	}

	/*
	 *	Methods
	 */

	/**
	 * The key must be a String with the command and the value must be
	 * an CommandMapping with the associated info.
	 */
	public Object put(Object key, Object value) {
		// Keeps the casts in getMembersForCommand and setCommandMapping from failing on foreign
		// entries.
		if (!(key instanceof String)) {
			throw new IllegalArgumentException("the key must be a String.");
		}
		if (!(value instanceof CommandMapping)) {
			throw new IllegalArgumentException("the value must be an " +
											   "CommandMapping.");
		}
		return super.put(key, value);
	}


	/**
	 * Returns a list of all of the commands in the table.
	 *
	 * @return A list of command names for which the table holds mapping data.
	 */
	public String[] getCommands() {
		return getKeys();
	}

	/**
	 * Get all of the groups/agents that are allowed to take a specific
	 * command.
	 *
	 * @param command - the specified command
	 * @return If the command does not appear in the table it will return
	 * an array with zero elements, else it returns all of the agents
	 * or groups to which the command is allowed.
	 */
	public String[] getMembersForCommand(String command) {
		ListMap commandMapping = (ListMap)get(command);
		if (commandMapping == null) {
			return _emptyStringArray;
		}
		return commandMapping.getItemNames();
	}

	/**
	 * Specify the list of groups/agents that are allowed to execute a command.
	 *
	 * @param command - the name of the command
	 * @param agentsOrGroups - a complete list of the groups and agents that
	 * are allowed to take the command; this replaces any previous group list
	 * for the command.
	 */
	public void setCommandMapping(String command, String[] agentsOrGroups) {
		// Unlike the agent and group tables, this does not check for null or empty input. A null
		// array throws in toVector once the entry has already been created.
		CommandMapping commandMapping = (CommandMapping)get(command);
		if (commandMapping == null) {
			commandMapping = (CommandMapping)add(command);
		}

		// Replaces any earlier member list for the command.
		commandMapping.setAgentsOrGroups(agentsOrGroups);
	}


	/**
	 *	@implements MappingTable.getParentTagName
	 */
	String getParentTagName() {
		return CommandMapping.PARENT_TAG_NAME;
	}

	/**
	 *	@implements MappingTable.getTagName
	 */
	String getTagName() {
		// Elements tagged "Command" are parsed one per item. When several share a command name,
		// each later one replaces the earlier in the table.
		return CommandMapping.SELF_TAG_NAME;
	}


	/**
	 *	@implements abstract MappingTable.getMappingTableItem
	 */
	NamedObject getMappingTableItem(XmlElementNode node) throws RBMapException {
		return new CommandMapping(node);
	}


	/**
	 *	@implements abstract MappingTable.getDefaultMappingTableItem()
	 */
	NamedObject getDefaultMappingTableItem() {
		return new CommandMapping();
	}

	/**
	 *	@overrides MappingTable.clone()
	 */
	public Object clone() {
		return(super.clone());
	}

}
