/*
 * HawkAction holds one rule action: a name, an optional schedule, the micro agent name and
 * MethodInvocation to run, trigger counts and timing, a clear flag and free-form properties. toXML
 * writes the scalar fields, then each property as a HawkDataObject, then the invocation as
 * readable method and argument elements plus a serialized copy; readXML reads the same layout back
 * but rebuilds the invocation only from that serialized copy. updateChecksum feeds the scalar
 * fields and the invocation's string form into a shared CRC32, and equals compares all stored
 * fields. clone round-trips the action through RulebaseConversion rather than copying fields.
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.data.HawkDataObject;
import COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.version.Version;
import COM.TIBCO.hawk.util.xml.ChecksumWriter;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Properties;
import java.util.zip.CRC32;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an action that can be performed when a {@link HawkRule} is fired.
 */
public class HawkAction {

    public static String CNAME = HawkAction.class.getName();

    static final Version version = new Version(1, 0, 0);
    private String actionName;
    private String schedule;
    /**
     * The constructors and readXML always start this with a fresh empty Properties, and
     * setProperties refuses null.
     */
    private Properties properties;
    /**
     * Micro agent to act upon
     */
    private String microAgentName;
    /**
     * Invocation to perform
     */
    private transient MethodInvocation mi;
    /**
     * Maximum number of times this action is triggered
     */
    int actionLimit = 1;
    /**
     * If this action is only extended once
     */
    boolean isExtendedOnceOnly = false;
    /**
     * Frequency to trigger successive actions
     */
    int actionFrequency = 0;
    /**
     * Time to wait before escalating this action
     */
    int escalationTime = 0;
    /**
     * Handled like the other scalar settings: written, read back, checksummed and compared.
     */
    boolean clearAction = false;

    /**
     * Create a Hawk Action object
     */
    public HawkAction(String name, String mid, MethodInvocation m) {
        // Copies the name, so a null name fails here with a NullPointerException.
        actionName = new String(name);
        microAgentName = mid;
        mi = m;
        // A null schedule means none; equals treats two null schedules as equal.
        schedule = null;
        properties = new Properties();
    }

    public String getName() {
        return actionName;
    }

    public String getMicroAgentName() {
        return microAgentName;
    }

    public MethodInvocation getMethodInvocation() {
        return mi;
    }

    public int getActionLimit() {
        return actionLimit;
    }

    public int getActionFrequency() {
        return actionFrequency;
    }

    public int getEscalationTime() {
        return escalationTime;
    }

    public boolean getClearAction() {
        return clearAction;
    }

    public void setName(String name) {
        actionName = name;
    }

    public void setMethodInvocation(MethodInvocation m) {
        mi = m;
    }

    public void setMicroAgentName(String s) {
        microAgentName = s;
    }

    public void setActionLimit(int actionLimit) {
        this.actionLimit = actionLimit;
    }

    public void setActionFrequency(int actionFrequency) {
        this.actionFrequency = actionFrequency;
    }

    public void setEscalationTime(int escalationTime) {
        this.escalationTime = escalationTime;
    }

    public void setClearAction(boolean clearAction) {
        this.clearAction = clearAction;
    }

    public Properties getProperties() {
        // When properties is null a new empty instance is returned, so changes made to it by the
        // caller are not kept.
        return properties != null ? properties : new Properties();
    }

    public void setProperties(Properties properties) {
        if (properties == null) {
            throw new IllegalArgumentException(
                    "The properties may not be null");
        }

        this.properties = properties;
    }

    /**
     * return if this action is only to be extended once
     */
    public boolean isExtendedOnceOnly() {
        return isExtendedOnceOnly;
    }

    /**
     * set if this action is only to be extended once
     */
    public void setExtendedOnceOnly(boolean isExtendedOnceOnly) {
        this.isExtendedOnceOnly = isExtendedOnceOnly;
    }

    public String toString() {
        return actionName;
    }

    /**
     * Create a Hawk Action object from XML
     */
    public HawkAction(XmlElementNode node) throws HawkRuleBaseException {
        // All fields, including the invocation and micro agent name, come from the node; a missing
        // or unreadable invocation aborts construction.
        readXML(node);
    }

