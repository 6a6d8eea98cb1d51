package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A <code>GroupMapping</code> is a name, member list, and
 * rulebase list triple.
 * 
 */
public class GroupMapping extends MemberMapping {
    static String CNAME = GroupMapping.class.getName();

// fields

	// XML tag names.
static final String PARENT_TAG_NAME = "Groups";
static final String SELF_TAG_NAME = "Group";
static final String CHILD_TAG_NAME = "Member";
static final String RULEBASE_TAG_NAME = "RuleBase";
static final String STRING_HEADER = "GroupMapping: ";

// constructors
/**
 * for internal usage only.
 * please use GroupsTable.add() to create new objects
 */
protected GroupMapping() {
	}


/**
 *	for internal usage only.
 */
public GroupMapping(String group, String[] agents) {
	super(group, toVector(agents), null);
	}


/**
 *	for internal usage only.
 */
protected GroupMapping(GroupMapping gm) {
	super(gm);
	}


protected GroupMapping(String g, Vector gml, Vector rbl) {
	super(g, gml, rbl);
	}


/**
 * Members come from child elements tagged "Member"; in the XML a group's members are agents and
 * subgroups alike.
 */
protected GroupMapping(XmlElementNode node) throws RBMapException {
	// get the group
	String name = getElementName(node);
	if (name != null) {
		setGroup(name);
		}
	else {
		throw new RBMapException("Name not found in group to host mapping: \n" + node.toString() + "\n");
		}
	setMembers(getNodeListOf(node, getChildTagName()));
	setRulebases(getNodeListOf(node, RULEBASE_TAG_NAME));
	}


/**
 * This can be used to clone a <code>GroupMapping</code> object.
 */
public Object clone() throws CloneNotSupportedException {
	return (GroupMapping)super.clone();
	}


//methods

public void setGroup(String s) {
	setName(s);
	}


public String getGroup() {
	return getName();
	}


public void setAgents(String[] agents) {
	setMembers(toVector(agents));
	}


public String[] getAgents() {
	return getMembers();
	}


/**
 * Members starting with '+' count as subgroups and are kept; all others are dropped. For example,
 * ["+web", "hostA"] becomes ["+web"]. A new Vector is built, so the old list object is not
 * changed.
 */
protected void removeAgents(){
	// remove only agents even if have some subgroups. Hence not using removeMembers
	Vector v = new Vector();
	Enumeration e = getMembersAsVector().elements();
	while(e.hasMoreElements()) {
		String member = (String)e.nextElement();
		// Reads the first character, so every member must be a non-empty string.
		boolean isGroup = (member.charAt(0) == '+');
		if(isGroup)
			v.addElement(member);
		}
	setMembers(v);
	}

protected void removeRulebases() {
	setRulebases(new Vector());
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
