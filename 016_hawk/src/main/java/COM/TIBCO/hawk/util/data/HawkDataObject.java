package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class is used to persist when storing data into XML.
 * <P>
 * 
 * 
 * @see PrimitiveDataObject
 * @see SerializableDataObject
 */
public class HawkDataObject extends PersistenceDataObject {
	/**
	 * One static map shared by every instance. Lookups use the exact runtime class, so a subclass
	 * of a registered type, such as a Date subclass, is not matched here.
	 */
	static private Hashtable xmlObjectMap = new Hashtable();

	static {
		xmlObjectMap.put(Character.class, new CharacterDataObject());
		xmlObjectMap.put(Byte.class, new ByteDataObject());
		xmlObjectMap.put(Short.class, new ShortDataObject());
		xmlObjectMap.put(Integer.class, new IntegerDataObject());
		xmlObjectMap.put(Long.class, new LongDataObject());
		xmlObjectMap.put(Float.class, new FloatDataObject());
		xmlObjectMap.put(Double.class, new DoubleDataObject());
		xmlObjectMap.put(BigInteger.class, new BigIntegerDataObject());
		xmlObjectMap.put(String.class, new StringDataObject());
		xmlObjectMap.put(Date.class, new DateDataObject());
		xmlObjectMap.put(Boolean.class, new BooleanDataObject());
	}

	/** Constructor. */
	public HawkDataObject() {
	}

	/**
	 * Constructor.
	 * 
	 * @param objectClass
	 *            The class used in the persistent storage
	 * @param objectXML
	 *            a PersistenceDataXML object
	 */
	public HawkDataObject(Class objectClass, PersistenceDataXML objectXML) {
		// Registers into the shared static map, so the handler applies to every HawkDataObject,
		// not just this one. It replaces any earlier handler for the same class.
		xmlObjectMap.put(objectClass, objectXML);
	}

	/**
	 * Add a persistence dataobject to the XML class list.
	 * 
	 * @param objectClass
	 *            The class used in the persistent storage
	 * @param objectXML
	 *            a PersistenceDataXML object to be used for conversion.
	 * 
	 * @see PersistenceDataXML
	 * @see PersistenceDataObject
	 */
	static public void putDataObject(Class objectClass,
			PersistenceDataXML objectXML) {
		// Replaces any handler already registered for objectClass, including the built-in ones.
		xmlObjectMap.put(objectClass, objectXML);
	}

	/**
	 * Retrieve a persistence dataobject from the XML class list.
	 * 
	 * @param objectClass
	 *            The class used in the persistent storage
	 * @see PersistenceDataXML
	 * @see PersistenceDataObject
	 */
	static public PersistenceDataXML getDataObject(Class objectClass) {
		return (PersistenceDataXML) xmlObjectMap.get(objectClass);
	}

	/**
	 * Store object in XML default format.
	 * 
	 * @param out
	 *            The Output Stram to write to.
	 * @param dataObject
	 *            The data object to be archived.
	 * @see PrimitiveDataObject
	 */
	public void toDefaultXML(XmlWriter out, Object dataObject)
			throws PersistenceDataObjectIOException {
		toXML(out, dataObject);
	}

	/**
	 * Store object in XML format.
	 * 
	 * @param out
	 *            The Output Stram to write to.
	 * @param dataObject
	 *            The data object to be archived
	 * @see PrimitiveDataObject
	 */
	public void toXML(XmlWriter out, Object dataObject)
			throws PersistenceDataObjectIOException {
		// dataObject must not be null, since its exact class is the lookup key.
		PersistenceDataXML bdd = (PersistenceDataXML) xmlObjectMap
				.get(dataObject.getClass());
		if (bdd != null) {
			bdd.toXML(out, dataObject);
		} else {
			// Unregistered types fall back to Java serialization, written under the class name
			// java.io.Serializable.
			if (dataObject instanceof Serializable) {
				SerializableDataObject sdo = new SerializableDataObject();
				sdo.toXML(out, dataObject);
			} else {
				throw new PersistenceDataObjectIOException(
						"Class not supported.");
			}
		}
	}

	/**
	 * Retrieve object from a XML node.
	 * 
	 * @param xml
	 *            XML document containing the data object.
	 * @see PrimitiveDataObject
	 */
	public Object fromPrimitiveXML(XmlElementNode xml)
			throws PersistenceDataObjectIOException {
		try {
			String className = getClass(xml);
			// A node without a class attribute gives null instead of an error.
			if (className == null) {
				return null;
			}
			return fromPrimitiveXML(xml, className);
		} catch (Exception e) {
			// Every failure, including one already of this type, is rewrapped keeping only its
			// message.
			throw new PersistenceDataObjectIOException(e);
		}
	}

	/**
	 * Retrieve object from a XML node and specify the class to retrieve.
	 * 
	 * @param xml
	 *            XML document containing the data object.
	 * @param className
	 *            The class in the Hashtable that defines the object..
	 * 
	 * @see PrimitiveDataObject
	 */
	public Object fromPrimitiveXML(XmlElementNode xml, String className)
			throws PersistenceDataObjectIOException {
		try {
			// The class attribute is loaded by name, so an unknown name fails here with
			// ClassNotFoundException and is rewrapped.
			Class c = Class.forName(className);
			if (c == null) {
				return null;
			}

			PersistenceDataXML bdd = (PersistenceDataXML) xmlObjectMap.get(c);
			if (bdd != null) {
				return bdd.fromXML(xml);
			} else {
				// Only the exact name java.io.Serializable, as written by SerializableDataObject,
				// reaches the serialization path.
				if (!c.equals(Serializable.class)) {
					throw new PersistenceDataObjectIOException(
							"Class not supported.");
				}
				SerializableDataObject sdo = new SerializableDataObject();
				return sdo.fromXML(xml);
			}
		} catch (Exception e) {
			throw new PersistenceDataObjectIOException(e);
		}
	}

	/**
	 * Converts a Data stream wrapped in a node.
	 * 
	 * @see PersistenceDataObject#fromXML(java.io.InputStream)
	 */
	public Object fromXML(XmlElementNode xml)
			throws PersistenceDataObjectIOException {
		try {
			return fromPrimitiveXML(xml);
		} catch (Exception e) {
			throw new PersistenceDataObjectIOException(e);
		}
	}

	/*
	 * Please ignor, this is a a module test for checking the above
	 * functionality
	 */
	static public void main(String[] args) {
		try {
			HawkDataObject xmlData = new HawkDataObject();

			Double i = new Double(123);
			xmlData.saveToFile("HawkDataObject.xml", i);

			System.out.println("Archived: " + i);

			Date d = new Date();

			String dateString = xmlData.toXML(d);

			System.out.println("Archived: " + dateString);

			i = (Double) xmlData.loadFromFile("HawkDataObject.xml");

			System.out.println("Unarchived: " + i);

			Date ds = (Date) xmlData.fromXML(dateString);

			System.out.println("Unarchived: " + ds);

			// Primitive form read back: class and value as attributes of one empty element.
			i = (Double) xmlData.fromXML("<dataObject class=\"java.lang.Double\"   value=\"456.789\" />");

			System.out.println("Unarchived: " + i);
		} catch (PersistenceDataObjectIOException e) {
		}
	}
}
