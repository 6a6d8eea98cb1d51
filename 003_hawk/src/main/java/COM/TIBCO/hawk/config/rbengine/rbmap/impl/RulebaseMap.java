package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.Attributes;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;

import org.w3c.dom.Node;

/*
 * Rulebase map: assigns rulebases to agents, groups and mapping commands.
 */
public class RulebaseMap implements RBEConfigObject, Cloneable
{
    static String CNAME = RulebaseMap.class.getName();

    // data attributes
    RulebaseMapAttributes _attributes;
    AgentsTable _agents;
    GroupsTable _groups;
    CommandsTable _commands;
    RulebasesTable _rulebases;

    // hierarchy name
    private String _name = RBMap.ruleBaseMapName;

    public RulebaseMap()
    {
        _attributes = new RulebaseMapAttributes();
        _agents = new AgentsTable();
        _groups = new GroupsTable();
        _commands = new CommandsTable();
        _rulebases = new RulebasesTable();
        setName(RBMap.ruleBaseMapName);
    }

    public RulebaseMap(Reader reader) throws RBMapException
    {
        this();
        try
        {
            fromXML(reader);
        }
        catch(Exception e)
        {
            throw new RBMapException(e);
        }
    }

    RulebaseMap(XmlElementNode documentNode) throws RBMapException
    {
        this();
        try
        {
            fromXML(documentNode);
        }
        catch(Exception e)
        {
            throw new RBMapException(e);
        }
    }

    public void setName(String name)
    {
        // Only the current name is checked, so the name may be set to null once.
        if(_name == null)
        {
            throw new IllegalArgumentException("Name can not be null.");
        }
        _name = name;
    }

    public String getName()
    {
        String name = _name;
        if(name != null && name.length() > 0)
        {
            return name;
        }
        // An empty or null name is replaced by the default name and stored.
        setName(getDefaultName());
        return _name;
    }

    protected String getDefaultName()
    {
        return RBMap.ruleBaseMapName;
    }

    public String getFileExtension()
    {
        return RBMap.FILE_EXTENSION;
    }

    public AgentsTable getAgents()
    {
        return _agents;
    }

    public GroupsTable getGroups()
    {
        return _groups;
    }

    public CommandsTable getCommands()
    {
        return _commands;
    }

    public RulebasesTable getRulebases()
    {
        return _rulebases;
    }

    public void saveToFile(String xmlFile) throws RBEConfigObjectException
    {
        try
        {
            FileWriter fos = new FileWriter(xmlFile);
            toXML(fos);
            fos.close();
        }
        catch(Exception e)
        {
            throw new RBEConfigObjectException(e.getMessage());
        }
    }

    public void loadFromFile(String xmlFileName, boolean throwExp)
            throws RBEConfigObjectException
    {
        try
        {
            XmlElementNode xmlElementNode = XmlReader.getXmlElement(xmlFileName);
            // If the file gives no XML element, the method returns quietly and the map is left
            // unchanged.
            if(xmlElementNode == null)
            {
                // could not load the XML file
                return;
            }
            fromXML(xmlElementNode);
        }
        catch(Exception e)
        {
            throw new RBMapException(e);
        }
    }

    public String toXML()
    {
        try
        {
            StringWriter baos = new StringWriter();
            toXML(baos);
            String dataXML = baos.toString();
            baos.close();
            baos = null;
            return dataXML;
        }
        catch(Exception ioe)
        {
            // Null stands for any failure while generating the XML.
            return null;
        }
    }

