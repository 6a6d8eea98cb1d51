package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * A named schedule: a time is in schedule when it is in one of the
 * inclusion periods (or there are none) and in none of the exclusion
 * periods. The time is read in the schedule's time zone, or in the
 * default time zone when none is set.
 */
public class Schedule implements Cloneable
{
    static String CNAME = Schedule.class.getName();

    private String _name;
    private String _timeZone;
    /**
     * Both lists hold Period, PeriodGroup or PeriodGroupReference items. toXML writes only these
     * three types, and fromXML creates only these.
     */
    private Vector _inclusionPeriods;
    private Vector _exclusionPeriods;

    public
    Schedule( String name )
    {
        _name = name;
        // A null time zone makes inSchedule use the default time zone.
        _timeZone = null;
        _inclusionPeriods = new Vector();
        _exclusionPeriods = new Vector();
    }

    /**
     * All fields are set by fromXML, which throws when the name is missing.
     */
    Schedule( XmlElementNode node )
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

    /**
     * @param timeZone a time zone ID, or null for the default time zone
     */
    public void
    setTimeZone( String timeZone )
    {
        _timeZone = timeZone;
    }

    public String
    getTimeZone()
    {
        return _timeZone;
    }

    /**
     * Sets the inclusion periods.
     * @param periods a Vector of Scheduleable items
     */
    public void
    setInclusionPeriods( Vector periods )
    {
        // Stores a shallow copy, so later changes to the caller's Vector do not affect this
        // schedule, but the items themselves are shared.
        _inclusionPeriods = (Vector)periods.clone();
    }

    /**
     * Returns the inclusion periods, a Vector of Scheduleable items.
     */
    public Vector
    getInclusionPeriodsAsVector()
    {
        // Returns the stored Vector itself, so changes made through it change this schedule.
        return _inclusionPeriods;
    }

    /**
     * Sets the exclusion periods.
     * @param periods a Vector of Scheduleable items
     */
    public void
    setExclusionPeriods( Vector periods )
    {
        _exclusionPeriods = (Vector)periods.clone();
    }

    /**
     * Returns the exclusion periods, a Vector of Scheduleable items.
     */
    public Vector
    getExclusionPeriodsAsVector()
    {
        return _exclusionPeriods;
    }

    /**
     * Tests if a given time is in this schedule.
     * @return true if the time is in an inclusion period (or there are
     * none) and in no exclusion period, false otherwise.
     */
    public boolean
    inSchedule( Date d )
    {
        // A null or empty ID both mean the default zone. An ID that TimeZone does not know
        // resolves to GMT.
        TimeZone tz = ( _timeZone == null || _timeZone.length() == 0 ) ?
            TimeZone.getDefault() : TimeZone.getTimeZone( _timeZone );
        GregorianCalendar gc = new GregorianCalendar( tz );
        gc.setTime( d );

        // An empty inclusion list includes every time. The loop stops at the first period that
        // matches.
        boolean included = _inclusionPeriods.isEmpty();
        for( Enumeration e = _inclusionPeriods.elements(); !included && e.hasMoreElements(); ) {
            included = ((Scheduleable)e.nextElement()).inSchedule( gc );
        }
        // Exclusion wins over inclusion: a time in both kinds of period is out of schedule.
        if( !included ) return false;
        for( Enumeration e = _exclusionPeriods.elements(); e.hasMoreElements(); ) {
            if( ((Scheduleable)e.nextElement()).inSchedule( gc ) ) return false;
        }
        return true;
    }

    /**
     * Tests if any inclusion or exclusion item uses the named period group.
     */
    boolean
    usesPeriodGroup( String name )
    {
        return usesPeriodGroup( _inclusionPeriods, name ) || usesPeriodGroup( _exclusionPeriods, name );
    }

