/*
 * Wraps a DOM node to read a child-element format: lookups scan only direct child elements by
 * name, and typed getters turn a child's text into a String, int, long, boolean, Class or
 * hex-decoded bytes. When the named child is missing they return 0, false or null, and the int,
 * long and Class getters do the same when the text doesn't parse. Every ByTagName getter goes
 * through getElementByTagName and then getValue, which turns a text of two double quotes into an
 * empty string. The Node methods forward to the wrapped node, while getChildNodes and
 * getElementsByTagName return TagList snapshots of element children, each wrapped again as an
 * XmlElementNode.
 */
package COM.TIBCO.hawk.util.xml;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * Element wrapper around a DOM node with typed accessors for the values
 * of its child elements.
 */

public class XmlElementNode implements Element
{

  /**
   * The wrapped DOM node, set by the constructor, that all lookups and forwarding methods read.
   */
  Node node = null;
  
  public XmlElementNode(Node aNode)
  {
    node = aNode;
  }

  @Override
  public NodeList getElementsByTagName(String tagname)
  {
    // The list holds only direct child elements with this name, not deeper descendants. It is
    // captured when the call is made, so later changes to the node do not show in it.
    return new TagList(tagname);
  }

  public XmlElementNode getElementByTagName(String tag)
  {
    Node next = null;

    // Walks the siblings from the first child and returns the first element whose node name,
    // prefix included, equals tag. Later elements with the same name are ignored, and text,
    // comment and other non-element children are skipped.
    for (next = getNode().getFirstChild(); next != null; next = next.getNextSibling())
	    {
    	if (next.getNodeType() == Node.ELEMENT_NODE)
	      {
	        if (tag.equals(next.getNodeName()))
	        {
	          return new XmlElementNode((Element)next);
	        }
	      }
	    }
    return null;
  }

  public String getElementValue()
  {
	  return getValue(this, false);	
  }
  
  public String getValue()
  {
    return getValue(this, false);
  }

  private Node getNode()
  {
    return node;
  }

  /**
   * getTextContent joins the text of all descendants, so a child that holds nested elements yields
   * their texts run together.
   */
  private String getValue(XmlElementNode node, boolean readBytes)
  {
    if (node == null)
    {
       return null;
    }

    String value =  node.getTextContent();

    // A value of two double quotes stands for an empty string.
    if (value != null && value.equals("\"\""))
    {
	    value = "";
    }

    return value;
  }

  public String getValueByTagName(String name)
  {
    XmlElementNode nodeTag = getElementByTagName(name);
    if (nodeTag == null)
    {
       return null;
    }

    return getValue(nodeTag, false);
  }

  public String getStringByTagName(String name)
  {
    XmlElementNode nodeTag = getElementByTagName(name);
    if (nodeTag == null)
    {
       return null;
    }

    String value = getValueByTagName(name);
    // Unlike getValueByTagName, both an empty text and the two-quote form come back as null here.
    // A missing child and an empty value therefore give the same result.
    if (value == null || value.length() == 0)
    {
       return null;
    }

    return value;
  }

  public int getIntByTagName(String name)
  {
    // A missing child, or text that Integer.parseInt rejects, returns 0. Rejected texts include
    // "", " 5" with spaces and "3000000000", which is beyond the int range. A stored 0 also reads
    // as 0.
    String value = getValueByTagName(name);
    if (value == null)
	    {
    	return 0;
	    }
    try
	    {
    	   return Integer.parseInt(value);
	    }
    catch (NumberFormatException nfe)
	    {
	    }

    return 0;
   }

   /* Gets long data from node */
  public long getLongByTagName(String name)
  {
    // Follows the same rule as getIntByTagName but uses Long.parseLong: a missing child or
    // unparsable text gives 0.
    String value = getValueByTagName(name);
    if (value == null)
    {
       return 0;
    }
    try
    {
       return Long.parseLong(value);
    }
  	catch (NumberFormatException nfe) 
    {
    }

    return 0;
  }

  /* Gets boolean data from node */
  public boolean getBooleanByTagName(String name)
  {
    String value = getValueByTagName(name);
    if (value == null)
    {
       return false;
    }
    // Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or an empty text give
    // false.
    return Boolean.valueOf(value).booleanValue();
  }

