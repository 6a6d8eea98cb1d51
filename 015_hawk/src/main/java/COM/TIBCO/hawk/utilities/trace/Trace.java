package COM.TIBCO.hawk.utilities.trace;

import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.exception.HawkException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/** This class implements a performant way of doing trace output
 * into a log file.
 * It supports the definition of log levels, files, and directories.
 * It supports both rolling over trace file when they reach
 * a maximum size as well as deleting log files when a maximum
 * number is reached.
 */
public class Trace 
{

	//-------------------------------------------------------------------------------------------
	// Constant codes and levels of tracing
	//-------------------------------------------------------------------------------------------
	
	/** Trace code to indicate messages that should be traced on ALL levels
	 */
	public static final int ALL = -1;

	/** Trace code to indicate standard header and error messages that
	 * should be traced at all levels.
	 */
	public static final int ALWAYS = 0;

	/** Trace code to indicate logging of certain levels of informational messages
	 */
	public static final int INFO = 1;

	/** Trace code to indicate logging a warning
	 */
	public static final int WARNING = 2;

	/** Trace code to indicate logging a fatal error
	 */
	public static final int ERROR = 4;

	/** Trace code to indicate logging of certain levels of debug messages.
	 */
	public static final int DEBUG = 8;

	/** Trace code to indicate logging of certain levels of AMI messages.
	 */
	public static final int AMI = 16;

	/** Minimum value used to indicate a trace level
	 */
	public static final int MIN_LEVEL = -1;

	/** Maximum value used to indicate a trace level
	 */
	public static final int MAX_LEVEL = Integer.MAX_VALUE;

	/** The maximum number of characters used to create a string
	 * representation for a user trace level.
	 */
	public static final int MAX_CODE_STRING_LENGTH = 16;

	/** The minimum size (in bytes) of a log file
	 */
	public static final long MIN_FILE_LENGTH = 1024;

	/** The maximum index for a log file, log numbers may only
	 * range from 000 to 999 providing a range of 1000 files
	 */
	public static final long MAX_FILE_INDEX = 999;

	/** Default level of logging
	 */
	public static final int DEFAULT_LEVEL = ALWAYS;

	/** Default name of the directory for log files
	 */
	public static final String DEFAULT_DIRECTORY_NAME = "./";

	/** Default file name of the log file
	 */
	public static final String DEFAULT_FILE_NAME = "stderr";

	/** Default maximum size of an individual log file
	 */
	public static final long DEFAULT_MAX_FILE_LENGTH = 1024 * 1024 * 10;

	/** Default maximum number of log files
	 */
	public static final long DEFAULT_MAX_FILE_INDEX = 4;

	/** Default date/time format string.
	 *  Supported formatting codes are:
	 *  Symbol Meaning                Presentation      Example
	 *  y      year                   (Number)          7, 71, 717, or 1717
	 *  M      month in year          (Text or Number)  February and Feb and 02 and 2 are accepted
	 *  d      day in month           (Number)          7, 07, and 007 all mean day 7
	 *  H      hour in day (0-23)     (Number)          7, 07, and 007 all mean 7am
	 *  m      minute in hour         (Number)          7, 07, and 007 all mean minute 7
	 *  s      second in minute       (Number)          7, 07, and 007 all mean second 7
	 *  S      millisecond            (Millisecond)     7, 07, and 007 all mean millisecond 7
	 *  E      day in week            (Text)            Wednesday or Wed are accepted
	 *  a      a.m. or p.m. marker    (Text)            am and pm are accepted
	 *  z      time zone              (Text)            GMT-8 (Pacific Standard Time)
	 *  
	 *  For more information on these formatting codes, see the documentation for the
	 *  java.text.SimpleDateFormat class
	 */
	public static final String DEFAULT_DATE_TIME_FORMAT =
							   "yyyy/MM/dd HH:mm:ss.SSS ";
	
	
	/**
	 * Date/time pattern with a literal GMT marker followed by the numeric zone offset, in the form
	 * SimpleDateFormat accepts.
	 */
	public static final String TIBCO_DATE_TIME_FORMAT =
								"yyyy MMM dd HH:mm:ss:SSS 'GMT' Z";

	//-------------------------------------------------------------------------------------------
	// Public Class Variables
	//-------------------------------------------------------------------------------------------

                         /** Whether the standard roll over file name scheme is used.
			  */  
			  public static boolean useStdRollover = false;

