/* Stand-in for the XML data model library: only the members this project calls.
   A node of an XML tree; hands on to the JDK's DOM. */
package com.tibco.xml.datamodel;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XiNode {

	private final Node mNode;

	XiNode(Node node) {
		mNode = node;
	}

	static XiNode wrap(Node node) {
		return node == null ? null : new XiNode(node);
	}

	/** Elements and attributes have a name; other nodes give null. */
	public ExpandedName getName() {
		short type = mNode.getNodeType();
		if (type != Node.ELEMENT_NODE && type != Node.ATTRIBUTE_NODE) {
			return null;
		}
		String local = mNode.getLocalName() != null ? mNode.getLocalName() : mNode.getNodeName();
		return ExpandedName.makeName(mNode.getNamespaceURI(), local);
	}

	public XmlNodeKind getNodeKind() {
		switch (mNode.getNodeType()) {
			case Node.DOCUMENT_NODE:
				return XmlNodeKind.DOCUMENT;
			case Node.ELEMENT_NODE:
				return XmlNodeKind.ELEMENT;
			case Node.ATTRIBUTE_NODE:
				return XmlNodeKind.ATTRIBUTE;
			case Node.COMMENT_NODE:
				return XmlNodeKind.COMMENT;
			case Node.PROCESSING_INSTRUCTION_NODE:
				return XmlNodeKind.PROCESSING_INSTRUCTION;
			default:
				return XmlNodeKind.TEXT;
		}
	}

	public XiNode getFirstChild() {
		return wrap(mNode.getFirstChild());
	}

	public Iterator getChildren() {
		List children = new ArrayList();
		NodeList nl = mNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			children.add(new XiNode(nl.item(i)));
		}
		return children.iterator();
	}

	public XiNode getAttribute(ExpandedName name) {
		if (!(mNode instanceof Element)) {
			return null;
		}
		String ns = name.getNamespaceURI().length() == 0 ? null : name.getNamespaceURI();
		Attr attr = ((Element) mNode).getAttributeNodeNS(ns, name.getLocalName());
		return wrap(attr);
	}

	public String getStringValue() {
		return mNode.getTextContent();
	}

	public void setStringValue(String value) {
		mNode.setTextContent(value);
	}

	public void appendChild(XiNode child) {
		mNode.appendChild(child.mNode);
	}

	/** Writes this node as an XML document. */
	public void write(OutputStream out) throws TransformerException {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(mNode), new StreamResult(out));
	}
}
