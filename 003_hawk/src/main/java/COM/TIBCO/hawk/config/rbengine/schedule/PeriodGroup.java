/*
 * Named group of Period objects that counts a time as scheduled when any member period contains
 * it. The constructors and setPeriods store clones of the given periods, so the caller's Period
 * objects are not shared, while getPeriods returns a new array holding the stored instances
 * themselves. Two groups are equal when they have the same name, the same period count, and each
 * of this group's periods is found in the other by Period.equals. toXML and fromXML use a
 * periodGroup element holding a name and an optional periods list.
 */
package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.w3c.dom.NodeList;

public class PeriodGroup implements Scheduleable, Cloneable
{
    static String CNAME = PeriodGroup.class.getName();

    private String _name;
    /**
     * Holds only Period instances, which equals and inSchedule read back by casting.
     */
    private Vector _periods;

    public
    PeriodGroup( String name )
    {
        this.setName( name );
        // Any exception is discarded here; with an empty array, setPeriods only builds an empty
        // Vector.
        try {
            this.setPeriods( new Period[0] );
        }
        catch( Exception ex ) {}
    }

    public
    PeriodGroup( String name, Period[] periods )
    throws ScheduleException
    {
        this.setName( name );
        // Checked here because setPeriods would otherwise fail on periods.length.
        if( periods == null )
            throw new ScheduleException( "Periods can not be null." );
        this.setPeriods( periods );
    }

    PeriodGroup( XmlElementNode node )
    throws ScheduleException
    {
        fromXML( node );
    }

    public void
    setName( String name )
    {
        _name = name;
    }

    public String
    getName()
    {
        return _name;
    }

    public void
    setPeriods( Period[] periods )
    throws ScheduleException
    {
        _periods = new Vector();
        for( int i = 0; i < periods.length; i++ ) {
            try {
                // Period.clone copies its four schedule components, so each stored period is
                // independent of the caller's.
                _periods.addElement( periods[i].clone() );
            }
            catch( CloneNotSupportedException ex ) {}
        }
    }

    public Period[]
    getPeriods()
    {
        Period[] periods = new Period[_periods.size()];
        _periods.copyInto( periods );
        return periods;
    }

    /**
     * Tests if this instance is equal to another object.
     * @return true if this instance if logically equal to o, false otherwise.
     */
    public boolean
    equals( Object o )
    {
        if( o == null || ! ( o instanceof PeriodGroup ) ) return false;

        PeriodGroup periodGroup = (PeriodGroup) o;

        if( !getName().equals( periodGroup.getName() ) ) return false;
        // Equal sizes plus one-way containment decide equality. For example, {A, A} against {A, B}
        // has size 2 on both sides, and every A is found, so the groups compare equal.
        if( _periods.size() != periodGroup._periods.size() ) return false;

        for( Enumeration e = _periods.elements(); e.hasMoreElements(); ) {
            Period period = (Period)e.nextElement();
            if( !periodGroup._periods.contains( period ) ) return false;
        }

        return true;
    }

    /**
     * Creates and returns a copy of this instance; the periods themselves are shared.
     * @return a copy of this instance.
     */
    public Object
    clone()
    throws CloneNotSupportedException
    {
        PeriodGroup clone = ( PeriodGroup )super.clone();
        clone._name = _name;
        // Only the list is new. Adding or removing periods in the clone leaves this group's list
        // unchanged.
        clone._periods = (Vector)_periods.clone();
        return clone;
    }

    /**
     * Returns a user-friendly description of a schedule component.
     * @param iType The type of the schedule component.
     */
    public String
    toString( int iType )
    {
        // iType is ignored; the result is the name followed by the Vector's bracketed list of each
        // Period's toString.
        return _name + _periods.toString();
    }

    /**
     * Implementation of the Scheduleable interface.
     * @return true if the given time is in any period of this group, false otherwise.
     */
    public boolean
    inSchedule( GregorianCalendar gc )
    {
        for( Enumeration e = _periods.elements(); e.hasMoreElements(); ) {
            Period period = (Period)e.nextElement();
            // Stops at the first period that matches, so an empty group never matches any time.
            if( period.inSchedule( gc ) ) return true;
        }
        return false;
    }

    void
    toXML( XmlWriter out )
    throws IOException
    {
        out.writeStartTag( "periodGroup" );
        out.writeNodeValue( "name", this.getName(), true );
        // An empty group writes no periods element, and fromXML reads that back as an empty list.
        if( _periods.size() > 0 ) {
            out.writeStartTag( "periods" );
            for( Enumeration e = _periods.elements(); e.hasMoreElements(); ) {
                Object o = e.nextElement();
                if( o instanceof Period ) ((Period)o).toXML( out );
            }
            out.writeEndTag( "periods" );
        }
        out.writeEndTag( "periodGroup" );
    }

    void
    fromXML( XmlElementNode node )
        throws ScheduleException
    {
        // Both fields are replaced rather than merged, so any earlier content is dropped.
        _name = node.getStringByTagName( "name" );
        _periods = new Vector();
        XmlElementNode periods = node.getElementByTagName( "periods" );
        if( periods != null ) {                     // Skip if no periods
            NodeList includeNodes = periods.getElementsByTagName( "period" );
            for( int i = 0; i < includeNodes.getLength(); ++i ) {
                // A ScheduleException from Period's XML constructor leaves fromXML with the name
                // set and only the periods read so far.
                Period period = new Period( (XmlElementNode) includeNodes.item( i ) );
                _periods.addElement( period );
            }
        }
    }
}
