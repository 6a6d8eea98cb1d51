/*
 * Writes a String as a dataObject element with a class attribute naming java.lang.String and the
 * text in a CDATA section, and reads it back as the element's value.
 */
package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

/**
 * Stores a String as CDATA content of a node.
 */

class StringDataObject implements PersistenceDataXML {
	protected static final String nodeTag = "dataObject";

	protected static final String classTag = "class";

	public Object fromXML(XmlElementNode xml)
			throws PersistenceDataObjectIOException {
			return xml.getValue();
	}

	public void toXML(XmlWriter out, Object dataObject) throws PersistenceDataObjectIOException {
		out.writeString("<" + nodeTag + " ");
		out.writeNodeAttribute(classTag, String.class.getName());
		out.writeText("><![CDATA[");
		// Each "]]>" is split across two CDATA sections so it cannot end the section early; in XML
		// the two sections together still carry the original text.
		out.writeText(dataObject.toString().replace("]]>", "]]]]><![CDATA[>"));

		out.writeText("]]></" + nodeTag + ">\n");

	}
}