                         /** Switches to the standard roll over file name scheme.
                          */
                         public static void useStdRollover()
                         { useStdRollover = true; }


	//-------------------------------------------------------------------------------------------
	// Instance Variables
	//-------------------------------------------------------------------------------------------

	/*
	 * The logger implementation all calls are delegated to.
	 */
	private LoggerTrace loggerImpl = null;

	//-------------------------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------------------------

	/** Constructor: creates a trace logger object.
	 */
	public Trace() {
		// The cast picks the String constructor; a bare null would match both the String and the
		// Trace overload and fail to compile.
		this((String) null);
	}

	/**
	 * Each Trace gets its own logger from the factory, so the choice between implementations is
	 * made once per instance, at construction.
	 */
	public Trace(String eventSource) {
		loggerImpl = TraceLoggerFactory.getInstance().getLoggerImpl();
		// A null event source is passed through unchanged to the logger.
		loggerImpl.init(eventSource);
	}
	/** Copy Constructor: creates a trace logger object.
	 */
	public Trace(Trace trace)
	{
		// Only the logger's init sees the source trace; this object gets a fresh logger rather
		// than sharing the other one.
		loggerImpl = TraceLoggerFactory.getInstance().getLoggerImpl();
		loggerImpl.init(trace);
	}

	/** Constructor:  Creates a trace logger object based on the command argument
	 * 	Creates a trace logger object based on the command arguments.
	 * 	Parameters:
	 *    <ul>
	 *    <li> -trace_level</li>
	 *    <li> -trace_directory</li>
	 *    <li> -trace_filename</li>
	 *    <li> -trace_maxfilesize</li>
	 *    <li> -trace_maxfilenum</li>
	 *   </ul>
	 *
	 *    @throws TraceException if trace infrastructure problem.
	 */
	public Trace(Command command) throws HawkException
	{
		// Options missing from the command become 0 for level, size and count and null for
		// directory and file name, and the logger's init decides what those mean. A present value
		// of the wrong type fails the cast with a ClassCastException.
		this(
			(command.get(TraceCommand.TRACE_LEVEL) == null ? 0 : ((Integer) command.get(TraceCommand.TRACE_LEVEL)).intValue()),
			(String) command.get(TraceCommand.TRACE_DIRECTORY),
			(String) command.get(TraceCommand.TRACE_FILENAME),
			(command.get(TraceCommand.TRACE_MAXFILESIZE) == null ? 0 : ((Long) command.get(TraceCommand.TRACE_MAXFILESIZE)).longValue()),
			(command.get(TraceCommand.TRACE_MAXFILENUM) == null ? 0 : ((Long) command.get(TraceCommand.TRACE_MAXFILENUM)).longValue())
		);
	}

	/** 
         * Constructor with Command and EventSource
	 * 
     *  @throws TraceException if trace infrastructure problem.
         */
        public Trace(Command command, String EventSource) throws HawkException
        {
                // Same defaulting as the command-only constructor, plus an event source that is
                // passed through to the logger.
                this(
                        (command.get(TraceCommand.TRACE_LEVEL) == null ? 0 : ((Integer) command.get(TraceCommand.TRACE_LEVEL)).intValue()),
                        (String) command.get(TraceCommand.TRACE_DIRECTORY),
                        (String) command.get(TraceCommand.TRACE_FILENAME),
                        (command.get(TraceCommand.TRACE_MAXFILESIZE) == null ? 0 : ((Long) command.get(TraceCommand.TRACE_MAXFILESIZE)).longValue()),
                        (command.get(TraceCommand.TRACE_MAXFILENUM) == null ? 0 : ((Long) command.get(TraceCommand.TRACE_MAXFILENUM)).longValue()),
			EventSource
                );
        }


	/** Constructor: creates a trace object.
	 *
	 *  @param lvl Initial trace level indicating what messages should be logged.
	 *  @param dirName Name of the log file directory
	 *  @param fileName Name of the log file
	 *  @param fileSize Maximum log file size (roll-over)
	 *  @param maxFile Maximum number of log files (log files deleted on overflow)
	 *
	 *  @throws TraceException if trace infrastructure problem.
	 */
	public Trace(int lvl, String dirName, String fileName, long fileSize, long maxFile) throws TraceException
	{
		// Delegates with a null event source, so both forms go through one init path.
		this(lvl, dirName, fileName, fileSize, maxFile, null);
		
	}
	public Trace(int lvl, String dirName, String fileName, long fileSize, long maxFile, String EventSource) throws TraceException
	{		
		// A failed factory lookup returns null, and the init call below then throws a
		// NullPointerException instead of a TraceException.
		loggerImpl = TraceLoggerFactory.getInstance().getLoggerImpl();
		loggerImpl.init(lvl, dirName, fileName, fileSize, maxFile, EventSource);
	}

