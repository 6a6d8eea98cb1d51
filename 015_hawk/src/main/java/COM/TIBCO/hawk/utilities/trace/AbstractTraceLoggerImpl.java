/*
 * Logs to rotating trace files or to the console through one shared TraceContext, m_c, which holds
 * the level bitmask, the directory and file name, rollover indexes, date formats and a table of
 * named trace levels. Subclasses supply the log methods, and the setters here validate input and,
 * when the directory or file name changes, roll the current file over, rescan the directory for
 * the highest archive index and reopen. In this class m_c is assigned only in _setDefaultValues,
 * so that must run before any setter or getter. On Windows NT or 2000, init(appID) registers an
 * event source, and LogToEventLog then sends INFO, WARNING and ERROR messages there.
 */
package COM.TIBCO.hawk.utilities.trace;

import COM.TIBCO.hawk.utilities.EventLogTrace.EventLogClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
* The base class for several log implementations. This class contains
* all the methods that require access to the TRACE context.
*/
public abstract class AbstractTraceLoggerImpl
implements LoggerTrace
{
        /**
         * Registers the event source only when appID is non-null and os.name is exactly Windows NT
         * or Windows 2000; otherwise eventLogObject stays null.
         */
        public void init(String appID)
        {
                if (appID != null)
                {
                    CheckForNtOs();
                    if (isThisNTOs)
                    {
		        eventLogObject = new EventLogClass();
			eventLogObject.RegisterMyEventSource(appID);
                    }
                }
        }
	 
	/**
	 * Accepts a Trace but keeps nothing from it and changes no state.
	 */
	public void init(Trace theTrace)
	{
	}

        /**
        * Initialize the logging class for use.
        * Only the event source is used here; it is registered with the
        * event log on Windows NT and Windows 2000.
        *
        * @param appID - the event source to register
        *
        * @exception TraceException Thrown if the trace cannot be initialized.
        */
        public void init(int level, String dirName, String fileName,
        long fileSize, long maxFile, String appID)
        throws TraceException
        {
            // Only appID is used; the level, directory, file name, size and file count passed here
            // are not applied, so callers must use the individual setters for those.
            init(appID);
        }

        /**
        * Initialize the logging class for use.
        * Does nothing here.
        */
        public void init(int level, String fileName, long fileSize, long maxFile)
        throws TraceException
        {
        }

        public void setLevel(int level)
        throws TraceException
        {
            // The error message reports getMaxLevel(), the OR of all registered level codes, as
            // the upper bound.
            if (level < Trace.MIN_LEVEL || level > Integer.MAX_VALUE) {
              throw new TraceException
                    (4,
                    "Trace level specified (" + level +
                   ") is out of legal range (" + Trace.MIN_LEVEL + " to " +
                   getMaxLevel() + ")");
            } else {
              // A negative level that passes the range check is turned into Integer.MAX_VALUE,
              // which has bits 0 to 30 set, so isLevelOn then reports every non-negative code as
              // on.
              if (level < 0) level = Integer.MAX_VALUE;
              m_c.level = level;
            }
        }

        public void setDirectoryName(String dirName)
        throws TraceException
        {
            // The directory counts as changed when none was set before.
            boolean changed = true;
            if (dirName == null)
            {
                throw new TraceException
                (3,
                "Null Trace directory name specified");
            }
            if (dirName.length() == 0)
            {
                throw new TraceException
                (4,
                "Zero length Trace directory name specified");
            }
            // Throws unless the path exists, is a directory and is writable, so a bad name leaves
            // the current directory and file untouched.
            _validateDirectoryName(dirName);
            if (m_c.dirName != null)
            {
                changed = (!(m_c.dirName.equals(dirName)));
            }
            if (changed)
            {
                // The rollover has to run before dirName is replaced, so that the current file is
                // archived inside the old directory.
                _rolloverFile();
                m_c.dirName = dirName;
                m_c.createIndex = 0;
                // createIndex was reset to 0 so that the scan of the new directory can only raise
                // it to the highest archive index found there.
                _readCreateIndex();
                _setRemoveIndex();
                _openCurrentFile();
            }
        }

        public void setFileName(String fileName)
        throws TraceException
        {
            // The file name counts as changed when none was set before.
            boolean changed = true;
            if (fileName == null)
            {
                throw new TraceException
                (3,
                "Null Trace file name specified");
            }
            if (fileName.length() == 0)
            {
                throw new TraceException
                (4,
                "Zero length Trace file name specified");
            }
            if (m_c.fileName != null)
            {
                changed = (!(m_c.fileName.equals(fileName)));
            }
            if (changed)
            {
                // Archives the file under its old name before the name is switched.
                _rolloverFile();
                m_c.fileName = fileName;
                // The names stderr and stdout are matched ignoring case and send output to the
                // console instead of a file; any other name is a file inside dirName.
                if (m_c.fileName.equalsIgnoreCase(s_stderr))
                {
                    m_c.isStderr = true;
                    m_c.isStdout = false;
                }
                else if (m_c.fileName.equalsIgnoreCase(s_stdout))
                {
                    m_c.isStdout = true;
                    m_c.isStderr = false;
                }
                else
                {
                    m_c.isStderr = false;
                    m_c.isStdout = false;
                }
                // Base and extension must be set before the index scan and the rollover, because
                // both build archive names from them.
                _parseFileName(fileName);
                m_c.createIndex = 0;
                _readCreateIndex();
                _setRemoveIndex();
                // A second rollover now archives any existing file that already has the new name,
                // so the file opened next starts empty; when no such file exists, the rename fails
                // and the index is rolled back.
                _rolloverFile();
                _openCurrentFile();
            }
        }

        /**
         * Synchronized and guarded by isDefaultValueSet, so only the first call builds the
         * context; later calls return at once.
         */
        protected synchronized void _setDefaultValues()
        {
          if (isDefaultValueSet)
            return;

            // TraceContext is an inner class, so the context belongs to this logger instance.
            m_c = new TraceContext();

            // Builds the level table, whose setUserLevel calls can reach the subclass log method
            // while the rest of the context is still unset.
            _initUserTable();
            m_c.level = Trace.DEFAULT_LEVEL;
            m_c.dirName = Trace.DEFAULT_DIRECTORY_NAME;
            m_c.fileName = s_stderr;
            // 10 MB
            m_c.fileSize = 10485760L;
            m_c.isStderr = true;
            m_c.isStdout = false;
            m_c.fStream = null;
            // reset creation index & recalc remove index
            m_c.createIndex = 0;
            // maxFile is still 0 on a new context, so removeIndex becomes 0 - 0 = 0 and then 999;
            // setMaxFile below recomputes it.
            _setRemoveIndex();
            m_c.codeStrLen = 0;
            m_c.dtFormatStr = Trace.DEFAULT_DATE_TIME_FORMAT;
            m_c.dtBuffer = new StringBuffer();
            m_c.dtStatus = new FieldPosition(DateFormat.MILLISECOND_FIELD);
            m_c.dtFormat = new SimpleDateFormat(m_c.dtFormatStr);
            _parseFileName(m_c.fileName);
            try {
              // oldMaxFile is 0 here, so any legal value is larger and setMaxFile deletes no
              // files; a failure is only printed, and the defaults still count as set.
              setMaxFile(Trace.DEFAULT_MAX_FILE_INDEX);
            } catch (Exception e) {
		e.printStackTrace();
            }
            isDefaultValueSet = true;
        }

        /**
         * Splits at the last dot, and the extension keeps its dot: "hawk.log" gives "hawk" and
         * ".log", "a.b.log" gives "a.b" and ".log", and "trace" gives "trace" with a null
         * extension.
         */
        private void _parseFileName(String fileName) {
          int dotIndex = fileName.lastIndexOf('.');
          if (dotIndex == -1) {
            m_c.fileBase = new String(fileName);
            m_c.fileExt = null;
          } else {
            m_c.fileBase = fileName.substring(0, dotIndex);
            m_c.fileExt = fileName.substring(dotIndex);
          }
        }

        public void setFileSize(long fileSize)
        throws TraceException
        {
            // The minimum is checked in kilobytes, before the value is converted.
            if (fileSize < Trace.MIN_FILE_LENGTH) {
              throw new TraceException
                    (4,
                    "Trace file size specified (" + fileSize +
                    "K) is less than the allowable minimum (" +
                    Trace.MIN_FILE_LENGTH + "K)");
            } else {
              // Stored in bytes, so 2048 becomes 2097152; getFileSize divides by 1024 again.
              m_c.fileSize = fileSize * 1024;
            }
        }

        public void setMaxFile(long maxFile)
        throws TraceException
        {
            // Accepts 1 to Trace.MAX_FILE_INDEX archives.
            if (maxFile < 1L || maxFile > Trace.MAX_FILE_INDEX) {
              throw new TraceException
                    (4,
                    "Maximum number of trace files specified (" +
                    maxFile + ") is out of the allowable range " +
                    "(1 to " + Trace.MAX_FILE_INDEX + ")");
            } else {
                long oldMaxFile =  m_c.maxFile;
                m_c.maxFile = maxFile;
                _setRemoveIndex();
                // Deletion happens only when the limit shrinks. It walks back from the new
                // removeIndex to createIndex, wrapping at 0: with createIndex 10 and a new maxFile
                // of 3, removeIndex is 7, so indexes 7 down to 1 and then MAX_FILE_INDEX down to
                // 11 are deleted, leaving 8, 9 and 10.
                if (maxFile < oldMaxFile)
                {
                    long i = m_c.removeIndex;
                    do
                    {
                        String oldFileName;
                        // Archive names are either the full name plus a dotted index
                        // ("hawk.log.007") or the base, an underscore index and the extension
                        // ("hawk_007.log"), chosen by Trace.useStdRollover; the same two schemes
                        // appear in rollover, removal and the index scan.
                        if (Trace.useStdRollover)
                        {
                            oldFileName = m_c.fileName + "." + _getIndexString(i);
                        }
                        else
                        {
                            if (m_c.fileExt == null)
				oldFileName = m_c.fileBase + "_" +
                                    _getIndexString(i);
                            else
                                oldFileName = m_c.fileBase + "_" +
                                              _getIndexString(i) + m_c.fileExt;
                        }
                        File oldFile = new File(m_c.dirName, oldFileName);
                        if (oldFile.exists())
                        {
                            oldFile.delete();
                        }
                        // decrement
                        i--;
                        // The wrap only applies when createIndex is non-zero; with createIndex 0
                        // the loop ends as soon as i reaches 0.
                        if (i <= 0 && m_c.createIndex != 0)
                        {
                            i = Trace.MAX_FILE_INDEX;
                        }
                    } while (i != m_c.createIndex);
                }
            }
        }

        public void setDateTimeFormat(String format)
        throws TraceException
        {
            if (format == null) {
              throw new TraceException
                    (3,
                    "Null Trace date/time format specified");
            } else {
              // The formatter uses the default locale, unlike the fixed English locale in
              // setTraceStandardDefaults.
              m_c.dtFormatStr = format;
              m_c.dtFormat = new SimpleDateFormat(m_c.dtFormatStr);
            }
        }

        public void setTraceStandardDefaults(String productBrand,
                                             String productName, String productId)
                                             throws TraceException
        {
          // Fixes an English-locale timestamp with milliseconds and a numeric zone offset.
          m_c.dtFormatStr = "yyyy MMM dd HH:mm:ss:SSS 'GMT' Z";
          m_c.dtFormat = new SimpleDateFormat(m_c.dtFormatStr, Locale.ENGLISH);
          // Setting appID stops _adjustString from padding or truncating, so level strings set
          // after this keep their own length.
          m_c.appID = productBrand;
          m_c.defaultCategory = productName;
          m_c.productID = productId;
          // Six-digit zero-padded codes, so 42 is formatted as "000042".
          m_c.codeFormat = new DecimalFormat("000000");
          ((TraceUserCode)m_c.userTable.get(new Integer(Trace.INFO))).user = "Info";
          ((TraceUserCode)m_c.userTable.get(new Integer(Trace.WARNING))).user = "Warn";
          ((TraceUserCode)m_c.userTable.get(new Integer(Trace.ERROR))).user = "Error";
          ((TraceUserCode)m_c.userTable.get(new Integer(Trace.DEBUG))).user = "Debug";
          ((TraceUserCode)m_c.userTable.get(new Integer(Trace.ALWAYS))).user = "Always";
          ((TraceUserCode)m_c.userTable.get(new Integer(Trace.AMI))).user = "Ami";
        }

        /**
         * ALWAYS and ERROR are on at every level; any other code is on only when all its bits are
         * set in the level mask. With level 0b0110, code 0b0100 is on, while 0b1000 and the
         * combined 0b1100 are off.
         */
        public boolean isLevelOn(int code)
        {
            boolean isOn = false;
            if (code == Trace.ALWAYS || code == Trace.ERROR)
            {
                isOn = true;
            }
            else
            {
                isOn = ((m_c.level & code) == code);
            }
            return(isOn);
        }

        /**
         * Returns the stored user string, which may be padded to the common width, or null for a
         * code that is not registered.
         */
        public String getLevelString(int code)
        {
            String s = null;
            TraceUserCode userCode =
                (TraceUserCode)m_c.userTable.get(new Integer(code));
            if (userCode != null)
            {
                s = userCode.user;
            }
            return(s);
        }

        public int getLevel()
        {
            return(m_c.level);
        }

        /**
         * Codes are powers of two after 0 and 1, so the next code minus one sets every registered
         * bit: with six levels the next code is 32 and the result is 31.
         */
        public int getMaxLevel()
        {
            return(_getNextCode() - 1);
        }

        public String getDirectoryName()
        {
            return(m_c.dirName);
        }

        public String getFileName()
        {
            return(m_c.fileName);
        }

        /**
         * Converts the stored byte count back to kilobytes, rounding down.
         */
        public long getFileSize()
        {
            return(m_c.fileSize / 1024);
        }

        public long getMaxFile()
        {
            return(m_c.maxFile);
        }

        public String getLevelLabelString(int code)
        {
            String s = null;
            TraceUserCode userCode =
                (TraceUserCode)m_c.userTable.get(new Integer(code));
            if (userCode != null)
            {
                s = userCode.label;
            }
            return(s);
        }

        public String getLevelHelpString(int code)
        {
            String s = null;
            TraceUserCode userCode =
                (TraceUserCode)m_c.userTable.get(new Integer(code));
            if (userCode != null)
            {
                s = userCode.help;
            }
            return(s);
        }

        public abstract void log(int code, String message);
        public abstract void log(int code, int indentCount, String message);
        public abstract void log(int code, Throwable throwable);
        public abstract void log(int code, String message, Throwable throwable);
        public abstract void log(int code, int indentCount, String message, Throwable throwable);
        public abstract void log(int code, String category, int indentCount, String message, Throwable throwable);

        /**
         * Returns System.err or System.out when the console is selected, otherwise the file
         * stream, which is null while no file is open.
         */
        public OutputStream getOutputStream()
        {
            OutputStream outStream = null;
            if (m_c.isStderr)
            {
                outStream = (OutputStream)System.err;
            }
            else if (m_c.isStdout)
            {
                outStream = (OutputStream)System.out;
            }
            else
            {
                outStream = m_c.fStream;
            }
            return(outStream);
        }

        /**
         * Returns the code of the new level, the existing code when the name is already registered
         * (after logging a warning), or 0 when the table already holds 32 levels.
         */
        public int setUserLevel(String user, String label, String help)
        {
            int code = 0;
            TraceUserCode userCode = null;
            boolean found = false;
            // The duplicate check compares against stored strings, which are padded or truncated
            // to userLength, so the name is adjusted the same way; names longer than userLength -
            // 1 skip the check.
            if (user.length() <= (m_c.userLength - 1))
            {
                Enumeration theKeys = m_c.userTable.keys();
                while (theKeys.hasMoreElements()) {
                    Integer theKey = (Integer)theKeys.nextElement();
                    TraceUserCode traceUserCode =
                                  (TraceUserCode)m_c.userTable.get(theKey);
                    if ((traceUserCode.getUser()).equals(_adjustString(user))) {
                        code = traceUserCode.getCode();
                        found = true;
                        break;
                    }
                }
            }
            if (found == true)
            {
                log(Trace.WARNING, 0, "User level: " + user + " already exists!");
            }
            else
            {
                if (m_c.userTable.size() < 32)
                {
                 _checkAndSetCodeLength(user);
                 code = _getNextCode();
                 userCode = new TraceUserCode(code, user, label, help);
                 m_c.userTable.put(new Integer(code), userCode);
                 // Re-pads every stored user string to the possibly wider width, so all entries
                 // keep one length.
                 _setCodeStrings();
                }
            }
            return(code);
        }

        public int setUserLevel(String user, String help)
        {
            // The label defaults to the user name.
            return(setUserLevel (user, user, help));
        }

        public int getNumberOfLevels()
        {
          // The count includes the ALWAYS entry registered first.
          return(m_c.userTable.size());
        }

        /**
         * Convert a <code>Throwable</code> stack trace to a String
         *<p>
         * @param  inThrowable          the throwable to extract the stack trace from
         *
         * @exception Exception
         *<p>
         * return the stack trace as a string           
         */
        public String getStackTrace(Throwable inThrowable) throws Exception
        {
            StringBuffer theStackTrace = null;

            ByteArrayOutputStream aByteArrayOutputStream = new ByteArrayOutputStream();
            PrintWriter aPrintWriter = new PrintWriter(aByteArrayOutputStream);

            inThrowable.printStackTrace(aPrintWriter);
            aPrintWriter.flush();

            theStackTrace = new StringBuffer(aByteArrayOutputStream.toString());
            aPrintWriter.close();
            aByteArrayOutputStream.close();
            aPrintWriter = null;
            aByteArrayOutputStream = null;

            // Change tabs, newlines, and carraige returns to spaces
            for(int index=0; index < theStackTrace.length(); index++)
            {
              char theChar = theStackTrace.charAt(index);
              if(theChar == '\n' || theChar == '\r' || theChar == '\t')
              {
                theStackTrace.setCharAt(index, ' ');
              }
            }
            return(theStackTrace.toString());
        }

   /**
    * Sets createIndex to the highest archive index found in dirName for the current name, or to 1
    * for console output; callers reset it to 0 first, because the scan only raises it.
    */
   protected void _readCreateIndex()
        {
            if (m_c.isStderr || m_c.isStdout) {
              m_c.createIndex = 1;
              return;
            }
            File dirFile = new File(m_c.dirName);
            String[] fileNames = dirFile.list();
            // Archive names are the file name plus four characters, a separator and three digits.
            // With "hawk.log" (8 characters) only 12-character names qualify: "hawk.log.042"
            // yields "042", and "hawk_042.log" passes the base and ".log" checks and yields "042".
            int targetLen = m_c.fileName.length() + 4;
            int fileBaseLen = m_c.fileBase.length();
            for (int i = 0; i < fileNames.length; i++) {
              String currFile = fileNames[i];
              if (currFile.length() == targetLen) {
                if (Trace.useStdRollover)
                {
                    if (currFile.startsWith(m_c.fileName))
                    {
                        String idxStr = currFile.substring(targetLen-3);
                        _convertIndexString(idxStr);
                    }
                }
                else if (m_c.fileBase.equals
                         (currFile.substring(0, fileBaseLen)) &&
                         (m_c.fileExt == null ||
                         m_c.fileExt.equals(currFile.substring(fileBaseLen+4))))
                {
                    String idxStr =
                        currFile.substring(fileBaseLen+1, fileBaseLen+4);
                    _convertIndexString(idxStr);
                }
              }
            }
        }

        /**
         * Non-numeric strings are ignored, and a parsed index only ever raises createIndex.
         */
        protected void _convertIndexString(String idxStr) {
          try {
            Integer idxInt = new Integer(idxStr);
            int idx = idxInt.intValue();
            if (idx > m_c.createIndex) m_c.createIndex = idx;
          } catch (Exception e) {
          }
        }

        // returns next available code
        protected synchronized int _getNextCode()
        {
            int code = 0;
            int lsize = m_c.userTable.size();
            if (lsize == 0)
            {
                code = 0;
            }
            else if (lsize == 1)
            {
                code = 1;
            }
            else
            {
                // user defined list
                code = 1;
                for (int i = 1; i < lsize; i++)
                {
                    code *= 2;
                }
            }
            return(code);
        }

        // pad or truncate the user strings in the hashtable
        protected void _setCodeStrings()
        {
            TraceUserCode userCode = null;
            Enumeration iterator = m_c.userTable.elements();
            while (iterator.hasMoreElements())
            {
                userCode = (TraceUserCode)iterator.nextElement();
                userCode.user = _adjustString(userCode.user);
            }
        }

        // pad or truncate trace user code to the user code length,
        // leaving the caller's string as is if an APPID has been set
        protected String _adjustString(String str)
        {
            if (str != null && m_c.appID == null)
            {
                if (str.length() > m_c.userLength)
                {
                    str = str.substring(0, m_c.userLength);
                }
                else
                {
                    str = str +
                          s_blanks.substring(0,
                                             m_c.userLength - str.length());
                }
            }
            return(str);
        }

        /**
         * The width is the longest name plus one, capped at Trace.MAX_CODE_STRING_LENGTH; it never
         * shrinks.
         */
        protected void _checkAndSetCodeLength(String user)
        {
            int userLength = (user.length() + 1);
            if (userLength >= Trace.MAX_CODE_STRING_LENGTH)
            {
                m_c.userLength = Trace.MAX_CODE_STRING_LENGTH;
            }
            else if (userLength > m_c.userLength)
            {
                m_c.userLength = userLength;
            }
        }

        protected void _validateDirectoryName(String dirName)
        throws TraceException
        {
            // test for file exists, is directory and has write permission
            File tmpFile = new File(dirName);
            if (tmpFile.exists())
            {
                if (tmpFile.isDirectory())
                {
                    if (!tmpFile.canWrite())
                    {
                        throw new TraceException
                        (TraceErrors.TRACE_NO_PERMISSION_ERR,
                        "No permission to write to directory " +
                        "[" + dirName + "]");
                    }
                }
                else
                {
                    throw new TraceException
                    (TraceErrors.TRACE_NO_DIR_ERR,
                    "Directory name [" + dirName + "] " +
                    "is not a valid directory");
                }
            }
            else
            {
                throw new TraceException
                (TraceErrors.TRACE_NO_DIR_ERR,
                "Directory [" + dirName + "] does not exist");
            }
        }

        /**
         * Starts an empty table with width 0 and registers six levels in a fixed order, so they
         * get codes 0, 1, 2, 4, 8 and 16; each code is compared with the matching Trace constant
         * and logged as an error if it differs.
         */
        protected synchronized void _initUserTable()
        {
            int code = 0;
            m_c.userTable = new Hashtable<Integer, TraceUserCode>(32);
            m_c.userLength = 0;
            String lStr = null;
            lStr = " ";
            code = setUserLevel(" ", lStr, "Always to be logged");
            if (code != Trace.ALWAYS)
            {
                log(Trace.ERROR, "Get of ALWAYS error code returned " +
                                "unexpected code [" + code + "]");
            }
            lStr = "INFO";
            code = setUserLevel(lStr, "Information", "Information trace setting");
            if (code != Trace.INFO)
            {
                log(Trace.ERROR, "Get of INFO error code returned " +
                                "unexpected code [" + code + "]");
            }
            lStr = "WARNING";
            code = setUserLevel(lStr, "Warning", "Warning trace setting");
            if (code != Trace.WARNING)
            {
                log(Trace.ERROR, "Get of WARNING error code returned " +
                                "unexpected code [" + code + "]");
            }
            lStr = "ERROR";
            code = setUserLevel(lStr, "Error", "Error trace setting");
            if (code != Trace.ERROR)
            {
                log(Trace.ERROR, "Get of ERROR error code returned " +
                                "unexpected code [" + code + "]");
            }
            lStr = "DEBUG";
            code = setUserLevel(lStr, "Debug", "Debug trace setting");
            if (code != Trace.DEBUG)
            {
                log(Trace.ERROR, "Get of DEBUG error code returned " +
                                "unexpected code [" + code + "]");
            }
            lStr = "AMI";
            code = setUserLevel(lStr, "AMI", "Debug AMI trace setting");
            if (code != Trace.AMI)
            {
                log(Trace.ERROR, "Get of AMI error code returned " +
                                "unexpected code [" + code + "]");
            }
        }

        /**
         * Does not reopen the file; callers follow it with _openCurrentFile when writing must
         * continue. With createIndex 4 and maxFile 3: the index becomes 5 and removeIndex 2,
         * hawk.log is renamed to hawk_005.log, and hawk_002.log is deleted.
         */
        protected void _rolloverFile()
        {
            if (!(m_c.isStderr || m_c.isStdout))
            {
                boolean renamed = false;
                // first increment the rename index
                _incrementIndexes();
                // close current file and rename current to
                // rename index
                renamed = _renameCurrentFile();
                // if rolled over remove the oldest file
                //      else rollback the index
                if (renamed)
                {
                    _removeOldFile();
                }
                else
                {
                    // When nothing was renamed, for instance because no current file exists, the
                    // index is put back so archive numbers have no gaps.
                    _decrementIndexes();
                }
            }
        }
        /**
         * Deletes the archive at removeIndex, the one that falls outside the maxFile newest.
         */
        protected void _removeOldFile()
        {
            // remove file with index = removeIndex
            String fileName = null;
            if (Trace.useStdRollover)
            {
                fileName = m_c.fileName + "." + _getIndexString(m_c.removeIndex);
            }
            else
            {
                if (m_c.fileExt == null)
                    fileName = m_c.fileBase + "_" +
                               _getIndexString(m_c.removeIndex);
                else
                    fileName = m_c.fileBase + "_" +
                               _getIndexString(m_c.removeIndex) + m_c.fileExt;
            }
            _removeFile(m_c.dirName, fileName);
        }

        protected void _closeCurrentFile()
        {
            // fStream is cleared even when close throws, so a later open never reuses a broken
            // stream.
            if (m_c.fStream != null)
            {
                try
                {
                    m_c.fStream.close();
                    m_c.fStream = null;
                }
                catch (Exception e)
                {
                // problems closing the file
                    m_c.fStream = null;
                }
            }
        }

        protected void _openCurrentFile()
        {
            try
            {
                // Console output needs no file, so any open file stream is closed instead.
                if (m_c.isStderr || m_c.isStdout)
                {
                    _closeCurrentFile();
                }
                else
                {
                    File currFile = null;
                    currFile = new File(m_c.dirName, m_c.fileName);
                    // Opens in append mode, so restarting keeps existing content.
                    m_c.fStream = new FileOutputStream(currFile, true);
                }
            }
            catch (Exception e)
            {
                _debug("_openCurrentFile fails.");
                _debug(e);
                _debug("Using stderr from now on");
                // After a failure, output falls back to stderr; getOutputStream tests isStderr
                // first, so this wins even if isStdout is set.
                m_c.isStderr = true;
            }
        }

        protected void _rolloverFileIfTooBig()
        {
            if ( !(m_c.isStderr || m_c.isStdout))
            {
                File tmpFile = new File(m_c.dirName, m_c.fileName);
                if (tmpFile.exists())
                {
                    long fileLen = tmpFile.length();
                    // Compares the size on disk with the byte limit and rolls over only when the
                    // file is strictly larger.
                    if (fileLen > m_c.fileSize)
                    {
                        _rolloverFile();
                        _openCurrentFile();
                    }
                }
            }
        }

        /**
         * Missing files and deletion errors are both ignored.
         */
        private void _removeFile(String dirName, String fileName)
        {
            try
            {
                File tmpFile = new File(dirName, fileName);
                if (tmpFile.exists())
                {
                    tmpFile.delete();
                }
            }
            catch (Exception e)
            {
                // removal problems are ignored
            }
        }

        // return 3 digit string with leading zeroes
        private String _getIndexString(long idx)
        {
            // Pads to at least three digits: 7 gives "007", 999 gives "999", 1000 gives "1000".
            DecimalFormat indexFmt = new DecimalFormat("000");
            return(indexFmt.format(idx));
        }

        // rename current file to rename index
        private boolean _renameCurrentFile()
        {
            boolean renamed = false;
            String newFileName = null;
            if (Trace.useStdRollover)
            {
                newFileName = m_c.fileName + "." + _getIndexString(m_c.createIndex);
            }
            else
            {
                if (m_c.fileExt == null) newFileName = m_c.fileBase + "_" +
                                                   _getIndexString(m_c.createIndex);
                else newFileName = m_c.fileBase + "_" +
                                   _getIndexString(m_c.createIndex) + m_c.fileExt;
            }
            // make sure current file is closed
            _closeCurrentFile();
            // remove any file with that name
            _removeFile(m_c.dirName, newFileName);
            // rename the current file
            try
            {
                File currFile = new File(m_c.dirName, m_c.fileName);
                if (currFile.exists())
                {
                    File newFile = null;
                    newFile = new File(m_c.dirName, newFileName);
                    renamed = currFile.renameTo(newFile);
                }
            }
            catch (Exception e)
            {
            // problems renaming the file are ignored
            }
            // False when the current file does not exist, renameTo fails or an exception is
            // caught.
            return(renamed);
        }

        /**
         * Writes to standard output, not to the trace, because these messages report a failing
         * trace file.
         */
        private void _debug(String msg)
        {
            System.out.println(msg);
        }

        private void _debug(Exception e)
        {
            System.out.println("exception: " + e.getMessage());
            e.printStackTrace();
        }

        protected void _incrementIndexes()
        {
            // Indexes run from 1 to 999 and wrap from 999 back to 1.
            m_c.createIndex++;
            if (m_c.createIndex > 999L )
            {
                m_c.createIndex = 1;
            }
            _setRemoveIndex();
        }

        protected void _decrementIndexes()
        {
            // The reverse of _incrementIndexes: 1 wraps back to 999.
            m_c.createIndex--;
            if (m_c.createIndex < 1)
            {
                m_c.createIndex = 999L;
            }
            _setRemoveIndex();
        }

        protected void _setRemoveIndex()
        {
            // Stays maxFile behind createIndex and wraps within 999: createIndex 10 with maxFile 3
            // gives 7, createIndex 2 with maxFile 5 gives -3 and so 996, and createIndex 3 with
            // maxFile 3 gives 0 and so 999.
            m_c.removeIndex = m_c.createIndex - m_c.maxFile;
            if (m_c.removeIndex <= 0)
            {
                m_c.removeIndex = 999L + m_c.removeIndex;
            }
        }

        protected void CheckForNtOs()
        {
    	    String OsNameStr = System.getProperty("os.name");
	    // Only these two exact os.name values enable the event log.
	    isThisNTOs = ((OsNameStr.equals("Windows NT")) || (OsNameStr.equals("Windows 2000")));
        }

        protected void LogToEventLog(int code, String outStr)
        {
            // Maps INFO, WARNING and ERROR to the matching event log type and event identifier; it
            // uses eventLogObject, which only init(appID) creates.
            switch (code)
            {
                case Trace.INFO:
		    eventLogObject.ReportMyEventToEventLog(EventLogClass.EVENTLOG_INFORMATION_TYPE, HAWK_APPLICATION_INFORMATION, outStr);
                    break;
                case Trace.WARNING:
	            eventLogObject.ReportMyEventToEventLog(EventLogClass.EVENTLOG_WARNING_TYPE, HAWK_APPLICATION_WARNING, outStr);
                    break;
                case Trace.ERROR:
		    eventLogObject.ReportMyEventToEventLog(EventLogClass.EVENTLOG_ERROR_TYPE, HAWK_APPLICATION_ERROR, outStr);
                    break;
                default:
                    // other levels are not written to the event log
                    break;
            }
        }

	/**
	 * Created and registered by init(appID) only on Windows NT or 2000.
	 */
	protected EventLogClass eventLogObject = null;
	protected boolean isThisNTOs = false;

        /**
         * All mutable logger state in one place, shared by every method above. level is a bitmask
         * tested by isLevelOn, fileSize is in bytes, maxFile is the number of archives kept,
         * userTable maps Integer codes to TraceUserCode entries, and userLength is the common
         * width of user strings.
         */
        class TraceContext
        {
            protected int level;
            protected String dirName;
            protected String fileName;
            protected long fileSize;
            protected long maxFile;
            protected Hashtable userTable;
            protected int userLength;
            protected boolean isStderr;
            protected boolean isStdout;
            protected FileOutputStream fStream;
            /**
             * createIndex is the archive index last used, and removeIndex is the index deleted on
             * the next rollover; both lie in 1 to 999 once set.
             */
            protected long createIndex;
            protected long removeIndex;
            protected String fileBase;
            /**
             * Includes its leading dot, or null when the file name has no dot.
             */
            protected String fileExt;
            protected int codeStrLen;
            protected String dtFormatStr;
            protected StringBuffer dtBuffer;
            protected FieldPosition dtStatus;
            protected SimpleDateFormat dtFormat;
            /**
             * When non-null, level strings are no longer padded or truncated.
             */
            protected String appID;
            protected String defaultCategory;
            protected String productID;
            protected DecimalFormat codeFormat;
        }

        // constants
        protected final static int HAWK_APPLICATION_INFORMATION =  0x40000410;
        /**
         * These event identifiers, together with the INFORMATION one above, are passed with each
         * report in LogToEventLog.
         */
        protected final static int HAWK_APPLICATION_WARNING	=  0x80000411;
        protected final static int HAWK_APPLICATION_ERROR	=  0xC0000412;

        protected TraceContext m_c;



        /**
         * Compared ignoring case in setFileName; s_stderr is also the default file name.
         */
        protected static final String s_stderr = "stderr";
        protected static final String s_stdout = "stdout";
        /**
         * Padding for _adjustString comes from this string, so a pad can be no longer than its
         * length.
         */
        protected static final String s_blanks =
            "                 ";

        /**
         * Set once _setDefaultValues finishes, including when setMaxFile failed there.
         */
        private boolean isDefaultValueSet = false;
}