  /* Gets class data from node */
  public Class getClassByTagName(String name)
  {
    String value = getValueByTagName(name);

    if (value == null)
    {
	    return null;
    }
    try
    {
       // Class.forName loads and initializes the named class through this class's loader; an
       // unknown name returns null.
       return Class.forName(value);
    }
    catch (ClassNotFoundException cfe)
    {
    }
    return null;
  }

  /* Gets byte data from node */
  public byte[] getBytesByTagName(String name)
  {
    XmlElementNode nodeTag = getElementByTagName(name);
    if (nodeTag == null)
    {
       return null;
    }

    String value = getValue(nodeTag, true);
    if (value == null)
    {
	    return null;
    }

  	// The text is read as hex pairs, the form XmlWriter.writeNodeValue(String, byte[]) writes. A
  	// non-hex pair makes convertStringToByte throw a NumberFormatException, which is not caught
  	// here.
  	return convertStringToBytes(value);
  }


    public Object getValueAsObject(String objectClass)
	{
		if(objectClass==null) return null;
		String value = getElementValue();
		
		if(value==null) return null;
		
		// Reads this element's own text, not a child's. For the four numeric class names a text
		// that doesn't parse throws NumberFormatException, Boolean gives false for anything but
		// "true", and any other class name returns the text as a String.
		Object valueObject = value;
		// convert to object
		if(objectClass.equals("java.lang.Integer")) valueObject=new Integer(value);
		else if(objectClass.equals("java.lang.Long")) valueObject = new Long(value);
		else if(objectClass.equals("java.lang.Float")) valueObject = new Float(value);
		else if(objectClass.equals("java.lang.Double")) valueObject=new Double(value);
		else if(objectClass.equals("java.lang.Boolean")) valueObject=new Boolean(value);

		return valueObject;
	}

  private static byte convertStringToByte(char[] buffer, int charPos)
  {
	String s;
	int i;
	byte b;

	// Convert two hex digits to a byte
	s = new String(buffer, charPos, 2);
	// Each pair is parsed in base 16, upper or lower case. For example, "ff" gives 255, which the
	// mask and cast turn into the byte -1.
	i = Integer.parseInt(s, 16);
	b = (byte) (i & 0xFF);
	return b;
   }

   private static byte[] convertStringToBytes(String buffer)
   {
		char[] chars = buffer.toCharArray();
		// Two characters make one byte, so an odd-length text drops its last character: "abc"
		// gives the single byte 0xab, and an empty text gives an empty array.
		byte[] bytes = new byte[chars.length/2];

		for (int i = 0; i < bytes.length; i++)
		{
	  		bytes[i] = convertStringToByte(chars, i*2);
		}

		return bytes;
   }

  
  /**
   * A snapshot of the wrapped node's element children, filtered by tag unless tag is null, with
   * each child wrapped as an XmlElementNode. It is filled once, in the constructor.
   */
  private class TagList implements NodeList
  {
    private String tag; 
    private Vector nodes; 

    TagList(String tag)
    {
      this.tag = tag;
      nodes = new Vector();
      NodeList nl = getNode().getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
	    {
    	  Node next = nl.item(i);
	      if (next.getNodeType() == Element.ELEMENT_NODE)
	      {
	        if (tag == null || tag.equals(next.getNodeName()))
	        {
	          nodes.addElement(new XmlElementNode((Element)next));
	        }
	      }
	    }
    }

    @Override
    public Node item(int i)
    {
      // An index outside 0 to getLength()-1 throws ArrayIndexOutOfBoundsException from the Vector.
      return (Node)nodes.elementAt(i);
    }

    @Override
    public int getLength()
    {
      return nodes.size();
    }
  }

	@Override
	public NamedNodeMap getAttributes() {
		return getNode().getAttributes();
	}

	@Override
	public Node appendChild(Node newChild) throws DOMException {
		return node.appendChild(newChild);
	}

	@Override
	public Node cloneNode(boolean deep) {
		return node.cloneNode(deep);
	}

	@Override
	public short compareDocumentPosition(Node other) throws DOMException {
		return node.compareDocumentPosition(other);
	}

