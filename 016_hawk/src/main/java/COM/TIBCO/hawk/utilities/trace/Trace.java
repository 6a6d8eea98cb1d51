package COM.TIBCO.hawk.utilities.trace;

import COM.TIBCO.hawk.utilities.EventLogTrace.EventLogClass;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.exception.HawkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Trace facility used in HAWK.<br>
 * This class provides the following features:
 * <ul>
 *      <li>The ability to specify the directory (path) of the log file</li>
 *      <li>The ability to specify the name of the log file</li>
 *      <li>Selective logging in determined by a trace level bitmask</li>
 *      <li>Automatic simple, indexed log file rollover at a specified size threshold</li>
 *      <li>A number of trace levels are predefined: ALWAYS, INFO, WARNING, ERROR, DEBUG, AMI </li>
 *      <li>New trace levels can be added by the user</li>
 *      <li>Timestamping each log entry</li>
 *      <li>Logging of stack traces</li>
 * </ul>
 */
public class Trace
{
    /**
     * Default constructor.
     * By default, printing to "stderr" only.
     */
    public Trace ()
    {
        this((String) null);
    }

    /**
     * Default constructor.
     * By default, printing to "stderr" only.
     */
    public Trace (String EventSource)
    {
        _setDefaultValues();
        if (EventSource != null) {
            CheckForNtOs();
            if (IsThisNTOs) {
                EventLogObject = new EventLogClass();
                EventLogObject.RegisterMyEventSource(EventSource);
            }
        }
    }

    /**
     * Copy constructor.
     */
    public Trace (Trace trace)
    {
        // The context object itself is assigned, so both Trace instances share and change the same
        // settings.
        m_c = trace.m_c;
    }

    /**
     * Constructor that takes [-trace_level, -trace_directory, -trace_filename, -trace_maxfilesize, -trace_maxfilenum] <br>
     * from the command object..
     */
    public Trace (Command command) throws HawkException
    {
        this(
            command.get(TraceCommand.TRACE_LEVEL) == null ? DEFAULT_LEVEL : ((Integer) command.get(TraceCommand.TRACE_LEVEL)).intValue() , 
            (String) command.get(TraceCommand.TRACE_DIRECTORY),
            (String) command.get(TraceCommand.TRACE_FILENAME),
            command.get(TraceCommand.TRACE_MAXFILESIZE) == null ? 0L : ((Long) command.get(TraceCommand.TRACE_MAXFILESIZE)).longValue(),
            command.get(TraceCommand.TRACE_MAXFILENUM) == null ? 0L : ((Long) command.get(TraceCommand.TRACE_MAXFILENUM)).longValue());        
    }

    /**
     * Constructor that takes [-trace_level, -trace_directory, -trace_filename, -trace_maxfilesize, -trace_maxfilenum] <br>
     * from the command object..
     */
    public Trace (Command command, String EventSource) throws HawkException
    {
        this(
            command.get(TraceCommand.TRACE_LEVEL) == null ? DEFAULT_LEVEL : ((Integer) command.get(TraceCommand.TRACE_LEVEL)).intValue() , 
            (String) command.get(TraceCommand.TRACE_DIRECTORY),
            (String) command.get(TraceCommand.TRACE_FILENAME),
            command.get(TraceCommand.TRACE_MAXFILESIZE) == null ? 0L : ((Long) command.get(TraceCommand.TRACE_MAXFILESIZE)).longValue(),
            command.get(TraceCommand.TRACE_MAXFILENUM) == null ? 0L : ((Long) command.get(TraceCommand.TRACE_MAXFILENUM)).longValue(),
            EventSource);        
    }

    /**
     * Constructor that takes [level, directory name, file name, file size, file max].
     * Passing null in directory or filename keeps the default for that setting
     * (the default output is "stderr"). Passing 0 for level, size, or number
     * will specify the default value.
     */
    public Trace (int level, String dirName, String fileName, long fileSize, long maxFile) throws TraceException
    {
        this(level, dirName, fileName, fileSize, maxFile, null);
    }

    /**
     * Constructor that takes [level, directory name, file name, file size, file max, event source].
     * Passing null in directory or filename keeps the default for that setting
     * (the default output is "stderr"). Passing 0 for level, size, or number
     * will specify the default value.
     */
    public Trace (int level, String dirName, String fileName, long fileSize, long maxFile, String EventSource) throws TraceException
    {
        _setDefaultValues();
        // Passing 0 (ALWAYS) leaves the default in place. Any other value is checked by setLevel.
        if (level != DEFAULT_LEVEL)
        setLevel(level);

        if(dirName != null)
            setDirectoryName(dirName);

        if(fileName != null)
            setFileName(fileName);

        if (fileSize != 0L)
        setFileSize(fileSize);

        if (maxFile != 0L)
        setMaxFile(maxFile);

        if (EventSource != null) {
            CheckForNtOs();
            if (IsThisNTOs) {
                EventLogObject = new EventLogClass();
                EventLogObject.RegisterMyEventSource(EventSource);
            }
        }
    }

    /**
     * Constructor that takes [level, file name, file size, file max].
     * Passing null in the file name will specify 
     * that the trace is not to be directed to a file, but to "stderr" instead. Passing 
     * 0 for level, size, or number will specify the default value. If a file name is 
     * specified, its parent path will be used as the directory and its
     * last component as the file name.
     */
    public Trace (int level, String fileName, long fileSize, long maxFile) throws TraceException
    {
        _setDefaultValues();

        if (level != DEFAULT_LEVEL)
        setLevel(level);

        if(fileName != null) {
            //This should extract the directory name and file name
            File file = new File(fileName);
            String parentName = file.getParent();
            String dName = null;
            String fName = file.getName();

            //If parentName is null, let's say it is local directory
            if (parentName == null)
                parentName = ".";

            // A bare file name is resolved against the working directory. For example, "x.log"
            // uses the absolute path of ".".
            File parentFile = new File(parentName);
            dName = parentFile.getAbsolutePath();

            setDirectoryName(dName);    
            setFileName(fName);
        }

        if (fileSize != 0L)
        setFileSize(fileSize);

        if (maxFile != 0L)
        setMaxFile(maxFile);
    }

    /**
     * This method is used to set the rollover mode to be the standard rollover method.<br>
     * If used, rollover files will look like:<br>
     * <code>    MyFile.001</code><br>
     * instead of the Trace's standard rollover file naming.<br>
     */
    public static void useStdRollover(){
        useStdRollover = true;
    }

