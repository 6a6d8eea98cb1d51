/*
 * Schedules by minute of the day with 1440 bits, where bit h*60+m stands for the minute h:m.
 * inSchedule indexes the calendar's hour and minute into that mask, and
 * getSecondTillNextScheduleChange scans forward for the next minute whose state differs. The mask
 * can be built from a quarter-hour ScheduleTimeOfDay and is written to XML both as the minute
 * string and in that time-of-day form. toString prints runs of minutes in 12-hour or 24-hour form,
 * chosen by one static flag shared by all instances.
 */
package COM.TIBCO.hawk.config.rbengine.schedule.impl;

import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleMinutesInDay extends ScheduleBitSet implements Cloneable
{
    static String CNAME = ScheduleMinutesInDay.class.getName();

    /**
     * The end is exclusive, so the defaults span minutes 540 to 1019, which print as 9:00am -
     * 4:59pm.
     */
    private final static int START_DEFAULT_INTERVAL = 9 * 60;
    private final static int END_DEFAULT_INTERVAL   = 17 * 60;

    public ScheduleMinutesInDay()
    {
        // With one size there are no selector bits, so the actual and max sizes are both 1440.
        super(1440);
    }

    public ScheduleMinutesInDay( ScheduleTimeOfDay tod )
    {
        this();

        fromTimeOfDay(tod);

    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        return (ScheduleMinutesInDay) super.clone();
    }

    public String toString()
    {
        int[] iOnBits;
        int iSize;

        iOnBits = new int[1440];

        synchronized(this)
        {
            iSize = 0;
            for (int i = 0; i < 1440; ++i)
            {
                if ( isIncluded(i)  )
                {
                    iOnBits[iSize++] = i;
                }
            }
        }

        if( iSize == 1440 ) // All the minutes are selected
        {
            return new String( "Whole Day" );
        }
        if( iSize == 1 )
        {
            StringBuffer sbString = new StringBuffer();
            int iLast = iOnBits[0];
            // A single minute still prints as a range; bit 600 gives "10:00am - 10:00am".
            sbString.append( formatInterval( iLast ) + " - " + formatInterval( iLast ));
            return sbString.toString();
        }
        if( iSize == 0 )
        {
            return new String( "No Time Selected" );
        }

        StringBuffer sbString = new StringBuffer();
        int iStart = iOnBits[0];
        int iEnd = iOnBits[0];

        // Runs are merged as in the day schedules: bits 1, 2 and 5 trace to "12:01am - 12:02am,
        // 12:05am - 12:05am", and the last run is closed by the final else-if.
        for (int i = 1; i < iSize; ++i)
        {
            if( (iOnBits[i] - iOnBits[i-1]) < 2 )
            {
                iEnd = iOnBits[i];
                if( i < iSize - 1 )
                {
                    continue;
                }
            }

            if( iStart == iEnd )
            {
                sbString.append(
                        formatInterval( iStart ) + " - " +
                        formatInterval( iEnd ) );
            }
            else
            {
                sbString.append(
                        formatInterval( iStart ) + " - " +
                        formatInterval( iEnd) );
            }

            if( i < iSize -1)
            {
                sbString.append(", ");

                // Reset start and end indices.
                iStart = iEnd = iOnBits[i];
            }
            else if( iEnd != iOnBits[i] )
            {
                int iLast = iOnBits[i];
                sbString.append( ", " + formatInterval( iLast )
                        + " - " + formatInterval( iLast ) );
            }
        }

        return sbString.toString();
    }

    /**
     * Static, so changing it changes the output of every instance.
     */
    private static boolean _useMilitaryTime = false;
    ScheduleMinutesInDay(ScheduleMinutesInDay scheduleMinutesInDay)
    {
        super(scheduleMinutesInDay);
    }

    public ScheduleMinutesInDay( XmlElementNode node )
    throws ScheduleException
    {
        this();
        fromXML(node);
    }

    public boolean inSchedule(GregorianCalendar gc)
    {
        boolean bRet = true;
        int iMinutes = gc.get(Calendar.MINUTE);
        // For example, 13:45 gives index 825.
        int iIndex = gc.get(Calendar.HOUR_OF_DAY)*60 + iMinutes;

        synchronized(this)
        {
             if ( !(bRet = isIncluded( iIndex ) ))
             {
                 bRet = false;
             }
        }
        return bRet;
    }

    public long getSecondTillNextScheduleChange(GregorianCalendar gc)
    {
        int iMinutes = gc.get(Calendar.HOUR_OF_DAY)*60 +
                       gc.get(Calendar.MINUTE);
        boolean last = isIncluded(iMinutes);
        int i = iMinutes + 1;
        // The scan stops at the first minute whose state differs from the current one, or at 1440
        // if none does before midnight. The result is the gap in milliseconds: at 10:30 with
        // minutes up to 1019 set, it is (1020 - 630) * 60000 = 23,400,000.
        while( i < 1440) {
            if (isIncluded(i) != last) break; else i++;
        }

        return (i - iMinutes)*60*1000;  // in millisecs
    }

    String getType()
    {
        return "MinutesInDay";
    }

    public void toXML(XmlWriter out)
            throws IOException
    {
        out.writeNodeValue("minutesInDay", new String(toCharArray()), false);

        // also written in time-of-day form
        new ScheduleTimeOfDay( this ).toXML( out );
    }

    void fromXML(XmlElementNode node)
            throws ScheduleException
    {
        // Each character sets one minute; a shorter string leaves the later minutes at their
        // defaults.
        String sBits = node.getValue();
        setBits( sBits.toCharArray() );
    }

    synchronized void setDefaults()
    {
        // Rig the mask
        for( int i = 0; i < 1440; i++ )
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

    public static boolean useMilitaryTime()
    {
        return _useMilitaryTime;
    }

    public static void setUseMilitaryTime(boolean b)
    {
        _useMilitaryTime = b;
    }

    String getMidNite()
    {
        // Gives the day's last minute in 24-hour form, or 12:00am in 12-hour form.
        return _useMilitaryTime ? "23:59" : "12:00am";
    }

    String formatInterval( int interval )
    {
        String timeInterval = "";
        if( !_useMilitaryTime )
        {
            // Minutes below 720 are am, hours 13 to 23 lose 12, and hour 0 becomes 12, so 0 prints
            // "12:00am", 720 prints "12:00pm" and 1019 prints "4:59pm".
            String ampm = (interval < 720) ? "am" : "pm";
            int hr = interval / 60;
            hr = (hr < 13) ? hr : hr-12;
            hr = (hr==0) ? 12 : hr;
            int min = interval % 60;

            // pad minutes below 10 with a leading zero
            String pad = (min < 10) ? "0" : "";
            timeInterval = "" + hr + ":" + pad + min + ampm;
        }
        else
        {
            // The 24-hour form keeps the hour as it is, so 65 gives "1:05".
            int hr = interval / 60;
            int min = interval % 60;
            // pad minutes below 10 with a leading zero
            String pad = (min < 10) ? "0" : "";
            timeInterval = "" + hr + ":" + pad + min;
        }
        return timeInterval;
    }

    void fromTimeOfDay( ScheduleTimeOfDay tod )
    {
        // Clears the defaults first, so only the time-of-day bits remain.
        excludeAll();

        for( int i = 0; i < 96; i++ )
        {
            // each time-of-day bit covers 15 minutes
            if( tod.isIncluded( i ) )
            {
                // Bit i covers minutes i*15 to i*15+14, so bit 36 sets minutes 540 to 554.
                for( int j = i*15, k = j + 15;
                     j < k; j++ )
                {
                    include( j );
                }
            }
        }
    }
}
