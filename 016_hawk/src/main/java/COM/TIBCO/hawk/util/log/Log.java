package COM.TIBCO.hawk.util.log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * This class supports writing log messages to the console and log files.
 * <p>
 * By default, this class starts out writing to the console (System.out) with
 * all message types enabled. To change logging to a file, use one of the
 * following methods:
 * 
 * <pre>
 * Log.initialize(Destination.LOGFILE);
 * Log
 *         .initialize(
 *             Destination.LOGFILE,
 *             &quot;C:\\logs&quot;,
 *             &quot;myapp&quot;,
 *             &quot;log&quot;,
 *             500000,
 *             3);
 * </pre>
 * 
 * The first example will put the log files in the logs subdirectory under the
 * working directory. The second example will put the log files in the C:\logs
 * directory.
 * <p>
 * In the second example the log file prefix will be &quot;myapp&quot; instead
 * of &quot;hawk&quot;. The log files will be rotated when they reach 500K bytes
 * and only 3 backup log files will be retained.
 * <p>
 * Classes using debug logging can set a public DEBUG field:
 * 
 * <pre>
 * public static boolean DEBUG = false;
 * </pre>
 * 
 * Use of public DEBUG can be used with Log.activateClass function using
 * Reflection classes in Java. Log.activateClass("COM.mycompany.MyClass");
 * 
 * @see COM.TIBCO.hawk.util.log.MsgId
 */

public class Log
{

    public static String CNAME = Log.class.getName();

    /**
     * Logging destination. Depending on the value of this parameter, log
     * messages will be written to either the console (System.out), standard
     * error or a log file.
     */
    static int destination;

    /**
     * Output stream log messages are written to.
     */
    static OutputStream log = System.out;

    /**
     * Info message type
     */
    public static final int INFO = 0;

    /**
     * Warning message type
     */
    public static final int WARNING = 1;

    /**
     * Debug message type
     */
    public static final int DEBUG = 2;

    /**
     * Error message type
     */
    public static final int ERROR = 3;

    /**
     * Event message type
     */
    public static final int EVENT = 4;

    /**
     * Exception message type
     */
    public static final int EXCEPTION = 5;

    /**
     * Message format type.
     */
    public static int MSG_FORMAT_DEFAULT = 0;

    /**
     * Message format type.
     */
    public static int MSG_FORMAT_AE4 = 1;

    /**
     * Application name used for log messages in AE4 format. Set in initialize.
     */
    private static String _appName = null;

    /**
     * Application instance used for log messages in AE4 format. Set in
     * initialize.
     */
    private static String _appInstance = null;

    /**
     * Message log format type. Default format used by default.
     */
    private static int _msgFormat = MSG_FORMAT_DEFAULT;

    /**
     * For each message category: INFO, WARNING, etc. either logging is turned
     * ON, OFF
     */
    static boolean[] on = new boolean[]
    { true, true, true, true, true, true };

    /** Notification listeners. */
    static Vector[] listeners = new Vector[on.length];

    /**
     * Whole hours only: a zone of +5:30 gives 5, losing the half hour. Captured once at class
     * load, so a later DST change is not reflected.
     */
    static int _dst_offset = Calendar.getInstance().get(
        Calendar.DST_OFFSET)
        / (60 * 60 * 1000);
    /**
     * Example: ZONE_OFFSET of +1h with DST_OFFSET of +1h gives 2, printed as "GMT +2".
     */
    static int _gmt_offset = Calendar.getInstance().get(
        Calendar.ZONE_OFFSET)
        / (60 * 60 * 1000) + _dst_offset;

    /** Get time/date info */
    static SimpleDateFormat _formatter = new SimpleDateFormat(
        "yyyy MMM dd HH:mm:ss:SSS 'GMT' ");

    /**
     * Read once at class load; setting the LogThreadName property afterwards has no effect.
     */
    private static boolean isLogThreadName = "true"
        .equalsIgnoreCase(System.getProperty(
            "LogThreadName", "false"));

    /**
     * Initializes the class with the Destination specified and default
     * settings. When the class is initialized with this method any previously
     * registered log listeners remain registered after this call.
     * 
     * @param destination
     *            See Destination.
     */
    public static void initialize(int destination)
    {
        // Zero size and count leave RotatingLogFileStream defaults in place, since it only takes
        // values greater than zero.
        initialize(destination, null, null, null, 0, 0);
    }

