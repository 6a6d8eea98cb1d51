package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.DateComparator;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormattedDate 
{
    static final String CNAME = FormattedDate.class.getName();

    /**
     * These formats are static and shared by every instance, and DateFormat is not thread-safe.
     */
    private static DateFormat _dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    private static DateFormat _timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    private Date _now;

    /**
     * Create a new formatted date with the current date/time obtained
     * from Date().
     */
    public FormattedDate() 
    {
       _now = new Date();
       setTimeZoneDefaults();
    }

    /**
     * Create a new formatted date from a time value.
     * @param t - The time in milliseconds
     */
    public FormattedDate(long t)
    {
       _now = new Date(t);
       setTimeZoneDefaults();
    }

    public void setTimeZoneDefaults()
    {
       // Each new instance resets the shared formats to the current default zone, which affects
       // every instance.
       _dateFormat.setTimeZone(TimeZone.getDefault());
       _timeFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Return the time in milliseconds
     * @return long
     */
    public long getTime()
    {
       return _now.getTime();
    }

    /**
     * Return the date/time as a string in a pre-determined format.
     */
    public String toString() 
    {
        // Time comes first, then date, for example "3:15 PM January 5, 2004" in a US locale.
        return _timeFormat.format(_now) + " " + _dateFormat.format(_now);
    }

    public static Comparator getComparator(int asc) 
    {
        return new FormattedDateComparator(asc);
    }

    static class FormattedDateComparator implements Comparator
    {
        DateComparator dc;

        public FormattedDateComparator(int order) 
        {
            dc = new DateComparator(order);
        }

        public int compare(Object a, Object b) 
        {
            // Casts both arguments, so only FormattedDate objects can be compared.
            return dc.compare(((FormattedDate)a)._now, ((FormattedDate)b)._now);
        }

        public int compare(FormattedDate a, FormattedDate b) 
        {
            return dc.compare(a._now, b._now);
        }
    }
}
