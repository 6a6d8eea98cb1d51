/*
 * Formats trace messages into text lines and writes them to a console stream, an event log or a
 * file that is checked for rollover before each write. Each init form resets defaults first and
 * then applies only the arguments that are non-zero or non-null. The log overloads check
 * isLevelOn, build a line in one of two layouts chosen by whether m_c.appID is set, and pass it to
 * writeStringToLog, which picks the destination.
 */
package COM.TIBCO.hawk.utilities.trace;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

public class DefaultTraceLogger extends AbstractTraceLoggerImpl {

    public DefaultTraceLogger() {
        super();
    }

    @Override
    public void init(String eventSource) {
        _setDefaultValues();
        super.init(eventSource);
    }

    @Override
    public void init(Trace trace) {
        _setDefaultValues();
        super.init(trace);
    }

    @Override
    public void init(int level, String dirName, String fileName, long fileSize, long maxFile, String eventSource)
            throws TraceException {
        // Defaults must be applied first, because the setters below override them; reversing the
        // order would discard the caller's values. A zero level, size or count, or a null name,
        // leaves the default in place.
        _setDefaultValues();
        if (level != 0) {
            setLevel(level);
        }
        if (dirName != null) {
            setDirectoryName(dirName);
        }
        if (fileName != null) {
            setFileName(fileName);
        }
        if (fileSize != 0) {
            setFileSize(fileSize);
        }
        if (maxFile != 0) {
            setMaxFile(maxFile);
        }
        super.init(level, dirName, fileName, fileSize, maxFile, eventSource);
    }

    @Override
    public void init(int level, String fileName, long fileSize, long maxFile) throws TraceException {
        _setDefaultValues();
        if (level != 0) {
            setLevel(level);
        }
        if (fileName != null) {
            // The path is split into an absolute directory and a base name: "logs/trace.log" gives
            // the absolute form of "logs" and "trace.log", while a bare "trace.log" has no parent,
            // so "." is made absolute instead.
            File file = new File(fileName);
            String parentName = file.getParent();
            String dName = null;
            String fName = file.getName();

            if (parentName == null) {
                parentName = ".";
            }
            File parentFile = new File(parentName);
            dName = parentFile.getAbsolutePath();

            setDirectoryName(dName);
            setFileName(fName);
        }
        if (fileSize != 0) {
            setFileSize(fileSize);
        }
        if (maxFile != 0) {
            setMaxFile(maxFile);
        }
    }

    @Override
    public void log(int code, String msg) {
        if (isLevelOn(code)) {
            // Error number 0 is passed, which the three-argument overload treats as no error, so
            // no "n:" prefix is added.
            log(code, 0, msg);
        }
    }

