package COM.TIBCO.hawk.config.rbengine;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * RBEConfigObjectXML is used to transport objects derived
 * from RBEConfigObject to other JVMs.  This class maintains a string representation
 * of the XML of the object.
 * Because it is a simple string, the class is suitable for RMI transport.
 *
 * @see RBEConfigObject
 */

public abstract class RBEConfigObjectXML implements Serializable {

	/**
	 * The string representation of the configuration object's XML
	 */
	private String xmlString;

	/**
	 * Constructor takes the configuration object from which
	 * to create an XML representation.
	 * 
	 * @param co RBEConfigObject to represent
	 */
	public RBEConfigObjectXML(RBEConfigObject co) {
		try {
			StringWriter baos = new StringWriter();
			// The XML is built once here; later changes to co are not reflected in xmlString.
			co.toXML(baos);
			xmlString = baos.toString();
			baos.close();
    		} catch (Exception e) {
    			// Any failure, checked or not, is rethrown as unchecked, so callers of the
    			// constructor never see RBEConfigObjectException.
    			throw new IllegalArgumentException(e.toString());
    		}
	}

	/**
	 * Retrieves string representation of the configuration object
	 * XML
	 * 
	 * @return string for the XML representation
	 */
	public String getXMLString() {
		return xmlString;
	}

	/**
	 * Retrieves a reader that contains the
	 * XML representation of the configuration
	 * object.
	 * 
	 * @return reader for XML representation
	 */
	public Reader getXMLReader() {
		// Each call returns a new reader positioned at the start, so callers can read it more than
		// once.
		return new StringReader(xmlString);
	}
}
