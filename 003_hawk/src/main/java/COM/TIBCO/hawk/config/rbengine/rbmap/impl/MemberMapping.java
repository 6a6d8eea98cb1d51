/*
 * Holds a named mapping that carries two name lists, the superclass item list of members and its
 * own list of rulebase names, and writes both out as XML. A mapping can be built empty, copied
 * from another mapping, given explicit vectors, or read from a parsed XML element. When read from
 * XML, member names come from child elements tagged with getChildTagName() and rulebase names come
 * from RuleBase children. Package-level add, remove and lookup calls edit the rulebase list. toXML
 * then emits one element named by getTagName(), with the members first and the rulebases after.
 */
package COM.TIBCO.hawk.config.rbengine.rbmap.impl;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class MemberMapping extends ListMap
{
    static String           CNAME       = MemberMapping.class.getName();

    /**
     * Rulebase names for this mapping; the vector constructor and setRulebases(Vector) turn a null
     * argument into an empty Vector.
     */
    private Vector         _ruleBaseList;

    protected MemberMapping()
    {
        _ruleBaseList = new Vector();
    }
    
    protected MemberMapping( MemberMapping mm )
    {
        // Both vectors are cloned, so later edits to either mapping's lists leave the other's
        // lists unchanged; the name strings inside are still shared.
        this( mm.getName(),
            (Vector)mm.getMembersAsVector().clone(),
            (Vector)mm.getRulebasesAsVector().clone() );
    }
    
    protected MemberMapping( String h, Vector gl, Vector rbl )
    {
        super(h, gl);
        _ruleBaseList = rbl != null ? rbl : new Vector();
    }
    
    /**
     * Works through the String[] getters and setters rather than the vectors, so the name, members
     * and rulebases are all replaced with mm's current values.
     */
    protected void copy( MemberMapping mm )
    {
        setName( mm.getName() );
        setMembers( mm.getMembers() );
        setRulebases( mm.getRulebases() );
    }
    
    MemberMapping( XmlElementNode node )
    throws RBMapException
    {
        // A missing Name attribute is fatal, and the exception text includes the whole offending
        // node.
        String name = getElementName(node);
        if ( name == null ) {
            throw new RBMapException("Name not found in rulebase to host/group mapping: \n"
            + node.toString() + "\n" );
        }
        setName( name );
        setMembers( getNodeListOf(node, getChildTagName()) );
        // Each direct RuleBase child contributes its Name attribute, or its text when it has none;
        // for example <RuleBase Name="rbA"/> adds "rbA".
        setRulebases( getNodeListOf( node, "RuleBase" ) );
    }

    void addRuleBase( Object o )
    {
        // Creates the list on demand so that addMember is never handed a null vector.
        if ( _ruleBaseList == null ) {
            _ruleBaseList = new Vector();
        }
        addMember( _ruleBaseList, o );
    }

    void removeRuleBase( Object o )
    {
        removeMember( _ruleBaseList, o );
    }

    /**
     * Checks whether the named rulebase is found in this group
     * @param rulebaseName
     * @param addIfNotExist Adds the rulebase if does not exist
     * @return boolean
     */
    boolean hasRuleBase(String rulebaseName, boolean addIfNotExist)
    {
        // When addIfNotExist is true, an absent name is appended and the second hasMember check
        // reports the result; when it is false, an absent name returns false.
        if ( hasMember( _ruleBaseList, rulebaseName) ) {
            return true;
        }
        else if ( addIfNotExist ) {
            _ruleBaseList.addElement( rulebaseName );
        }
        return hasMember( _ruleBaseList, rulebaseName );
    }

    /////////////////////////// RuleBases Methods /////////////////////////////////////////

    protected void setRulebases( Vector gl )
    {
        _ruleBaseList = gl != null ? gl : new Vector();
    }

    public void setRulebases( String[] rulebases )
    {
        setRulebases(toVector(rulebases));
    }

    protected Vector getRulebasesAsVector()
    {
        return _ruleBaseList;
    }

    public String[] getRulebases()
    {
        return toArray(_ruleBaseList);
    }

    /////////////////////////// Common Methods /////////////////////////////////////////

    public Object clone()
    throws CloneNotSupportedException
    {
        // Gives the copy its own rulebase vector, so addRuleBase or removeRuleBase on one object
        // does not change the other's list.
        MemberMapping clone = (MemberMapping)super.clone();
        clone._ruleBaseList = (Vector)_ruleBaseList.clone();
        return clone;
    }

    String getOutputBody()
    {
        // Joins the string forms of the item list and the rulebase list inside braces; with
        // Vectors the result reads " { [h1, h2] [rb1] }".
        return " { " + _itemList + " " + _ruleBaseList + " }";
    }

    protected void toXML(XmlWriter out)
    throws IOException, RBMapException
    {
        // A mapping with no members and no rulebases writes nothing at all, not even an empty
        // element.
        if ((_itemList == null || _itemList.size() == 0) &&
            (_ruleBaseList == null || _ruleBaseList.size() == 0)) {
            return; // null host or group
        }

        out.writeStartTagWithAttribute(getTagName(), "Name", getName());
        if ( _itemList != null ) {
            for ( Enumeration e=_itemList.elements(); e.hasMoreElements(); ) {
                // When the child tag is "Member", each item is written as element text and must be
                // a String for the cast; any other child tag is written as a self-closing element
                // with an escaped Name attribute.
                if(getChildTagName().equals("Member"))
                    out.writeNodeValue(getChildTagName(), (String)e.nextElement());
                else
                    out.writeln("<"+getChildTagName()+" Name=\"" + XmlWriter.escapeXml(String.valueOf(e.nextElement())) + "\" />");
            }
        }
        if ( _ruleBaseList != null ) {
            for ( Enumeration e=_ruleBaseList.elements(); e.hasMoreElements(); ) {
                out.writeln("<RuleBase Name=\"" + XmlWriter.escapeXml(String.valueOf(e.nextElement())) + "\" />");
            }                
        }
        out.writeEndTag(getTagName());
        out.flush();
    }
}