    @Override
    public void log(int code, int error, String msg) {
        if (isLevelOn(code)) {
            try {
                String errorCode = "";
                // In the plain layout a non-zero error becomes a prefix, e.g. 12 gives "12:"
                // before the message; the application-id layout formats the number, 0 included,
                // with codeFormat after the product id.
                if (error != 0) {
                    errorCode = error + ":";
                }
                String outStr;
                if (m_c.appID == null) {
                    outStr = getLevelString(code) + _getDateTimeString() + " " + errorCode + msg;
                } else {
                    outStr = _getDateTimeString() + " " + m_c.appID + " " + getLevelString(code) + " [" + m_c.defaultCategory + "] "
                            + "[" + m_c.productID + "-" + m_c.codeFormat.format(error) + "] " + msg;
                }
                writeStringToLog(code, outStr);
            } catch (Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }

    @Override
    public void log(int code, Throwable e) {
        if (isLevelOn(code)) {
            try {
                Throwable err = e;
                // A reflective call's wrapper is unwrapped, so the trace shown is that of the
                // exception the invoked method threw.
                if (e instanceof InvocationTargetException) {
                    err = ((InvocationTargetException) e).getTargetException();
                }
                String outStr;
                if (m_c.appID == null) {
                    outStr = getLevelString(code) + _getDateTimeString() + " " + getStackTrace(err);
                } else {
                    outStr = _getDateTimeString() + " " + m_c.appID + " " + getLevelString(code) + " [" + m_c.defaultCategory + "] "
                            + "[" + m_c.productID+ "-" + m_c.codeFormat.format(0) + "] " + getStackTrace(err);
                }
                writeStringToLog(code, outStr);
            } catch (Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }

    @Override
    public void log(int code, String msg, Throwable e) {
    }

    @Override
    public void log(int code, int error, String msg, Throwable e) {
        if (isLevelOn(code)) {
            try {
                Throwable err = e;

                if (e instanceof InvocationTargetException) {
                    err = ((InvocationTargetException) e).getTargetException();
                }

                String errorCode = "";
                if (error != 0) {
                    errorCode = error + ":";
                }
                String outStr;
                if (m_c.appID == null) {
                    outStr = getLevelString(code) + _getDateTimeString() + " " + errorCode + msg + " " + getStackTrace(err);
                } else {
                    outStr = _getDateTimeString() + " " + m_c.appID + " " + getLevelString(code) + " [" + m_c.defaultCategory + "] "
                            + "[" + m_c.productID + "-" + m_c.codeFormat.format(error) + "] " + msg + " " + getStackTrace(err);
                }
                writeStringToLog(code, outStr);
            } catch (Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }

    @Override
    public void log(int code, String category, int error, String msg, Throwable e) {
        if (isLevelOn(code)) {
            try {
                Throwable err = e;
                if (e instanceof InvocationTargetException) {
                    err = ((InvocationTargetException) e).getTargetException();
                }

                // Always uses the application-id layout, with the given category in place of the
                // default one, and adds the stack trace only when a throwable was passed.
                String outStr = _getDateTimeString() + " " + m_c.appID + " " + getLevelString(code) + " [" + category + "] "
                        + "[" + m_c.productID + "-" + m_c.codeFormat.format(error) + "] " + msg
                        + ((e == null) ? "" : " " + getStackTrace(err));
                writeStringToLog(code, outStr);
            } catch (Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }

    private void writeStringToLog(int inCode, String inString) throws Exception {
        // Console settings take precedence over the file. When isThisNTOs is set and an event log
        // object exists, only codes with any of the low three bits set are written and others are
        // dropped; otherwise stdout is used if enabled, else stderr.
        if ((m_c.isStderr) || (m_c.isStdout)) {
            if ((isThisNTOs) && (eventLogObject != null)) {
                if ((inCode & 0x7) != 0) {
                    LogToEventLog(inCode, inString);
                }
            } else {
                if (m_c.isStdout) {
                    System.out.println(inString);
                } else {
                    System.err.println(inString);
                }
            }
        } else {
            // The rollover check runs before each write. Each line is encoded with the platform
            // default charset, ended with a newline and flushed immediately.
            _rolloverFileIfTooBig();
            m_c.fStream.write(inString.getBytes());
            m_c.fStream.write((int) '\n');
            m_c.fStream.flush();
        }
    }

    /**
     * Create date time string from current time based on date time format
     * contained in Trace member m_c.dtFormat
     * 
     * @return the date time string
     */
    private String _getDateTimeString() {
        Date dateTime = new Date(System.currentTimeMillis());
        // The buffer is reused, so it is cleared first; otherwise the new timestamp would be
        // appended to the previous one.
        m_c.dtBuffer.setLength(0);
        m_c.dtFormat.format(dateTime, m_c.dtBuffer, m_c.dtStatus);
        // For this one pattern the zone offset from Z, such as "+0530", gets a colon inserted two
        // characters from the end, giving "+05:30".
        if ("yyyy MMM dd HH:mm:ss:SSS 'GMT' Z".equals(m_c.dtFormatStr)) {
            m_c.dtBuffer.insert(m_c.dtBuffer.length() - 2, ":");
        }
        return m_c.dtBuffer.toString();
    }

}
