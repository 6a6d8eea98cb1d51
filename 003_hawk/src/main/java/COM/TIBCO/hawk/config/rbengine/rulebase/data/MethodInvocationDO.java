/*
 * Converts method invocations to and from an XML form for persistent storage, upgrading older
 * forms as they are read or written. toXML first normalizes the invocation through
 * updateDataElementValue, then writes the method name and one dataElement per argument, with
 * values written by saveDataElementValue. fromXML reads either those dataElement nodes, whose
 * values restoreDataElementValue rebuilds, or a serialized object blob through readXMLtoMi, and
 * passes the result through the same normalization. The nodeTag and classTag constants are shared
 * with restoreDataElementValue and the subclass so that written and read elements match.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.data;

import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertLow;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMedium;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMessage;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.Notification;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.PostedCondition;
import COM.TIBCO.hawk.console.rulebase.PostedConditionValue;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.data.HawkDataObject;
import COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException;
import COM.TIBCO.hawk.util.data.PersistenceDataXML;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MethodInvocationDO converts MethodInvocation between the object 
 * in memory and the XML/DTD representation in persistent store.
 */
public class MethodInvocationDO
    implements PersistenceDataXML
{
    	/**
    	 * Element name wrapping each argument value; restoreDataElementValue looks it up under
    	 * each dataElement.
    	 */
    	protected static final String nodeTag = "dataObject";
	/**
	 * Attribute holding the value's runtime class name, which restoreDataElementValue matches to
	 * choose what to build.
	 */
	protected static final String classTag = "class";

	public MethodInvocationDO()
	{

	}

	/** Cherry-pick out the elements of the method invocation. */
	public void toXML(XmlWriter out, Object obj)
	    throws PersistenceDataObjectIOException
	{
	    // Any other type would not have the method name and arguments read below.
	    if (!(obj instanceof MethodInvocation)) {
		throw new PersistenceDataObjectIOException
		    ("Wrong data object XML handler");
	    }
	    MethodInvocation mi = (MethodInvocation) obj;
	    // A null microagent name means the performance upgrade never applies here, so only alert,
	    // notification and postCondition calls are rewritten before writing.
	    mi = updateDataElementValue(null, mi);
	    try {
	        out.writeNodeValue("methodName",mi.getMethodName(),false);
	        DataElement[] dl = mi.getArguments();
	        for (int i=0; i<dl.length; i++) {
	            out.writeIndentation();
	            DataElement de = dl[i];
        	    String name = de.getName();
        	    // Each argument opens its own dataElement named after the argument, closed by
        	    // writeEndTag after its value is written.
        	    out.writeText("<dataElement name=\"" + name + "\">\n");
        	    out.incrementIndent();

        	    saveDataElementValue(out,de.getValue());
        
        	    out.writeEndTag("dataElement");
                }
	    }
	    catch (PersistenceDataObjectIOException e) {
		// Rewraps the failure, keeping only the text of the original exception.
		throw new PersistenceDataObjectIOException(e.toString());
	    }
	}

	/** Reconstruct the method invocation from data elements. */
	public Object fromXML(XmlElementNode node)
	    throws PersistenceDataObjectIOException
	{
	    try {
		String methodName = node.getStringByTagName("methodName");
		// Without a method name the node is not treated as an invocation and null is returned.
		if (methodName == null) {
		    return null;
		}
		// May be null, since toXML writes no microAgentName element; in that case no performance
		// upgrade happens.
		String microAgentName = node.getStringByTagName
			("microAgentName");

		NodeList deNodes = node.getElementsByTagName("dataElement");
		// No dataElement children: the invocation may have been stored as a serialized object
		// instead.
		if (deNodes == null) {
		    return readXMLtoMi(node);
		}
		else if (deNodes.getLength() == 0) {
		    // If no serialized blob exists either, readXMLtoMi gives null and the code falls
		    // through to build an invocation with an empty argument array.
		    MethodInvocation mi = readXMLtoMi(node);
		    if (mi != null) {
			mi = updateDataElementValue(microAgentName, mi);
			return mi;
		    }
		}
		DataElement[] dl = new DataElement[deNodes.getLength()];
		for (int i=0; i<deNodes.getLength(); i++) {
        	    XmlElementNode deNode = (XmlElementNode) deNodes.item(i);
        	    NamedNodeMap nnm = deNode.getAttributes();
        	    Node nameAttr = nnm.getNamedItem("name");
        	    // A dataElement without a name attribute leaves a null slot, keeping positions
        	    // aligned with the stored order.
        	    if (nameAttr == null) {
        		dl[i] = null;
        	    }
        	    else {
        		String name = nameAttr.getNodeValue();
        		Object deValue = restoreDataElementValue(deNode);
        		dl[i] = new DataElement(name, deValue);
        	    }
		}
		return updateDataElementValue
			(microAgentName, new MethodInvocation(methodName, dl));
	    }
	    catch (Throwable e) {
		// Any failure, including runtime errors such as bad casts, surfaces as a single I/O
		// exception.
		throw new PersistenceDataObjectIOException(e.toString());
	    }
	}

	/**
	 * Adds a TimeInterval argument with value 5 to calls of async performance methods lacking one;
	 * null means no upgrade applies and the caller keeps its invocation. Example: a call with
	 * arguments (a, b) becomes (a, b, TimeInterval=5) under the same method name.
	 */
	MethodInvocation updatePerformanceMI
		(String microAgentName, String methodName,
		 MethodInvocation mi)
	{
	    if (microAgentName == null || methodName == null ||
		!microAgentName.equals("COM.TIBCO.hawk.hma.Performance") ||
		!isAsyncPerformanceMethod(methodName)) {
		return null;
	    }
	    else if (hasTimeInterval(mi.getArguments())) {
		return null;		// upgrade not needed
	    }
	    else {
		DataElement[] args = mi.getArguments();
		if (args == null) {
		    return null;
		}
		DataElement[] newArgs = new DataElement[args.length+1];
		int i;
		for (i=0; i<args.length; i++) {
		    newArgs[i] = args[i];
		}
		newArgs[i] = new DataElement("TimeInterval", new Integer(5));
		return new MethodInvocation(methodName, newArgs);
	    }
	}

	/**
	 * Maps the legacy notification and alert methods to one sendAlertMessage call whose single
	 * "message" argument wraps the first argument's text in the matching type, and rebuilds
	 * postCondition around a PostedCondition. Example: sendAlertHigh("disk full") becomes
	 * sendAlertMessage(message=AlertHigh("disk full")). Other method names come back unchanged.
	 * The performance upgrade is tried first and, when it applies, wins.
	 */
	MethodInvocation updateDataElementValue(String microAgentName,
		MethodInvocation mi)
	{
	    final int NOTIFICATION = 1;
	    final int ALERT_LOW = 2;
	    final int ALERT_MEDIUM = 3;
	    final int ALERT_HIGH = 4;
	    final int POST_CONDITION = 5;

	    int type = -1;
	    String method = mi.getMethodName();
	    MethodInvocation performanceMI =
		updatePerformanceMI(microAgentName, method, mi);
	    if (performanceMI != null) {
		return performanceMI;
	    }

	    if (method.equals("sendNotification")) {
		type = NOTIFICATION;
	    }
	    else if (method.equals("sendAlertLow")) {
		type = ALERT_LOW;
	    }
	    else if (method.equals("sendAlertMedium")) {
		type = ALERT_MEDIUM;
	    }
	    else if (method.equals("sendAlertHigh")) {
		type = ALERT_HIGH;
	    }
	    else if (method.equals("postCondition")) {
		type = POST_CONDITION;
	    }
	    if (type < 0) {
		return mi;
	    }

	    DataElement[] elements = mi.getArguments();
	    Object value = null;
	    switch (type) {
	    case NOTIFICATION:
		// Assumes the first argument exists and holds a String; otherwise an exception is raised.
		value = new Notification((String)elements[0].getValue());
		break;
	    case ALERT_LOW:
		value = new AlertLow((String)elements[0].getValue());
		break;
	    case ALERT_MEDIUM:
		value = new AlertMedium((String)elements[0].getValue());
		break;
	    case ALERT_HIGH:
		value = new AlertHigh((String)elements[0].getValue());
		break;
	    case POST_CONDITION:
		// The condition may arrive in several shapes; any other type yields a PostedCondition with
		// a null name.
		Object pco = elements[0].getValue();
		String pcName = null;
		if (pco instanceof PostedConditionValue) {
		    pcName = ((PostedConditionValue)pco).getName();
		}
		else if (pco instanceof PostedCondition) {
		    pcName = ((PostedCondition)pco).getName();
		}
		else if (pco instanceof String) {
		    pcName = pco.toString();
		}
		value = new PostedCondition(pcName);
		break;
	    }

	    MethodInvocation newMI = null;
	    if (value != null) {
		DataElement[] args = new DataElement[1];
	        if (type == POST_CONDITION) {
		    args[0] = new DataElement("condition", value);
		    newMI = new MethodInvocation("postCondition", args);
		}
		else {
		    args[0] = new DataElement("message", value);
		    newMI = new MethodInvocation("sendAlertMessage", args);
		}
		
	    }
	    return newMI;
	}

	void saveDataElementValue(XmlWriter out, Object obj)
		throws PersistenceDataObjectIOException
	{
	    // AlertMessage values are written by hand so their text sits in CDATA with the concrete
	    // class recorded.
	    if (obj instanceof AlertMessage) {
		AlertMessage am = (AlertMessage) obj;
		String msg = am.getMessage();
		String cls = obj.getClass().getName();
	        out.writeString("<"+nodeTag+" ");
	        out.writeNodeAttribute(classTag, cls);
        	out.writeText(">");
        	out.writeText("<![CDATA["); 
        	out.writeText(msg);
        	out.writeText("]]>");
        	out.writeText("</"+nodeTag+">");
        	out.writeText("\n");
	    }
	    else if (obj instanceof PostedCondition) {
		PostedCondition pc = (PostedCondition) obj;
		String name = pc.getName();
		String cls = obj.getClass().getName();
	        out.writeString("<"+nodeTag+" ");
	        out.writeNodeAttribute(classTag, cls);
        	out.writeText(">");
        	out.writeText("<![CDATA["); 
        	out.writeText(name);
        	out.writeText("]]>");
        	out.writeText("</"+nodeTag+">");
        	out.writeText("\n");
	    }
	    else {
		// All other values use the generic data object encoding, which HawkDataObject.fromXML
		// reads back.
		new HawkDataObject().toXML(out,obj);
	    }
	}

   Object restoreDataElementValue(XmlElementNode deNode)
		throws PersistenceDataObjectIOException
	{
	    // Expects the dataObject child written by saveDataElementValue.
	    XmlElementNode doNode = deNode.getElementByTagName(nodeTag);
	    String classID = getClass(doNode);
	    String value = doNode.getValue();
	    if (classID.equals("COM.TIBCO.hawk.config.rbengine.rulebase.util.Notification")) {
		return new Notification(value);
	    }
	    else if (classID.equals("COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertLow")) {
		return new AlertLow(value);
	    }
	    else if (classID.equals("COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMedium")) {
		return new AlertMedium(value);
	    }
	    else if (classID.equals("COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh")) {
		return new AlertHigh(value);
	    }
	    else if (classID.equals("COM.TIBCO.hawk.config.rbengine.rulebase.util.PostedCondition")) {
		return new PostedCondition(value);
	    }
	    // Any class not listed falls back to the generic decoder on the same node.
	    return new HawkDataObject().fromXML(doNode);
	}

	private MethodInvocation readXMLtoMi(XmlElementNode node)
		throws MicroAgentException
	{
	    // Stored form holding the whole invocation as serialized bytes, used when no dataElement
	    // nodes exist.
	    byte[] miBytes = node.getBytesByTagName("miObject");
	    if (miBytes == null) {
		return null;
	    }
	    else {
		try {
		    String microAgentName = node.getStringByTagName
			("microAgentName");
		    // The deserialized object is cast directly; a different type ends up as a
		    // MicroAgentException.
		    MethodInvocation mi = (MethodInvocation)
			    Serialization.deserialize(miBytes, true);
		    return updateDataElementValue(microAgentName, mi);
		}
		catch (Exception e) {
		    throw new MicroAgentException(e.toString());
		}
	    }
	}

	/**
	 * Returns false for a fixed set of names and for names starting with an underscore; every
	 * other name counts as async. An empty name throws from charAt(0).
	 */
	boolean isAsyncPerformanceMethod(String methodName)
	{
	    if (methodName.equals("ProcessCount") ||
		methodName.equals("restart") ||
		methodName.indexOf("getTrace") != -1 ||
		methodName.equals("getReleaseVersion") ||
		methodName.charAt(0) == '_') {
		return false;
	    }
	    return true;
	}

	/**
	 * True when any argument is named exactly TimeInterval; a null element in args throws.
	 */
	boolean hasTimeInterval(DataElement[] args)
	{
	    for (int i=0; i<args.length; i++) {
		if (args[i].getName().equals("TimeInterval")) {
		    return true;
		}
	    }
	    return false;
	}

	/**
	 * Returns null when the node has no class attribute.
	 */
	protected String getClass(XmlElementNode node)
	{
	    NamedNodeMap nnm = node.getAttributes();
	    Node classNode = nnm.getNamedItem(classTag);
    	    if (classNode == null) {
    		return null;
    	    }
    	    return classNode.getNodeValue();
	}
}