	/** Constructor: creates a trace object.
	 *
	 *  @param lvl Initial trace level indicating what messages should be logged.
	 *  @param fileName Name of the log file
	 *  @param fileSize Maximum log file size (roll-over)
	 *  @param maxFile Maximum number of log files (log files deleted on overflow)
	 *
	 *  @throws TraceException if trace infrastructure problem.
	 */
	public Trace(int lvl, String fileName, long fileSize, long maxFile) throws TraceException
	{		
		// This form has no directory argument; the logger's own init handles where the file goes.
		loggerImpl = TraceLoggerFactory.getInstance().getLoggerImpl();
		loggerImpl.init(lvl, fileName, fileSize, maxFile);
	}

	//-------------------------------------------------------------------------------------------
	// Methods: Set the parameters
	//-------------------------------------------------------------------------------------------

	/** Set the logging level.
	 *
	 * @param lvl New logging level
	 *
	 * @throws TraceException if trace infrastructure problem.
	 */
	public synchronized void setLevel(int lvl) throws TraceException
	{
           // The setters and getters are synchronized on this Trace, so calls made through one
           // instance reach the logger one at a time.
           loggerImpl.setLevel(lvl);
	}

        /**
         * Set the directory name.
         * @param dirName New directory name
         *
         * @throws TraceException if trace infrastructure problem.
         */
	public synchronized void setDirectoryName(String dirName) throws TraceException
	{
           loggerImpl.setDirectoryName(dirName);
	}
        /**
         * Set the file name.
         * @param fileName New file name
         *
         * @throws TraceException if trace infrastructure problem.
         */
	public synchronized void setFileName(String fileName) throws TraceException
	{
           loggerImpl.setFileName(fileName);
	}

        /**
         * Set the maximum file size.
         * @param fileSize New Maximum log file size (roll-over)
         *
         * @throws TraceException if trace infrastructure problem.
         */
	public synchronized void setFileSize(long fileSize) throws TraceException
	{
           loggerImpl.setFileSize(fileSize);
	}

        /**
         * Set the maximum number of files.
         * @param maxFile New Maximum number of log files (log files deleted on overflow)
	 *
         * @throws TraceException if trace infrastructure problem.
         */
	public synchronized void setMaxFile(long maxFile) throws TraceException
	{
           loggerImpl.setMaxFile(maxFile);
	}

	/** Set a User defined trace level.
	 *
	 * Returns a new level which can be used in subsequent calls to setLevel(newlevel)
	 * and log(newlevel, ...).
	 *
	 * @param user User defined trace string.
	 * @param label Trace levels will be identified by this Label string (e.g "INFO", "WARNING", "ERROR", ...)
	 * @param help Help string which defines the Trace Level
	 *
	 * @return User trace level code
	 */
	public synchronized int setUserLevel(String user, String label, String help)
	{
           // The returned code is a level value that can be OR-ed into the current level, as main
           // does, and passed to log.
           return loggerImpl.setUserLevel(user, label, help);
	}

	/** Set a User defined trace level.
	 *
	 * Uses the user string as the level label.
	 *
	 * @param user User defined trace string.
	 * @param help Help string which defines the Trace Level
	 *
	 * @return User trace level code
	 */
	public synchronized int setUserLevel(String user, String help)
	{
		// Calls the three-argument form, using the user string as the label, while already holding
		// this object's lock.
		return setUserLevel(user, user, help);
	}

	/** Get the number of logging levels.
	 *
	 * @return Number of trace logging levels
	 */
	public synchronized int getNumberOfLevels()
	{
           return loggerImpl.getNumberOfLevels();
	}

        /** Set the format string for the time display in the log files
          */
	public synchronized void setDateTimeFormat(String format)
                              throws TraceException
	{
          loggerImpl.setDateTimeFormat(format);
	}
	
