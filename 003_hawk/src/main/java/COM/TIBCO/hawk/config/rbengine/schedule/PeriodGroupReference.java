package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.GregorianCalendar;

/**
 * Resolves a named period group through the Schedules set by updateSchedules; until then it never
 * matches.
 */
public class PeriodGroupReference implements Scheduleable
{
    /**
     * The log class name is taken from PeriodGroup, so messages from here are tagged with that
     * name.
     */
    static String CNAME = PeriodGroup.class.getName();

    private String _name;
    private PeriodGroup _periodGroup;
    private Schedules _schedules;

    public
    PeriodGroupReference( String name )
    {
        this.setName( name );
    }

    PeriodGroupReference( XmlElementNode node )
    throws ScheduleException
    {
        fromXML( node );
    }

    /**
     * Before updateSchedules has run, the lookup yields null because no Schedules is known.
     */
    public void
    setName( String name )
    {
        _name = name;
        _periodGroup = findPeriodGroup( name );
    }

    public String
    getName()
    {
        return _name;
    }

    /**
     * Must be called after the named group exists in the given Schedules, otherwise the reference
     * stays unresolved and an error is logged.
     */
    void
    updateSchedules( Schedules schedules )
    {
        _schedules = schedules;
        _periodGroup = findPeriodGroup( _name );
        if( _periodGroup == null ) {
            Log.error( CNAME, MsgId.MSG_ID_01, "PeriodGroupReference::updateSchedules() - Period group " +
                       _name + " not found." );
        }
    }

    /**
     * Tests if this instance is equal to another object.
     * @return true if o is a PeriodGroupReference with the same name, false otherwise.
     */
    public boolean
    equals( Object o )
    {
        // Two references compare equal when they name the same period group.
        if( o == null || ! ( o instanceof PeriodGroupReference ) ) return false;
        String otherName = ( ( PeriodGroupReference )o )._name;
        return _name == null ? otherName == null : _name.equals( otherName );
    }

    /**
     * Creates and returns a copy of this instance.
     * @return a copy of this instance.
     */
    public Object
    clone()
    throws CloneNotSupportedException
    {
        PeriodGroupReference clone = ( PeriodGroupReference )super.clone();
        clone._name = _name;
        // The group is looked up again by name rather than copied from this instance.
        clone._periodGroup = findPeriodGroup( _name );
        return clone;
    }

    PeriodGroup
    findPeriodGroup( String name )
    {
        if( name == null || _schedules == null ) return null;
        return _schedules.getPeriodGroup( name );
    }

    /**
     * Returns a user-friendly description of a schedule component.
     * @param iType The type of the schedule component.
     */
    public String
    toString( int iType )
    {
        return "${" + _name + "}";
    }

    /**
     * Implementation of the Scheduleable interface.
     * @return true if the given time is in the referenced period group, false otherwise.
     */
    public boolean
    inSchedule( GregorianCalendar gc )
    {
        // An unresolved reference is treated as never in schedule.
        if( _schedules == null ) {
            return false;
        }
        if( _periodGroup == null ) {
            return false;
        }

        return _periodGroup.inSchedule( gc );
    }

    void
    toXML( XmlWriter out )
    throws IOException
    {
        out.writeStartTag( "periodGroupReference" );
        out.writeNodeValue( "name", this.getName(), true );
        out.writeEndTag( "periodGroupReference" );
    }

    void
    fromXML( XmlElementNode node )
    throws ScheduleException
    {
        _name = node.getStringByTagName( "name" );
        // The group is looked up by the periodGroup tag while the name comes from the name tag,
        // and with no Schedules set yet the lookup yields null.
        _periodGroup = findPeriodGroup( node.getStringByTagName( "periodGroup" ) );
    }
}
