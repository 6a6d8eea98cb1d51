/*
 * Extends the inherited mapping attributes with an external script command string. Whether that
 * command is in use is kept in the inherited custom field as the text "true" or "false". Writing
 * delegates to the parent and then appends the script as a Script element. Reading delegates to
 * the parent and then copies a Script element when one is present.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rbmap.Attributes;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;

public class RulebaseMapAttributes extends Attributes {
    static String CNAME = RulebaseMapAttributes.class.getName();
    //
    // Member Variables
    //
    protected String externalScript = "";
    //
    // Construction
    //
    public RulebaseMapAttributes() {
    }
    /**
     * The no-argument constructor runs first, so externalScript starts as "" before fromXML fills
     * it; XML without a Script element leaves it empty.
     */
    public RulebaseMapAttributes(XmlElementNode node) throws RBEConfigObjectException {
        this();
        fromXML(node);
    }
    //
    // Property Accessors & Modifiers
    //
    public void setExternalCommand(String name) {
        externalScript = name;
    }
    public String getExternalCommand() {
        return externalScript;
    }
    protected void setUseExternalCommand(boolean enabled) {
        if (enabled) {
            setCustom("true");
        } else {
            setCustom("false");
        }
    }
    public boolean usingExternalCommand() {
        // A null custom value, or any text other than exactly "true", means the command is not in
        // use; the check is case-sensitive, so "TRUE" gives false.
        if (custom == null) {
            return false;
        } else if (custom.equals("true")) {
            return true;            
        }
        return false;
    }
    //
    // XMLable Implementation
    //
    public void toXML(XmlWriter out)
        throws IOException, RBEConfigObjectException {
        super.toXML(out);
    }
    protected void writeAttributes(XmlWriter out)
        throws IOException, RBEConfigObjectException {
        super.writeAttributes(out);
        out.writeNodeValue("Script", externalScript, false);
    }
    protected void readAttributes(XmlElementNode node)
        throws RBEConfigObjectException {
        super.readAttributes(node);
        // A missing Script element leaves externalScript unchanged instead of overwriting it.
        if (node.getElementByTagName("Script") != null) {
            setExternalCommand(getNodeValue(node.getElementByTagName("Script")));
        }
    }
    public Object clone() throws CloneNotSupportedException {
        RulebaseMapAttributes clone = (RulebaseMapAttributes)super.clone();
        // Strings are immutable, so sharing the reference with the clone is enough.
        clone.externalScript = externalScript;
        return clone;
    }
}