    /**
     * Initializes the class with the Destination specified and default message
     * format. When the class is initialized with this method any previously
     * registered log listeners remain registered after this call.
     * 
     * @param destination
     *            See Destination.
     * @param logDir
     *            Directory where the log file is located.
     * @param logPrefix
     *            The log file prefix.
     * @param logSuffix
     *            The log file suffix.
     * @param maxSize
     *            Maximum size of the log file.
     * @param maxNum
     *            Maximum number of log files before rotating back to the first
     *            log file.
     */
    public static void initialize(int destination, String logDir,
        String logPrefix, String logSuffix, long maxSize, int maxNum)
    {
        initialize(destination, logDir, logPrefix, logSuffix, maxSize,
            maxNum, null, null, MSG_FORMAT_DEFAULT);
    }

    /**
     * Initializes the class with the Destination and message format specified.
     * When the class is initialized with this method any previously registered
     * log listeners remain registered after this call.
     * 
     * @param destination
     *            See Destination.
     * @param logDir
     *            Directory where the log file is located.
     * @param logPrefix
     *            The log file prefix.
     * @param logSuffix
     *            The log file suffix.
     * @param maxSize
     *            Maximum size of the log file.
     * @param maxNum
     *            Maximum number of log files before rotating back to the first
     *            log file.
     * @param appName
     *            The application name used for messages in AE4 format.
     * @param appInstance
     *            The application instance used for messages in AE4 format.
     * @param msgFormat
     *            See MSG_FORMAT_DEFAULT and MSG_FORMAT_AE4.
     */
    public static void initialize(int destination, String logDir,
        String logPrefix, String logSuffix, long maxSize, int maxNum,
        String appName, String appInstance, int msgFormat)
    {
        // Format settings are applied before the checks below, so the error messages are already
        // written in the new format.
        _appName = appName;
        _appInstance = appInstance;
        _msgFormat = msgFormat;

        // Only a message; the negative value is still passed on and RotatingLogFileStream ignores
        // it because it only accepts values above zero.
        if (maxSize < 0)
        {
            // This is written to the previous destination, because setDestination has not run yet.
            error(CNAME, MsgId.MSG_ID_01,
                "Maximum log size cannot be negative. " +
                    "Continuing with default value.");
        }

        if (maxNum < 0)
        {
            error(CNAME, MsgId.MSG_ID_02,
                "Maximum number of log files cannot be negative." +
                    " Continuing with default value.");
        }

        setDestination(destination, logDir, logPrefix, logSuffix, maxSize,
            maxNum);
    }

    /**
     * Registers a listener for log notifications of a specific type.
     * 
     * @param msgType
     *            Type of message to listen to: INFO, ERROR, EVENT, etc.
     * @param listener
     *            Object that gets notified when a message is logged.
     */
    public static void addLogListener(int msgType, LogListener listener)
    {
        // msgType indexes the arrays directly, so values outside 0..5 throw
        // ArrayIndexOutOfBoundsException.
        if (listeners[msgType] == null)
        {
            listeners[msgType] = new Vector();
        }

        // A listener is registered at most once per type, so it is notified once per message.
        if (!listeners[msgType].contains(listener))
        {
            listeners[msgType].addElement(listener);
        }
    }

    /**
     * Removes this listener for log notifications of a specific type.
     * 
     * @param msgType
     *            Type of message to listen to: INFO, ERROR, EVENT, etc.
     * @param listener
     *            Object that gets notified when a message is logged.
     */
    public static void removeLogListener(
        int msgType, LogListener listener)
    {
        // Removing an unregistered listener from an existing list is silent; the warning fires
        // only when nothing was ever registered for that type.
        if (listeners[msgType] != null)
        {
            listeners[msgType].removeElement(listener);
        }
        else
        {
            warning(CNAME, MsgId.MSG_ID_03,
                "Attempt to remove an listener that was not registered.");
        }
    }

    private static void notifyListeners(int msgType, String logStr)
    {
        if (listeners[msgType] != null)
        {
            // The size is read once, so removing a listener from inside onLogData can make
            // elementAt run past the end.
            int len = listeners[msgType].size();
            if (len > 0)
            {
                for (int i = 0; i < len; i++)
                {
                    ((LogListener) listeners[msgType]
                        .elementAt(i))
                        .onLogData(msgType, logStr);
                }
            }
        }
    }

