/* Stand-in for the XML data model library: only the members this project calls.
   Creates the nodes of one XML tree; hands on to the JDK's DOM. */
package com.tibco.xml.datamodel;

import com.tibco.xml.data.primitive.ExpandedName;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class XiFactory {

	private Document mDocument;

	public XiFactory() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			mDocument = dbf.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public XiNode createElement(ExpandedName name) {
		String ns = name.getNamespaceURI().length() == 0 ? null : name.getNamespaceURI();
		return new XiNode(mDocument.createElementNS(ns, name.getLocalName()));
	}
}