    /**
     * Set the trace level. This specification enables and disables trace output.
     * New trace levels are created by setUserLevel(String User).
     * @param level   A bitwise accumulative set of trace
     *                values to be printed/logged. For example 0 means ALWAYS. 1 means
     *                INFO. 2 means WARNING etc...  Any combination of values can be
     *                ORed together e.g., (INFO | WARNING) (or 3). A negative value
     *                turns all levels on.
     */
    public synchronized void setLevel(int level) throws TraceException
    {
        // MIN_LEVEL is -1, so -1 is the only negative value accepted. It is stored as MAX_LEVEL,
        // which sets every bit and turns every level on.
        if(level >= MIN_LEVEL && level <= MAX_LEVEL){
            if(level < 0) {
                level = MAX_LEVEL;
            }
            m_c.level = level;
            return;
        } else {
            throw new TraceException(4, "Trace level specified (" +level+ ") is out of legal range (" +MIN_LEVEL+ " to " +getMaxLevel()+ ")");
        }
    }

    /**
     * Set the trace path directory name. [Default: ./]
     * @param dirName The path for the trace files.
     */
    public synchronized void setDirectoryName(String dirName) throws TraceException
    {
        boolean changed = true;

        if (dirName == null)
            throw new TraceException(3, "Null Trace directory name specified");

        if (dirName.length() == 0)
            throw new TraceException(4, "Zero length Trace directory name specified");

        //Validate new directoryName
        _validateDirectoryName(dirName);

        //Is this a new dir name
        if (m_c.dirName != null){
            changed = !m_c.dirName.equals(dirName);
        }   

        if (changed)
        {
            //close/rename current and remove oldest
            _rolloverFile();

            //Set the new directory
            m_c.dirName = dirName;

            //Open new file
            m_c.createIndex = 0;
            // The next index comes from the files already present in the new directory, so new
            // rollovers continue after the highest existing index.
            _readCreateIndex();
            _setRemoveIndex();
            _rolloverFile();
            _openCurrentFile();
        }
    }

    /**
     * Set the trace file name. [Default: stderr].
     * The names "stderr" and "stdout" direct trace data to those streams.<br>
     * The name is parsed into two parts: base and extension.  <br>
     * Rolled over trace files are named from the base, an index and <br>
     * the extension; for example "filename.log" would correspond to <br>
     * "filename_001.log", etc.
     *
     * @param fileName The name of the trace file.
     *
     * @throws <code>TraceException</code> on bad input.
     */
    public synchronized void setFileName(String fileName) throws TraceException
    {
        boolean changed = true;
        
        if (fileName == null)
            throw new TraceException(3, "Null Trace file name specified");

        if (fileName.length() == 0)
            throw new TraceException(4, "Zero length Trace file name specified");

        //Is this a new file name
        if (m_c.fileName != null){
            changed = !m_c.fileName.equals(fileName);
        }   

        if (changed)
        {
            //close/rename current and remove oldest
            _rolloverFile();

            //Set the new file name
            m_c.fileName = fileName;

            //Save whether this is stderr/stdout
            if (m_c.fileName.equalsIgnoreCase(s_stderr)) {
                m_c.isStderr = true;
                m_c.isStdout = false;
            }
            else if (m_c.fileName.equalsIgnoreCase(s_stdout)) {
                m_c.isStdout = true;
                m_c.isStderr = false;
            }
            else {
                m_c.isStderr = false;
                m_c.isStdout = false;
            }
            
            //Set fileBase and fileExt
            _parseFileName(fileName);
            
            //Open new file
            m_c.createIndex = 0;
            _readCreateIndex();
            _setRemoveIndex();
            // The second rollover renames any file already carrying the new name out of the way.
            // _openCurrentFile creates the file anew, which would otherwise discard that file's
            // contents.
            _rolloverFile();
            _openCurrentFile();
        }
    }

    /**
     * Sets the maximum size of the individual trace files in Kbytes. [Default: 1024]<br>
     * The actual limit is fileSize * 1024 bytes. If the file is larger than the limit in <br>
     * the previous block write, the file is closed, rolled over and a new file opened.
     *
     * @param fileSize Maximum size of each trace file in Kbytes.
     *
     * @throws <code>TraceException</code> on bad input.
     */
    public synchronized void setFileSize(long fileSize) throws TraceException
    {
        if (fileSize < MIN_FILE_LENGTH)
            throw new TraceException(4, "Trace file size specified (" +fileSize+ "K) is less than the allowable minimum (" +MIN_FILE_LENGTH+ "K)");

        // The size is stored in bytes. For example, the minimum 1024 K gives 1048576 bytes, and
        // getFileSize divides by 1024 again.
        m_c.fileSize = fileSize * 1024L; 
    }

    /**
     * Set the number of trace files. [Default: 4]. <br>
     * If the number is lowered, older files exceeding the new max are removed.
     *
     * @param maxFile The maximum number of trace files.
     *
     * @throws <code>TraceException</code> on bad input.
     */
    public synchronized void setMaxFile(long maxFile) throws TraceException
    {
        if (!(maxFile >= 1 && maxFile <= MAX_FILE_INDEX))
            throw new TraceException(4, "Maximum number of trace files specified (" +maxFile+ ") is out of the allowable range (1 to " +MAX_FILE_INDEX+ ")");

        //Create a temp max-files value
        long oldMaxFile = m_c.maxFile;
        // removeIndex must be recomputed from the new maxFile before the walk that starts from it.
        m_c.maxFile = maxFile;
        _setRemoveIndex();

        //If we are removing a file, remove this last one also
        if (maxFile < oldMaxFile)
        {
            String oldFileName;
            File oldFile;
            long i = m_c.removeIndex;

            //Now remove any oldest files beyond new maxFile
            //(the wrapping index never reaches 0, so there is nothing to walk to while createIndex is 0)
            while (m_c.createIndex > 0 && i != m_c.createIndex) {

                //Create the old filename
                if (useStdRollover){
                    oldFileName = m_c.fileName + "." + _getIndexString(i);
                } else if (m_c.fileExt == null){
                    oldFileName = m_c.fileBase + "_" + _getIndexString(i);
                } else {
                    oldFileName = m_c.fileBase + "_" + _getIndexString(i) + m_c.fileExt;
                }

                //Create the file instance
                oldFile = new File(m_c.dirName, oldFileName);

                //Remove any oldFiles that were beyond this maxFile limit
                if (oldFile.exists()){
                    oldFile.delete(); 
                }

                //Decrement index and wrap
                i--;
                if (i <= 0)
                    i = MAX_FILE_INDEX;
            }
        }
    }

