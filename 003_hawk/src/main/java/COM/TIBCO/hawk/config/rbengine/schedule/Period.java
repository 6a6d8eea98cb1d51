package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleDaysInMonth;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleDaysInWeek;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleMinutesInDay;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleMonthsInYear;
import COM.TIBCO.hawk.config.rbengine.schedule.impl.ScheduleTimeOfDay;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.GregorianCalendar;

/**
 * A period is in schedule only when minutes of day, days of week, days of month and months of year
 * all match the time.
 */
public class Period implements Scheduleable, Cloneable
{
    static String CNAME = Period.class.getName();

    public static final int TIME_OF_DAY = 0;
    public static final int WEEKDAYS_IN_MONTH = 1;
    public static final int DAYS_IN_MONTH = 2;
    public static final int MONTHS_IN_YEAR = 3;
    public static final int MINUTES_IN_DAY = 4;

    /**
     * 96 intervals of 15 minutes make up the 1440 minutes of a day.
     */
    public static final int NUM_OF_INTERVALS = 96;
    public static final int NUM_OF_MINUTES = 1440;
    public static final int NUM_OF_DAYS_IN_MONTH = 31;
    public static final int NUM_OF_DAYS_IN_WEEK = 7;
    public static final int NUM_OF_MONTHS = 12;

    // For weekdays in week
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;

    // For weekdays in month
    public static final int FIRST_WEEKDAY_OF_MONTH = 7;
    public static final int SECOND_WEEKDAY_OF_MONTH = 8;
    public static final int THIRD_WEEKDAY_OF_MONTH = 9;
    public static final int FOURTH_WEEKDAY_OF_MONTH = 10;
    public static final int LAST_WEEKDAY_OF_MONTH = 11;

    // For days in month
    public static final int LAST_DAY_OF_MONTH = 31;

    // For months in year
    public static final int JANUARY = 0;
    public static final int FEBRUARY = 1;
    public static final int MARCH = 2;
    public static final int APRIL = 3;
    public static final int MAY = 4;
    public static final int JUNE = 5;
    public static final int JULY = 6;
    public static final int AUGUST = 7;
    public static final int SEPTEMBER = 8;
    public static final int OCTOBER = 9;
    public static final int NOVEMBER = 10;
    public static final int DECEMBER = 11;

    protected ScheduleMinutesInDay _smid;
    protected ScheduleDaysInWeek _sdiw;
    protected ScheduleDaysInMonth _sdim;
    protected ScheduleMonthsInYear _smiy;

    public Period()
    {
        _smid = new ScheduleMinutesInDay();
        _sdiw = new ScheduleDaysInWeek();
        _sdim = new ScheduleDaysInMonth();
        _smiy = new ScheduleMonthsInYear();
    }

    /**
     * The components are set by fromXML rather than by the default constructors.
     */
    Period( XmlElementNode node )
        throws ScheduleException
    {
        fromXML( node );
    }

    /**
     * Only the minutes-of-day component is consulted, so changes at day, week or month boundaries
     * are not reflected here.
     */
    long
    getSecondTillNextScheduleChange( GregorianCalendar gc )
    {
        return _smid.getSecondTillNextScheduleChange( gc );
    }

    /**
     * Includes a given schedule time component.
     * @param component The component.
     * @param index The index of the component.
     */
    public void
    include( int component, int index )
    {
        // Unknown component values are ignored silently.
        switch( component ) {
        case TIME_OF_DAY:
             // A time-of-day interval covers 15 minutes of the day
             int i = index * 15;
             for( int j = i; j < i+15; j++ ) {
                 _smid.include( j );
             }
            break;
        case WEEKDAYS_IN_MONTH:
            _sdiw.include( index );
            break;
        case DAYS_IN_MONTH:
            _sdim.include( index );
            break;
        case MONTHS_IN_YEAR:
            _smiy.include( index );
            break;
        case MINUTES_IN_DAY:
            _smid.include( index );
            break;
        }
    }

    /**
     * Excludes a given schedule time component.
     * @param component The component.
     * @param index The index of the component.
     */
    public void
    exclude( int component, int index )
    {
        switch( component ) {
        case TIME_OF_DAY:
             // A time-of-day interval covers 15 minutes of the day
             int i = index * 15;
             for( int j = i; j < i+15; j++ ) {
                 _smid.exclude( j );
             }
            break;
        case WEEKDAYS_IN_MONTH:
            _sdiw.exclude( index );
            break;
        case DAYS_IN_MONTH:
            _sdim.exclude( index );
            break;
        case MONTHS_IN_YEAR:
            _smiy.exclude( index );
            break;
        case MINUTES_IN_DAY:
            _smid.exclude( index );
            break;
        }
    }

    /**
     * Includes all values of a given schedule time component.
     * @param component The component.
     */
    public void
    includeAll( int component )
    {
        // TIME_OF_DAY and MINUTES_IN_DAY share one minute set, so either affects both views.
        switch( component ) {
        case TIME_OF_DAY:
        case MINUTES_IN_DAY:
            _smid.includeAll();
            break;
        case WEEKDAYS_IN_MONTH:
            _sdiw.includeAll();
            break;
        case DAYS_IN_MONTH:
            _sdim.includeAll();
            break;
        case MONTHS_IN_YEAR:
            _smiy.includeAll();
            break;
        }
    }

    /**
     * Excludes all values of a given schedule time component.
     * @param component The component.
     */
    public void
    excludeAll( int component )
    {
        switch( component ) {
        case TIME_OF_DAY:
        case MINUTES_IN_DAY:
            _smid.excludeAll();
            break;
        case WEEKDAYS_IN_MONTH:
            _sdiw.excludeAll();
            break;
        case DAYS_IN_MONTH:
            _sdim.excludeAll();
            break;
        case MONTHS_IN_YEAR:
            _smiy.excludeAll();
            break;
        }
    }

