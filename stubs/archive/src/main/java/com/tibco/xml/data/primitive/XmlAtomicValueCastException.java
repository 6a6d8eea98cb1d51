/* Stand-in for the XML data model library: only the members this project calls.
   Raised when an XML value cannot be read as the type asked for. */
package com.tibco.xml.data.primitive;

public class XmlAtomicValueCastException extends Exception {

	public XmlAtomicValueCastException(String message) {
		super(message);
	}
}
