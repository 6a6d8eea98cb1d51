package COM.TIBCO.hawk.config.rbengine.rbmap;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.ListMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;

import java.io.Reader;
import java.io.Writer;
import java.util.Vector;

/**
 *  Hawk Rulebase map implementation.
 *
 */
public class RBMap implements RBEConfigObject, Cloneable {
	/**
	 * Classname for logging
	 */
	static String CNAME = RBMap.class.getName();

	/**
	 * The default file extension for a rule base map
	 */
	public final static String FILE_EXTENSION = ".hrm";
	/**
	 * rule base Engine map file name --  default
	 */
	public static String ruleBaseMapName = "rbmap";
	/**
	 * Built once at class load from ruleBaseMapName; changing ruleBaseMapName later does not
	 * update it.
	 */
	public static String ruleBaseMapFileName = ruleBaseMapName + FILE_EXTENSION;

	RBMapUiModel _rulebaseMap;

	/**
	 * Constructor
	 */
	public RBMap() {
		_rulebaseMap = new RBMapUiModel();
	}

	/**
	 * Protected Constructor
	 */
	protected RBMap(RBMapUiModel rbMapUiModel) { 
		_rulebaseMap = rbMapUiModel;
	}

	/**
	 * Construct a RulebaseMap, reading it from the XML document.
	 *
	 * @param rdr the reader with the XML document of HRM file
	 * @throws RBMapException any exception reading from the stream
	 */
	public RBMap(Reader rdr) throws RBMapException {
		_rulebaseMap = new RBMapUiModel(rdr);
	}

	/**
	 * Gets the default file extension for files which use this object.
	 * 
	 * @return file extension
	 */
	public String getFileExtension() {
		return FILE_EXTENSION;
	}

	/**
	 *  Get the checksum of the rule base map
	 */
	public long getChecksum() {
	  return _rulebaseMap.getChecksum();
	}

	/**
	 *  Set the name of the configuration object
	 */
	public void setName(String name) {
	  _rulebaseMap.setName(name);
	}

	/**
	 *  Get the name of the configuration object
	 */
	public String getName() {
	  return _rulebaseMap.getName();
	}

	/**
	 * Set the attributes of this RBMap object
	 *
	 * @param attributes attributes to override the current ones; a copy is stored
	 */
	public void setAttributes(Attributes attributes) {
	  try {
	    // A copy is stored, so later changes to the caller's object do not affect this map. If
	    // cloning fails, the error is swallowed and the attributes stay unchanged.
	    _rulebaseMap.setAttributes((Attributes) attributes.clone());
	  }
	  catch (CloneNotSupportedException e) {
	  }

	}

	/**
	 * Get the attributes of this RBMap object
	 *
	 * @return the attributes of this map
	 */
	public Attributes getAttributes() {
	  return _rulebaseMap.getAttributes();
	}

	/**
	 *  Get the groups contained in the configuration object
	 *
	 * @return names of the groups
	 */
	public String[] getGroups() {
	  return _rulebaseMap.getGroups().getKeys();
	}

	/**
	 *  Get the agents contained in the group
	 *
	 * @return names of the agents
	 */
	public String[] getMembersInGroup(String group) {
	  return _rulebaseMap.getGroups().getMembersInGroup(group);
	}

	/**
	 *  Set the agents contained in the group
	 */
	public void setMembersInGroup(String group, String[] members) {
	  _rulebaseMap.updateMembersInGroups(group, ListMap.toVector(members));
	}

	/**
	 *  Removes the specified group
	 */
	public void removeGroup(String group) {
	  _rulebaseMap.deleteMembersInGroups(group);
	}

	/**
	 *  Get the rule bases contained in the configuration object
	 *
	 * @return names of the rule bases
	 */
	public String[] getRulebases() {
	  return _rulebaseMap.getRulebases().getKeys();
	}


	/**
	 *  Get the agents contained in the rule base
	 *
	 * @return names of the agents
	 */
	public String[] getMembersForRulebase(String rulebase) {
	  return _rulebaseMap.getRulebases().getMembersForRulebase(rulebase);
	}

	/**
	 *  Set the agents contained in the rule base
	 */
	public void setMembersForRulebase(String rulebase, String[] members) {
	  _rulebaseMap.updateMembersInRuleBases(rulebase, ListMap.toVector(members));
	}

	/**
	 *  Removes the specified rulebase
	 */
	public void removeRulebase(String rulebase) {
	  _rulebaseMap.deleteMembersInRuleBases(rulebase);
	}

	/**
	 *  Get the combination of command and values from the configuration object
	 *
	 * @return names of the commands
	 */
	public String[] getCommands() {
	  return _rulebaseMap.getCommands().getKeys();
	}

	/**
	 *  Get the agent contained in the command.  In the current implementation,
  * there should be only one member
   *
	 * @return name of the agent, or null if there is none
	 */

	public String getMemberForCommand(String command) {
	  String[] members = _rulebaseMap.getCommands().getMembersForCommand(command);
	  // Only the first member is returned; any others held for the command are ignored, and an
	  // empty list yields null.
	  if(members.length > 0) {
		return members[0];
	  }
	  else {
		return null;
	  }
	}

	/**
	 *  Set the command for the agent.  In the current implementation,
   *  there is only one agent/command pair.
	 */
	public void setMemberForCommand(String command, String member) {
    // Setting a member replaces the command's list with this single member, which may be null.
    Vector v = new Vector();
    v.addElement(member);
	  _rulebaseMap.updateMembersInCommands(command, v);
	}

	/**
	 *  Removes the specified command
	 */
	public void removeCommand(String command) {
	  _rulebaseMap.deleteMembersInCommand(command);
	}

	/*
	 * @param out writer for XML output
	 * @exception RBEConfigObjectException
	 */
	public void toXML(Writer out) throws RBEConfigObjectException {
		_rulebaseMap.toXML(out);
	}

	/**
	 * Returns true if rule base maps have the same 
	 * body of commands, agent/rulebase membership, and 
	 * ruebases groups/members.
	 * 
	 * @param obj an RBMap
	 * @return true if they have the same body of work
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RBMap))
			return false;
		// Equality is delegated to the model. hashCode is not overridden, so equal maps may hash
		// differently in hash-based collections.
		return _rulebaseMap.equals(((RBMap) obj)._rulebaseMap);
	}
	/**
	 * Returns cloned object
	 *
	 * @return cloned object.
   */
	public Object clone() throws CloneNotSupportedException {
		RBMap rbmap = (RBMap) super.clone();
		// The model is cloned as well, so changes to the copy do not reach the original.
		rbmap._rulebaseMap = (RBMapUiModel) _rulebaseMap.clone();
		return rbmap;
	}

	/**
	 * Returns the rule bases for a given agent.
	 * 
	 * @param agent 
	 * @param autoGroup 
	 * @return names of the rule bases
	 */
	public String[] getAgentRulebases(String agent, String autoGroup) {
		Vector v = _rulebaseMap.getAgentRulebases(agent, autoGroup);
		// The vector is copied into a new array, so callers can change the result without changing
		// the model.
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
  }

}