	@Override
	public String getBaseURI() {
		return node.getBaseURI();
	}

	@Override
	public NodeList getChildNodes() {
		// Text and other non-element children are left out of this list, while getFirstChild and
		// getNextSibling still return every child of the wrapped node.
		return new TagList(null);
	}

	@Override
	public Object getFeature(String feature, String version) {
		return node.getFeature(feature, version);
	}

	@Override
	public Node getFirstChild() {
		return node.getFirstChild();
	}

	@Override
	public Node getLastChild() {
		return node.getLastChild();
	}

	@Override
	public String getLocalName() {
		return node.getLocalName();
	}

	@Override
	public String getNamespaceURI() {
		return node.getNamespaceURI();
	}

	@Override
	public Node getNextSibling() {
		return node.getNextSibling();
	}

	@Override
	public String getNodeName() {
		return node.getNodeName();
	}

	@Override
	public short getNodeType() {
		return node.getNodeType();
	}

	@Override
	public String getNodeValue() throws DOMException {
		return node.getNodeValue();
	}

	@Override
	public Document getOwnerDocument() {
		return node.getOwnerDocument();
	}

	@Override
	public Node getParentNode() {
		return node.getParentNode();
	}

	@Override
	public String getPrefix() {
		return node.getPrefix();
	}

	@Override
	public Node getPreviousSibling() {
		return node.getPreviousSibling();
	}

	@Override
	public String getTextContent() throws DOMException {
		return node.getTextContent();
	}

	@Override
	public Object getUserData(String key) {
		return node.getUserData(key);
	}

	@Override
	public boolean hasAttributes() {
		return node.hasAttributes();
	}

	@Override
	public boolean hasChildNodes() {
		return node.hasChildNodes();
	}

	@Override
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		return node.insertBefore(newChild, refChild);
	}

	@Override
	public boolean isDefaultNamespace(String namespaceURI) {
		return node.isDefaultNamespace(namespaceURI);
	}

	@Override
	public boolean isEqualNode(Node arg) {
		return node.isEqualNode(arg);
	}

	@Override
	public boolean isSameNode(Node other) {
		return node.isSameNode(other);
	}

	@Override
	public boolean isSupported(String feature, String version) {
		return node.isSupported(feature, version);
	}

	@Override
	public String lookupNamespaceURI(String prefix) {
		return node.lookupNamespaceURI(prefix);
	}

	@Override
	public String lookupPrefix(String namespaceURI) {
		return node.lookupPrefix(namespaceURI);
	}

	@Override
	public void normalize() {
		node.normalize();
	}

	@Override
	public Node removeChild(Node oldChild) throws DOMException {
		return node.removeChild(oldChild);
	}

	@Override
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		return node.replaceChild(newChild, oldChild);
	}

	@Override
	public void setNodeValue(String nodeValue) throws DOMException {
		node.setNodeValue(nodeValue);
	}

	@Override
	public void setPrefix(String prefix) throws DOMException {
		node.setPrefix(prefix);
	}

	@Override
	public void setTextContent(String textContent) throws DOMException {
		node.setTextContent(textContent);
	}

	@Override
	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return node.setUserData(key, data, handler);
	}

	@Override
	public String getAttribute(String name) {
		return null;
	}

	@Override
	public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
		return null;
	}

	@Override
	public Attr getAttributeNode(String name) {
		return null;
	}

	@Override
	public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
		return null;
	}

	@Override
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
		return null;
	}

	@Override
	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	@Override
	public String getTagName() {
		return null;
	}

	@Override
	public boolean hasAttribute(String name) {
		return false;
	}

	@Override
	public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
		return false;
	}

	@Override
	public void removeAttribute(String name) throws DOMException {
	}

	@Override
	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
	}

	@Override
	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		return null;
	}

	@Override
	public void setAttribute(String name, String value) throws DOMException {
	}

	@Override
	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
	}

	@Override
	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		return null;
	}

	@Override
	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		return null;
	}

	@Override
	public void setIdAttribute(String name, boolean isId) throws DOMException {
	}

	@Override
	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
	}

	@Override
	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
	}
}
