package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

/**
 * Persistence Data class for Strings.
 */

class StringDataObject implements PersistenceDataXML
{
	protected static final String nodeTag = "dataObject";
	protected static final String classTag = "class";

	public Object fromXML(XmlElementNode node) 
		throws PersistenceDataObjectIOException
    {
	    // Reads the element text, not a value attribute, matching the CDATA body written below.
	    return node.getValue();
	}

	public void toXML(XmlWriter out, Object value)
		throws PersistenceDataObjectIOException
	{
		out.writeString("<" + nodeTag + " ");
		out.writeNodeAttribute(classTag, String.class.getName());
		// Text is wrapped in CDATA so markup characters need no escaping; a "]]>" in the value is
		// split across two sections so it does not end the section early.
		out.writeText("><![CDATA[");
		out.writeText(value.toString().replace("]]>", "]]]]><![CDATA[>"));
		out.writeText("]]></dataObject>\n");            
	}
}