    /**
     * Sets the destination of the log messages.
     * 
     * @param _destination
     *            Destination of the log message
     * @param dir
     *            Directory where the log file is located.
     * @param prefix
     *            The log file prefix.
     * @param suffix
     *            The log file suffix.
     * @param maxSize
     *            Maximum size of the log file.
     * @param maxNum
     *            Maximum number of log files before rotating back to the first
     *            log file.
     */
    public static void setDestination(int _destination,
        String dir, String prefix, String suffix, long maxSize, int maxNum)
    {
        try
        {
            // Locks the old stream object, while log is replaced inside the block; writers that
            // lock the new stream are not excluded.
            synchronized (log)
            {
                // Only a log file is closed; System.out and System.err must stay open for the rest
                // of the process.
                if (destination == Destination.LOGFILE)
                {
                    log.flush();
                    log.close();
                }

                log = null;
                destination = _destination;

                switch (destination)
                {
                    case Destination.CONSOLE:
                        log = System.out;
                        break;
                    case Destination.STDOUT:
                        log = System.out;
                        break;
                    case Destination.STDERR:
                        log = System.err;
                        break;
                    case Destination.LOGFILE:
                        // Can throw IOException when the directory cannot be created or the file
                        // cannot be opened; the catch below then falls back to System.out.
                        log = new RotatingLogFileStream(
                            dir, prefix, suffix, maxSize, maxNum);
                        break;
                    // An unknown destination leaves log null, so the next traceMsg fails with a
                    // NullPointerException.
                    default:
                        break;
                }
            }
        }
        catch (IOException e)
        {
            // if logging to file does not work revert to system.out
            log = null;
            // destination is reset to STDOUT, so a later setDestination leaves System.out open.
            log = System.out;
            destination = Destination.STDOUT;
            System.out
                .println("Setting log destination failed. "
                    + "Reverted logging to System.out.");
        }
    }

    /**
     * Enables logging for this message type.
     * 
     * @param msgType
     *            Type of log message to enable
     */
    public static synchronized void turnOn(int msgType)
    {
        on[msgType] = true;
    }

    /**
     * Disables logging for this message type.
     * 
     * @param msgType
     *            Type of log message to disable.
     */
    public static synchronized void turnOff(int msgType)
    {
        on[msgType] = false;
    }

    /**
     * Enables logging for all message types.
     */
    public static synchronized void turnAllOn()
    {
        for (int i = 0; i < on.length; i++)
            on[i] = true;
    }

    /**
     * Disables logging for all message types.
     */
    public static synchronized void turnAllOff()
    {
        for (int i = 0; i < on.length; i++)
            on[i] = false;
    }

    /**
     * Checks to see if a log type is enabled.
     * 
     * @param msgType
     *            Type of log message to check
     */
    public static synchronized boolean isOn(int msgType)
    {
        return on[msgType];
    }

    /**
     * Does nothing.
     * 
     * @param module
     *            Name of the module.
     */
    public static void activateTrace(String module)
        throws ClassNotFoundException,
        NoSuchFieldException, IllegalAccessException
    {
    }

    /**
     * Does nothing.
     * 
     * @param module
     *            Name of the module.
     */
    public static void deactivateTrace(String module)
        throws ClassNotFoundException,
        NoSuchFieldException, IllegalAccessException
    {
    }

    /**
     * Activates an object's DEBUG boolean
     * 
     * @param classname
     *            Name of the class that needs debugging.
     */
    public static void activateClass(String classname)
        throws ClassNotFoundException,
        NoSuchFieldException, IllegalAccessException
    {
        Class c = Class.forName(classname);
        java.lang.reflect.Field f = c.getField("DEBUG");
        // The null target means DEBUG must be a public static boolean field, or setBoolean throws.
        f.setBoolean(null, true);
    }

    /**
     * Deactivates an object's DEBUG boolean
     * 
     * @param classname
     *            Name of the class that needs no debugging.
     */
    public static void deactivateClass(String classname)
        throws ClassNotFoundException,
        NoSuchFieldException, IllegalAccessException
    {
        Class c = Class.forName(classname);
        java.lang.reflect.Field f = c.getField("DEBUG");
        f.setBoolean(null, false);
    }