    public void toXML(Writer writer) throws RBEConfigObjectException
    {
        try
        {
            XmlWriter out = null;
            // A writer that is already an XmlWriter is used as is, so output goes into the
            // caller's XML stream.
            if((Object) writer instanceof XmlWriter)
            {
                out = (XmlWriter) (Object) writer;
            }
            else
            {
                out = new XmlWriter(writer);
            }
            toXML(out);
            // XmlWriter is a PrintWriter, which keeps write errors to itself; they are raised here.
            if(out.checkError())
            {
                throw new IOException("write error");
            }
        }
        catch(IOException e)
        {
            // Write failures are logged and rethrown, so the caller learns that output may be
            // incomplete.
            Log.error(CNAME, MsgId.MSG_ID_01, "RulebaseMap::toXML() - " + "Unable to write"
                    + " to output stream.\n" + " Exception: " + e);
            throw new RBEConfigObjectException(e.getMessage());
        }
    }

    protected void toXML(XmlWriter out) throws IOException, RBEConfigObjectException
    {
        // The model is repaired before writing, so serializing can add missing groups, agents,
        // rulebases and back-references. toXML, checksumXML, getChecksum and equals can therefore
        // all change this map.
        verifyModel(true);
        out.writeStartTag("RuleBaseMap");
        out.writeln("<Class tag=\"RulebaseMap\" " + "javaClass=\""
                + RulebaseMap.class.getName() + "\" />");
        out.writeNodeValue("Name", _name, true);
        _attributes.toXML(out);
        _agents.toXML(out);
        _groups.toXML(out);
        _rulebases.toXML(out);
        _commands.toXML(out);
        out.writeEndTag("RuleBaseMap");
        out.flush();
    }

    void toXML(XmlWriter out, String itemsName, Hashtable ht) throws IOException,
            RBMapException
    {
        NamedObject[] sortedItems;
        sortedItems = new NamedObject[ht.size()];

        Enumeration eGroup = ht.elements();
        for(int i = 0; eGroup.hasMoreElements(); i++)
        {
            sortedItems[i] = (NamedObject) eGroup.nextElement();
        }
        // named items are written sorted by name
        RulebaseMap.sort(sortedItems);

        // Items are written in name order, so two maps with the same content give the same text
        // and the same checksum whatever order the Hashtable enumerates them in.
        out.writeStartTag(itemsName);
        for(int j = 0; j < sortedItems.length; j++)
        {
            sortedItems[j].toXML(out);
        }
        out.writeEndTag(itemsName);
    }

    protected void fromXML(Reader reader) throws RBEConfigObjectException
    {
        try
        {
            XmlElementNode xmlElementNode = XmlReader.getXmlElement(reader);
            if(xmlElementNode == null)
            {
                throw new RBEConfigObjectException("Could not parse rulebasemap xml");
            }
            fromXML(xmlElementNode);
        }
        catch(Exception ioe)
        {
            throw new RBEConfigObjectException(ioe.getMessage());
        }
    }

    void fromXML(XmlElementNode documentNode) throws RBEConfigObjectException
    {
        Node node;

        // A missing or empty name falls back to the default map name.
        _name = documentNode.getStringByTagName("Name");
        if(_name == null || _name.length() == 0)
        {
            _name = RBMap.ruleBaseMapName;
        }

        _attributes = new RulebaseMapAttributes(documentNode);
        //
        // read the agents table
        //
        node = documentNode.getElementByTagName(AgentMapping.PARENT_TAG_NAME);
        // A table missing from the document keeps whatever table this object already had.
        if(node != null)
        {
            _agents = new AgentsTable((XmlElementNode) node);
        }
        //
        // read the groups table
        //
        node = documentNode.getElementByTagName(GroupMapping.PARENT_TAG_NAME);
        if(node != null)
        {
            _groups = new GroupsTable((XmlElementNode) node);
        }
        //
        // read the rulebases table
        //
        node = documentNode.getElementByTagName(RulebaseMapping.PARENT_TAG_NAME);
        if(node != null)
        {
            _rulebases = new RulebasesTable((XmlElementNode) node);
        }
        //
        // read the commands table
        //
        node = documentNode.getElementByTagName(CommandMapping.PARENT_TAG_NAME);
        if(node != null)
        {
            _commands = new CommandsTable((XmlElementNode) node);
        }
        // Cross-references read from the file are repaired right away, so a loaded map is
        // consistent before it is used.
        verifyModel(true);
    }

