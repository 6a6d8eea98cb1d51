package COM.TIBCO.hawk.utilities.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeTool
{
    /* return time in format of MMM-dd-yyyy HH:mm:ss */
    public static final String DateFormat1 = "MMM-dd-yyyy HH:mm:ss";
    /* return time in format of yyyy-MM-dd HH:mm:ss */
    public static final String DateFormat2 = "yyyy-MM-dd HH:mm:ss";

    /* return date in format of HH:mm:ss:SS */
    public static final String SubSecondFormat = "HH:mm:ss:SS";

    /* default format is MMM-dd-yyyy HH:mm:ss */
    private static SimpleDateFormat lf;
    /**
     * gf is created lazily with DateFormat1 in GMT by the first static method that needs it. After
     * that, setGMTtimeFormat changes its pattern for every later GMT call, parse or compare.
     */
    private static SimpleDateFormat gf;
    private static TimeZone ltz;
    private static TimeZone gtz;

    static {
        // lf uses the default time zone and is shared by the static localtime methods, localToGmt
        // and gmtToLocal. SimpleDateFormat is not thread-safe, so concurrent callers should use
        // TimeTool instances.
        lf = new SimpleDateFormat(DateFormat1);
        gf = null;
        ltz = TimeZone.getDefault();
        gtz = TimeZone.getTimeZone("GMT");
    }

    private SimpleDateFormat _lf = null;
    private SimpleDateFormat _gf = null;

    /**
     * Constructor of {@link TimeTool} class that is used as an instance 
     * not class variable. If it is not suitable to user a static variable 
     * when a thread is used. This instance can be used for this purpose.
     *
     *@param localtimeFormat used as a format of localtime string.
     *@param GMTtimeFormat   used as a format of GMT string.
     */
    public TimeTool(String localtimeFormat, String GMTtimeFormat)
    {
        // Each instance owns its formatters. _lf keeps the default time zone, and _gf is switched
        // to GMT.
        _lf = new SimpleDateFormat(localtimeFormat);
        _gf = new SimpleDateFormat(GMTtimeFormat);
        _gf.setTimeZone(gtz);
    }

    /** localtime, default format :  MMM-dd-yyyy HH:mm:ss */
    public final static String localtime()
    {
        return(lf.format(new Date()));
    }

    /** localtime, default format :  MMM-dd-yyyy HH:mm:ss */
    public final static String localtime(long date)
    {
        return(lf.format(new Date(date)));
    }

    /** localtime, default format :  MMM-dd-yyyy HH:mm:ss */
    public final static String localtime(Date date)
    {
        return(lf.format(date));
    }


    /** localtime in the local time format given to the constructor */
    public final String _localtime()
    {
        return(_lf.format(new Date()));
    }

    /** localtime in the local time format given to the constructor */
    public final String _localtime(long date)
    {
        return(_lf.format(new Date(date)));
    }

    /** localtime in the local time format given to the constructor */
    public final String _localtime(Date date)
    {
        return(_lf.format(date));
    }

    /**
     * localtime
     * @param format format used to display the current time.
     */
    public final static String localtime(String format)
    {
        // A fresh formatter per call leaves the shared lf and its pattern untouched.
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        return(fmt.format(new Date()));
    }


    /**
     * localtime
     * @param date   the milliseconds pass 01/01/1970.
     * @param format format used to display the time.
     */
    public final static String localtime(long date, String format)
    {
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        return(fmt.format(new Date(date)));
    }


    /**
     * Reset the format used by localtime.
     * The default format is : MMM-dd-yyyy HH:mm:ss
     */
    public static void setLocaltimeFormat(String format)
    {
        // This affects every static localtime call and the local side of localToGmt and
        // gmtToLocal.
        lf.applyPattern(format);
    }

    /** GMTtime, default format :  MMM-dd-yyyy HH:mm:ss */
    public final static String GMTtime()
    {
        if ( gf == null )
        {
            gf = new SimpleDateFormat(DateFormat1);
            gf.setTimeZone(gtz);
        }
        return(gf.format(new Date()));
    }


    /** GMTtime, default format :  MMM-dd-yyyy HH:mm:ss */
    public final static String GMTtime(long date)
    {
        if ( gf == null )
        {
            gf = new SimpleDateFormat(DateFormat1);
            gf.setTimeZone(gtz);
        }
        return(gf.format(new Date(date)));
    }

    /** _GMTtime in the GMT format given to the constructor */
    public final String _GMTtime()
    {
        return(_gf.format(new Date()));
    }


    /** _GMTtime in the GMT format given to the constructor */
    public final String _GMTtime(long date)
    {
        return(_gf.format(new Date(date)));
    }


    /** _GMTtime in the GMT format given to the constructor */
    public final String _GMTtime(Date date)
    {
        return(_gf.format(date));
    }

    /** GMTtime in the given format */
    public final static String GMTtime(String format)
    {
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        fmt.setTimeZone(gtz);
        return(fmt.format(new Date()));
    }


    /** GMTtime in the given format */
    public final static String GMTtime(long date, String format)
    {
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        fmt.setTimeZone(gtz);
        return(fmt.format(new Date(date)));
    }


    /**
     * Reset the format used by GMTtime.
     * The default format is : MMM-dd-yyyy HH:mm:ss
     */
    public static void setGMTtimeFormat(String format)
    {
        if ( gf == null )
        {
            gf = new SimpleDateFormat(DateFormat1);
            gf.setTimeZone(gtz);
        }
        gf.applyPattern(format);
    }

    /** localToGmt */
    public static String localToGmt(String localTime)
        throws ParseException
    {
        if ( gf == null )
        {
            gf = new SimpleDateFormat(DateFormat1);
            gf.setTimeZone(gtz);
        }
        // The input is parsed with lf's pattern in the default zone, then written with gf's
        // pattern in GMT.
        Date tmp = lf.parse(localTime);
        return(gf.format(tmp));
    }


    /** gmtToLocal */
    public static String gmtToLocal(String gmt)
        throws ParseException
    {
        if ( gf == null )
        {
            gf = new SimpleDateFormat(DateFormat1);
            gf.setTimeZone(gtz);
        }
        // The input is parsed with gf's pattern in GMT, then written with lf's pattern in the
        // default zone.
        Date tmp = gf.parse(gmt);
        return(lf.format(tmp));
    }


    /** Compares two dates given in the format used by GMTtime. */
    public static int compareDate(String date1, String date2)
        throws ParseException
    {
        if ( gf == null )
        {
            gf = new SimpleDateFormat(DateFormat1);
            gf.setTimeZone(gtz);
        }
        Date tmp1, tmp2;
        tmp1 = gf.parse(date1);
        tmp2 = gf.parse(date2);

        // Returns 1 when date1 is later, 0 when equal and -1 when earlier. Under the default
        // pattern, parsed dates carry no milliseconds, so the comparison is to the second.
        if (tmp1.after(tmp2))
            return(1);
        else if(tmp1.equals(tmp2) != true)
            return(-1);
        else
            return(0);
    }
}
