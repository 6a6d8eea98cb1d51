/*
 * Small helpers over the XiNode XML model used to read targets files. Three parse methods turn a
 * file path, a string or a stream into a node tree, each with a new parser. Lookup methods find
 * element children by local name and read trimmed attribute or text values. Child lookups return
 * null for a null parent or name, which lets callers chain lookups through sections that may be
 * missing.
 */
package com.tibco.hawk.monitoring.command;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.schema.helpers.NoNamespace;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XiNodeHelper
{
	public static XiNode fileToXiNode(String filename) throws FileNotFoundException, SAXException, IOException
	{
		XiParser parser = XiParserFactory.newInstance();
			 
		// FileReader decodes the file with the JVM's default charset, whereas InputStreamToXiNode
		// hands raw bytes to the parser.
		return parser.parse(new InputSource(new FileReader(filename)));
	}
	
	public static XiNode StringToXiNode(String source) throws FileNotFoundException, SAXException, IOException
	{
		XiParser parser = XiParserFactory.newInstance();
			 
		return parser.parse(new InputSource(new StringReader(source)));
	}
	
	public static XiNode InputStreamToXiNode(InputStream source) throws FileNotFoundException, SAXException, IOException
	{
		XiParser parser = XiParserFactory.newInstance();
			 
		return parser.parse(new InputSource(source));
	}
	
	/**
	 * Returns the first element child whose local name matches, skipping text and other node
	 * kinds, or null if none matches.
	 */
	public static XiNode getChildElement(XiNode parent, String name)
	{
		if(parent == null || name == null) {
			return null;
		}
		
		XiNode  child = null;
		Iterator iter = parent.getChildren();
		while (iter.hasNext())
		{
			child = (XiNode) iter.next();
			if(child.getNodeKind() == XmlNodeKind.ELEMENT &&
			   name.equals(child.getName().getLocalName())) // should check namespace here
			{
				return child;
			}
		}
		
		return null;
	}

	public static String getStringValueForChildElement(XiNode parent, String name)
	{
		XiNode x = getChildElement(parent, name);
		// Gives the trimmed text of the first matching child, or null when that child is absent.
		String s = (x == null ? null : x.getStringValue());
		return (s == null ? null : s.trim());
	}

	/**
	 * For a valid parent and name this returns a list, empty when nothing matches; null comes back
	 * only for a null argument.
	 */
	public static List getChildElementList(XiNode parent, String name)
	{
		if(parent == null || name == null) {
			return null;
		}
		
		ArrayList   elements = new ArrayList();
		XiNode      child    = null;
		Iterator    iter     = parent.getChildren();

		while (iter.hasNext())
		{
			child = (XiNode) iter.next();

			if(child.getNodeKind() == XmlNodeKind.ELEMENT &&
			   name.equals(child.getName().getLocalName())) // should check namespace here
			{
				elements.add(child);
			}
		}

		return elements;
	}

	public static String getStringAttribute(XiNode element, String attrName)
	{
		// The attribute is looked up with no namespace. A missing attribute yields null, but
		// element itself must not be null.
		XiNode x = element.getAttribute(ExpandedName.makeName(NoNamespace.URI, attrName));
		String s = (x == null ? null : x.getStringValue());
		return (s == null ? null : s.trim());
	}
}