    /**
     * Convert this Hawk Action to XML
     */
    public void toXML(XmlWriter out) throws IOException {
        // action start tag
        out.writeStartTag("action");

        out.writeNodeValue("name", getName(), true);
        out.writeNodeValue("schedule", schedule, false);

        out.writeNodeValue("actionLimit", actionLimit);

        out.writeNodeValue("actionFrequency", actionFrequency);

        out.writeNodeValue("escalationTime", escalationTime);

        out.writeNodeValue("clearAction", clearAction);

        // The properties element is omitted entirely when there are no properties.
        if (properties != null) {
            // One HawkDataObject converts every property value in turn.
            HawkDataObject hdo = new HawkDataObject();

            out.writeStartTag("properties");

            // Keys come in Hashtable order, not insertion order, so the order of property elements
            // can differ from the order they were added.
            for (Enumeration e = properties.keys(); e.hasMoreElements();) {
                // Keys must be Strings; any other key type fails this cast.
                String key = (String) e.nextElement();

                Object value = properties.get(key);

                out.writeIndentation();
                out
                        .writeText("<property key=\""
                                + key
                                + "\">\n");
                out.incrementIndent();

                // A value that cannot be written is dropped, but its property start and end tags
                // are still emitted.
                try {
                    hdo.toXML(out, value);
                } catch (PersistenceDataObjectIOException pde) {
                    // skip
                }

                out.writeEndTag("property");
            }

            out.writeEndTag("properties");
        }

        // method invocation
        writeMiAsXML(out, mi);

        // action end tag
        out.writeEndTag("action");
    }