    /**
     * Tests if a given schedule time component is included.
     * @param component The schedule time component.
     * @param index The index of the component.
     * @return true if the component is included, false otherwise.
     */
    public boolean
    isIncluded( int component, int index )
    {
        switch( component ) {
        case TIME_OF_DAY:
            // Included if any minute of the 15-minute interval is included
            int i = index * 15;
            for( int j = i; j < i+15; j++ ) {
                 if( _smid.isIncluded( j ) ) return true;
            }
            return false;
        case MINUTES_IN_DAY:
            return _smid.isIncluded( index );
        case WEEKDAYS_IN_MONTH:
            return _sdiw.isIncluded( index );
        case DAYS_IN_MONTH:
            return _sdim.isIncluded( index );
        case MONTHS_IN_YEAR:
            return _smiy.isIncluded( index );
        }
        // Unknown component values read as not included.
        return false;
    }

    /**
     * Tests if the entire Period is excluded.
     * @return true if everything will be excluded, false otherwise.
     */
    public boolean
    isAlwaysExcluded()
    {
        // Any one component with nothing set means no time can match, since inSchedule requires
        // every component.
        if( _smiy.isAllOff() ) return true;
        // If minutes in day is off, always excluded
        if( _smid.isAllOff() ) return true;
        // If days in week/month is off
        if( _sdiw.isAllOff() || _sdim.isAllOff() ) return true;
        return false;
    }

    /**
     * Tests if this instance is equal to another object.
     * @return true if this instance if logically equal to o, false otherwise.
     */
    public boolean
    equals( Object o )
    {
        if( o == null || ! ( o instanceof Period ) ) return false;
        Period sp = (Period) o;
        if( !_smid.equals( sp._smid ) ) return false;
        if( !_sdiw.equals( sp._sdiw ) ) return false;
        if( !_sdim.equals( sp._sdim ) ) return false;
        if( !_smiy.equals( sp._smiy ) ) return false;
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
        // Each component is cloned so edits to the copy leave this period unchanged.
        Period clone = ( Period )super.clone();
        clone._smid = ( ScheduleMinutesInDay )_smid.clone();
        clone._sdiw = ( ScheduleDaysInWeek )_sdiw.clone();
        clone._sdim = ( ScheduleDaysInMonth )_sdim.clone();
        clone._smiy = ( ScheduleMonthsInYear )_smiy.clone();
        return clone;
    }

    /**
     * Returns a reference to the ScheduleMinutesInDay instance.
     */
    public ScheduleMinutesInDay
    getMinutesInDay()
    {
        return _smid;
    }

    /**
     * Returns a user-friendly description of a schedule time component.
     * @param iType The type of the schedule time component.
     */
    public String
    toString( int iType )
    {
        switch( iType ) {
        case TIME_OF_DAY:
        case MINUTES_IN_DAY:
            return _smid.toString();
        case WEEKDAYS_IN_MONTH:
            return _sdiw.toString();
        case DAYS_IN_MONTH:
            return _sdim.toString();
        case MONTHS_IN_YEAR:
            return _smiy.toString();
        }
        // Unknown types give an empty string.
        return "";
    }

    /**
     * Returns a user-friendly description of this Period instance.
     */
    public String
    toString()
    {
        String period;

        period = _smid.toString();
        period += "; " + _sdiw.toString();
        period += "; " + _sdim.toString();
        period += "; " + _smiy.toString();

        return period;
    }

    /**
     * Implementation of the Scheduleable interface.
     * @return true if the given time is in this Period instance, false otherwise.
     */
    public boolean
    inSchedule( GregorianCalendar gc )
    {
        if( !_smid.inSchedule( gc ) ) return false;
        if( !_sdiw.inSchedule( gc ) ) return false;
        if( !_sdim.inSchedule( gc ) ) return false;
        if( !_smiy.inSchedule( gc ) ) return false;
        return true;
    }

    /**
     * The description is written for readability only; fromXML never reads it back.
     */
    void
    toXML( XmlWriter out )
    throws IOException
    {
        out.writeStartTag( "period" );
        out.writeNodeValue( "description", toString(), true );
        _smid.toXML( out );
        _sdiw.toXML( out );
        _sdim.toXML( out );
        _smiy.toXML( out );
        out.writeEndTag( "period" );
    }

    void
    fromXML( XmlElementNode node )
    throws ScheduleException
    {
      // Fall back to the timeOfDay element when minutesInDay is missing
      XmlElementNode mid = node.getElementByTagName("minutesInDay");
      // A minutesInDay element takes precedence; without it timeOfDay is converted, and a default
      // time of day is used when both are missing.
      if (mid!=null) {
        _smid = new ScheduleMinutesInDay(mid);
      } else {
        XmlElementNode todNode = node.getElementByTagName("timeOfDay");
        ScheduleTimeOfDay tod = (todNode==null?new ScheduleTimeOfDay():new ScheduleTimeOfDay(todNode));
        _smid = new ScheduleMinutesInDay (tod);
      }
        // Missing day or month elements are passed as null to the component constructors.
        _sdiw = new ScheduleDaysInWeek( node.getElementByTagName( "daysInWeek" ) );
        _sdim = new ScheduleDaysInMonth( node.getElementByTagName( "daysInMonth" ) );
        _smiy = new ScheduleMonthsInYear( node.getElementByTagName( "monthsInYear" ) );
    }
}