    /**
     * Set a trace level for user output.
     * This specification enables and disables
     * trace output for a specific category.
     * @param user          This string will be output as a trace
     *                      level label in trace output.
     * @param label         A descriptive label for this trace level.
     * @param help          This string describes this trace level in remote helps.
     */
    public synchronized int setUserLevel(String user, String label, String help)
    {
        boolean found = false;
        int code = 0;

        // The search only runs for names shorter than userLength. Stored names are padded, so the
        // search compares against the padded form of the argument.
        if (user.length() <= (m_c.userLength - 1))
        {
            //search user table for string
            Enumeration theKeys = m_c.userTable.keys();
            while (theKeys.hasMoreElements()){
                Integer theKey = (Integer) theKeys.nextElement();
                TraceUserCode traceUserCode = (TraceUserCode) m_c.userTable.get(theKey);
                if (traceUserCode.getUser().equals(_adjustString(user))){
                    found = true;
                    code = traceUserCode.getCode();
                    break;
                }
            }
        }

        if (found){
            log(WARNING, 0, "User level: " +user+ " already exists!");
        } else {
            // The table holds at most 32 levels, one per bit of an int mask plus ALWAYS. When the
            // table is full, nothing is added and 0 is returned.
            if (m_c.userTable.size() < 32) {
                //Add new user string to user table
                TraceUserCode userCode = null;
                _checkAndSetCodeLength(user);
                code = _getNextCode();
                userCode = new TraceUserCode(code,user,label,help);
                m_c.userTable.put(new Integer(code),userCode);
                // Adding a level can raise userLength, so every stored label is re-padded to the
                // new width.
                _setCodeStrings();
            }                                                                                   
        }

        //return new (or found) error code
        return code;
    }

    /**
     * Set a trace level for user output, defaulting the label to the user string.
     * This specification enables and disables
     * trace output for a specific category.
     * @param user          This string will be output as a trace
     *                      level label.
     * @param help          This string describes this trace level in remote helps.
     */
    public synchronized int setUserLevel(String user, String help)
    {
        return setUserLevel(user, user, help);
    }

    /**
     * Get the number of trace levels defined
     */
    public synchronized int getNumberOfLevels()
    {
        return (m_c.userTable.size());
    }

    /**
     * Set the date and time format controls. [Default: DEFAULT_DATE_TIME_FORMAT]
     * This specification uses the formatting codes of:
     *     java.text.SimpleDateFormat(String);
     * @param format The format controls are contained in a string: formatStr.
     *
     * @throws <code>TraceException</code> on bad input.
     */
    public synchronized void setDateTimeFormat(String format) throws TraceException
    {
        if (format == null)
            throw new TraceException(3, "Null Trace date/time format specified");

        m_c.dtFormatStr = format;
        m_c.dtFormat = new SimpleDateFormat(m_c.dtFormatStr);
    }


    /**
     * Set Tibco standard time format, application ID, default category, and product ID strings.
     * This specification uses the formatting codes of:
     *     java.text.SimpleDateFormat(String);
     * @param appID The application ID string inserted into trace output.
     * @param defaultCategory A category to be used unless a category is specified
     * @param productID The product ID to be displayed with the error code.
     */
    public synchronized void setTraceStandardDefaults(String appID, String defaultCategory, String productID)
     throws TraceException
    {
        m_c.dtFormatStr = TIBCO_DATE_TIME_FORMAT;
        m_c.dtFormat = new SimpleDateFormat(m_c.dtFormatStr, Locale.ENGLISH);
        m_c.appID = appID;
        m_c.defaultCategory = defaultCategory;
        m_c.productID = productID;
        // In standard format the error number is shown as six digits. For example, 42 gives
        // "000042".
        m_c.codeFormat = new DecimalFormat("000000");
        
        //Set shorter user tags for these levels
        ((TraceUserCode)m_c.userTable.get(new Integer (INFO))).user = "Info";
        ((TraceUserCode)m_c.userTable.get(new Integer (WARNING))).user = "Warn";
        ((TraceUserCode)m_c.userTable.get(new Integer (ERROR))).user = "Error";
        ((TraceUserCode)m_c.userTable.get(new Integer (DEBUG))).user = "Debug";
        ((TraceUserCode)m_c.userTable.get(new Integer (ALWAYS))).user = "Always";
        ((TraceUserCode)m_c.userTable.get(new Integer (AMI))).user = "Ami";
    }


    /**
     * Get the specified trace level's status (on/off).
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, etc.) or can be of any defined user level.
     */
    public synchronized boolean isLevelOn(int code)
    {
        boolean isOn = false;

        // ALWAYS (0) already passes the mask test for any level. ERROR is forced on, so errors are
        // logged even when its bit is cleared.
        if(code == ALWAYS || code == ERROR) {
            isOn = true;
        }
        else {
            // All bits of a code must be set in the mask. For example, level 3 passes INFO (1) and
            // WARNING (2) but fails ERROR|INFO (5).
            isOn = ((m_c.level & code) == code);
        }
        
        return(isOn);
    }


    /**
     * Get the string for the desired trace level (useful for user defined levels).
     * This string will be output as a trace level label in trace output.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, etc.) or can be of any defined user level.
     */
    public synchronized String getLevelString(int code)
    {
        String s = null;

        TraceUserCode userCode = (TraceUserCode) m_c.userTable.get(new Integer (code));
        
        if(userCode != null) {
            s = userCode.user;
        }
        
        return(s);
    }
    
    
    /**
     * Get the current trace level which can be a combination of several ORed values.
     * @return The bitmask for the defined user levels: each level has a unique bit
     *         position for a mask value.
     */
    public synchronized int getLevel ()
    {
        return m_c.level;
    }


    /**
     * Get the maximum trace level.
     * @return The maximum trace level
     */
    public synchronized int getMaxLevel()
    {
        return _getNextCode() - 1;
    }


    /**
     * Get the trace path directory name.
     * @return The path for the trace files.
     */
    public synchronized String getDirectoryName()
    {
        return m_c.dirName;
    }


    /**
     * Get the trace file name.
     * @return The name of the trace file.
     */
    public synchronized String getFileName()
    {
        return m_c.fileName;
    }


    /**
     * Gets the maximum size of the individual trace files in Kbytes.
     *
     * @return fileSize Maximum size of each trace file in Kbytes.
     */
    public synchronized long getFileSize()
    {
        return m_c.fileSize / 1024L;
    }


    /**
     * Get the number of trace files.
     */
    public synchronized long getMaxFile()
    {
        return m_c.maxFile;
    }


    /**
     * Get the string for the label of the specified trace level.
     * This is useful for user defined levels.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, etc.) or can be of any defined user level.
     */
    public synchronized String getLevelLabelString(int code)
    {
        String s = null;

        TraceUserCode userCode = (TraceUserCode) m_c.userTable.get(new Integer (code));

        if(userCode != null) {
            s = userCode.label;
        }

        return(s);
    }


