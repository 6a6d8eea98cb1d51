package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Properties;

/**
 * An action whose XML is wrapped in a clearAction element, carrying a clearAction flag that
 * defaults to true.
 */
public class ClearAction extends Action {
  public static String CNAME = ClearAction.class.getName();

  /**
   *  Creates a new ClearAction with the given microAgent name and method
   *  invocation.
   */
  public ClearAction(String microAgentName, MethodInvocation mi) 
    throws IllegalArgumentException {

    super(microAgentName, mi);
  }

  /**
   *  Get the default name for the action.
   */
  String getDefaultName() {
    // The default name is the string form of the method invocation.
    return getMethodInvocation().toString();
  }

  //
  // Implement other useful methods for DebugObjects
  //

  public String toString() {
    return getName();
  }

  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
        return false;
    }
    if (! (obj instanceof ClearAction)) {
        return false;
    }
    return true;
  }

  public Object clone () {
    // Built through the constructor, so the microagent name and invocation are checked again.
    // Properties.clone is shallow, so property values are shared with the original.
    ClearAction ca = new ClearAction (getMicroAgentName(), getMethodInvocation());
    ca.setName (getName());
    ca.setSchedule (getSchedule());
    if (getProperties() != null) {
      ca.setProperties ((Properties)getProperties().clone());
    }
    return ca;
  }

  //
  // Implement XML operations
  //
  
  private boolean clearAction = true;

  /**
   *  Construct an ClearAction from an XML node
   */
  ClearAction(XmlElementNode xmlNode) 
    throws RulebaseException {

    // The implicit super() runs Action(), and field initializers run before this call, so
    // clearAction is true unless the XML says otherwise.
    fromXML(xmlNode);
  }

 /**
  * Write the checksum xml. This is used for checksum computation.
  */
  void checksumXML (XmlWriter out) throws IOException, RulebaseException {
    toXML (out);
  }

  protected void toXML(XmlWriter out) 
    throws IOException, RulebaseException {

    out.writeStartTag("clearAction");
    super.toXML(out);
    out.writeNodeValue("clearAction", clearAction);
    out.writeEndTag("clearAction");
  }

  protected void fromXML (XmlElementNode node) throws RulebaseException {
     super.fromXML(node);

     clearAction = node.getBooleanByTagName("clearAction");
  }
}
