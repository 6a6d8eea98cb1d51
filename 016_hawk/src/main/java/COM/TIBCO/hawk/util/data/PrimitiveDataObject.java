package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class is used to persist when storing data into XML.
 * <P>
 *
 * It attempts to archive one of the following data types:
 * <li>java.lang.Character     = char
 * <li>java.lang.Byte          = byte
 * <li>java.lang.Short         = short
 * <li>java.lang.Integer       = int
 * <li>java.lang.Long          = long
 * <li>java.lang.Float         = float
 * <li>java.lang.Double        = double
 * <li>java.math.BigInteger    = none
 * <li>java.util.Date    = none
 * <li>Boolean                 = bool
 * In the <b>xml</b> stream, the object is an empty node with the class and
 * the value as attributes.
 * <PRE><code>
 * <dataObject class="classID" value="value"/>
 * </code></PRE>
 * <P>
 *
 *
 * @see PersistenceDataObject
 * @see SerializableDataObject
 *
 */
abstract class PrimitiveDataObject implements PersistenceDataXML {
	/**
	 * StringDataObject declares the same tag names; both must stay equal so getClass finds the
	 * class attribute on every node.
	 */
	protected static final String nodeTag = "dataObject";

	protected static final String classTag = "class";

	protected static final String valueTag = "value";

	// class of the data handled by this object
	private Class dataClass;

	/**
	 * Gets the value attribute text and returns null when it cannot be parsed.
	 */
	protected abstract Object decodeFromString(String value);

/**
	 * Constructor.
	 *
	 * @param objectClass The class used in the persistent storage
	 */
	public PrimitiveDataObject(Class objectClass) {
		this.dataClass = objectClass;
	}

	/**
	 * Write the data to the xml stream.
	 * This is an empty node with the class and the value as attibutes.
	 *
	 * @see PersistenceDataObject#toXML(XmlWriter, Object)
	 */
	public void toXML(XmlWriter out, Object dataObject)
			throws PersistenceDataObjectIOException {
		// Records the handler's class, not the object's. The value is toString(), so
		// decodeFromString must accept that form. For example, 42 becomes <dataObject
		// class="java.lang.Integer" value="42"/>.
		toXML(out, dataClass.getName(), dataObject.toString());
	}

	/**
	 * Converts the value attribute of a node to an object.
	 *
	 * @see PersistenceDataObject#fromXML(java.io.InputStream)
	 */
	public Object fromXML(XmlElementNode xml)
			throws PersistenceDataObjectIOException {
		// The class attribute is not checked here; the caller already chose this handler by it.
		return getValue(xml, dataClass);
	}

	/*
	 * write to xml stream
	 */
	protected void toXML(XmlWriter out, String classID, String data)
			throws PersistenceDataObjectIOException {
		out.writeString("<" + nodeTag + " ");
		out.writeNodeAttribute(classTag, classID);
		out.writeNodeAttribute(valueTag, data);
		out.writeText("/>\n");
	}

	/*
	 * read the value attribute from the node
	 */
	protected Object getValue(XmlElementNode p_XMLElement, Class p_objectClass) {
		NamedNodeMap nnm = p_XMLElement.getAttributes();
		Node classNode = nnm.getNamedItem(valueTag);
		if (classNode == null) {
			return null;
		}
		// A missing value attribute yields null before any decoding.
		return decodeFromString(classNode.getNodeValue());
	}
}