    /**
     * Read a Hawk Action object from an XML node
     * 
     * @param node
     *                the XMLElementNode to read from
     */
    public void readXML(XmlElementNode node) throws HawkRuleBaseException {
        actionName = node.getStringByTagName("name");
        schedule = node.getStringByTagName("schedule");
        actionLimit = node.getIntByTagName("actionLimit");
        actionFrequency = node
                .getIntByTagName("actionFrequency");
        escalationTime = node.getIntByTagName("escalationTime");
        clearAction = node.getBooleanByTagName("clearAction");

        // Reset so that entries from an earlier read or an earlier setProperties do not survive a
        // re-read.
        properties = new Properties();

        // method invocation
        try {
            // Besides returning the invocation, this call also sets microAgentName from the node.
            mi = readXMLtoMi(node);
        } catch (MicroAgentException e) {
            // Only the message of the underlying failure is kept.
            throw new HawkRuleBaseException(e.getMessage());
        }

        if (mi == null) {
            throw new HawkRuleBaseException(
                    "No methodInvocation in Action: " + node);
        }

        HawkDataObject hdo = new HawkDataObject();

        XmlElementNode propertiesNode = node
                .getElementByTagName("properties");

        // The properties element is optional; when absent the action ends up with no properties.
        if (propertiesNode != null) {
            NodeList kvNodes = propertiesNode
                    .getElementsByTagName("property");

            if (kvNodes != null) {

                for (int i = 0; i < kvNodes.getLength(); i++) {
                    XmlElementNode kvNode = (XmlElementNode) kvNodes
                            .item(i);

                    NamedNodeMap nnm = kvNode.getAttributes();

                    Node nameAttr = nnm.getNamedItem("key");

                    // A property element without a key attribute is ignored.
                    if (nameAttr != null) {
                        String name = nameAttr.getNodeValue();

                        // The value is read from the property's dataObject child element.
                        XmlElementNode vNode = kvNode
                                .getElementByTagName("dataObject");
                        try {
                            // A value that fails to convert is skipped, so that key is simply
                            // absent afterwards.
                            Object value = hdo.fromXML(vNode);
                            properties.put(name, value);
                        } catch (PersistenceDataObjectIOException pde) {
                            // skip for now
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds a tag-shaped text of the name, schedule, limit, frequency, escalation time and clear
     * flag, adds its bytes to the shared CRC, then adds the invocation's string form. Properties
     * and the micro agent name do not contribute. Because CRC32 depends on update order, callers
     * must feed actions in a stable order to get comparable sums.
     */
    public void updateChecksum(CRC32 checksumCRC) {

        ChecksumWriter csw = ChecksumWriter.createOutputWritter();

        csw.writeStartTag("action");

        csw.writeNodeValue("name", getName());
        csw.writeNodeValue("schedule", schedule);

        csw.writeNodeValue("actionLimit", actionLimit);

        csw.writeNodeValue("actionFrequency", actionFrequency);

        csw.writeNodeValue("escalationTime", escalationTime);

        csw.writeNodeValue("clearAction", clearAction);

        csw.writeEndTag("action");

        byte dataXML[] = csw.toByteArray();
        // The bytes are taken before the writer is closed.
        csw.closeOutputWritter();

        checksumCRC.update(dataXML);

        // Uses the platform default charset, and requires mi to be non-null.
        checksumCRC.update(mi.toString().getBytes());
    }

    /**
     * Test if two actions are equivalent Returns true if yes, false if no
     * 
     * @param obj
     *                the object to be compared
     */
    public boolean equals(Object obj) {
        // differnet object types
        if ((obj instanceof HawkAction) == false) {
            return false;
        }

        // cast the object
        HawkAction ha = (HawkAction) obj;

        // different action name
        if (!actionName.equals(ha.getName())) {
            return false;
        }

        // Schedules match when both are null or when they are equal strings, for example null and
        // null, or the same non-null name.
        String haSchedule = ha.getSchedule();

        if (schedule != null && haSchedule == null) {
            return false;
        }

        if (schedule == null && haSchedule != null) {
            return false;
        }

        if (schedule != null && (schedule.equals(haSchedule) == false)) {
            return false;
        }

        // different micro agent
        if (!microAgentName.equals(ha.getMicroAgentName())) {
            // Requires this action's micro agent name to be non-null.
            return false;
        }

        // one mi is null but not the other
        if (mi == null && ha.getMethodInvocation() != null) {
            return false;
        }
        if (mi != null && ha.getMethodInvocation() == null) {
            return false;
        }

        // different method invocation
        if (!mi.equals(ha.getMethodInvocation())) {
            return false;
        }

        if (actionLimit != ha.getActionLimit()) {
            return false;
        }

        if (actionFrequency != ha.getActionFrequency()) {
            return false;
        }

        if (escalationTime != ha.getEscalationTime()) {
            return false;
        }

        if (clearAction != ha.getClearAction()) {
            return false;
        }

        // getProperties on the other action substitutes an empty set for null before the
        // comparison.
        if (isPropertiesEquals(properties, ha.getProperties()) == false) {
            return false;
        }

        return true;
    }

    /**
     * Returns false when exactly one side is null. Otherwise the sizes must match and every key of
     * p1 must map to an equal value in p2. Example: p1 {a=1, b=2} and p2 {a=1, c=2} have the same
     * size, but p2.get(b) is null, which is not equal to 2, so the result is false.
     */
    boolean isPropertiesEquals(Properties p1, Properties p2) {
        if (p1 == null && p2 != null) {
            return false;
        }
        if (p1 != null && p2 == null) {
            return false;
        }

        if (p1.size() != p2.size()) {
            return false;
        }

        for (Enumeration e = p1.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();

            if (!Objects.equals(p1.get(key), p2.get(key))) {
                return false;
            }

        }

        return true;
    }

    /**
     * Convert a method invocation to XML
     * 
     * @param out
     *                XmlWriter to write out the invocation
     * @param mi
     *                the method invocation
     */
    private void writeMiAsXML(
            XmlWriter out,
            MethodInvocation mi)
            throws IOException {
        // micro agent info
        out.writeNodeValue(
                "microAgentName",
                microAgentName,
                false);

        // The method name and argument elements are for readers of the XML; readXMLtoMi rebuilds
        // the invocation only from miObject.
        out.writeNodeValue("methodName", mi.getMethodName(), false);

        // method arguments
        DataElement[] dl = mi.getArguments();

        // Each argument becomes a methodInfo element whose parameter attribute is the argument
        // name and whose CDATA section is its value.
        for (int i = 0; i < dl.length; i++) {
            out.writeIndentation();

            DataElement de = dl[i];
            String name = de.getName();

            out.writeText("<methodInfo parameter=\"" + name + "\">");
            out.writeText("<![CDATA[" + de.getValue() + "]]>");
            out.writeText("</methodInfo>\n");
        }

        // This serialized copy is the only part of the invocation that readXML uses.
        out.writeNodeValue("miObject", Serialization.serialize(mi, true));
    }

    /**
     * Read an method invocation from an XML node
     * 
     * @param node
     *                the XMLElementNode to read from
     */

    private MethodInvocation readXMLtoMi(XmlElementNode node)
            throws MicroAgentException {
        // micro agent
        microAgentName = node.getStringByTagName("microAgentName");

        // The method name is read but the result is discarded.
        node.getStringByTagName("methodName");
        // Holds the bytes written as miObject, decoded with the same flag that was used to
        // serialize them.
        byte[] miBytes = node.getBytesByTagName("miObject");

        try {
            return (MethodInvocation) Serialization
                    .deserialize(miBytes, true);
        } catch (Throwable e) {
            // Any Throwable, including class or cast problems, is turned into a
            // MicroAgentException that keeps only the message.
            throw new MicroAgentException(e.getMessage());
        }
    }

    public void setSchedule(String name) {
        schedule = name;
    }

    public String getSchedule() {
        return schedule;
    }

    /**
     * Copies through a conversion to a consequence action and back. If any step throws, the stack
     * trace is printed and null is returned.
     */
    public Object clone() {
        HawkAction ha = null;
        try {
            ha = RulebaseConversion.toHawkAction(RulebaseConversion
                    .toConsequenceAction(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ha;
    }

}
