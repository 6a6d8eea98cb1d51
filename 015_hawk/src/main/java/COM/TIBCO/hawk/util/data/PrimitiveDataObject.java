package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Abstract class for primitive objects.
 */
abstract class PrimitiveDataObject implements PersistenceDataXML
{
	protected static final String nodeTag = "dataObject";
	protected static final String classTag = "class";
	protected static final String valueTag = "value";
    
	private Class dataClass;

	/**
	 * Inverse of toString on the handled class; toXML writes obj.toString(), so the pair must
	 * round-trip.
	 */
	protected abstract Object decodeFromString(String str);
	
	public PrimitiveDataObject(Class dataClass)
	{
		this.dataClass = dataClass;
	}
	
	/**
	 * Flatten the object to XML data.
	 * @param obj The object to flatten.
	 */
	public void toXML(XmlWriter out, Object obj) 
		throws PersistenceDataObjectIOException 
	{		
		// Uses the class given at construction, not obj.getClass(), as the class attribute.
		toXML(out, dataClass.getName(), obj.toString());
	}

	/**
	 * Parsed the PersistenceDataObject XML document node.
	 * @param node The document node reference.
	 * @return The object extracted from the xml, of the type handled by
	 * this object.
	 */
	public Object fromXML(XmlElementNode node) 
		throws PersistenceDataObjectIOException
	{
		return (Object) getValue(node, dataClass);
	} 		

	protected void toXML(XmlWriter out, String classID, String value) 
		throws PersistenceDataObjectIOException 
	{		
		// Writes a single empty element, e.g. class="java.lang.Double" value="456.789".
		out.writeString("<" + nodeTag + " ");
		out.writeNodeAttribute(classTag, classID);
		out.writeNodeAttribute(valueTag, value);
		out.writeText("/>\n");
	}
    
	protected Object getValue(XmlElementNode node, Class objectClass) 
	{
		NamedNodeMap nnm = node.getAttributes();
		Node valueNode = nnm.getNamedItem(valueTag);
		// A node with no value attribute decodes to null rather than failing.
		if (valueNode == null)
			return null;  // shouldn't be allowed, but....
		return (Object)decodeFromString(valueNode.getNodeValue());
	}	
}