    /**
     * Get the string for the help of the specified trace level.
     * This is useful for user defined levels.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, etc.) or can be of any defined user level.
     */
    public synchronized String getLevelHelpString(int code)
    {
        String s = null;

        TraceUserCode userCode = (TraceUserCode) m_c.userTable.get(new Integer (code));

        if(userCode != null) {
            s = userCode.help;
        }
        
        return(s);
    }    


    /**
     * Get an OutputStream which can be used to write to the Trace file
     * @return OutputStream of the Trace file, or stderr, or stdout
     */
    public OutputStream getOutputStream()
    {
        OutputStream outStream = null;
        
        if(m_c.isStderr) {
            outStream = System.err;
        }
        else if(m_c.isStdout) {
            outStream = System.out;
        }
        else {
            outStream = m_c.fStream;
        }
        
        return(outStream);
    }


    /**
     * Log a string message to the trace output.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, DEBUG, AMI) or can be of any defined user level.
     * @param msg The message to be printed in the trace file/stream.
     */
    public synchronized void log(int code, String msg)
    {
        if(isLevelOn(code)) {
        
            // An error number of 0 prints no "n:" prefix in default style.
            log(code, 0, msg);
        }
    }


    /**
     * Log a string error message to the trace output.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, DEBUG, AMI) or can be of any defined user level.
     * @param error The error number to be printed in the trace file/stream.
     * @param msg The message to be printed in the trace file/stream.
     */
    public synchronized void log(int code, int error, String msg)
    {
        if(isLevelOn(code)) {
        
            try {
                String errorCode = "";
                if(error != 0) {
                    // A non-zero error is printed as, for example, "12:" before the message.
                    errorCode = error + ":";
                }
                String outStr;
                // When appID is set, standard format is used. This happens only after
                // setTraceStandardDefaults, which also sets codeFormat.
                if (m_c.appID == null) {                // Default type trace format
                    outStr = 
                        getLevelString(code) + 
                        _getDateTimeString() + " " + errorCode + msg;
                }
                else {                                  // Tibco standard format
                    //Do not append prefix
                    outStr = _getDateTimeString() + " " + m_c.appID + " " +
                        getLevelString(code) + " " + "[" + m_c.defaultCategory + "] " +
                        "[" + m_c.productID + "-" + m_c.codeFormat.format(error) + "] " + msg;
                }
                writeStringToLog(code, outStr);
            }
            catch(Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }
    

    /**
     * Log a stack trace to the trace output.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, DEBUG, AMI) or can be of any defined user level.
     * @param e The exception whose stack trace is to be printed in the trace file/stream.
     */
    public synchronized void log(int code, Throwable e)
    {
        if(isLevelOn(code)) {
        
            try {
                Throwable err = e;

                // Reflection wrappers are unwrapped so the logged stack is the one from the
                // invoked method.
                if(e instanceof InvocationTargetException) {
                    err = ((InvocationTargetException)e).getTargetException();
                }
                
                String outStr;
                if (m_c.appID == null) {                // Default type trace format
                    outStr = 
                        getLevelString(code) + _getDateTimeString() + " " + getStackTrace(err);
                }
                else {                                  // Tibco standard format
                    //Do not append prefix
                    outStr = _getDateTimeString() + " " + m_c.appID + " " +
                        getLevelString(code) + " " + "[" + m_c.defaultCategory + "] " +
                        "[" + m_c.productID + "-" + m_c.codeFormat.format(0) + "] " + getStackTrace(err);
                }
                                
                writeStringToLog(code, outStr);
            }
            catch(Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }


    /**
     * Log a string message and stack trace to the trace output.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, DEBUG, AMI) or can be of any defined user level.
     * @param msg The message to be printed in the trace file/stream.
     * @param e The exception whose stack trace is to be printed in the trace file/stream.
     */
    public synchronized void log(int code, String msg, Throwable e)
    {
        if(isLevelOn(code)) {
        
            log(code, 0, msg, e);
        }
    }


    /**
     * Log a string error message and stack trace to the trace output.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, DEBUG, AMI) or can be of any defined user level.
     * @param error The error number to be printed in the trace file/stream.
     * @param msg The message to be printed in the trace file/stream.
     * @param e The exception whose stack trace is to be printed in the trace file/stream.
     */
    public synchronized void log(int code, int error, String msg, Throwable e)
    {
        if(isLevelOn(code)) {
        
            try {
                Throwable err = e;

                if(e instanceof InvocationTargetException) {
                    err = ((InvocationTargetException)e).getTargetException();
                }
                
                String errorCode = "";
                if(error != 0) {
                    errorCode = error + ":";
                }
                String outStr;
                if (m_c.appID == null) {                // Default type trace format
                    outStr = 
                        getLevelString(code) + _getDateTimeString() + " " + errorCode + msg + " " + getStackTrace(err);
                }
                else {                                  // Tibco standard format
                    //Do not append prefix
                    outStr = _getDateTimeString() + " " + m_c.appID + " " +
                        getLevelString(code) + " " + "[" + m_c.defaultCategory + "] " +
                        "[" + m_c.productID + "-" + m_c.codeFormat.format(error) + "] " + msg + " " + getStackTrace(err);
                }

                writeStringToLog(code, outStr);
            }
            catch(Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }


    /**
     * Log a string error message and stack trace to the trace output.
     * @param code The coded level can one of the predefined levels(e.g., ALWAYS,
     *             INFO, WARNING, DEBUG, AMI) or can be of any defined user level.
     * @param category The category to be printed in the trace file/stream.
     * @param error The error number to be printed in the trace file/stream.
     * @param msg The message to be printed in the trace file/stream.
     * @param e The exception whose stack trace is to be printed in the trace file/stream.
     */
    public synchronized void log(int code, String category, int error, String msg, Throwable e)
    {
        if(isLevelOn(code)) {
        
            try {
                Throwable err = e;

                if(e instanceof InvocationTargetException) {
                    err = ((InvocationTargetException)e).getTargetException();
                }
                
                String outStr;
                //Do not append prefix
                outStr = _getDateTimeString() + " " + m_c.appID + " " +
                    getLevelString(code) + " " + "[" + category + "] " +
                    "[" + m_c.productID + "-" + m_c.codeFormat.format(error) + "] " + msg + (e == null ? "" : " " + getStackTrace(err));

                writeStringToLog(code, outStr);
            }
            catch(Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }
    

    /**
     * Print a String to the currently configured Trace file or stderr/stdout.
     * When an NT event source is registered, stream output goes to the event log
     * instead (INFO, WARNING and ERROR only).
     * @param inCode The level of the message.
     * @param inString The String to be printed out.
     */
    private void writeStringToLog(int inCode, String inString) throws Exception {
        if (!m_c.isStderr && !m_c.isStdout) {
            // The size check runs before the write, so a file can exceed the limit by one message
            // before it rolls over.
            _rolloverFileIfTooBig();
            m_c.fStream.write(inString.getBytes());
            m_c.fStream.write('\n');
            m_c.fStream.flush();
        }
        else {
            // When an event source is registered on NT, stream output goes only to the event log,
            // and levels other than INFO, WARNING and ERROR are dropped.
            if (IsThisNTOs && EventLogObject != null) {
                if ((inCode & (INFO | WARNING | ERROR)) != 0)
                    LogToEventLog(inCode, inString);
            }
            else if (m_c.isStdout) {
                System.out.println(inString);
            }
            else { //stderr by default
                System.err.println(inString);
            }
        }
    }


    /**
     * Return a String of the exception stack trace.
     * @param inThrowable The Throwable object to get the stack trace from.
     */
    public static String getStackTrace (Throwable inThrowable)
        throws Exception
    {
        StringBuffer theStackTrace = null;
        PrintWriter aPrintWriter = null;
        ByteArrayOutputStream aByteArrayOutputStream = null;

        aByteArrayOutputStream = new ByteArrayOutputStream();
        aPrintWriter = new PrintWriter(aByteArrayOutputStream);
        inThrowable.printStackTrace(aPrintWriter);
        aPrintWriter.flush();
        theStackTrace = new StringBuffer(aByteArrayOutputStream.toString());
        aPrintWriter.close();
        aByteArrayOutputStream.close();
        aPrintWriter = null;
        aByteArrayOutputStream = null;

        // Convert newline, carriage returns, and tabs to spaces
        for (int index = 0; index < theStackTrace.length(); index++) {
            char theChar = theStackTrace.charAt(index);

            if ((theChar == '\n') || (theChar == '\r') || (theChar == '\t'))
                theStackTrace.setCharAt(index, ' ');
        }

        return (theStackTrace.toString());
    }


    /**
     * Check for Windows NT or Windows 2000 OS
     */
    private void CheckForNtOs()
    {
        String OsNameStr = System.getProperty("os.name");

        // Only these two exact os.name values enable event log output.
        IsThisNTOs = (OsNameStr.equals("Windows NT") || OsNameStr.equals("Windows 2000"));
    }


    /**
     * Log event to Windows NT or 2000 Event Log
     */
    private void LogToEventLog(int code, String outStr)
    {
        // Only exact codes match here. A combined code such as INFO|DEBUG reaches the default
        // branch and is not reported.
        switch (code) {
        case INFO :
            EventLogObject.ReportMyEventToEventLog(EventLogClass.EVENTLOG_INFORMATION_TYPE, 
                HAWK_APPLICATION_INFORMATION, outStr);
            break;
        case WARNING :
            EventLogObject.ReportMyEventToEventLog(EventLogClass.EVENTLOG_WARNING_TYPE, 
                HAWK_APPLICATION_WARNING, outStr);
            break;
        case ERROR :
            EventLogObject.ReportMyEventToEventLog(EventLogClass.EVENTLOG_ERROR_TYPE, 
                HAWK_APPLICATION_ERROR, outStr);
            break;
        default :
            break;
        }
    }


    /**
     * Add the ALWAYS, INFO, WARNING, ERROR, DEBUG, AMI levels to the user table.
     */
    private synchronized void _initUserTable()
    {
        int code = 0;
        m_c.userTable = new Hashtable (32);
        m_c.userLength = 0;

        // The order of these calls fixes the codes: each code is derived from the table size at
        // the moment of insertion, so reordering them would change ALWAYS, INFO, WARNING, ERROR,
        // DEBUG and AMI.
        code = setUserLevel(" "," ","Always to be logged");
        if(code != ALWAYS){
            log(ERROR, "Get of ALWAYS error code returned unexpected code [" +code+ "]");
        }

        code = setUserLevel("INFO","Information","Information trace setting");
        if(code != INFO){
            log(ERROR, "Get of INFO error code returned unexpected code [" +code+ "]");
        }

        code = setUserLevel("WARNING","Warning","Warning trace setting");
        if(code != WARNING){
            log(ERROR, "Get of WARNING error code returned unexpected code [" +code+ "]");
        }

        code = setUserLevel("ERROR","Error","Error trace setting");
        if(code != ERROR){
            log(ERROR, "Get of ERROR error code returned unexpected code [" +code+ "]");
        }

        code = setUserLevel("DEBUG","Debug","Debug trace setting");
        if(code != DEBUG){
            log(ERROR, "Get of DEBUG error code returned unexpected code [" +code+ "]");
        }

        code = setUserLevel("AMI","AMI","Debug AMI trace setting");
        if(code != AMI){
            log(ERROR, "Get of AMI error code returned unexpected code [" +code+ "]");
        }
    }


    /**
     * Set the Trace to the default values.
     * private, only used in the constructor.
     * @see #DEFAULT_LEVEL
     * @see #DEFAULT_DIRECTORY_NAME
     * @see #DEFAULT_FILE_NAME
     * @see #DEFAULT_MAX_FILE_LENGTH
     * @see #DEFAULT_MAX_FILE_INDEX
     */
    private synchronized void _setDefaultValues()
    {
        // A new context replaces the old one, so all settings restart from the defaults, including
        // a fresh level table.
        m_c = new TraceContext();
    
        //Add first levels to user table
        _initUserTable();
        
        //Now, set the data
        m_c.level = DEFAULT_LEVEL;
        m_c.dirName = DEFAULT_DIRECTORY_NAME;
        m_c.fileName = DEFAULT_FILE_NAME;
        m_c.fileSize = DEFAULT_MAX_FILE_LENGTH;
        m_c.isStderr = true;
        m_c.isStdout = false;
        m_c.fStream = null;
        m_c.createIndex = 0L;
        _setRemoveIndex();
        m_c.codeStrLen = 0;

        m_c.dtFormatStr = DEFAULT_DATE_TIME_FORMAT;
        m_c.dtBuffer = new StringBuffer();
        m_c.dtStatus = new FieldPosition(DateFormat.MILLISECOND_FIELD);
        m_c.dtFormat = new SimpleDateFormat(m_c.dtFormatStr);

        //Set the fileBase and fileExt
        _parseFileName(m_c.fileName);

        try {
            // The index walk in setMaxFile is skipped here because createIndex is still 0.
            setMaxFile(DEFAULT_MAX_FILE_INDEX);
        }
        catch (Exception e) {
            //This cannot happen: ignore
        }
    }


    /**
     * Obtain the current date/time string, formatted with the current
     * date/time pattern.
     */
    private String _getDateTimeString()
    {
        //Get the current date and time everytime:
        Date dateTime = new Date(System.currentTimeMillis());

        // The shared buffer is cleared before each stamp. Callers are synchronized, and that keeps
        // the buffer and the formatter from being used concurrently.
        m_c.dtBuffer.setLength(0);
        m_c.dtFormat.format(dateTime, m_c.dtBuffer, m_c.dtStatus);

        return m_c.dtBuffer.toString();
    }


    /**
     * Validate the directory name
     * @param dirName The directory name to be validated
     */
    private void _validateDirectoryName(String dirName)
    throws TraceException
    {
        //Check it is a valid directory
        File tmpFile = new File(dirName);
        // The directory must already exist and be writable; it is never created here.
        if (tmpFile.exists()){
            if (tmpFile.isDirectory()){
                if (!tmpFile.canWrite()){
                    throw new TraceException(TraceErrors.TRACE_NO_PERMISSION_ERR, 
                                             "No permission to write to directory [" + dirName + "]");
                }
            } else {
                //File is not a valid directory
                throw new TraceException(TraceErrors.TRACE_NO_DIR_ERR, 
                                             "Directory name [" + dirName + "] is not a valid directory");
            }
        } else {        
            //Directory does not exist
            throw new TraceException(TraceErrors.TRACE_NO_DIR_ERR, 
                                             "Directory [" + dirName + "] does not exist");
        }
     
    }

    /**
     * Parse the file name. If there is a ".", the ".xxx" is parsed off.
     * @param fileName The file name to be parsed
     */
    private void _parseFileName(String fileName)
    {
        //Separate the fileBase and fileExt
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex == -1){
            //File name has no extension: Use entire file name as base
            m_c.fileBase = new String(fileName);
            m_c.fileExt = null;
        } else {
            // The extension is split at the last dot and keeps the dot. For example, "a.b.log"
            // gives base "a.b" and ext ".log".
            m_c.fileBase = fileName.substring(0,dotIndex);
            m_c.fileExt = fileName.substring(dotIndex);
        }
    }

    /**
     * Calculate the oldest file to remove. Check if the index goes negative and adjust. <br>
     * All creations of new names must follow a createIndex adjustment. <br>
     */
    private void _setRemoveIndex()
    {
        //Set remove instance with removeIndex
        m_c.removeIndex = m_c.createIndex - m_c.maxFile;

        //Check if index goes negative and adjust
        if (m_c.removeIndex < 0){
            m_c.removeIndex = MAX_FILE_INDEX + m_c.removeIndex;
        }
    }

    /**
     * Increment the indexes: createIndex and removeIndex.
     */
    private void _incrementIndexes()
    {
        //Increment the createIndex instance and reset if >
        m_c.createIndex++;
        // The index wraps from 999 back to 1, so rolled-over names always carry three digits and
        // 000 is never created.
        if (m_c.createIndex > MAX_FILE_INDEX){
            m_c.createIndex = 1;
        }

        _setRemoveIndex();
    }

    /**
     * Decrement the indexes: createIndex and removeIndex.
     */
    private void _decrementIndexes()
    {
        //Decrement the createIndex instance and reset if <
        m_c.createIndex--;
        // Undoing an increment from 1 wraps to 999, mirroring _incrementIndexes.
        if (m_c.createIndex < 1){
            m_c.createIndex = MAX_FILE_INDEX;
        }

        _setRemoveIndex();
    }

    /**
     * Remove the specified file.
     * Used when renaming current trace file and when removing old trace files.
     * @param dirName    path for the file
     * @param fileName   name of the file to be removed
     */
    private void _removeFile(String dirName, String fileName)
    {
        try {
            //Create the file instance
            File tmpFile = new File(dirName,fileName);

            //Remove the file if it exists
            if (tmpFile.exists())
                tmpFile.delete(); 
        } 
        catch (Exception e) {
            //Ignore
        }
    }

    /**
     * Calculate a string for specified index instance.
     * @return a string of the index instance representing a 3 digit number
     * @param idx    an index
     */
    private String _getIndexString(long idx)
    {
        DecimalFormat indexFmt = new DecimalFormat("000");
        // Indexes are zero-padded to three digits, so 7 gives "007". This matches the fixed suffix
        // length expected by _readCreateIndex.
        return indexFmt.format(idx);
    }

    /**
     * Rename the current file to a new filename with index.
     * Used in the rollover process to rename the current trace file.
     */
    private boolean _renameCurrentFile()
    {
        // Three naming schemes are used and must match _removeOldFile, setMaxFile and
        // _readCreateIndex. For index 7 and "trace.log", std rollover gives "trace.log.007", and
        // the default scheme gives "trace_007.log".
        boolean renamed = false;
        String newFileName = null;
        if (useStdRollover){
            newFileName = m_c.fileName + "." + _getIndexString(m_c.createIndex);
        } else if (m_c.fileExt == null){
            newFileName = m_c.fileBase + "_" + _getIndexString(m_c.createIndex);
        } else {
            newFileName = m_c.fileBase + "_" + _getIndexString(m_c.createIndex) + m_c.fileExt;
        }

        //close the file stream
        _closeCurrentFile();

        //Remove the newly calculated instance in case it exists!
        _removeFile(m_c.dirName,newFileName);

        //Rename current file to newly calculated file name
        try {
            File currFile = new File(m_c.dirName,m_c.fileName);
            if (currFile.exists()){
                File newFile = null;
                newFile = new File(m_c.dirName,newFileName);
                renamed = currFile.renameTo(newFile);
            }
        } 
        catch (Exception e) {
        }
        return renamed;
    }
    

    /**
     * Remove an old trace file.
     * Used in the rollover process to remove the  oldest trace file.
     */
    private void _removeOldFile() 
    {
        String fileName = null;

        if (useStdRollover){
            fileName = m_c.fileName + "." + _getIndexString(m_c.removeIndex);
        } else if (m_c.fileExt == null){
            fileName = m_c.fileBase + "_" + _getIndexString(m_c.removeIndex);
        } else {
            fileName = m_c.fileBase + "_" + _getIndexString(m_c.removeIndex) + m_c.fileExt;
        }

        _removeFile(m_c.dirName, fileName);
    }
    

    /**
     * Rollover the trace file.
     * Called from methods that change the trace file settings
     * and when the trace file grows too big.
     */
    private void _rolloverFile()
    {
        //No rollover for stderr
        if ((m_c.isStderr) || (m_c.isStdout)){
            return;
        } else {
            // On a failed rename the indexes are stepped back. This stops a failed rollover from
            // consuming an index or deleting a file that was never replaced.
            boolean renamed = false;

            //Increment the indexes
            _incrementIndexes();
    
            //rename current to new name calculated by createIndex
            renamed = _renameCurrentFile();

            //remove oldest file and index name instance
            if (renamed)
                _removeOldFile();
            else 
                _decrementIndexes();
        }
    }


    /**
     * Roll over the trace file if the file size is exceeded.
     * Called internally from writeStringToLog().
     */
    private void _rolloverFileIfTooBig()
    {
        //No rollover for stderr or stdout
        if ((m_c.isStderr) || (m_c.isStdout)){
            return;
        }

        //Make a File instance
        File tmpFile = new File(m_c.dirName,m_c.fileName);

        //If the file exists ...
        if (tmpFile.exists()) {

            long fileLen = tmpFile.length();
            
            //Roll over the file if it is too big
            if (fileLen > m_c.fileSize) {
                _rolloverFile();
                _openCurrentFile();
            }
        }
    }


    /**
     * Function that converts index string into a number.
     * If its larger than the createIndex, then create: createIndex = idx
     * @param idxStr The 3 digit index string.
     */
    private void _convertIndexString(String idxStr)
    {
        try{
            Integer idxInt = new Integer(idxStr);
            int idx = idxInt.intValue();
            // Only a larger index is taken, so after the directory scan createIndex holds the
            // highest index found. Names whose digits do not parse are skipped.
            if (idx > m_c.createIndex){
                m_c.createIndex = (long) idx;
            }
        } catch (Exception e){
            //Do nothing; ignore
        }
    }


    /**
     * Read the trace file directory to obtain the largest index.
     * Used when setting up the trace file or changing directory/file.
     */
    private void _readCreateIndex()
    {
        //Do not perform if this is stderr
        if ((m_c.isStderr) || (m_c.isStdout)){
            // Standard streams never roll over; the index is only given a value inside the 1..999
            // ring.
            m_c.createIndex = 1;
            return;
        }

        //Obtain the directory instance and filename list
        String [] fileNames;
        File dirFile = new File(m_c.dirName);
        fileNames = dirFile.list();

        //Store desired target length
        int i;
        String currFile;
        // A rolled-over name is the file name plus 4 characters ("_" or "." and three digits). For
        // example, "trace.log" (9) matches "trace_001.log" or "trace.log.001" (13).
        int targetLen = m_c.fileName.length() + 4;

        //Store the length of fileBase
        int fileBaseLen = m_c.fileBase.length();

        //Read each filename in this directory list
        for (i = 0; i < fileNames.length; i++){
            //Obtain the current file
            currFile = fileNames[i];

            if (currFile.length() == targetLen){
                if (useStdRollover){
                    if (currFile.startsWith(m_c.fileName)){
                        //String matches: set index from filename
                        String idxStr = currFile.substring(targetLen - 3);
                        _convertIndexString(idxStr);
                    }
                } else {

                    //If the fileBase starts the filename
                    if (m_c.fileBase.equals(currFile.substring(0,fileBaseLen))){

                        //If fileExt is null, then only filename exists, no file extension
                        if (m_c.fileExt == null || m_c.fileExt.equals(currFile.substring(fileBaseLen + 4))){
                            //String matches: set index from filename
                            String idxStr = currFile.substring(fileBaseLen + 1, fileBaseLen + 4);
                            _convertIndexString(idxStr);
                        }
                    }
                }
            }
        }
    }
    

    /**
     * Close the current trace file if it is open.
     * Called when the current trace file is renamed or replaced.
     */
    private void _closeCurrentFile()
    {
        if (m_c.fStream != null){
            try {
                m_c.fStream.close();
                m_c.fStream = null;
            } catch (Exception e){
                //Ignore
                m_c.fStream = null;
            }
        }
    }

    /**
     * Open current trace file instance.
     * Called from methods that change the trace file settings.
     */
    private void _openCurrentFile()
    {
        try {
            if ((m_c.isStderr) || (m_c.isStdout)){
                _closeCurrentFile();
            } else {
                File currFile = null;
                currFile = new File(m_c.dirName,m_c.fileName);
                // FileOutputStream without an append flag truncates an existing file at this path.
                m_c.fStream = new FileOutputStream(currFile);
            }
        } catch (Exception e) {
            //Out of open files, etc. Just print to stderr
            _debug("_openCurrentFile fails.");
            _debug(e);
            _debug("Using stderr from now on");
            // On an open failure, output falls back to stderr. Later writes and rollovers then
            // skip the file path.
            m_c.isStderr = true;
        }
    }


    /**
     * Get the next level code for a newly set user field.
     */
    private synchronized int _getNextCode()
    {
        // Level codes follow the table size: 0 entries give ALWAYS (0), 1 gives INFO (1), and n
        // entries give 2^(n-1). For example, 5 entries give 16 (AMI), so each new user level gets
        // the next free bit.
        int code = 0;
        int lsize = m_c.userTable.size();

        if(lsize == 0) {
            code = ALWAYS;
        }
        else if(lsize == 1) {
            code = INFO;
        }
        else {
            // Doubling INFO (size - 1) times gives 2^(size-1). For example, size 3 gives 1*2*2 = 4
            // (ERROR).
            code = INFO;
            for(int i = 1; i < lsize; ++i) {
                code *= 2;
            }
        }
        
        return(code);
    }


    /**
     * Check if size of passed in string exceeds the current code length
     * Called when adding a new code
     * @param user   The string to be checked.
     */
    private void _checkAndSetCodeLength(String user)
    {
        // One extra character is counted. For example, "WARNING" (7) gives userLength 8, capped at
        // MAX_CODE_STRING_LENGTH (16).
        int userLength = user.length() + 1; //Add for null-termination
        //Limit the label length to the maximum allowed
        if (userLength >= MAX_CODE_STRING_LENGTH){
            m_c.userLength = MAX_CODE_STRING_LENGTH;
        } else if (userLength > m_c.userLength){
            //Set the new data unconditionally
            m_c.userLength = userLength;
        }
    }


    /**
     * Adjust the string to conform to the current userLength
     * @param str  The string to be adjusted.
     */
    private String _adjustString(String str)
    {
        //Only do this if there is no appID set (Default style)
        if (str != null && m_c.appID == null) {

            //Truncate string in userLength
            if (str.length() > m_c.userLength) {
                str = str.substring(0,m_c.userLength);
            } else {
                //Expand string by padding blanks to userLength
                str += s_blanks.substring(0, m_c.userLength - str.length());
            }
        }

        return str;
    }


    /**
     * Set up the code strings to be appropriate lengths.
     */
    private void _setCodeStrings()
    {
        TraceUserCode userCode;

        Enumeration iterator = m_c.userTable.elements();

        while (iterator.hasMoreElements()) {
            userCode = (TraceUserCode) iterator.nextElement();
            userCode.user = _adjustString(userCode.user);
        }
    }


    /**
     * Print a debug message.
     * @param msg The message to be printed
     */
    private void _debug(String msg)
    {
        System.out.println(msg);
    }


    /**
     * Handle Exceptions as no one else will.
     * @param e The Exception to be handled
     */
    private void _debug(Exception e)
    {
        System.out.println("exception: " + e.getMessage());
        e.printStackTrace();
    }


    /**
     * Method structure storing all trace module/class data.
     */
    class TraceContext
    {
        //Trace level
        protected int level;                  
        
        //Output directory
        protected String dirName;              
        
        //Output file for trace messages/data
        protected String fileName;              
        
        //Max size in bytes for each trace file
        protected long fileSize;

        //Max number of trace files to create before erasing
        protected long maxFile;       

        //Table for User Levels     
        protected Hashtable userTable;      
        
        //Max length for a user level string
        protected int userLength;                          
                        
        //true if output is directed to stderr
        protected boolean isStderr;
        
        //true if output is directed to stdout
        protected boolean isStdout;

        //Open File
        protected FileOutputStream fStream;


        //The index used for the newest rolled over file
        protected long createIndex;

        //The index of the oldest rolled over file to remove
        protected long removeIndex;

        //The fileBase (for use in directory processing)
        protected String fileBase;                               

        //The fileExt (for use in directory processing)
        protected String fileExt;                                  

        //The max string length for the labels
        protected int codeStrLen;                

        //The pattern string for date/time formats
        protected String dtFormatStr;

        //The StringBuffer to output the date/time labels
        protected StringBuffer dtBuffer;

        //The FieldPosition instance for the date/time fractions
        protected FieldPosition dtStatus;

        //The SimpleDateFormat instance for the date/time stamps
        protected SimpleDateFormat dtFormat;

        //Identifier string for tibco-style trace output
        protected String appID;
        
	    //Default category to be appended to trace outputs in tibco-style  
        protected String defaultCategory;

        //ID of the product to be appended to trace outputs in tibco-style  
        protected String productID;

        //Format for the product code in tibco-style trace
        protected DecimalFormat codeFormat;
    }


    //Trace context
    private TraceContext m_c;

    // NTOS Event Log instance
    private EventLogClass EventLogObject = null;

    // Check for Windows NT or Windows 2000 OS
    private boolean IsThisNTOs = false;

    //WIN 2000 specific status codes
    private static final int HAWK_APPLICATION_INFORMATION = 0x40000410;
    private static final int HAWK_APPLICATION_WARNING     = 0x80000411;
    private static final int HAWK_APPLICATION_ERROR       = 0xc0000412;


    /** The string "stderr". May be used as an argument for file name. */
    private final static String s_stderr = "stderr";
    /** The string "stdout". May be used as an argument for file name. */
    private final static String s_stdout = "stdout";
    /** An arbitrary blank string. Used to pad non-right-justified trace strings. */
    private final static String s_blanks = "                 ";

    //Level CODES
    /** This level is displayed always. */
    public static final int ALWAYS           = 0x00000000;
    /** This level represents general information in the log. */
    public static final int INFO             = 0x00000001;
    /** This level represents a warning which should be fixed, if possible. */
    public static final int WARNING          = 0x00000002;
    /** This level represents an error which should always be fixed. */
    public static final int ERROR            = 0x00000004;
    /** This level represents information for debug mode only. */
    public static final int DEBUG            = 0x00000008;
    /** This level represents AMI debug information. */
    public static final int AMI              = 0x00000010;

    /** The minimum trace level integer value. */
    public static final int MIN_LEVEL           = -1;
    /** The maximum trace level integer value. */
    public static final int MAX_LEVEL           = Integer.MAX_VALUE;

    /** The maximum allowable length for trace code strings. */
    public static final int MAX_CODE_STRING_LENGTH     = 16;
    /** The smallest allowed size for a trace file in Kbytes. */
    public static final long MIN_FILE_LENGTH            = 1024L;
    /** The maximum trace file index that can be alloted. */
    public static final long MAX_FILE_INDEX             = 999L;


    //Defaults for the Trace Object and message
    /** The default level (ALWAYS). */
    public static final int DEFAULT_LEVEL          = ALWAYS;
    /** The default path for the trace file (the current directory "./"). */
    public static final String DEFAULT_DIRECTORY_NAME  = "./";
    /** The default name for the trace file (stderr). */
    public static final String DEFAULT_FILE_NAME       = s_stderr;
    /** The default maximum file size in bytes (1 Megabyte). */
    public static final long DEFAULT_MAX_FILE_LENGTH    = 1024*1024;
    /** The default maximum number of files to write before overwriting (4). */
    public static final long DEFAULT_MAX_FILE_INDEX     = 4;


    /** The default pattern string: date and time with milliseconds. */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss.SSS ";

    /** The Tibco GMT pattern string. */
    public static final String TIBCO_DATE_TIME_FORMAT
        = "yyyy MMM dd HH:mm:ss:SSS 'GMT' " + ((Calendar.getInstance().get(Calendar.ZONE_OFFSET)
        + Calendar.getInstance().get(Calendar.DST_OFFSET))/3600000);

    /** Flag for standard log file rollover **/ 
    public static boolean useStdRollover = false;

    //main for debugging this class

    /**
     * The Test function:
     * Main test for the Trace object.
     */
    public static void main(String[] args)
    {
        Integer level;

        try {
            //Create Trace object
            Trace trace = new Trace();

            //If a level was specified on the execution line, run the test
            if (args.length >= 1) {

                //get new level
                level = new Integer(args[0]);

                //Set new level for trace object
                trace.setLevel(level);

                //Output some test data
                trace.log(ALWAYS,  "Trace for ALWAYS  " + ALWAYS + " is \"ALWAYS\" on!"); 
                trace.log(INFO,    "Trace for INFO    " + INFO + "  is on");
                trace.log(WARNING, "Trace for WARNING " + WARNING + " is on");
                trace.log(ERROR,   "Trace for ERROR   " + ERROR + " is on");
                trace.log(DEBUG,   "Trace for DEBUG   " + DEBUG + " is on");
                trace.log(AMI,     "Trace for AMI     " + AMI + " is on");

                //Set 31 new levels in the Trace utility object  
                for (int j = 1; j < 32; j++){
                    trace.log(ALWAYS, "Setting User" +j+ " string");
                    String userStr = "User" + j;
                    int ulevel = trace.setUserLevel(userStr,userStr + " trace level");
                    int i = trace.getLevel() | ulevel;
                    trace.setLevel(i);

                    //Display the defined level
                    trace.log(ulevel,"Trace for " + trace.getLevelString(ulevel) + " is on");
                }

                //End of test
                trace.log(ALWAYS,"End of test");

            } else {
                System.out.println("Usage: Trace <level>\n");
            }

        } catch (Exception e) {

            System.out.println("Cautght Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