    /*
     * Output the rulebase map to the XmlWriter object passed, for checksum calculation.
     * 
     * @param out The XmlWriter object to write the XML representation of the
     * rulebase map to.
     */
    void checksumXML(XmlWriter out) throws IOException, RBEConfigObjectException
    {
        // The checksum uses the same XML generation code as toXML().
        toXML(out);
    }

    String checksumXML()
    {
        try
        {
            StringWriter baos = new StringWriter();
            XmlWriter xmlWritter = new XmlWriter(baos);
            checksumXML(xmlWritter);
            String dataXML = baos.toString();
            baos.close();
            baos = null;
            return dataXML;
        }
        catch(Exception ioe)
        {
            // Null here makes getChecksum fail when it calls getBytes on the result.
            return null;
        }
    }

    /*
     * Compare by checking this instance's checksum against the one passed in.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof RulebaseMap))
        {
            return false;
        }
        // Two maps are equal when the CRC32 of their generated XML matches. Building that XML runs
        // verifyModel(true) on both maps, so comparing them can repair both.
        return getChecksum() == ((RulebaseMap) obj).getChecksum();
    }

    public Object clone() throws CloneNotSupportedException
    {
        // Each table and the attributes are cloned, so changes to the clone's tables do not reach
        // this map.
        RulebaseMap rbMap = (RulebaseMap) super.clone();

        rbMap._attributes = (RulebaseMapAttributes) _attributes.clone();
        rbMap._agents = (AgentsTable) _agents.clone();
        rbMap._groups = (GroupsTable) _groups.clone();
        rbMap._commands = (CommandsTable) _commands.clone();
        rbMap._rulebases = (RulebasesTable) _rulebases.clone();
        return rbMap;
    }

    public long getChecksum()
    {
        CRC32 checksumCRC = new CRC32();
        checksumCRC.reset();
        // getBytes() uses the platform default charset, so names with non-ASCII characters can
        // give different checksums on different platforms.
        byte[] data = checksumXML().getBytes();
        checksumCRC.update(data);
        return checksumCRC.getValue();
    }

    protected boolean compareChecksum(RulebaseMap rbmDM)
    {
        if(getChecksum() == rbmDM.getChecksum())
        {
            return true;
        }
        return false;
    }

    boolean compareChecksum(long cs)
    {
        if(getChecksum() == cs)
        {
            return true;
        }
        return false;
    }

    public void setAttributes(Attributes attributes)
    {
        // The argument must be a RulebaseMapAttributes, or a ClassCastException is thrown.
        _attributes = (RulebaseMapAttributes) attributes;
    }

    public Attributes getAttributes()
    {
        return _attributes;
    }

    public void setUseCommandMapping(boolean yes, boolean exclusively)
    {
        _attributes.setUseCommandMapping(yes, exclusively);
    }

    public boolean usingCommandMapping()
    {
        return _attributes.usingCommandMapping();
    }

    public boolean usingCommandMappingOnly()
    {
        return _attributes.usingCommandMappingOnly();
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /*
     * Get the agent entry, optionally creating it and inserting it into the
     * table if not found.
     */
    protected AgentMapping getHostGroupItem(String hostName, boolean addIfNotExist)