    /**
     * Returns null when the message already starts with the prefix twice, which traceMsg treats as
     * "skip writing".
     */
    private static String defaultFormatMsg(int type, String msg)
    {
        String prefix;
        if (type == INFO)
            prefix = "INFO : ";
        else if (type == WARNING)
            prefix = "WARNING : ";
        else if (type == ERROR)
            prefix = "ERROR : ";
        else if (type == DEBUG)
            prefix = "DEBUG : ";
        else if (type == EVENT)
            prefix = "EVENT : ";
        else if (type == EXCEPTION)
            prefix = "EXCEPTION : ";
        else
            prefix = "UNKNOWN : ";

        // The thread name becomes part of the prefix, so the doubled-prefix check below includes
        // it too.
        if (isLogThreadName)
        {
            prefix = prefix + getThreadName() + " - ";
        }

        // Example: with thread names off, a message starting "ERROR : ERROR : " is dropped to stop
        // a log line from being logged again.
        if (msg
            .startsWith(prefix + prefix))
            return null;

        // prevents recursion to itself!

        return new String(prefix
            + ((type == EXCEPTION) ? getStackTrace() + "\n" : "") + msg
                + " ## " + new Date() + " ## " + '\n');
    }

    private static String ae4FormatMsg(
        int type, String cname, int msgId, String msg)
    {
        // A negative offset already carries its minus sign, so only positive values and zero need
        // "+".
        String sign = (_gmt_offset < 0) ? ("") : ("+");
        // Example: "2000 Jan 01 10:00:00:000 GMT +2"; the formatter prints local time, not GMT.
        String time;
        synchronized (_formatter)
        {
            time = _formatter.format(new Date()) + sign
                + _gmt_offset;
        }
        String appID = _appName + "." + _appInstance;
        // The message id is clamped to two digits by twoDig, so ids above 99 all appear as 99.
        String completeMsgId = MsgId.getMsgId(cname) + twoDig(msgId);
        String category = "Application";
        String role = null;

        switch (type)
        {
            case INFO:
                role = "Info";
                break;
            case EVENT:
                role = "Info";
                break;
            case EXCEPTION:
                role = "Error";
                break;
            case ERROR:
                role = "Error";
                break;
            case DEBUG:
                role = "Debug";
                break;
            case WARNING:
                role = "Warn";
                break;
            default:
                role = "Unknown";
        }

        if (isLogThreadName)
        {
            return new String(time + " " + appID + " " + role + " [" + category + "]" + " "
                + getThreadName()
                + " " + completeMsgId + " " + msg + "\n");
        }
        return new String(time + " " + appID + " " + role + " [" + category + "]" + " "
            + completeMsgId + " " + msg + "\n");
    }

    /**
     * Get the log thread name
     * 
     * @return Name of the thread for this log message.
     */
    private static String getThreadName()
    {
        return Thread.currentThread().getName();
    }

    /**
     * Negative or over-99 values become "99"; 7 becomes "07".
     */
    private static String twoDig(int i)
    {
        if (i < 0)
            return "99";
        if (i > 99)
            return "99";
        if (i < 10)
            return "0" + i;
        return new String(Integer.toString(i));
    }

