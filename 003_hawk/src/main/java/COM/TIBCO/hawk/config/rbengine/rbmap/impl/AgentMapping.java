package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;

import java.util.Vector;

/**
 * An <code>AgentMapping</code> is a name, member list, and rulbase list
 * triple.
 */
public class AgentMapping extends MemberMapping {
    static String CNAME = AgentMapping.class.getName();

// fields

	// XML tag names.
static final String PARENT_TAG_NAME = "Hosts";
static final String SELF_TAG_NAME = "Host";
static final String CHILD_TAG_NAME = "Group";
static final String RULEBASE_TAG_NAME = "RuleBase";
static final String STRING_HEADER = "AgentMapping: ";

// constructors
/**
 * for internal usage only.
 * please use AgentsTable.add() to create new objects
 */
protected AgentMapping() {
	}


/**
 *	for internal usage only.
 */
public AgentMapping(String agent, String[] groups) {
	super(agent, toVector(groups), null);
	}


/**
 *	for internal usage only.
 */
protected AgentMapping(AgentMapping am) {
	super(am);
	}


protected AgentMapping(String agent, Vector groups, Vector rulebases) {
	super(agent, groups, rulebases);
	}


/**
 * Parsing fails if the element has no name, so a table built from XML only holds named mappings;
 * members and rulebases may be empty lists.
 */
protected AgentMapping(XmlElementNode node) throws RBMapException {
	// get the agent
	String name = getElementName(node);
	if (name != null) {
		setAgent(name);
		}
	else {
		throw new RBMapException("Name not found in group to host mapping: \n" + node.toString() + "\n");
		}
	// Members are read from child elements tagged "Group", which is why a host's members are group
	// names.
	setMembers(getNodeListOf(node, getChildTagName()));
	setRulebases(getNodeListOf(node, RULEBASE_TAG_NAME));
	}


/**
 * This can be used to clone a <code>AgentMapping</code> object.
 */
public Object clone() throws CloneNotSupportedException {
	// ListMap.clone copies the member list, so the clone can change its groups without touching
	// this one.
	return (AgentMapping)super.clone();
	}


//methods

public void setAgent(String s) {
	setName(s);
	}


public String getAgent() {
	return getName();
	}


public void setGroups(String[] groups) {
	// Replaces the member list directly; a null array throws in toVector.
	_itemList=toVector(groups);
	}


public String[] getGroups() {
	return toArray(_itemList);
	}

protected void removeRulebases() {
	// Clears rulebases by assigning a fresh Vector, so a list held by another mapping or a clone
	// is left as it was.
	setRulebases(new Vector());
	}

protected void removeGroups() {
	setMembers(new Vector());
	}


protected String getTagName() {
	return SELF_TAG_NAME;
	}


protected String getChildTagName() {
	return CHILD_TAG_NAME;
	}


String getOutputHeader() {
	return STRING_HEADER + getName();
	}

}
