/*
 * Pairs a microagent name with a method subscription, which is either async or polled at an
 * interval. An optional display name falls back to the text "agent:subscription". Subscriptions
 * are rebuilt on both set and get, so the stored one is never the caller's instance. XML is
 * written through MethodSubscriptionDO inside a dataSource element, and reading records whether
 * that data object reported a conversion, exposed through isConverted. readXMLtoMas is a separate
 * path that decodes a serialized masObject field directly.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.MethodSubscriptionDO;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;

public class DataSource {
  public static String CNAME = DataSource.class.getName();

  //
  //  Member variables
  //
  private boolean converted = false;
  /**
   * Null until setDisplayName is called; while null, getDisplayName derives the name from the
   * agent and subscription.
   */
  private String name;
  private String microAgentName;
  /**
   * Transient, so Java serialization skips it.
   */
  private transient MethodSubscription mas;

  /**
   *  Creates a new DataSource with the given microAgent name and method
   *  subscription
   *
   *  @param microAgentName The name of the microAgent to use.
   *  @param ms The method subscription to use.
   */ 
  public DataSource(String microAgentName, MethodSubscription ms) 
  {
    setMicroAgentName(microAgentName);
    setMethodSubscription(ms);
  }

  //
  //  Attribute Operations
  //

  public void setDisplayName (String name) {
    this.name = name;
  }

  public String getDisplayName () {
    if (name != null) {
      return name;
    }
    return getDefaultName();
  }

  public void setMicroAgentName(String name) 
  {
    if (name == null) {
      throw new IllegalArgumentException 
        ("a data source require a microagent name");
    }
    microAgentName = name;
  }

  public String getMicroAgentName() 
  {
    return microAgentName;
  }

  //
  // Determined from conversion during read from xml
  //
  public boolean isConverted() {
      return converted;
  }

  public void setMethodSubscription(MethodSubscription ms) 
  {
    if (ms == null) {
      throw new IllegalArgumentException 
        ("a data source require a method subscription");
    }
    // An async subscription is rebuilt without an interval; a polled one keeps its interval.
    if (ms.isAsync()) {
      mas = new MethodSubscription
        (ms.getMethodName(), ms.getArguments());
    }
    else {
      mas = new MethodSubscription
        (ms.getMethodName(), ms.getArguments(), ms.getInterval());
    }
  }

  public MethodSubscription getMethodSubscription() 
  {
    if (mas.isAsync()) {
      return new MethodSubscription
        (mas.getMethodName(), mas.getArguments());
    }
    else {
      return new MethodSubscription
        (mas.getMethodName(), mas.getArguments(), mas.getInterval());
    }
  }

  //
  //  Implement other useful methods for DebugObjects
  //

  public String toString()
  {
    return microAgentName + ":" + mas.toString();
  }

  public boolean equals(Object obj) 
  {
    // A null argument fails this instanceof check, so equals(null) returns false. The display name
    // is not compared.
    if (! (obj instanceof DataSource)) {
      return false;
    }
    DataSource r = (DataSource)obj;
    if (!microAgentName.equals(r.microAgentName)) {
      return false;
    }
    // Two null subscriptions are equal and one null against a non-null is unequal; otherwise
    // MethodSubscription.equals decides.
    if (mas == null && r.mas == null) {
      return true;
    }
    else if (mas == null && r.mas != null) {
      return false;
    }
    else if (mas != null && r.mas == null) {
      return false;
    }
    if (!mas.equals(r.mas)) {
      return false;
    }
    return true;
  }

  public Object clone() {
      // The constructor rebuilds the subscription, so the clone does not share it.
      DataSource ds = new DataSource (microAgentName, mas);
      // getDisplayName returns the derived default when no name was set, so the clone stores that
      // text explicitly; it will not follow later subscription changes on the clone.
      ds.setDisplayName (getDisplayName());
      return ds;
  }

  //
  //  XML writers/readers
  //
  
  /**
   *  Construct a DataSource from an XML node
   */
  protected DataSource(XmlElementNode xmlNode) 
    throws RulebaseException {

    // The setters are bypassed; fromXML does its own null checks.
    fromXML(xmlNode);
  }

  protected String getDefaultName() {
    return microAgentName + ":" + mas.toString();
  }

  protected void toXML(XmlWriter out) throws IOException, RulebaseException {
      
    out.writeStartTag("dataSource");
    out.writeNodeValue("microAgentName", microAgentName, true);
    try {
        new MethodSubscriptionDO().toXML(out, mas);
    } catch (PersistenceDataObjectIOException pdoe) {
        throw new RulebaseException(pdoe);
    }
    out.writeEndTag("dataSource");
  }

  protected void fromXML (XmlElementNode node) throws RulebaseException {
    microAgentName =
      node.getStringByTagName("microAgentName");
    if (microAgentName == null) {
        throw new RulebaseException("No micro agent name found in datasource");
    }
    try {
        MethodSubscriptionDO masDO = new MethodSubscriptionDO();
        mas = (MethodSubscription) masDO.fromXML(node);
        // Records the conversion flag of the data object, which is exposed through isConverted.
        if (masDO.isConverted()) {
            converted = true;
        }
    } catch (Throwable e) {
        // Any decoding failure, including runtime errors, becomes a RulebaseException that carries
        // only the message.
        throw new RulebaseException(e.getMessage());
    }
    if (mas == null) {
        throw new RulebaseException("No method subscription found in datasource");
    }
  }
  
  /**
   * Reads the microagent name and returns only the serialized method
   * subscription stored in the XML.
   */
  protected MethodSubscription readXMLtoMas (XmlElementNode node) throws MicroAgentException {
    // As a side effect, this overwrites the microAgentName field; a missing name returns null.
    microAgentName =
      node.getStringByTagName("microAgentName");
    if (microAgentName == null) {
      return null;
    }
    byte[] masBytes = node.getBytesByTagName("masObject");
    // This local hides the mas field, so the stored subscription is not changed by this method.
    MethodSubscription mas = null;
    try {
      mas = (MethodSubscription)
        Serialization.deserialize(masBytes, true);
    } catch (Exception e) {
      // Any deserialization failure is reported as a MicroAgentException that carries only the
      // message.
      throw new MicroAgentException(e.getMessage());
    }
    return mas;
  }

}
