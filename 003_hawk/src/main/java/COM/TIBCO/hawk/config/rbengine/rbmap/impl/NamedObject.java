/*
 * Base for mappings that carry a single name: equality depends only on that name, and helper
 * methods pull names and values out of DOM nodes. Subclasses supply toXML and isEmpty.
 * getNodeListOf builds on the attribute and text helpers to turn a node's repeated child elements
 * into a Vector of strings.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class NamedObject implements Cloneable
{
    private String         _name;

    NamedObject() {}

    public void    setName(String name)    { _name = name; }
    public String getName()                { return _name; }

    protected abstract void toXML(XmlWriter outputStream)
    throws IOException, RBMapException;
    public abstract boolean isEmpty();
    public boolean equals( Object o )
    {
        if ( !(o instanceof NamedObject) ) {
            return false;
        }
        // Two objects are equal when their names are equal, whatever their subclass or contents;
        // this object's name must be non-null, or the call throws NullPointerException.
        return getName().equals( ((NamedObject)o).getName() );
    }

    public Object clone()
    throws CloneNotSupportedException
    {
        NamedObject clone = (NamedObject)super.clone(); // NOT likely to throw exception!
        clone._name = _name;
        return clone;
    }

    String getElementName( Node node )
    {
        return getElementAttribute( node, "Name" );
    }

    String getElementAttribute( Node node, String attrib )
    {
        // Retrieve the named attribute
        NamedNodeMap nnm = node.getAttributes();
        // The node must be an element, because DOM returns a null attribute map for other node
        // types; a missing attribute returns null.
        Node attributeName = nnm.getNamedItem( attrib );
        if ( attributeName == null ) {
            return null;
        }
        return attributeName.getNodeValue();
    }

    String getElementValue( Node node )
    {
        // Returns the value of the first child, which for <Member>h1</Member> is the text "h1"; an
        // element with no children gives null.
        Node childNode = node.getFirstChild();
        if ( childNode == null ) {
            return null;
        }
        return childNode.getNodeValue();
    }

    Vector getNodeListOf( Node hostNode, String nodeName )
    {
        Vector groupList = new Vector();
        NodeList nl = hostNode.getChildNodes();
        for ( int i=0; i<nl.getLength(); i++ ) {
            Node node = nl.item(i);
            // Only direct children whose tag matches are read; the Name attribute wins over text
            // content, and children with neither are skipped.
            if ( node.getNodeName().equals( nodeName ) ) {
                Object o = getElementName( node );
                if ( o == null ) {
                    o = getElementValue( node );
                }
                if ( o != null ) {
                    groupList.addElement( o );
                }
            }
        }// end for
        return groupList;
    }
}
