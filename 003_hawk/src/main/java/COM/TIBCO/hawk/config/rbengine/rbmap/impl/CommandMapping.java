package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;

/**
 * A CommandMapping is a command, member list pair.
 * 
 */
public class CommandMapping extends ListMap {
    static String CNAME = CommandMapping.class.getName();

// fields

	// XML tag names.
static final String PARENT_TAG_NAME = "Commands";
static final String SELF_TAG_NAME = "Command";
static final String CHILD_TAG_NAME = "Group";
static final String COMMAND_TAG_NAME = "Cmd";
static final String STRING_HEADER = "CommandMapping: ";

// constructors
/**
 * for internal usage only.
 * please use CommandsTable.add() to create new objects
 */
protected CommandMapping() {
	}


public CommandMapping(String cmd, String[] agentsOrGroups) {
	// The command name is trimmed, so " ls" and "ls" map to the same name; a null command throws
	// here.
	super(cmd.trim(), toVector(agentsOrGroups));
	}

/**
 * Each XML element carries exactly one command and one group as attributes, so a parsed mapping
 * always starts with a single member.
 */
protected CommandMapping(XmlElementNode node) throws RBMapException {
	// get the Command
	String cmd = getElementAttribute(node, COMMAND_TAG_NAME);
	if (cmd != null) {
		setCommand(cmd);
		}
	else {
		throw new RBMapException("Command not found in group to command mapping: \n" + node.toString() + "\n");
		}

	// Either missing attribute aborts the parse, and the table constructor then skips this
	// element.
	String group = getElementAttribute(node, CHILD_TAG_NAME);
	if (group != null) {
		addMember(group);
		}
	else {
		throw new RBMapException("Group not found in group to command mapping: \n" + node.toString() + "\n");
		}
	}


//methods

public void setCommand(String cmd) {
	setName(cmd);
	}


public String getCommand() {
	return getName();
	}


public void setAgentsOrGroups(String[] agentsOrGroups) {
	setMembers(toVector(agentsOrGroups));
	}


public String[] getAgentsOrGroups() {
	return getMembers();
	}


/**
 * This can be used to clone a <code>CommandMapping</code> object.
 */
public Object clone() throws CloneNotSupportedException {
	return (CommandMapping)super.clone();
	}


String getOutputHeader() {
	return STRING_HEADER + getName();
	}


/**
 * XML tag name.
 */
protected String getTagName() {
	return PARENT_TAG_NAME;
	}


protected String getChildTagName() {
return null;
	}


/**
 * Writes one element per member, each carrying the member and the command
 * as attributes.
 */
protected void toXML(XmlWriter out) throws IOException, RBMapException {
	// Writes one self-closing element per member and repeats the command on each. A mapping with
	// three members becomes three elements, and reading them back gives one member per element.
	String[] members = getMembers();
	for (int i = 0; i < members.length; i++) {
		out.writeString("<" + SELF_TAG_NAME + " ");
		out.writeNodeAttribute(CHILD_TAG_NAME, members[i]);
		out.writeNodeAttribute(COMMAND_TAG_NAME, getCommand());
		out.writeText("/>");
		out.newLine();
		// Flushes after every element, so partial output stays on the writer if a later member
		// fails.
		out.flush();
		}
	}

}
