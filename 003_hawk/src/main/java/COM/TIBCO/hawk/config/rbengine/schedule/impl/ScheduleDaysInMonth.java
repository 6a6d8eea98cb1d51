/*
 * Schedules by day of the month, using 31 bits for days 1 to 31 plus a 32nd bit that means the
 * last day of whichever month is tested. inSchedule matches the calendar's day against its bit
 * and, failing that, against the last-day bit, using the month length from getLastDayOfMonth,
 * which the weekday schedule also uses. toString folds runs of consecutive days into ranges, and
 * toXML and fromXML store the 32 bits as a character string. Reads of the mask are done while
 * holding the instance lock.
 */
package COM.TIBCO.hawk.config.rbengine.schedule.impl;

import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleDaysInMonth extends ScheduleBitSet implements Cloneable
{
    static String CNAME = ScheduleDaysInMonth.class.getName();

//  These values are bit index numbers, not actual days
    static final int START_DEFAULT_DAY = 0;
    static final int END_DEFAULT_DAY = 31;

    public ScheduleDaysInMonth()
    {
        // One extra bit is added for last day of month.
        super(31, 32);
    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        return (ScheduleDaysInMonth) super.clone();
    }

    public String toString()
    {
        int[] iOnBits;
        int iSize;

        // 31 slots suffice because only bits 0 to 30 are gathered; bit 31 is reported separately.
        iOnBits = new int[31];

        // Only one extra bit is available for last day of month.
        // You may choose and retrieve 0..30 day and the last day.
        synchronized(this)
        {
            iSize = 0;
            for (int i = 0; i < 31; ++i)
            {
                if ( isIncluded(i)  )
                {
                    iOnBits[iSize++] = i;
                }
            }
        }

        // Whole Month is returned as soon as all 31 day bits are set, whatever the last-day bit
        // holds.
        if( iSize == 31 ) // All the days are selected
        {
            return new String( "Whole Month" );
        }
        if( iSize == 1 )
        {
            String r = _sDaysInMonth[iOnBits[0]];
            if( isIncluded(31))
                return r += ", Last Day";
            return r;
        }
        if( iSize == 0 )
        {
            if ( isIncluded(31) )
                return "Last Day";
            else
                return "No Days Selected";
        }

        StringBuffer sbString = new StringBuffer();
        int iStart = iOnBits[0];
        int iEnd = iOnBits[0];
        int i = 0;
        // Runs of bits that differ by one are merged: with bits 0, 1, 2 and 9 plus the last-day
        // bit set, index 0 starts the run, 1 and 2 extend it, 9 breaks it, and the result is "1 -
        // 3, 10, Last Day".
        do
        {
            if( i==0 )
            {
                i++;
                continue;
            }

            if( (iOnBits[i] - iOnBits[i-1]) < 2 )
            {
                iEnd = iOnBits[i];
                if( i < iSize - 1 )
                {
                    i++; // go for the next day
                    continue;
                }
            }

            if( iStart == iEnd )
            {
                sbString.append(_sDaysInMonth[iStart]);
            }
            else
            {
                sbString.append(
                        _sDaysInMonth[iStart] + " - " +
                        _sDaysInMonth[iEnd]);
            }

            // If more elements follow, the next run starts at the current element; if the last
            // element broke a run, it is appended as a lone day.
            if( i < iSize -1)
            {
                sbString.append(", ");

                // Reset start and end indices.
                iEnd = iOnBits[i];
                iStart = iOnBits[i];
            }
            else if(iEnd != iOnBits[i])
            {
                sbString.append(", " + _sDaysInMonth[iOnBits[i]]);
            }

            i++;
        }
        while( i < iSize );

        if( isIncluded(31) )
        {
            if( sbString.length() > 0 )
                sbString.append( ", " );
            sbString.append( "Last Day");
        }

        return sbString.toString();
    }

    static final String[] _sDaysInMonth =
    {
        "1", "2", "3", "4", "5",
        "6", "7", "8", "9", "10",
        "11", "12", "13", "14", "15",
        "16", "17", "18", "19", "20",
        "21", "22", "23", "24", "25",
        "26", "27", "28", "29", "30",
        "31"
    };

    ScheduleDaysInMonth(ScheduleDaysInMonth scheduleDaysInMonth)
    {
        super(scheduleDaysInMonth);
    }

    public ScheduleDaysInMonth( XmlElementNode node )
    throws ScheduleException
    {
        this();
        fromXML(node);
    }

    public boolean inSchedule(GregorianCalendar gc)
    {
        boolean bRet;

        synchronized(this)
        {
            int day = gc.get(Calendar.DAY_OF_MONTH);
            // Bits are zero-based, so day 1 maps to bit 0.
            bRet = isIncluded( day-1 );

            // Find the last day
            if(!bRet && isIncluded(31) )
            {
                // Only consulted when the day's own bit is clear; for example, day 30 of a 30-day
                // month with bit 29 clear and bit 31 set is in schedule.
                if( day == getLastDayOfMonth(gc)  )
                {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    static int getLastDayOfMonth(GregorianCalendar gc)
    {
        int dayOfMonth;
        int month;
        // Calendar.MONTH counts from 0, so one is added to match the case labels 2, 4, 6, 9 and
        // 11.
        month = gc.get(Calendar.MONTH) + 1;
        switch (month)
        {
            case 2:
                // isLeapYear applies the Gregorian leap rule to the calendar's own year.
                if( gc.isLeapYear( gc.get(Calendar.YEAR)) )
                {
                    dayOfMonth = 29;
                }
                else
                    dayOfMonth = 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayOfMonth = 30;
                break;
            default:
                dayOfMonth = 31;
        }
        return dayOfMonth;
    }

    // Overrides the base method so that the extra
    // last-day bit is checked as well.
    int getCheckAllOffSize()
    {
        // Makes isAllOff also look at bit 31, so a mask that holds only the last-day bit is not
        // all off.
        return getMaxSize();
    }

    String getType()
    {
        return "DaysInMonth";
    }

    public void toXML(XmlWriter out)
            throws IOException
    {
        // Writes all 32 characters, the last one being the last-day bit.
        out.writeNodeValue("daysInMonth", new String(toCharArray()), false );
    }

    void fromXML(XmlElementNode node)
            throws ScheduleException
    {
        // A string shorter than 32 characters leaves the remaining bits as the defaults set them.
        String sBits = node.getValue();
        setBits( sBits.toCharArray() );
    }

    synchronized void setDefaults()
    {
        // The loop stops at bit 30, so every day starts included and the last-day bit keeps the
        // BitSet's initial clear state.
        for( int i = 0; i < 31; i++ )
        {
            if ((i >= START_DEFAULT_DAY) && (i <= END_DEFAULT_DAY))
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
