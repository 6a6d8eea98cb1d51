/*
 * Extends the invocation converter to subscriptions, adding a polling interval to the XML and
 * upgrading stored subscriptions for two microagents as they are read. toXML writes the invocation
 * part through the parent and then the interval. fromXML rebuilds arguments from dataElement nodes
 * or from a serialized blob, and the upgrades in updateForEventLogMA and updatePerformanceMAS set
 * the converted flag so a caller can tell that stored data changed.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.data;

import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.data.HawkDataObject;
import COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MethodSubscriptionDO adds up the object MethodSubscription 
 * to its base class MethodInvocation and converts the 
 * MethodSubscription between the object in memory and the XML/DTD 
 * representation in persistent store.
 */
public class MethodSubscriptionDO extends MethodInvocationDO
{
	/**
	 * Set when any read upgraded data and never cleared, so it covers every call made on this
	 * instance.
	 */
	private boolean converted = false;
	public MethodSubscriptionDO()
	{

	}

	public boolean isConverted()
	{
	    return converted;
	}

	/** Add interval element to MethodInvocation. */
	public void toXML(XmlWriter out, Object obj)
	    throws PersistenceDataObjectIOException
	{
	    if (!(obj instanceof MethodSubscription)) {
		throw new PersistenceDataObjectIOException
		    ("Wrong data object XML handler");
	    }

	    MethodSubscription mas = (MethodSubscription) obj;

	    // Add all the elements of MethodInvocation first.
	    super.toXML(out,obj);

	    // Async subscriptions record an interval of 0, which fromXML reads back as a subscription
	    // built without an interval.
	    if (mas.isAsync()) {
		out.writeNodeValue("interval",0);
	    }
	    else {
		out.writeNodeValue("interval",mas.getInterval());
	    }
	}

	public Object fromXML(XmlElementNode node)
	    throws PersistenceDataObjectIOException
	{
	    try {
		
		// Read before the method name because updateForEventLogMA needs it for every argument.
		String microAgentName = node.getStringByTagName
			("microAgentName");

		String methodName = node.getStringByTagName("methodName");
		if (methodName == null) {
		    return null;
		}
	        NodeList deNodes = node.getElementsByTagName("dataElement");
	        if (deNodes == null) {
		    return readXMLtoMas(node);
	        }
		else if (deNodes.getLength() == 0) {
		    // When no serialized blob exists, falls through to build a subscription with no
		    // arguments.
		    Object ms = readXMLtoMas(node);
		    if (ms != null) {
			return ms;
		    }
		}
	        DataElement[] dl = new DataElement[deNodes.getLength()];
	        for (int i=0; i<deNodes.getLength(); i++) {
        	    XmlElementNode deNode = (XmlElementNode) deNodes.item(i);
        	    NamedNodeMap nnm = deNode.getAttributes();
        	    Node nameAttr = nnm.getNamedItem("name");
        	    if (nameAttr == null) {
        		dl[i] = null;
        	    }
        	    else {
        		String name = nameAttr.getNodeValue();
        	        // Unlike the parent, values go straight to the generic decoder, so alert and
        	        // condition types are not rebuilt here.
        	        Object deValue = new HawkDataObject().fromXML
			    (deNode.getElementByTagName(nodeTag));
		        dl[i] = updateForEventLogMA
			    (microAgentName, methodName, name, deValue);
		    }
		}
		// When this tag gives 0, a second tag name is tried before treating the subscription as
		// having no interval.
		int interval = node.getIntByTagName("interval");
        	if (interval == 0) {
        	    interval = node.getIntByTagName("inteval");
		}
                if (interval == 0) {
		    return new MethodSubscription(methodName, dl);
		}
		return new MethodSubscription(methodName, dl, interval);
	    }
	    catch (Exception e) {
		throw new PersistenceDataObjectIOException(e.toString());
	    }
	}