    private static void traceMsg(int type, String cname, int msgId,
        String msg)
    {
        String logStr = null;

        try
        {
            // on[type] is read without the class lock used by turnOn and turnOff.
            if (on[type] == true)
            {
                // log message in default format.
                if (_msgFormat == MSG_FORMAT_DEFAULT)
                {
                    // AE4 ignores the doubled-prefix check, so only the default format can return
                    // null.
                    logStr = defaultFormatMsg(type, msg);
                }
                else if (_msgFormat == MSG_FORMAT_AE4)
                {
                    /*
                     * AE4 message format:
                     * <time gmt_offset> <application.instance> <role>
                     * [<category>] <thread name> <full message code>
                     * <message>
                     */
                    logStr = ae4FormatMsg(
                        type, cname, msgId, msg);
                }
                else
                {
                    // Any format value other than the two known ones falls back to the default
                    // format.
                    logStr = defaultFormatMsg(type, msg);
                }

                // message already carries the prefix; skip it
                if (logStr == null)
                    return;

                // Uses the platform default charset.
                byte[] raw = logStr.getBytes();
                // The lock is on whatever stream log points to now; setDestination may swap it
                // concurrently.
                synchronized (log)
                {
                    log.write(raw);

                    // Other types stay buffered, so they can be lost on abrupt exit when the
                    // stream buffers.
                    if (type == ERROR
                        || type == DEBUG)
                    {
                        // flush error and debug statements only
                        log.flush();
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Write failures to console or stderr are swallowed without any message.
            if (destination == Destination.LOGFILE)
            {
                // if logging to file does not work revert to system.out
                log = System.out;
                destination = Destination.STDOUT;
                // This recursive call writes to System.out, which was just set, so it does not
                // loop back into the failing file.
                error(CNAME, MsgId.MSG_ID_04,
                    "Could not write to the log file."
                        + " Reverted logging to System.out.");
            }
        }
        finally
        {
            // Listeners run even when the type is turned off, the message was skipped or writing
            // failed; logStr may then be null.
            notifyListeners(type, logStr);
        }
    }

    /**
     * Logs an information message.
     * 
     * @param cname
     *            CNAME
     * @param msgId
     *            Schema from module.
     * @param msg
     *            Info message to log.
     */
    public static void info(String cname, int msgId, String msg)
    {
        traceMsg(INFO, cname, msgId, msg);
    }

    /**
     * Logs a warning message.
     * 
     * @param cname
     *            CNAME
     * @param msgId
     *            Schema from module.
     * @param msg
     *            Warning message to log.
     */
    public static void warning(String cname, int msgId, String msg)
    {
        traceMsg(WARNING, cname, msgId, msg);
    }

    /**
     * Logs a debug message.
     * 
     * @param cname
     *            CNAME
     * @param msgId
     *            Schema from module.
     * @param msg
     *            Debug message to log.
     */
    public static void debug(String cname, int msgId, String msg)
    {
        traceMsg(DEBUG, cname, msgId, msg);
    }

    /**
     * Logs an error message.
     * 
     * @param cname
     *            CNAME
     * @param msgId
     *            Schema from module.
     * @param msg
     *            Error message to log.
     */
    public static void error(String cname, int msgId, String msg)
    {
        traceMsg(ERROR, cname, msgId, msg);
    }

    /**
     * Logs an EVENT message.
     * 
     * @param cname
     *            CNAME
     * @param msgId
     *            Schema from module.
     * @param msg
     *            Event message to log.
     */
    public static void event(String cname, int msgId, String msg)
    {
        traceMsg(EVENT, cname, msgId, msg);
    }

    /**
     * Logs an exception message.
     * 
     * @param cname
     *            CNAME
     * @param msgId
     *            Schema from module.
     * @param msg
     *            Exception message to log.
     */
    public static void exception(String cname, int msgId, String msg)
    {
        traceMsg(EXCEPTION, cname, msgId, msg);
    }

    /**
     * Logs an exception including the full stack trace.
     * 
     * @param cname
     *            CNAME
     * @param msgId
     *            Schema from module.
     * @param e
     *            Exception to log.
     */
    public static void exception(String cname, int msgId,
        Exception e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // The full trace becomes the message text; in default format getStackTrace adds the
        // logging call stack as well.
        e.printStackTrace(pw);

        String stackTrace = sw.toString();

        try
        {
            // Closing a StringWriter has no effect; this only releases the writers.
            sw.close();
            pw.close();
        }
        catch (Exception e1)
        {
            // Do nothing
        }

        traceMsg(EXCEPTION, cname, msgId, stackTrace);
    }

    /**
     * Returns the current stack trace without its first three lines.
     * 
     * @return Formatted stack trace.
     */
    private static String getStackTrace()
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        Throwable t = new Throwable();
        t.printStackTrace(pw);

        String stackTrace = sw.toString();

        try
        {
            sw.close();
            pw.close();
        }
        catch (Exception e)
        {
            // Do nothing
        }

        // Skips three lines: the Throwable header, getStackTrace and defaultFormatMsg frames.
        int idx = 0;
        for (int i = 0; i < 3; ++i)
        {
            // If there are fewer than three newlines, indexOf returns -1 and the search restarts
            // at 0.
            idx = stackTrace.indexOf('\n', idx + 1);
        }

        // Starts at the caller of defaultFormatMsg, which is traceMsg.
        return stackTrace.substring(idx + 1, stackTrace.length()).trim();
    }

    // Quick Unit test...
    public static void main(String[] args)
    {
        System.out.println("Testing");

        Log.initialize(Destination.CONSOLE,
            null, null, null, 0, 0, "appName", "appInstance",
            MSG_FORMAT_AE4);

        Log.error(CNAME, MsgId.MSG_ID_10, "test msg");
    }
}
