package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This abstract class must be inherited by all persistence data objects.
 * Different types of objects can be archived by defining different persistence
 * data objects. The default types of objects for primitive types are defined in
 * {@link PrimitiveDataObject}.
 * 
 * 
 * @see PrimitiveDataObject
 * @see SerializableDataObject
 */
public abstract class PersistenceDataObject {
	/**
	 * Open a file and store an object in XML format. This method uses
	 * 
	 * @{link #toXML(XmlWriter, Object) toXML(XmlWriter out, Object dataObject)}
	 *        to archive the data.
	 * 
	 * @param fileName
	 *            File name where to store the data object.
	 * @param dataObject
	 *            An object supported by this class or above.
	 * 
	 * 
	 */
	public void saveToFile(String fileName, Object dataObject)
			throws PersistenceDataObjectIOException {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			XmlWriter xmlWritter = new XmlWriter(fos);

			toXML(xmlWritter, dataObject);

			xmlWritter.closeOutputWritter();

			fos.close();
		} catch (Exception e) // convert to PersistenceDataObjectIOException
		{
			throw new PersistenceDataObjectIOException(e);
		}
	}

	/**
	 * Convert an object to XML format and store in a string. This method calls
	 * toXML(XmlWriter out, Object dataObject) to do the archiving.
	 * 
	 * @param dataObject
	 *            An object supported by this class or above.
	 * @see #toXML(OutputStream, Object)
	 * 
	 */
	public String toXML(Object dataObject) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			toXML(baos, dataObject);

			byte dataXML[] = baos.toByteArray();

			baos.close();
			baos = null;

			// Decodes with the platform default charset, the same one fromXML(String) uses to
			// encode, so a round trip holds on one platform.
			return new String(dataXML);
		} catch (IOException ioe) {
			// Unlike the other methods, failures here surface unchecked as RuntimeException.
			throw new RuntimeException(ioe);
		} catch (Exception ioe) {
			throw new RuntimeException(ioe);
		}
	}

	/**
	 * Make an XML stream from data object
	 * 
	 * @param outStream
	 *            The Output Stram to write to.
	 * @param dataObject
	 *            The data object to be archived:
	 *            should be of class defined in HashTable
	 * 
	 * @see #fromXML(InputStream)
	 */
	protected void toXML(OutputStream outStream, Object dataObject)
			throws PersistenceDataObjectIOException {
		// Leaves the stream open so the caller may keep writing to it.
		toXML(outStream, dataObject, false);
	}

	/**
	 * The writer is always flushed but closed only when lastStream is true, so earlier calls leave
	 * outStream usable.
	 */
	protected void toXML(OutputStream outStream, Object dataObject,
			boolean lastStream) throws PersistenceDataObjectIOException {
		try {
			XmlWriter xmlWritter = new XmlWriter(outStream);

			toXML(xmlWritter, dataObject);
			xmlWritter.flush();

			if (lastStream) {
				xmlWritter.closeOutputWritter();
			}
		} catch (Exception ioe) // convert to PersistenceDataObjectIOException
		{

			throw new PersistenceDataObjectIOException(ioe);
		}
	}

	/**
	 * Convert an object into XML format. This method uses PersistenceDataXML or
	 * various primitive objects to archive the data.
	 * 
	 * @param out
	 *            The XML Writer to write to.
	 * @param dataObject
	 *            The data object to be archived: should be of class defined in
	 *            HashTable
	 * 
	 * @see #fromXML(InputStream)
	 * @see PrimitiveDataObject
	 * @see SerializableDataObject
	 */
	protected abstract void toXML(XmlWriter out, Object dataObject)
			throws PersistenceDataObjectIOException;

	/**
	 * Open a file and get a Data object encoded in XML.
	 * <p>
	 * This is public interface to allow you to read Objects out of the a file
	 * for objects supported by this class or above.
	 * 
	 * @param fileName
	 *            XML file with the data
	 * @return The object stored in the file
	 * @see #fromXML(String)
	 * @see #fromXML(InputStream)
	 * @see PrimitiveDataObject
	 * @see SerializableDataObject
	 * 
	 */
	public Object loadFromFile(String fileName)
			throws PersistenceDataObjectIOException {
		try {
			FileInputStream fis = new FileInputStream(fileName);

			try {
				// Dispatches to the subclass's fromXML(XmlElementNode) once the file is parsed.
				return fromXML(fis);
			} finally {
				try {
					// Close errors are ignored so they cannot replace the result or the original
					// failure.
					fis.close();
				} catch (IOException e) {
				}
			}
		} catch (Exception e) {
			throw new PersistenceDataObjectIOException(e);
		}
	}

	/**
	 * Public interface to allow you to read Objects from an XML String.
	 * <P>
	 * Get a Data object encoded in XML.
	 * <p>
	 * This is public interface to allow you to read Objects out of the a file
	 * for objects supported by this class or above.
	 * 
	 * @param xmlBuffer
	 *            XML string include root node.
	 * @return The object stored in the file
	 * @see #fromXML(InputStream)
	 * @see #loadFromFile(String)
	 * @see PrimitiveDataObject
	 * @see SerializableDataObject
	 * 
	 */
	public Object fromXML(String xmlBuffer)
			throws PersistenceDataObjectIOException {
		try {
			// Encodes with the platform default charset, matching toXML(Object).
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlBuffer
					.getBytes());

			Object o = fromXML(bais);

			try {
				bais.close();
			} catch (IOException e) {
			}
			return o;
		} catch (Exception ioe) // convert to PersistenceDataObjectIOException
		{
			throw new PersistenceDataObjectIOException(ioe);
		}
	}

	/**
	 * Public interface to allow you to read Objects from an XML stream.
	 * <P>
	 * Get a Data object encoded in XML.
	 * <p>
	 * This is public interface to allow you to read Objects out of the a file
	 * for objects supported by this class or above.
	 * 
	 * @param inStream
	 *            Stream formated by toXML
	 * @return The object stored in the XML Stream
	 * @see #fromXML(String)
	 * @see #loadFromFile(String)
	 * @see PrimitiveDataObject
	 * @see SerializableDataObject
	 * 
	 */
	public Object fromXML(InputStream inStream)
			throws PersistenceDataObjectIOException {
		try {
			// Read XML from InputStream
			XmlElementNode node = XmlReader.getXmlElement(inStream);

			// The whole stream is read as one element; its class attribute decides the handler.
			return fromXML(node);
		} catch (Exception ioe) // convert to PersistenceDataObjectIOException
		{
			throw new PersistenceDataObjectIOException(ioe);
		}
	}

	/**
	 * Retrieve object from a XML node.
	 * 
	 * @param p_XMLElement
	 *            XML document containing the data object.
	 */
	protected abstract Object fromXML(XmlElementNode p_XMLElement)
			throws PersistenceDataObjectIOException;

	/**
	 * Returns null when the node has no class attribute.
	 */
	protected Object getObject(XmlElementNode p_XMLElement) {
		NamedNodeMap nnm = p_XMLElement.getAttributes();
		Node classNode = nnm
				.getNamedItem(PrimitiveDataObject.classTag);
		if (classNode == null) {
			return null;
		}
		return p_XMLElement.getValueAsObject(classNode.getNodeValue());
	}

	/**
	 * Overloads Object.getClass() by its parameter and returns the class attribute text. It
	 * returns null when the attribute is absent.
	 */
	protected String getClass(XmlElementNode p_XMLElement) {
		NamedNodeMap nnm = p_XMLElement.getAttributes();
		Node classNode = nnm
				.getNamedItem(PrimitiveDataObject.classTag);
		if (classNode == null) {
			return null;
		}
		return classNode.getNodeValue();
	}
}
