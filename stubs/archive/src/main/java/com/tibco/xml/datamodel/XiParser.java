/* Stand-in for the XML data model library: only the members this project calls.
   Parses XML into a tree of XiNode; hands on to the JDK's DOM parser. */
package com.tibco.xml.datamodel;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XiParser {

	private DocumentBuilder mBuilder;

	XiParser(DocumentBuilder builder) {
		mBuilder = builder;
	}

	/** Returns the document node; its first child is the document element. */
	public XiNode parse(InputSource source) throws SAXException, IOException {
		return new XiNode(mBuilder.parse(source));
	}
}
