package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;

/**
 * Basic persistence data object class. It maps supported classes to their
 * PersistenceDataXML handlers.
 */

public class HawkDataObject extends PersistenceDataObject
{
		
	/**
	 * Shared by every instance and keyed by the exact runtime class, so a subclass of a registered
	 * type finds no handler here.
	 */
	private static Hashtable xmlObjectMap = new Hashtable();

	static {
		// Each handler is a single shared instance, reused for every object of its class.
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

    public HawkDataObject()
    {
        super();
    }
    
    /**
     * Registers into the static map, so this affects all instances, not just the one being built.
     */
    public HawkDataObject(Class dataClass, PersistenceDataXML dataXML)
    {
    	xmlObjectMap.put(dataClass, dataXML);
    }
    
    /**
     * A later registration for the same class replaces the earlier handler.
     */
    public static void putDataObject(Class dataClass, PersistenceDataXML dataXML)
    {
    	xmlObjectMap.put(dataClass, dataXML);
    }

    public static PersistenceDataXML getDataObject(Class dataClass)
    {
    	return (PersistenceDataXML)xmlObjectMap.get(dataClass);
    }
    /**
     * Write a data object as XML text.
     * 
     * @param obj The object to write out.
     *  
     * @exception COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException
     */
    public void toDefaultXML(XmlWriter out, Object obj)
            throws PersistenceDataObjectIOException
    {
    	toXML(out, obj);
    }
    
    /**
     * Write a data object as XML text.
     * 
     * @param obj The object to write out.
     * 
     * @exception COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException
     *  
     */
    public void toXML(XmlWriter out, Object obj) 
		throws PersistenceDataObjectIOException
    {
    	// Exact class lookup first; only unregistered types fall through to Java serialization.
    	PersistenceDataXML bdd = (PersistenceDataXML)xmlObjectMap.get(obj.getClass());
    	if (bdd != null)
			bdd.toXML(out, obj);
		else if (obj instanceof Serializable) {
			SerializableDataObject sdo = new SerializableDataObject();
			sdo.toXML(out, obj);
		} else {
	    	// Reached only for unregistered classes that are not Serializable.
	    	throw new PersistenceDataObjectIOException("Class not supported.");
    	}
    }

	/**
	 * Read an object, using the class named in the node to pick the handler.
	 * @param node The document node reference.
	 * @return The object extracted from the xml, or null if the node names no class.
	 */
	public Object fromPrimitiveXML(XmlElementNode node) 
		throws PersistenceDataObjectIOException
	{
        try { 
			// A node with no class name yields null rather than an error.
			String className = getClass(node);
			if (className == null)
				return null;
			return fromPrimitiveXML(node, className);
		} catch (Exception e) {
			// Any failure, including a lookup or parse error, is rewrapped so callers see one
			// exception type.
			throw new PersistenceDataObjectIOException(e);
		}
	}	
 
	/**
	 * Parsed the PersistenceDataObject XML document node.
	 * @param node The document node reference.
	 * @return The object extracted from the xml, and of type defined by className.
	 */
	public Object fromPrimitiveXML(XmlElementNode node, String className) 
		throws PersistenceDataObjectIOException
	{
		try {
			// An unknown class name makes forName throw, which ends up wrapped below.
			Class classForName = Class.forName(className);
			if (classForName == null)
				return null;
			PersistenceDataXML bdd = (PersistenceDataXML)xmlObjectMap.get(classForName);
			if (bdd != null)
				return bdd.fromXML(node);
			else if (classForName.equals(Serializable.class)) {
				SerializableDataObject sdo = new SerializableDataObject();
				return sdo.fromXML(node);
			} else {
		    	throw new PersistenceDataObjectIOException("Class not supported.");
			}
		} catch (Exception e) {
			throw new PersistenceDataObjectIOException(e);
		}
	}
    
    /**
     * Process an object from the root of the document node.
     */
	public Object fromXML(XmlElementNode node) 
		throws PersistenceDataObjectIOException
    {
	    try {
			return fromPrimitiveXML(node);
		} catch (Exception e) {
			throw new PersistenceDataObjectIOException(e);
		}
	}

	/**
	 * Test method.
	 */
    public static void main(String[] args)
    {
        try {           
        	HawkDataObject xmlData = new HawkDataObject();
        	
            // archive a Double
            Double number = new Double(123.0);
            // The file written here is read back further down, so the Double steps depend on this
            // running first.
            xmlData.saveToFile("HawkDataObject.xml", number);
            System.out.println("Archived: "+number);

            // archive a Date
            Date date = new Date();
            String dateString = xmlData.toXML(date);
			System.out.println("Archived: "+dateString);

			// unarchive a Double
            number = (Double)xmlData.loadFromFile("HawkDataObject.xml");
            System.out.println("Unarchived: "+number);
            
            // unarchive a Date
            Date parsedDate = (Date)xmlData.fromXML(dateString);
            System.out.println("Unarchived: "+parsedDate);
            
            // unarchive a Double from a simple string
            String str = "<dataObject class=\"java.lang.Double\"   value=\"456.789\" />";
            number = (Double)xmlData.fromXML(str);
            System.out.println("Unarchived: "+number);
            			
		// handle exceptions
        } catch (PersistenceDataObjectIOException e) {
        }
    }
	
}
