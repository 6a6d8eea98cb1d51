/* Stand-in for the XML data model library: only the members this project calls.
   The kinds of node in an XML tree. */
package com.tibco.xml.data.primitive;

public enum XmlNodeKind {
	DOCUMENT, ELEMENT, ATTRIBUTE, TEXT, COMMENT, PROCESSING_INSTRUCTION
}
