/*
 * Wraps a DOM Node as an Element and adds typed reads of child element text. getElementByTagName
 * walks the direct children for the first element with a given name, and each get*ByTagName method
 * reads that child's text through getValue, then converts it, falling back to 0, false or null
 * when the child is missing or the text does not parse. getElementsByTagName and getChildNodes
 * build a TagList snapshot of direct element children, each wrapped again. The Node methods
 * forward to the wrapped node, while the Element-specific methods from getAttribute onward return
 * null or false or do nothing.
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

public class XmlElementNode implements Element
{
    /**
     * Wrapped node read by every forwarding method and by both child walks; the constructor stores
     * it without checks.
     */
    Node node = null;
    public XmlElementNode(Node aNode)
    {
        node = aNode;
    }
    /**
     * Returns a list of the child elements with the specified tag.
     */
    public NodeList getElementsByTagName(String tagname)
    {
        // A new TagList is built on each call, so nodes added to the tree later are not in a list
        // already returned; only direct element children are matched, not deeper descendants.
        return new TagList(tagname);
    }

    public XmlElementNode getElementByTagName(String tag)
    {
        // Only direct children are visited, in document order, and the first match wins; a null
        // tag throws NullPointerException once an element child is reached.
        for (Node next = getNode().getFirstChild(); next != null;
                next = next.getNextSibling())
        {
            if ((next.getNodeType() == Node.ELEMENT_NODE) &&
                ((tag.equals(next.getNodeName()))))
            {
                return new XmlElementNode((Element) next);
            }
        } 
        return null;
    }

    public String getElementValue()
    {                
        // Returns the same result as getValue().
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
    
    // uses the W3C getTextContent; a quoted empty string ("") reads as empty
    private String getValue(XmlElementNode node, boolean readBytes)
    {
        if (node == null) {
            return null;
        }
        // For an element, getTextContent joins the text of all descendants, so a child holding
        // nested elements yields their combined text; only the exact two-character text "" is
        // mapped, while "x" in quotes keeps its quotes.
        String value = node.getTextContent();
        if (value != null && value.equals("\"\"")) {
            value = "";
        }
        return value;

    }

    public String getValueByTagName(String name)
    {
        // Null means no direct child has this name; an empty child gives "" instead.
        XmlElementNode nodeTag = getElementByTagName(name);     
        if (nodeTag == null) {
            return null;
        }

        return getValue(nodeTag, false);
    }

    public String getStringByTagName(String name)
    {
        // The child is looked up here and again inside getValueByTagName; a missing child, an
        // empty element and an element holding "" all come back as null, so callers cannot tell
        // them apart.
        XmlElementNode nodeTag = getElementByTagName(name);     
        if (nodeTag == null) {
            return null;
        }
        String value = getValueByTagName(name);
        if (value == null || value.length() == 0) {
            return null;
        } else {
            return value;
        }
    }

    public int getIntByTagName(String name)
    {
        // A missing child, empty text and unparsable text all give 0; Integer.parseInt does not
        // trim, so " 5" gives 0 and "12a" gives 0.
        String value = getValueByTagName(name);
        if (value == null)
            return 0;
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLongByTagName(String name)
    {
        // Same fallbacks as getIntByTagName, but values past the int range such as 3000000000
        // parse here.
        String value = getValueByTagName(name);
        if (value == null)
            return 0;
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBooleanByTagName(String name)
    {
        String value = getValueByTagName(name);
        if (value == null)
            return false;

        // The Boolean(String) constructor gives true only for "true" in any letter case, so "yes",
        // "1" and " true" all give false.
        return (new Boolean(value)).booleanValue();
    }

    public Class getClassByTagName(String name)
    {
        String value = getValueByTagName(name);
        if (value == null)
            return null;

        try {
            // Class.forName loads and initializes the class by its fully qualified name; only
            // ClassNotFoundException is turned into null, so linkage or initializer errors still
            // propagate.
            return Class.forName(value);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public byte[] getBytesByTagName(String name)
    {
        XmlElementNode nodeTag = getElementByTagName(name);     
        if (nodeTag == null) {
            return null;
        }

        String value = getValue(nodeTag, true);
        if (value == null) {
            return null;
        }           
        // The text is read as two hex digits per byte, the form XmlWriter.writeNodeValue(String,
        // byte[]) writes, e.g. "0aff" gives {0x0a, (byte) 0xff}.
        return convertStringToBytes(value);
    }

    public Object getValueAsObject(String objectClass)
    {
        if (objectClass == null) {
            return null;
        }

        String value = getElementValue();
        if (value == null) {
            return null;
        }

        Object valueObject = value;

        // Only these five fully qualified wrapper names convert; any other name, such as
        // "java.lang.Short", returns the text itself as a String. The numeric constructors throw
        // NumberFormatException on bad text, and it is not caught here.
        if (objectClass.equals("java.lang.Integer")) {
            valueObject = new Integer(value);
        }

        else if (objectClass.equals("java.lang.Long")) {
            valueObject = new Long(value);
        }
        else if (objectClass.equals("java.lang.Float")) {
            valueObject = new Float(value);
        }
        else if (objectClass.equals("java.lang.Double")) {
            valueObject = new Double(value);
        }
        else if (objectClass.equals("java.lang.Boolean")) {
            valueObject = new Boolean(value);
        }

        return valueObject;
    }

    private static byte convertStringToByte(char[] buffer, int charPos)
    {
        // Reads the characters at charPos and charPos + 1 as base 16; a character that is not a
        // hex digit throws NumberFormatException.
        String s = new String(buffer, charPos, 2);
        int i = Integer.parseInt(s, 16);
        // The value 0..255 is narrowed to a signed byte, so "ff" gives 255 and then -1.
        return (byte) (i & 0xFF);
    }

    private static byte[] convertStringToBytes(String buffer)
    {
        char[] chars = buffer.toCharArray();
        // Integer division drops an odd trailing character, so "abc" gives one byte 0xab; empty
        // text gives an empty array.
        byte[] bytes = new byte[chars.length /2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = convertStringToByte(chars, i*2);
        }
        return bytes;
    }
    
    /**
     * Snapshot of the direct element children taken in the constructor; text, comment and other
     * non-element nodes are left out, and each match is wrapped in a new XmlElementNode.
     */
    private class TagList implements NodeList 
    {
        private String tag;

        private Vector nodes;


        TagList(String aTag)
        {
            this.tag = aTag;

            nodes = new Vector();

            NodeList nl = getNode().getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node next = nl.item(i);
                // A null tag matches every element child, which is how getChildNodes lists all of
                // them.
                if (next.getNodeType() == Node.ELEMENT_NODE &&
                        (aTag == null || aTag.equals(next.getNodeName())))
                    nodes.addElement(new XmlElementNode((Element) next));
            }
        }

        public Node item(int i)
        {
            // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside
            // 0..getLength()-1.
            return (Node) nodes.elementAt(i);
        }

        public int getLength()
        {
            return nodes.size();
        }
    } 

    public NamedNodeMap getAttributes() {
        // Attributes are reachable here through the wrapped node, while getAttribute and the other
        // attribute methods below do not consult it.
        return getNode().getAttributes();
    }

    public Node appendChild(Node newChild) throws DOMException {
        return node.appendChild(newChild);
    }

    public Node cloneNode(boolean deep) {
        return node.cloneNode(deep);
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        return node.compareDocumentPosition(other);
    }

    public String getBaseURI() {
        return node.getBaseURI();
    }

    public NodeList getChildNodes() {
        // Unlike getFirstChild and getNextSibling, which hand back the raw nodes including text
        // nodes, this returns only element children, each wrapped.
        return new TagList(null);
    }

    public Object getFeature(String feature, String version) {
        return node.getFeature(feature, version);
    }

    public Node getFirstChild() {
        return node.getFirstChild();
    }

    public Node getLastChild() {
        return node.getLastChild();
    }

    public String getLocalName() {
        return node.getLocalName();
    }

    public String getNamespaceURI() {
        return node.getNamespaceURI();
    }

    public Node getNextSibling() {
        return node.getNextSibling();
    }

    public String getNodeName() {
        return node.getNodeName();
    }

    public short getNodeType() {
        return node.getNodeType();
    }

    public String getNodeValue() throws DOMException {
        return node.getNodeValue();
    }

    public Document getOwnerDocument() {
        return node.getOwnerDocument();
    }

    public Node getParentNode() {
        return node.getParentNode();
    }

    public String getPrefix() {
        return node.getPrefix();
    }

    public Node getPreviousSibling() {
        return node.getPreviousSibling();
    }

    public String getTextContent() throws DOMException {
        // getValue and every get*ByTagName read their text through this call.
        return node.getTextContent();
    }

    public Object getUserData(String key) {
        return node.getUserData(key);
    }

    public boolean hasAttributes() {
        return node.hasAttributes();
    }

    public boolean hasChildNodes() {
        return node.hasChildNodes();
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        return node.insertBefore(newChild, refChild);
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return node.isDefaultNamespace(namespaceURI);
    }

    public boolean isEqualNode(Node arg) {
        return node.isEqualNode(arg);
    }

    public boolean isSameNode(Node other) {
        return node.isSameNode(other);
    }

    public boolean isSupported(String feature, String version) {
        return node.isSupported(feature, version);
    }

    public String lookupNamespaceURI(String prefix) {
        return node.lookupNamespaceURI(prefix);
    }

    public String lookupPrefix(String namespaceURI) {
        return node.lookupPrefix(namespaceURI);
    }

    public void normalize() {
        node.normalize();

    }

    public Node removeChild(Node oldChild) throws DOMException {
        return node.removeChild(oldChild);
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        return node.replaceChild(newChild, oldChild);
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        node.setNodeValue(nodeValue);
    }

    public void setPrefix(String prefix) throws DOMException {
        node.setPrefix(prefix);
        
    }

    public void setTextContent(String textContent) throws DOMException {
        node.setTextContent(textContent);
        
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return node.setUserData(key, data, handler);
    }

    public String getAttribute(String name) {
        // Returns null without consulting the wrapped node, whatever attributes it has;
        // getAttributes gives the real values.
        return null;
    }

    public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public Attr getAttributeNode(String name) {
        return null;
    }

    public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
        return null;
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public String getTagName() {
        // Returns null for any element; getNodeName gives the element's name from the wrapped
        // node.
        return null;
    }

    public boolean hasAttribute(String name) {
        // Returns false even when the wrapped element has the attribute.
        return false;
    }

    public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
        return false;
    }

    public void removeAttribute(String name) throws DOMException {
    }

    public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
    }

    public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
        return null;
    }

    /**
     * Does nothing, so the wrapped node's attributes are left unchanged.
     */
    public void setAttribute(String name, String value) throws DOMException {
    }

    public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
    }

    public Attr setAttributeNode(Attr newAttr) throws DOMException {
        return null;
    }

    public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
        return null;
    }
    
    public void setIdAttribute(String name, boolean isId)
            throws DOMException {
    }

    public void setIdAttributeNS(String namespaceURI, 
            String localName, boolean isId)
            throws DOMException  {
    }

    public void setIdAttributeNode(Attr idAttr, boolean isId)
            throws DOMException  {
    }
    
}
