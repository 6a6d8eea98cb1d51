/*
 * Base class for rulebase actions that call a method on a named microagent. It holds the
 * microagent name, a method invocation and a Properties map of extra values. Invocations are
 * rebuilt as new MethodInvocation objects from the name and arguments on both set and get, so
 * callers never hold the stored instance. toXML writes the inherited data, the microagent name,
 * the invocation through MethodInvocationDO, and each property as a key attribute wrapping a data
 * object. fromXML reads that layout back and rebuilds the properties from scratch.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.MethodInvocationDO;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.util.data.HawkDataObject;
import COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Action extends RulebaseElement {
  public static String CNAME = Action.class.getName();

  //
  //  Member variables
  //
  private String microAgentName;
  /**
   * Transient, so Java serialization skips it; equals and the XML methods use it directly.
   */
  private transient MethodInvocation mi;
  private Properties properties;

  //
  //  Attribute Operations
  //

  public String getMicroAgentName () {
    return microAgentName;
  }

  public MethodInvocation getMethodInvocation () {
    // Throws NullPointerException if no invocation has been set, as happens after the no-argument
    // constructor when fromXML has not run.
    return new MethodInvocation (mi.getMethodName(), mi.getArguments());
  }

  public void setMethodInvocation (MethodInvocation mi) {
    if (mi == null) {
      throw new IllegalArgumentException ("The method invocation may not " +
                         "be null; An action require a method invocation");
    }
    this.mi = new MethodInvocation (mi.getMethodName(), mi.getArguments());
  }

  public void setMicroAgentName (String name) {
    if (name == null) {
      throw new IllegalArgumentException 
        ("The microagent name may not be null");
    }
    microAgentName = name;
  }

  public Properties getProperties () {
    return properties;
  }

  public void setProperties (Properties properties) {
    if (properties == null) {
      throw new IllegalArgumentException ("The properties may not be null");
    }
    this.properties = properties;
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
    if (! (obj instanceof Action)) {
        return false;
    }
    Action ha = (Action)obj;
    // Properties take no part in equality, so two actions that differ only in their properties
    // compare equal.
    if (!microAgentName.equals(ha.microAgentName)) {
        return false;
    }
    if (! equals(mi, ha.mi)) {
        return false;
    }
    return true;

  }

  //
  // Implement XML operations
  //

  Action(){
    // This constructor and the two-argument constructor start with an empty Properties; the XML
    // constructor gets its map from fromXML.
    properties = new Properties();
  }

  /**
   *  Construct an Action from an XML node
   */

  protected Action (XmlElementNode xmlNode)
    throws RulebaseException {
    fromXML(xmlNode);
  }

  /**
   *  Creates a new Action with the given microAgent name and method
   *  invocation
   *
   *  @param micro microAgent name
   *  @param mi method invocation
   */ 
  Action (String micro, MethodInvocation mi)
    throws IllegalArgumentException {
    properties = new Properties();
    // The setters throw IllegalArgumentException on a null name or invocation, so construction
    // fails instead of producing an action with missing parts.
    setMicroAgentName(micro);
    setMethodInvocation(mi);
  }

 /**
  * Write the checksum xml. This is used for checksum computation.
  */
  void checksumXML (XmlWriter out) throws IOException, RulebaseException {
    toXML (out);
  }

  protected void toXML(XmlWriter out) throws IOException, RulebaseException {
    super.toXML(out);
    try {
        // One HawkDataObject serializes every property value.
        HawkDataObject hdo = new HawkDataObject();
        out.writeNodeValue("microAgentName", microAgentName, false);
        new MethodInvocationDO().toXML(out, mi);
        if (properties != null) {
            out.writeStartTag("properties");
            Enumeration e = properties.keys();
            while (e.hasMoreElements()) {
                // Keys are cast to String, so a Properties holding a non-String key would throw
                // ClassCastException here.
                String key = (String) e.nextElement();
                Object value = properties.get(key);
                out.writeIndentation();
                // The start tag is written as raw text so the key can go into an attribute;
                // escapeAttribute keeps the quoting intact, so a key a"b is written as a&quot;b.
                out.writeText("<property key=\"" + escapeAttribute(key) + "\">\n");
                // The indent is raised by hand because this start tag bypasses writeStartTag.
                out.incrementIndent();
                hdo.toXML(out, value);
                out.writeEndTag("property");
            }
            out.writeEndTag("properties");
        }
    } catch (PersistenceDataObjectIOException e) {
        // The data-object failure is wrapped so callers only need to handle RulebaseException and
        // IOException.
        throw new RulebaseException(e);
    }
  }

  /**
   *  Escapes characters that would break a double-quoted XML attribute.
   */
  private static String escapeAttribute (String text) {
    if (text == null) {
      return text;
    }
    // The ampersand is replaced first so the entities added next are not escaped again; for
    // example, a<b&"c becomes a&lt;b&amp;&quot;c.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }

  protected void fromXML (XmlElementNode node) throws RulebaseException {
    super.fromXML(node);
    microAgentName = node.getStringByTagName("microAgentName");
    try {
        mi = (MethodInvocation) new MethodInvocationDO().fromXML(node);
    } catch (Throwable e) {
        throw new RulebaseException(e.getMessage());
    }
    if (mi == null) {
        throw new RulebaseException("No method invocation found in action");
    }
    //
    // Get the properties directly from the XML.
    //
    HawkDataObject hdo = new HawkDataObject();
    // A fresh map replaces any earlier properties, so reading never merges with existing values.
    properties = new Properties();
    XmlElementNode propertiesNode = node.getElementByTagName("properties");
    if (propertiesNode != null) {
        NodeList kvNodes = propertiesNode.getElementsByTagName("property");
        if (kvNodes != null) {
            for (int i = 0; i < kvNodes.getLength(); i++) {
                XmlElementNode kvNode = (XmlElementNode) kvNodes.item(i);
                NamedNodeMap nnm = kvNode.getAttributes();
                Node nameAttr = nnm.getNamedItem("key");
                // Property elements without a key attribute are ignored.
                if (nameAttr != null) {
                    String name = nameAttr.getNodeValue();
                    XmlElementNode vNode = kvNode.getElementByTagName("dataObject");
                    try {
                        Object value = hdo.fromXML(vNode);
                        properties.put(name, value);
                    } catch (PersistenceDataObjectIOException pde) {}
                }
            }
        }
    }
  }
}