    {
        return (AgentMapping) _agents.get(hostName, addIfNotExist);
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /*
     * Get the group entry, optionally creating it and inserting it into the
     * table if not found.
     */
    protected GroupMapping getGroupMemberItem(String groupName, boolean addIfNotExist)

    {
        return (GroupMapping) _groups.get(groupName, addIfNotExist);
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /*
     * Get the rulebase entry, optionally creating it and inserting it into the
     * table if not found.
     */
    protected RulebaseMapping getRuleBaseMemberItem(String rulebaseName, boolean addIfNotExist)

    {
        return (RulebaseMapping) _rulebases.get(rulebaseName, addIfNotExist);
    }

    /*
     * Get the command entry, optionally creating it and inserting it into the
     * table if not found.
     */
    protected CommandMapping getCommandMemberItem(String command, boolean addIfNotExist)
    {
        return (CommandMapping) _commands.get(command, addIfNotExist);
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Return a list of rule bases for a host machine. This is obtained by
    // combining the rule bases assigned to the specified host plus those
    // assigned to the groups that contain the host. Or it could use pluggable
    // scripts for this purpose.
    /**
     * This Method evaluates rule-base assignment for an agent.
     * 
     * <p>
     * <b>Evaluation steps:</b>
     * <ul>
     * <li>Evaluate/execute command mapping.</li><br>
     * <li>If the Command mapping exists for the OS type. add it to the list.</li><br>
     * <li>if using command mapping only is turned on. skip the rest of the evaluation. <li><br>
     * <li>iterate through the mapping and find the appropriate ruleBases for the passed in host.<li><br>
     * 
     * <br>
     * <li>evaluate the groups the agent belongs to (explicit, or user defined based on OS). add that to the list<li>
     * <br>
     * </ul>
     * </p>
     * 
     * @param hostName
     *            - host name
     * @param autoGroup
     *            - OS specific group name. This parameter is used to execute the command mapping script to determine if
     *            agent is running specific OS type.
     */
    public Vector getHostRuleBases(String hostName, String autoGroup)
    {
        return getAgentRulebases(hostName, autoGroup);
    }

    public Vector getAgentRulebases(String agent, String autoGroup)
    {
        // Names starting with '+' are groups. A group gets only the rulebases of its own group
        // chain, with no command mapping and no "++" rulebases.
        if(RulebaseMap.isGroup(agent))
        {
            return getGroupRuleBases(agent);
        }
        // Evaluate command mapping
        Vector ruleBaseList = executeScriptForRuleBases(agent, autoGroup);

        // A null result means command mapping is off or no command matched this agent.
        if(ruleBaseList == null)
        {
            ruleBaseList = new Vector();
        }
        // In command-mapping-only mode, agent and group assignments in the map are ignored.
        if(_attributes.usingCommandMappingOnly())
        {
            return ruleBaseList;
        }

        AgentMapping hostItem = (AgentMapping) _agents.get(agent);

        if(hostItem != null)
        {
            Enumeration e = hostItem.getRulebasesAsVector().elements();
            while(e.hasMoreElements())
            {
                ruleBaseList.addElement(e.nextElement());
            }

            Enumeration groups = hostItem.getMembersAsVector().elements();
            while(groups.hasMoreElements())
            {
                Object o = groups.nextElement();
                // Groups that the agent lists but that are not in the groups table contribute
                // nothing.
                GroupMapping group = (GroupMapping) _groups.get((String) o);
                if(group == null)
                    continue;
                addVectorToVector(getGroupRuleBases(group.getGroup()), ruleBaseList);
            }
        }

        // The OS group and every group containing it add their rulebases, without duplicates.
        if((autoGroup != null) && (autoGroup.length() > 0))
        {
            addVectorToVector(getGroupRuleBases(autoGroup), ruleBaseList);
        }

        // Rulebases assigned to the "++" group apply to every agent that reaches this point.
        addVectorToVector(getGroupRuleBases("++"), ruleBaseList);

        return ruleBaseList;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Accumulate and return the rulebases for a group member
    // ( here member might itself be a group)
    protected Vector getGroupRuleBases(String groupName)
    {
        String subGroupName;
        GroupMapping gmiSubGroup;
        Vector ruleBaseList = new Vector();
        Vector groupList = getGroupGroups(groupName, new Vector());
        Enumeration eGroup = groupList.elements();
        for(int i = 0; eGroup.hasMoreElements(); i++)
        {
            subGroupName = (String) eGroup.nextElement();
            gmiSubGroup = (GroupMapping) _groups.get(subGroupName);
            if(gmiSubGroup != null)
            {
                Vector subGroupRBs = gmiSubGroup.getRulebasesAsVector();
                if(subGroupRBs != null)
                {
                    Enumeration sgRBe = subGroupRBs.elements();
                    while(sgRBe.hasMoreElements())
                    {
                        ruleBaseList.addElement(sgRBe.nextElement());
                    }
                }
            }
        }
        // An empty result is returned as null. addVectorToVector treats a null source as nothing
        // to add.
        if(ruleBaseList.size() == 0)
        {
            return null;
        }
        return ruleBaseList;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Will be used to find the inclusive groups for a host with
    // autoassignment script
    Vector getGroupGroups(String groupName, Vector groupList)
    {
        // groupList is both the result and the visited set. A group already in the list is not
        // expanded again, so cyclic group membership ends here instead of recursing forever.
        if(groupList.contains(groupName))
        {
            return groupList;
        }
        // The group itself comes first, followed by every group that lists it as a member,
        // directly or through nesting. For example, if "+a" is in "+b" and "+b" is in "+c", the
        // result is "+a", "+b", "+c".
        groupList.addElement(groupName);

        Enumeration eGroup = _groups.elements();
        for(int i = 0; eGroup.hasMoreElements(); i++)
        {
            GroupMapping gmiGroup = (GroupMapping) eGroup.nextElement();
            String parentGroup = gmiGroup.getName();
            String[] membersInGroup = gmiGroup.getItemNames();
            if(ListMap.isItemInList(groupName, membersInGroup))
            {
                getGroupGroups(parentGroup, groupList);
            }
        }
        return groupList;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // This function will be called to the external script when the mapping
    // is based on the script rather than a rule base map equivalent file.
    /**
     * This method evaluates the command mapping.
     * 
     * <p>
     * <b>Evaluation steps:</b>
     * <ul>
     * <li>iterate through commands. build a list of commands for specified HawkAgent.<li><br>
     * <br>
     * <li>make sure result list contains the list of commands for the OS type associated with the HawkAgent.<li><br>
     * <li>execute command mapping for the list of commands in result set.<li><br>
     * </ul>
     * </p>
     * 
     * @param hostName
     *            - HawkAgent Name
     * @param autoGroup
     *            - OS specific name.
     */
    Vector executeScriptForRuleBases(String hostName, String autoGroup)
    {
        Vector scripts = new Vector();
        if(_attributes.usingCommandMapping())
        {
            Enumeration groups = null;
            Vector groupList = new Vector();
            // A command applies when any of its members is "++", the agent name itself, the OS
            // group or a group containing it, or a group of the agent or a group containing that.
            groupList.addElement("++");
            groupList.addElement(hostName);
            if(autoGroup != null)
            {
                getGroupGroups(autoGroup, groupList);
            }

            AgentMapping hostItem = (AgentMapping) _agents.get(hostName);
            if(hostItem != null)
            {
                Vector hostGroups = hostItem.getMembersAsVector();
                groups = hostGroups.elements();

                while(groups.hasMoreElements())
                {
                    getGroupGroups((String) groups.nextElement(), groupList);
                }
            }

            groups = groupList.elements();
            while(groups.hasMoreElements())
            {
                String gname = (String) groups.nextElement();
                if(gname == null)
                    continue;

                // A command is added once even if several of these names match it.
                String[] commands = getCommands().getCommands();
                for(int i = 0; i < commands.length; i++)
                {
                    String[] members = getCommands().getMembersForCommand(commands[i]);
                    if(ListMap.isItemInList(gname, members))
                    {
                        addToVector(scripts, commands[i]);
                    }
                }
            }
        }

        // A null return means no script applies. This is different from an empty list, which means
        // scripts ran but returned nothing usable.
        if(scripts.size() == 0)
        {
            return null;
        }

        // This vector will hold the list of rulebases returned
        // from the multiple script executions.
        Vector rulebases = new Vector();

        // Execute each command and take a union
        // of all of the script outputs.
        Enumeration e = scripts.elements();
        // Results from all scripts are combined into one list without duplicates, in the order
        // they were first seen.
        while(e.hasMoreElements())
        {
            String script = (String) e.nextElement();
            executeScriptForRuleBases(script, hostName, autoGroup, rulebases);
        }
        return rulebases;
    }

    void executeScriptForRuleBases(String script, String hostName, String autoGroup,
            Vector rulebases)
    {
        String rb;
        Process proc = null;

        // Read script output to string
        StringBuffer buf = new StringBuffer();
        try
        {
            // add host name and OS group as script arguments
            String osGroup = autoGroup;
            // autoGroup must be non-null here. Otherwise the exception is caught below, logged,
            // and this script adds no rulebases.
            if(osGroup.indexOf(' ') != -1)
            {
                osGroup = '"' + osGroup + '"';
            }

            StringTokenizer cmdTokens = new StringTokenizer(script);
            // Two extra slots hold the agent name and the OS group, which are passed as separate
            // arguments after the script's own tokens.
            String[] cmdArray = new String[cmdTokens.countTokens() + 2];
            int n = 0;
            while(cmdTokens.hasMoreTokens())
            {
                cmdArray[n++] = cmdTokens.nextToken();
            }
            cmdArray[n++] = hostName;
            // The process gets the OS group unquoted as one argument. The quoted form is only used
            // in the log line below.
            cmdArray[n] = autoGroup;

            script = script + " " + hostName + " " + osGroup;
            Log.info(CNAME, MsgId.MSG_ID_03, "Executing command '" + script
                    + "' for rulebases...");
            proc = Runtime.getRuntime().exec(cmdArray);
            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String tmp;
            // Only standard output is read, until end of stream. If the script fails, the error is
            // logged and rulebases found by earlier scripts are kept.
            while((tmp = br.readLine()) != null)
            {
                buf.append(tmp + '\n');
            }
        }
        catch(Exception e)
        {
            Log.error(CNAME, MsgId.MSG_ID_02, "Error while executing external "
                    + "script for rulebase map." + " Exception: " + e.getMessage());
            return;
        }

        // Tokenize by spaces, commas and line breaks
        StringTokenizer st = new StringTokenizer(buf.toString(), " ,\n\r", false);

        // Create the list
        StringBuffer rbs = new StringBuffer();
        while(st.hasMoreTokens())
        {
            rb = st.nextToken().trim();
            if(rb.length() == 0)
            {
                continue;
            }
            // filter out all rule bases starting with "+"
            if(rb.charAt(0) == '+')
            {
                continue;
            }
            addToVector(rulebases, rb);
            rbs.append(rb);
            rbs.append(" ");
        }
        if(rbs.length() > 0)
        {
            Log.info(CNAME, MsgId.MSG_ID_03, "Rulebases returned from '" + script + "': "
                    + rbs);
        }
    }

    /**
     * This is a stable insertion sort, ascending by String.compareTo. For example, "a", "+b", "+a"
     * become "+a", "+b", "a", because '+' sorts before letters. Every element must have a non-null
     * name.
     */
    static void sort(NamedObject[] a)
    {
        for(int out = 1; out < a.length; out++)
        {
            NamedObject temp = a[out];
            int in = out;
            while(in > 0 && a[in - 1].getName().compareTo(temp.getName()) > 0)
            {
                a[in] = a[in - 1];
                in--;
            }
            a[in] = temp;
        }
    }

    static boolean isGroup(String g)
    {
        // "+" is the reserved character to go along with groups
        if((g == null) || (g.length() == 0))
            return false;
        // Any name starting with '+' counts as a group, including "++" auto groups.
        return g.charAt(0) == '+';
    }

    static boolean isAutoGroup(String g)
    {
        // auto groups start with "++"
        if((g == null) || (g.length() < 2))
            return false;
        if(g.charAt(0) != '+')
            return false;
        // An auto group needs at least two characters, and both of the first two must be '+'.
        return g.charAt(1) == '+';
    }

    void addToVector(Vector v, Object o)
    {
        if(o == null)
            return;
        // Duplicates are found with equals through a linear scan, so the vector keeps insertion
        // order without repeats.
        if(v.contains(o))
            return;
        v.addElement(o);
    }

    void addVectorToVector(Vector source, Vector target)
    {
        // A null source is treated as an empty list. A null target silently drops the items.
        if((source == null) || (target == null))
            return;
        Enumeration e = source.elements();
        while(e.hasMoreElements())
        {
            addToVector(target, e.nextElement());
        }
    }

    String toString(String[] ss)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[ ");
        for(int i = 0; i < ss.length; i++)
        {
            if(i != 0)
            {
                sb.append(", ");
            }
            sb.append(ss[i]);
        }
        sb.append(" ] ");
        return sb.toString();
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Verify(and fix) all references between hosts, groups, rule bases.
    // Optionally fix the problem and return a description of the problem
    // Returns null if no error found otherwise returns a descriptive string
    public String verifyModel(boolean repair)
    {
        // Messages from the three checks are joined together. Null means every cross-reference was
        // found.
        String errorMsg = "";

        String hostError = verifyHosts(repair);
        if(hostError != null)
        {
            errorMsg = hostError;
        }
        String groupError = verifyGroups(repair);
        if(groupError != null)
        {
            errorMsg += groupError;
        }
        String rulebaseError = verifyRuleBases(repair);
        if(rulebaseError != null)
        {
            errorMsg += rulebaseError;
        }

        if(errorMsg.length() == 0)
        {
            return null;
        }
        return "verifying rulebaseMap:\n" + errorMsg;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Verify hosts, make sure every host is found in its groups and rulebases.
    String verifyHosts(boolean repair)
    {
        AgentMapping hgi;
        GroupMapping gmi;

        String errorMsg = "";

        for(Enumeration eHosts = _agents.elements(); eHosts.hasMoreElements();)
        {
            hgi = (AgentMapping) eHosts.nextElement();
            String hostName = hgi.getAgent();

            for(Enumeration eGroups = hgi.getMembersAsVector().elements(); eGroups
                    .hasMoreElements();)
            {
                String groupName = (String) eGroups.nextElement();
                // When repair is true, a missing group entry is created and the back-reference is
                // added instead of being reported.
                gmi = getGroupMemberItem(groupName, repair);
                if(gmi == null)
                {
                    errorMsg += "   Missing group '" + groupName + "' for group '"
                            + hostName + "'.\n";
                }
                else
                {
                    if(!gmi.hasMember(hostName, repair))
                    {
                        errorMsg += "   Group '" + groupName + "' does not have agent '"
                                + hostName + "'.\n";
                    }
                }
            }
            for(Enumeration eRuleBases = hgi.getRulebasesAsVector().elements(); eRuleBases
                    .hasMoreElements();)
            {
                String groupName = (String) eRuleBases.nextElement();
                RulebaseMapping gmi2 = getRuleBaseMemberItem(groupName, repair);
                if(gmi2 == null)
                {
                    errorMsg += "   Missing ruleBase '" + groupName + "' for agent '"
                            + hostName + "'.\n";
                }
                else
                {
                    if(!gmi2.hasMember(hostName, repair))
                    {
                        errorMsg += "   Rulebase '" + groupName
                                + "' does not have agent '" + hostName + "'.\n";
                    }
                }
            }
        }
        if(errorMsg.length() == 0)
        {
            return null;
        }
        return "verifyHosts:\n" + errorMsg;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Verify groups, make sure every group is found in its agents and rulebases.
    String verifyGroups(boolean repair)
    {
        GroupMapping gmi;
        String groupName;

        String errorMsg = "";

        for(Enumeration eHosts = _groups.elements(); eHosts.hasMoreElements();)
        {
            gmi = (GroupMapping) eHosts.nextElement();
            groupName = gmi.getGroup();

            for(Enumeration eMembers = gmi.getMembersAsVector().elements(); eMembers
                    .hasMoreElements();)
            {
                String memberName = (String) eMembers.nextElement();
                // Members starting with '+' are nested groups and are not checked against the
                // agents table.
                if(!RulebaseMap.isGroup(memberName))
                {
                    AgentMapping gmiHost = getHostGroupItem(memberName, repair);
                    if(gmiHost == null)
                    {
                        errorMsg += "   Missing agent '" + memberName + "' for group '"
                                + groupName + "'.\n";
                    }
                    else
                    {
                        if(!gmiHost.hasMember(groupName, repair))
                        {
                            errorMsg += "   Agent '" + memberName
                                    + "' does not have group '" + groupName + "'.\n";
                        }
                    }
                }
            }

            for(Enumeration eRuleBases = gmi.getRulebasesAsVector().elements(); eRuleBases
                    .hasMoreElements();)
            {
                String rulebaseName = (String) eRuleBases.nextElement();
                RulebaseMapping gmiRuleBase = getRuleBaseMemberItem(rulebaseName, repair);
                if(gmiRuleBase == null)
                {
                    errorMsg += "   Missing rulebase '" + rulebaseName
                            + "' for member '" + groupName + "'.\n";
                }
                else
                {
                    if(!gmiRuleBase.hasMember(groupName, repair))
                    {
                        errorMsg += "   Rulebase '" + rulebaseName
                                + "' does not have member '" + groupName + "'.\n";
                    }
                }
            }
        }
        if(errorMsg.length() == 0)
        {
            return null;
        }
        return "verifyGroups:\n" + errorMsg;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    // verify rule bases, make sure every rule base is found in its
    // groups and agents.
    String verifyRuleBases(boolean repair)
    {
        RulebaseMapping rbmi;
        String ruleBaseName;

        String errorMsg = "";

        for(Enumeration eRuleBases = _rulebases.elements(); eRuleBases.hasMoreElements();)
        {
            rbmi = (RulebaseMapping) eRuleBases.nextElement();
            ruleBaseName = rbmi.getRulebase();

            for(Enumeration eMembers = rbmi.getMembersAsVector().elements(); eMembers
                    .hasMoreElements();)
            {
                String memberName = (String) eMembers.nextElement();
                // Group members and agent members are checked in their own tables, and each must
                // list this rulebase back.
                if(RulebaseMap.isGroup(memberName))
                {
                    GroupMapping gmiMember = getGroupMemberItem(memberName, repair);
                    if(gmiMember == null)
                    {
                        errorMsg += "      Missing group '" + memberName
                                + "' for rulebase '" + ruleBaseName + "'.\n";
                    }
                    else
                    {
                        if(!gmiMember.hasRuleBase(ruleBaseName, repair))
                        {
                            errorMsg += "      Group '" + memberName
                                    + "' does not have ruleBase '" + ruleBaseName
                                    + "'.\n";
                        }
                    }
                }
                else
                {
                    AgentMapping gmiHost = getHostGroupItem(memberName, repair);
                    if(gmiHost == null)
                    {
                        errorMsg += "      Missing agent '" + memberName
                                + "' for rulebase '" + ruleBaseName + "'.\n";
                    }
                    else
                    {
                        if(!gmiHost.hasRuleBase(ruleBaseName, repair))
                        {
                            errorMsg += "      Agent '" + memberName
                                    + "' does not have ruleBase '" + ruleBaseName
                                    + "'.\n";
                        }
                    }
                }
            }
        }
        if(errorMsg.length() == 0)
        {
            return null;
        }
        return "   verifyHosts:\n" + errorMsg;
    }

    void validate() throws RBEConfigObjectException
    {
        // This checks without repairing, and the message from verifyModel is not kept.
        verifyModel(false);
    }
}
