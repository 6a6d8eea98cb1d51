/*
 * Schedules by weekday and by which occurrence of that weekday a date is within its month. Bits 0
 * to 6 are Sunday to Saturday, and bits 7 to 11 select the first, second, third, fourth and last
 * occurrence; a date matches only when its weekday bit is set and its occurrence passes the
 * selector checks. inSchedule relies on Calendar.DAY_OF_WEEK_IN_MONTH and, for the last
 * occurrence, on the month length from ScheduleDaysInMonth. toString prints the chosen occurrences
 * before the day ranges. The XML form is the 12-bit character string, and older 7-bit strings are
 * widened when read.
 */
package COM.TIBCO.hawk.config.rbengine.schedule.impl;

import COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleDaysInWeek extends ScheduleBitSet implements Cloneable
{
    static String CNAME = ScheduleDaysInWeek.class.getName();

    public ScheduleDaysInWeek()
    {
        // Seven real day bits and five selector bits.
        super( 7, 12 );
    }

    public synchronized Object clone() throws CloneNotSupportedException
    {
        return (ScheduleDaysInWeek) super.clone();
    }


    public String toString()
    {
        int[] iOnBits;
        int iModifier;
        int iSize;

        // iOnBits holds the day indexes first and the selector indexes after them, so iSize marks
        // where the days end and iModifier where the selectors end.
        iOnBits = new int[12];

        // Bits 0..6 are week days, bits 7..11 select the
        // 1st, 2nd, 3rd, 4th and last occurrence in the month.
        synchronized(this)
        {
            iSize = 0;
            for (int i = 0; i < 7; ++i)
            {
                if ( isIncluded(i)  )
                {
                    iOnBits[iSize++] = i;
                }
            }

            iModifier = iSize;
            for (int i = 7; i < 12; ++i)
            {
                if ( isIncluded(i)  )
                {
                    iOnBits[iModifier++] = i;
                }
            }
        } // synchronized

        StringBuffer sbString = new StringBuffer();

        // All five selectors give the prefix "Every "; otherwise they are listed, so bits 7 and 11
        // give "1st, Last ".
        if( iModifier - iSize == 5 )
        {
            // When all nth days are checked
            sbString.append("Every ");
        }
        else
        {
            for (int i = iSize; i < iModifier; ++i)
            {
                if( i != iSize )
                    sbString.append(", ");
                sbString.append( _sDaysInWeek[ iOnBits[i] ] );
            }
            sbString.append( " " );
        }
        // Needs all seven days and all five selectors.
        if( iSize == 7 && iModifier - iSize == 5 )
        {
            // All the days are selected
            return "Whole Week";
        }
        if( iSize == 1 )
        {
            String r = _sDaysInWeek[iOnBits[0]];
            return sbString.append(r).toString();
        }
        // With no selector set, inSchedule can never match, so the schedule is reported as empty.
        if( iSize == 0 || iModifier - iSize == 0 )
        {
            return "No Days Selected";
        }

        int iStart = iOnBits[0];
        int iEnd = iOnBits[0];

        // Uses the same run merging as the month schedule: Monday to Friday with every selector
        // gives "Every Mon - Fri".
        for (int i = 0; i < iSize; ++i)
        {
            if( i==0 )
            {
                continue;
            }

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
                sbString.append( _sDaysInWeek[iStart] );
            }
            else
            {
                sbString.append(
                        _sDaysInWeek[iStart] + " - " +
                        _sDaysInWeek[iEnd]);
            }

            if( i < iSize -1)
            {
                sbString.append(", ");

                // Reset start and end indices.
                iEnd = iOnBits[i];
                iStart = iOnBits[i];
            }
            else if( iEnd != iOnBits[i] )
            {
                sbString.append( ", " + _sDaysInWeek[iOnBits[i]] );
            }
        }

        return sbString.toString();
    }

    static final String[] _sDaysInWeek =
    {
        "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat",
        "1st", "2nd", "3rd", "4th", "Last"
    };

    static final int START_DEFAULT_DAY = 1;
    static final int END_DEFAULT_DAY = 5;

    ScheduleDaysInWeek(ScheduleDaysInWeek scheduleDaysInWeek)
    {
        super(scheduleDaysInWeek);
    }

    public ScheduleDaysInWeek( XmlElementNode node )
    throws ScheduleException
    {
        this();
        fromXML(node);
    }

    public void excludeAll()
    {
        // Clearing every day already makes the schedule match nothing; the selectors are reset to
        // all on, so a day included later matches every occurrence.
        exclude(0, 6);
        include(7, 11);
    }

    public boolean inSchedule(GregorianCalendar gc)
    {
        boolean bRet;

        synchronized(this)
        {
            bRet = false;
            // Without any selector bit no occurrence can pass, so the method returns before
            // reading the day.
            for( int i = 7; i < 12; i++ )
            {
                if( isIncluded(i) )
                    bRet = true;
            }
            if( !bRet )
                return false;

            // The setting persists on the caller's calendar; the weekday and occurrence fields
            // read below do not depend on it.
            gc.setFirstDayOfWeek( Calendar.SUNDAY );

            // DAY_OF_WEEK means 1..7; Sunday..Saturday
            int day = gc.get( Calendar.DAY_OF_WEEK) - 1;
            bRet = isIncluded( day );
            if( !bRet )
                return false;

            // Get nth occurrence of specific week day in a month.
            if( in1stWeek(gc) && (!isIncluded(7)) )
                return false;
            if( in2ndWeek(gc) && (!isIncluded(8)) )
                return false;
            if( in3rdWeek(gc) && (!isIncluded(9)) )
                return false;

            // A fourth occurrence can also be the last one, as with day 25 of a 30-day month, so a
            // clear 4th selector still matches when Last is set and inLastWeek holds. Any other
            // day in the final seven days of the month, which is a fifth occurrence, needs the
            // Last selector.
            if( in4thWeek(gc) && (!isIncluded( 10 )) )
            {
                // Need to leave room, because last may work also
                if (! isIncluded( 11 ) )
                {
                    // Last is not selected either
                    return false;
                }
                else if (!inLastWeek(gc))
                {
                    // Not in the last week
                    return false;
                }
            }
            else if( !in4thWeek(gc) && inLastWeek(gc) && (!isIncluded(11)))
                return false;
        }

        return bRet;
    }

    boolean in1stWeek(GregorianCalendar gc)
    {
        // DAY_OF_WEEK_IN_MONTH is 1 for days 1 to 7 and 2 for days 8 to 14, up to 5 for days 29 to
        // 31.
        int week = gc.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        if( week == 1 )
            return true;
        return false;
    }

    boolean in2ndWeek(GregorianCalendar gc)
    {
        int week = gc.get( Calendar.DAY_OF_WEEK_IN_MONTH);
        if( week == 2 )
            return true;
        return false;
    }

    boolean in3rdWeek(GregorianCalendar gc)
    {
        int week = gc.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        if( week == 3 )
            return true;
        return false;
    }

    boolean in4thWeek(GregorianCalendar gc)
    {
        int week = gc.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        if( week == 4 )
            return true;
        return false;
    }

    boolean inLastWeek(GregorianCalendar gc)
    {
        // A date is in the last week when adding seven days passes the month's end, so no later
        // date with the same weekday is left: day 25 of a 31-day month gives 32 and is last, while
        // day 24 gives 31 and is not.
        int day = gc.get(Calendar.DAY_OF_MONTH);

        // Do a quick test. The last week in a month can't
        // start before the day 22.
        if( day < 22 )
            return false;

        day += 7;
        if( day > ScheduleDaysInMonth.getLastDayOfMonth(gc) )
            return true;

        return false;
    }

    String getType()
    {
        return "WeekDaysInMonth";
    }

    public boolean isAllOff()
    {
        BitSet _bsBits = getBitset();
        int iSize = getActualSize();
        // Only bits 0 to 6 decide the result; the base check called after this reads the same
        // seven bits because the actual size is 7, so selector bits never count.
        for (int i = 0; i < iSize; ++i)
        {
            if ( _bsBits.get(i) )
                return false;
        }
        return super.isAllOff();
    }

    public void toXML(XmlWriter out)
            throws IOException
    {
        // The 12-character form includes the selector bits.
        out.writeNodeValue("daysInWeek", new String(toCharArray()), false );
    }

    void fromXML(XmlElementNode node)
            throws ScheduleException
    {
        String sBits = node.getValue();
        // A 7-character value has no selector bits, so all five are appended as set, which makes
        // the days match every occurrence.
        if( sBits.length() == 7 )
        {
            sBits += "11111";
        }
        setBits( sBits.toCharArray() );
    }

    /**
     * Defaults are Monday to Friday in every occurrence of the month.
     */
    synchronized void setDefaults()
    {
        // Recurring days of the week
        // Rig the mask for MON-FRI
        for( int i = 0; i < 7; i++ )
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
        // Last five bits stand for week mode 1st,2nd,3rd,4th, last
        include(7, 11);
    }
}