    private static boolean
    usesPeriodGroup( Vector v, String name )
    {
        for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            // Both references and inline groups count as uses, matched by name. name must not be
            // null.
            if( o instanceof PeriodGroupReference && name.equals( ((PeriodGroupReference)o).getName() ) ) return true;
            if( o instanceof PeriodGroup && name.equals( ((PeriodGroup)o).getName() ) ) return true;
        }
        return false;
    }

    /**
     * Resolves the period group references through the given Schedules,
     * renaming those that use oldName to newName when oldName is not null.
     */
    void
    updateReferences( Schedules schedules, String oldName, String newName )
    {
        updateReferences( _inclusionPeriods, schedules, oldName, newName );
        updateReferences( _exclusionPeriods, schedules, oldName, newName );
    }

    private static void
    updateReferences( Vector v, Schedules schedules, String oldName, String newName )
    {
        for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if( o instanceof PeriodGroupReference ) {
                PeriodGroupReference ref = (PeriodGroupReference)o;
                // The rename comes before updateSchedules so the reference resolves under its new
                // name. Every reference is re-resolved, even when oldName is null.
                if( oldName != null && oldName.equals( ref.getName() ) ) ref.setName( newName );
                ref.updateSchedules( schedules );
            }
        }
    }

    /**
     * Tests if this instance is equal to another object.
     * @return true if this instance if logically equal to o, false otherwise.
     */
    public boolean
    equals( Object o )
    {
        if( o == null || ! ( o instanceof Schedule ) ) return false;
        Schedule s = (Schedule) o;
        // Name and time zone are compared null-safely. The period lists compare element by element
        // in order, so the same periods in a different order are unequal.
        if( _name == null ? s._name != null : !_name.equals( s._name ) ) return false;
        if( _timeZone == null ? s._timeZone != null : !_timeZone.equals( s._timeZone ) ) return false;
        if( !_inclusionPeriods.equals( s._inclusionPeriods ) ) return false;
        if( !_exclusionPeriods.equals( s._exclusionPeriods ) ) return false;
        return true;
    }

    /**
     * Creates and returns a deep copy of this instance.
     * @return a deep copy of this instance.
     */
    public Object
    clone()
    throws CloneNotSupportedException
    {
        // super.clone copies the name and time zone strings. The lists are rebuilt with cloned
        // items, so changes to the clone's periods do not reach this schedule.
        Schedule clone = ( Schedule )super.clone();
        clone._inclusionPeriods = clone( _inclusionPeriods );
        clone._exclusionPeriods = clone( _exclusionPeriods );
        return clone;
    }

    private static Vector
    clone( Vector v )
    throws CloneNotSupportedException
    {
        Vector copy = new Vector( v.size() );
        for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
            // A failing item clone propagates CloneNotSupportedException, and no partial copy is
            // returned.
            copy.addElement( ((Scheduleable)e.nextElement()).clone() );
        }
        return copy;
    }

    public String
    toString()
    {
        return _name;
    }

    void
    toXML( XmlWriter out )
    throws IOException
    {
        out.writeStartTag( "schedule" );
        out.writeNodeValue( "name", _name, true );
        // The time zone is written only when not null, so a schedule using the default zone has no
        // timeZone element.
        if( _timeZone != null ) out.writeNodeValue( "timeZone", _timeZone, false );
        toXML( out, "inclusionPeriods", _inclusionPeriods );
        toXML( out, "exclusionPeriods", _exclusionPeriods );
        out.writeEndTag( "schedule" );
    }

    private static void
    toXML( XmlWriter out, String tag, Vector v )
    throws IOException
    {
        out.writeStartTag( tag );
        for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            // Items of any other type are skipped without output.
            if( o instanceof Period ) ((Period)o).toXML( out );
            else if( o instanceof PeriodGroup ) ((PeriodGroup)o).toXML( out );
            else if( o instanceof PeriodGroupReference ) ((PeriodGroupReference)o).toXML( out );
        }
        out.writeEndTag( tag );
    }

    void
    fromXML( XmlElementNode node )
    throws ScheduleException
    {
        // The name is required. The time zone and both period lists are optional.
        _name = node.getStringByTagName( "name" );
        if( _name == null ) throw new ScheduleException( "Schedule name not found." );
        _timeZone = node.getStringByTagName( "timeZone" );
        _inclusionPeriods = periodsFromXML( node.getElementByTagName( "inclusionPeriods" ) );
        _exclusionPeriods = periodsFromXML( node.getElementByTagName( "exclusionPeriods" ) );
    }

    private static Vector
    periodsFromXML( XmlElementNode listNode )
    throws ScheduleException
    {
        Vector v = new Vector();
        // A missing list element gives an empty list. For inclusions, that means every time is
        // included.
        if( listNode == null ) return v;
        for( Node next = listNode.getFirstChild(); next != null; next = next.getNextSibling() ) {
            // Whitespace text, comments and other non-element nodes are skipped, and unknown tags
            // are ignored as well.
            if( next.getNodeType() != Node.ELEMENT_NODE ) continue;
            XmlElementNode item = new XmlElementNode( next );
            String tag = next.getNodeName();
            if( tag.equals( "period" ) ) v.addElement( new Period( item ) );
            else if( tag.equals( "periodGroup" ) ) v.addElement( new PeriodGroup( item ) );
            else if( tag.equals( "periodGroupReference" ) ) v.addElement( new PeriodGroupReference( item ) );
        }
        return v;
    }
}