	/**
	 * Set the standardized Tibco trace inputs.
	 * 
	 * @param appID - the application ID
	 * @param defaultCategory - the defaults category
	 * @param productID - the product ID
	 */
	public synchronized void setTraceStandardDefaults(String appID, String defaultCategory, String productID) 
		throws TraceException {
		// Only stores the defaults in the logger; nothing is written here.
		this.loggerImpl.setTraceStandardDefaults(appID, defaultCategory, productID);
	}
	
	//-------------------------------------------------------------------------------------------
	// Methods: Determine what level should be logged
	//-------------------------------------------------------------------------------------------

	/** Determine if a specific logging level is on.
	 *
	 * @param lvl Trace logging level
         *
	 * @return true indicates the level is on, false means the level is off
	 */
	public synchronized boolean isLevelOn(int lvl)
	{
           return loggerImpl.isLevelOn(lvl);
	}

	/** Get string name for a specific logging level.
	 *
	 * @param lvl Trace logging level
	 *
	 * @return String representing logging level
	 */
	public synchronized String getLevelString(int lvl)
	{
           return loggerImpl.getLevelString(lvl);
	}

	/** Get the logging level.
	 *
	 * @return Trace logging level
	 */
	public synchronized int getLevel()
	{
           return loggerImpl.getLevel();
	}

	/** Get maximal logging level.
         *
         * @return Maximum trace logging level
         */
        public synchronized int getMaxLevel()
        {
           return loggerImpl.getMaxLevel();
        }

        /** Get the logging directory name.
         *
         * @return Trace logging directory name
         */
        public synchronized String getDirectoryName()
        {
           return loggerImpl.getDirectoryName();
        }

        /** Get the logging file name.
         *
         * @return Trace logging file name
         */
        public synchronized String getFileName()
        {
           return loggerImpl.getFileName();
        }

        /** Get the log file size in bytes.
         *
         * @return Trace log file size in bytes
         */
        public synchronized long getFileSize()
        {
           return loggerImpl.getFileSize();
        }

        /** Get the maximum number of log files.
         *
         * @return Trace maximum number of log files
         */
        public synchronized long getMaxFile()
        {
           return loggerImpl.getMaxFile();
        }

	/**
	 * Label and help strings come from the logger, which holds them for both built-in and user
	 * levels.
	 */
	public synchronized String getLevelLabelString(int lvl)
	{
           return loggerImpl.getLevelLabelString(lvl);
	}

	public synchronized String getLevelHelpString(int lvl)
	{
           return loggerImpl.getLevelHelpString(lvl);
	}

	/** Get the OutputStream object for a tracer.
         *
         * @return Stream object for a trace.
         */
        public OutputStream getOutputStream()
	{
	    // Not synchronized, unlike the other accessors, so writes through the returned stream do
	    // not take this object's lock.
	    return loggerImpl.getOutputStream();
	}

	/** Append message to the log file based on level and given message string.
	 *
	 * @param lvl Trace logging Level
	 * @param msg Message to be appended
	 */
	public synchronized void log(int lvl, String msg)
	{
           loggerImpl.log(lvl, msg);
	}

	/** Append message to the log file based on level and given error code and message.
	 *
	 * @param lvl Trace logging Level
	 * @param systemError System error code to be noted in this record.
	 * @param msg Message to be appended
	 */
	public synchronized void log(int lvl, int systemError, String msg)
	{
           loggerImpl.log(lvl, systemError, msg);
	}

        /** Append a record for the given exception to the log file based on level.
         *
	 * @param lvl Trace logging Level
	 * @param e Exception for this trace record
         */
	public synchronized void log(int lvl, Throwable e)
	{
        	loggerImpl.log(lvl, e);
	}
    
	/** Append message to the log file based on level and given message and exception.
     *
	 * The record is only written if the level is on.
     *
	 * @param lvl Trace logging Level
	 * @param msg Message to be appended
	 * @param e Exception for this trace record
     */
	public synchronized void log(int lvl, String msg, Throwable e)
	{
            // The level check here avoids building the call when the level is off; the
            // four-argument form below has no such check here and leaves the test to the logger.
            if( this.isLevelOn(lvl) == true ){
               // A system error code of 0 is passed when the caller gives none.
               log( lvl, 0, msg, e );
            }
	}

