/*
 * Holds one rulebase and the agent or group names it is mapped to, keeping the rulebase as the
 * ListMap name and the names as its members. A mapping can be built from an array, from another
 * mapping, or from a RuleBase XML element whose name and Member children fill it. toXML writes the
 * same shape back. A mapping with no members writes nothing at all, so an empty mapping does not
 * survive a write and re-read.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class RulebaseMapping extends ListMap {
    static final String CNAME = RulebaseMapping.class.getName();
    static final String PARENT_TAG_NAME = "RuleBases";
    static final String SELF_TAG_NAME = "RuleBase";
    static final String CHILD_TAG_NAME = "Member";
    static final String STRING_HEADER = "RulebaseMapping: ";
    //
    // Construction
    //
    protected RulebaseMapping(){
        
    }
    public RulebaseMapping(String rulebase, String[] agentsOrGroups) {
        super(rulebase, toVector(agentsOrGroups));
    }
    protected RulebaseMapping(RulebaseMapping other) {
        super(other);
    }
    protected RulebaseMapping(String rulebase, Vector members){
        super(rulebase, members);
    }
    public void setRulebase(String rulebase) {
        setName(rulebase);
    }

    public String getRulebase() {
        return getName();
    }

    public void setAgentsOrGroups(String[] agentsOrGroups) {
        setMembers(toVector(agentsOrGroups));
    }

    public String[] getAgentsOrGroups() {
        return getMembers();
    }

    public Object clone() throws CloneNotSupportedException {
        return (RulebaseMapping)super.clone();
    }
    /**
     * This is the parse path used when a table reads its XML. A missing name is fatal, and the
     * exception message includes the node text so the bad entry can be found.
     */
    RulebaseMapping(XmlElementNode node) throws RBMapException {
        String name = getElementName(node);
        if (name == null) {
                throw new RBMapException(
                        "Name not found in rulebase to host/group mapping: \n" +
                        node.toString() + "\n");
        }
        setRulebase(name);
        // Members come from child elements named by getChildTagName, so a subclass that overrides
        // that tag changes what is read.
        setMembers(getNodeListOf(node, getChildTagName()));
    }
    protected String getTagName(){
        return SELF_TAG_NAME;
    }
    protected String getChildTagName(){
            return CHILD_TAG_NAME;
    }
    String getOutputHeader(){
            return STRING_HEADER + getName();
    }
    protected void toXML(XmlWriter out)throws IOException{
        // Returning before the start tag means a null or empty member list produces no element,
        // not an empty RuleBase element.
        if(getMembersAsVector() == null || getMembersAsVector().size() == 0){
            return ;
        }
        // For example, rulebase "serverUptime" with members common and general writes a RuleBase
        // start tag with Name="serverUptime", then one Member element per entry in vector order,
        // then the end tag.
        out.writeStartTagWithAttribute(getTagName(), "Name", getRulebase());
        Enumeration e = getMembersAsVector().elements();
        while(e.hasMoreElements()){
            out.writeNodeValue(getChildTagName(), (String)e.nextElement());
        }
        out.writeEndTag(getTagName());
        out.flush();
    }
}
/*
        <RuleBase Name="serverUptime">
            <Member>ServerUptimes</Member>
            <Member>common</Member>
            <Member>general</Member>
            <Member>Lock2</Member>
        </RuleBase>
*/
