package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * This class is used to persist when storing data into XML. This class uses the
 * serialize method to archive the data to an XML stream.
 * <p>
 * 
 * @see PersistenceDataXML
 * @see PersistenceDataObject
 */

public class SerializableDataObject extends PrimitiveDataObject implements
		PersistenceDataXML {
	public SerializableDataObject() {
		// The class name written is java.io.Serializable, the only name HawkDataObject routes back
		// to this handler.
		super(Serializable.class);
	}

	/**
	 * Store the serialized file. The method
	 * {@link HawkDataObject#toXML(XmlWriter, Object)toXML(XmlWriter,  Object)}
	 * calls this method after it determines that this class should be used to
	 * convert the data.
	 * <p>
	 * This method creates a node as follows:
	 * 
	 * <PRE>
	 * <code>
	 * <dataObject class="java.io.Serializable">
	 * 		<value>java serialized object</value>
	 * </dataObject>
	 * </code>
	 * </PRE>
	 * 
	 */
	public void toXML(XmlWriter out, Object dataObject)
			throws PersistenceDataObjectIOException {
		// write stream header
		out.writeString("<" + nodeTag + " ");
		out.writeNodeAttribute(classTag, Serializable.class.getName());
		// Closed with ">" rather than "/>" because the value is a child element here, not an
		// attribute.
		out.writeText(">\n");
		// Every incrementIndent must be matched by the decrementIndent below.
		out.incrementIndent();

		try {
			byte[] serializeByte = Serialization.serialize(dataObject, true);

			out.writeNodeValue(valueTag, serializeByte);
		} catch (IOException e) {
			throw new PersistenceDataObjectIOException(e);
		}

		out.decrementIndent();
		out.writeString("</" + nodeTag + ">\n");
	}

	/**
	 * Deserialize an object from an XML stream. The method
	 * HawkDataObject#fromPrimitiveXML(XmlElementNode, String) calls this
	 * method after it determines that this class should be used to convert the
	 * data.
	 * 
	 */
	public Object fromXML(XmlElementNode xml)
			throws PersistenceDataObjectIOException {
		// First get the byte array
		byte[] objBytes = xml.getBytesByTagName(valueTag);
		try {
			// Reads the bytes from the value child element written by toXML.
			return Serialization.deserialize(objBytes, true);
		} catch (Exception e) {
			throw new PersistenceDataObjectIOException(e);
		}
	}

	/* just to override abstract method */
	protected Object decodeFromString(String nodeValue) {
		// fromXML is overridden and never calls getValue, so this method is not reached.
		return null;
	}
}
