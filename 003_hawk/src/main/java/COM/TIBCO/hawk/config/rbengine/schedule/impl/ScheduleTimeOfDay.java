package COM.TIBCO.hawk.config.rbengine.schedule.impl;

import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Part of Scheduling Specification.
 * The quarter-hours of a day: bit i covers the minutes i*15 up to
 * i*15+14. This is the older form of ScheduleMinutesInDay, still read
 * from and written to XML beside it.
 */
public class ScheduleTimeOfDay extends ScheduleBitSet implements Cloneable
{
    static String CNAME = ScheduleTimeOfDay.class.getName();

    /**
     * Quarter-hour indexes: 36 is 9:00 and 68 is 17:00, the end bound is exclusive.
     */
    private final static int START_DEFAULT_INTERVAL = 9 * 4;
    private final static int END_DEFAULT_INTERVAL   = 17 * 4;

    /**
     * One bit per quarter-hour, indexes 0 to 95.
     */
    public ScheduleTimeOfDay()
    {
        // 24 * 4 = 96 quarter-hours
        super(96);
    }

    public ScheduleTimeOfDay( XmlElementNode node )
    throws ScheduleException
    {
        this();
        fromXML(node);
    }

    /**
     * A quarter-hour is included when any of its minutes is included.
     */
    public ScheduleTimeOfDay( ScheduleMinutesInDay smid )
    {
        this();
        // Cleared first because the loop only sets bits. For example, an included minute 545
        // (9:05) sets bit 36 for the whole 9:00 to 9:14 quarter, so this conversion can only
        // widen.
        excludeAll();
        for( int i = 0; i < 1440; i++ )
        {
            if( smid.isIncluded( i ) )
            {
                include( i / 15 );
            }
        }
    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        return (ScheduleTimeOfDay) super.clone();
    }

    public boolean inSchedule(GregorianCalendar gc)
    {
        // For example, 12:30 gives (720 + 30) / 15 = 50. Seconds are ignored.
        int iIndex = (gc.get(Calendar.HOUR_OF_DAY)*60 + gc.get(Calendar.MINUTE)) / 15;
        // Locks on this object, as clone and setDefaults do.
        synchronized(this)
        {
            return isIncluded( iIndex );
        }
    }

    String getType()
    {
        return "TimeOfDay";
    }

    public void toXML(XmlWriter out)
            throws IOException
    {
        out.writeNodeValue("timeOfDay", new String(toCharArray()), false);
    }

    void fromXML(XmlElementNode node)
            throws ScheduleException
    {
        // Clears the earlier state before the bits from the element text are applied.
        excludeAll();
        String sBits = node.getValue();
        setBits( sBits.toCharArray() );
    }

    /**
     * default is 9:00 to 17:00.
     */
    synchronized void setDefaults()
    {
        // Every bit is set explicitly: bits 36 to 67 are included, covering 9:00 up to 16:59.
        for( int i = 0; i < 96; i++ )
        {
            if ((i >= START_DEFAULT_INTERVAL) && (i < END_DEFAULT_INTERVAL))
            {
                include(i);
            }
            else
            {
                exclude(i);
            }
        }
    }
}