	/**
	 * Renames the "source" argument of the three event-log subscription methods to "Source" and
	 * maps three legacy source strings to their newer text; other source values keep their text.
	 * Any other argument is copied as is. The value must be a String when the rename applies.
	 */
	DataElement updateForEventLogMA(String microAgentName,
		String methodName, String fieldName, Object fieldValue)
	{
	    if (microAgentName == null || methodName == null ||
		!microAgentName.equals("COM.TIBCO.hawk.hma.EventLog") ||
		!fieldName.equals("source") ||
		!(methodName.equals("onApplicationEvent") ||
		methodName.equals("onSecurityEvent") ||
		methodName.equals("onSystemEvent"))) {
		return new DataElement(fieldName, fieldValue);
	    }
	    else {
		converted = true;
		fieldName = new String("Source");
		String strVal = (String)fieldValue;
		if (strVal.equals("TIB/Hawk Agent")) {
		    strVal = new String("TIBCO Hawk Agent");
		}
		else if (strVal.equals("TIB/Hawk Event")) {
		    strVal = new String("TIBCO Hawk Event");
		}
		else if (strVal.equals("TIB/Hawk HMA")) {
		    strVal = new String("TIBCO Hawk HMA");
		}
		return new DataElement(fieldName, strVal);
	    }
	}

	MethodSubscription updatePerformanceMAS(String microAgentName,
		String methodName, MethodSubscription mas)
	{
	    // When the method is not an async performance method, only a one-argument event-log
	    // subscription whose argument is named "source" is rewritten; anything else is returned as
	    // it came.
	    if (microAgentName == null || methodName == null ||
		!microAgentName.equals("COM.TIBCO.hawk.hma.Performance") ||
		!isAsyncPerformanceMethod(methodName)) {
		if (microAgentName == null || methodName == null ||
		    !microAgentName.equals("COM.TIBCO.hawk.hma.EventLog") ||
		    !(methodName.equals("onApplicationEvent") ||
		    methodName.equals("onSecurityEvent") ||
		    methodName.equals("onSystemEvent"))) {
		    return mas;
		}
		else {
		    DataElement[] oldArgs = mas.getArguments();
		    if (oldArgs == null || oldArgs.length != 1) { 
			return mas;
		    }
		    String fieldValue = oldArgs[0].getName();
		    String strVal = (String)oldArgs[0].getValue();
		    if (fieldValue.equals("source")) {
			converted = true;
			fieldValue = new String("Source");
			if (strVal.equals("TIB/Hawk Agent")) {
			    strVal = new String("TIBCO Hawk Agent");
			}
			else if (strVal.equals("TIB/Hawk Event")) {
			    strVal = new String("TIBCO Hawk Event");
			}
			else if (strVal.equals("TIB/Hawk HMA")) {
			    strVal = new String("TIBCO Hawk HMA");
			}
			// Sized from the old length, which is 1 here, and the rebuilt subscription carries no
			// interval.
			DataElement[] newArgs = new DataElement[oldArgs.length];
		        newArgs[0] = new DataElement(fieldValue, strVal);
			return new MethodSubscription(methodName, newArgs);
		    }
		    else {
			return mas;
		    }
		}
	    }
	    else if (hasTimeInterval(mas.getArguments())) {
		return mas;		// upgrade not needed
	    }

	    // Performance method without TimeInterval: the arguments gain one, taken from the interval
	    // divided by 1000 with integer division, so 60000 gives 60 and 1500 gives 1.
	    converted = true;
	    DataElement[] args = mas.getArguments();
	    if (args == null) {
		return mas;
	    }
	    DataElement[] newArgs = new DataElement[args.length+1];
	    int i;
	    for (i=0; i<args.length; i++) {
		newArgs[i] = args[i];
	    }
	    int interval = (int) (mas.getInterval()/1000);
	    newArgs[i] = new DataElement("TimeInterval", new Integer(interval));
	    return new MethodSubscription(methodName, newArgs);
	}

	private MethodSubscription readXMLtoMas(XmlElementNode node)
		throws MicroAgentException
	{
	    // Serialized subscription bytes; when absent, null is returned and the caller falls back
	    // to dataElement nodes.
	    byte[] masBytes = node.getBytesByTagName("masObject");
	    if (masBytes == null) {
		return null;
	    }
	    else {
		try {
		    String microAgentName = node.getStringByTagName
			("microAgentName");
		    String methodName = node.getStringByTagName("methodName");
		    MethodSubscription mas = (MethodSubscription) 
			Serialization.deserialize(masBytes, true);
		    // Both names come from sibling elements of the node rather than from the deserialized
		    // object.
		    return updatePerformanceMAS(microAgentName, methodName, mas);
		}
		catch (Exception e) {
		    throw new MicroAgentException(e.toString());
		}
	    }
	}
}