        /** Append message to the log file based on level and given error code, message and exception.
         *
         * @param lvl Trace logging Level
         * @param systemError System error code to be noted in this record.
         * @param msg Message to be appended
         * @param e Exception for this trace record
         */
	public synchronized void log(int lvl, int systemError, String msg, Throwable e)
	{
           loggerImpl.log(lvl, systemError, msg, e);
	}
	/**
	 * Records logged with a category are dropped: nothing is written at any level.
	 */
	public synchronized void log(int lvl, String category, int systemError, String msg, Throwable e)
	{
		// Intentionally does nothing.
	}
	
	/**
	 * Returns the full stack trace as one line, so a single log record holds it. The declared
	 * Exception is never thrown by the body shown.
	 */
	public static String getStackTrace(final Throwable inThrowable)
		throws Exception {

		StringBuffer theStackTrace = null;

		/*
		 * Create a place for the stack trace
		 */
		ByteArrayOutputStream aByteArrayOutputStream =
			new ByteArrayOutputStream();

		/*
		 * Create a way to write to the stack trace
		 */
		PrintWriter aPrintWriter = new PrintWriter(aByteArrayOutputStream);

		/*
		 * Have the exception publish its stack trace
		 */
		inThrowable.printStackTrace(aPrintWriter);

		/*
		 * Get it all written to the buffer
		 */
		aPrintWriter.flush();

		/*
		 * Create the string buffer
		 */
		theStackTrace = new StringBuffer( aByteArrayOutputStream.toString() );

		/*
		 * Clean up our temporary resources
		 */
		aPrintWriter.close();
		// Closing a ByteArrayOutputStream has no effect; the text was already copied out above.
		aByteArrayOutputStream.close();

		aPrintWriter = null;
		aByteArrayOutputStream = null;

		/*
		 * Convert the multi-line stack trace to a single line by
		 * replacing line feeds, carriage returns and tabs with
		 * space characters.
		 */
		char theChar = (char) 0;

		// Each of LF, CR and tab becomes one space, so the length stays the same. A CRLF line end
		// turns into two spaces, e.g. "a\r\n\tb" becomes "a   b".
		for ( int index = 0; index < theStackTrace.length(); index++ ) {

			theChar = theStackTrace.charAt( index );

			if ( theChar == '\n' || theChar == '\r' || theChar == '\t' ) {
				theStackTrace.setCharAt( index, ' ' );
			}

		}

		return theStackTrace.toString();

	}

	//-------------------------------------------------------------------------------------------
	// Test Program
	//-------------------------------------------------------------------------------------------

	/** Test the trace program.
	 */
	public static void main(String[] args)
	{
            try {
               Trace trace = new Trace();
               Integer level = null;

               // Without an argument the test uses DEFAULT_LEVEL; otherwise args[0] is parsed as
               // an integer and a non-numeric value throws NumberFormatException, which the catch
               // below reports.
               if (args.length < 1) {
                   level = new Integer(DEFAULT_LEVEL);
               } else {
                   level = new Integer(args[0]);
               }
               int SAP = 0;
               int i = DEFAULT_LEVEL;

               trace.setLevel(level.intValue());

               trace.log(ALWAYS,  "Trace for ALWAYS  " + ALWAYS  + " is \"ALWAYS\" on!");
               trace.log(INFO,    "Trace for INFO    " + INFO    + "  is on");
               trace.log(WARNING, "Trace for WARNING " + WARNING + " is on");
               trace.log(ERROR,   "Trace for ERROR   " + ERROR   + " is on");
               trace.log(DEBUG,   "Trace for DEBUG   " + DEBUG   + " is on");
               trace.log(AMI,     "Trace for AMI     " + AMI     + " is on");

               // Registers 31 user levels and turns each one on by OR-ing it into the current
               // level, so all earlier levels stay active.
               for (int j = 1; j < 32; j++) {
		trace.log(ALWAYS, "Setting User"+j+" string");
               	String userStr = "User" + j;
                 SAP = trace.setUserLevel(userStr, userStr + " trace level");
                 i = trace.getLevel() | SAP;
                 trace.setLevel(i);
                 // Logged at the new user level, which was just enabled, so this line is written
                 // if the registration worked.
                 trace.log(SAP, "Trace for " + trace.getLevelString(SAP) + " is on");
	       }

               trace.log(ALWAYS, "End of test");
            } catch (Exception e) {
                // Reports to standard out, and the stack trace to standard error, because the
                // trace itself may be what failed.
                System.out.println("Cautght Exception: " + e.getMessage() );
                e.printStackTrace();
            }
       }
}
