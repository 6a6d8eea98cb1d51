/* Stand-in for the XML data model library: only the members this project calls. */
package com.tibco.xml.datamodel;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class XiParserFactory {

	public static XiParser newInstance() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			return new XiParser(dbf.newDocumentBuilder());
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
