/*
 * Declares the operations a trace logger offers. They cover four ways to initialise, setters and
 * getters for the level, file name, directory, file size and backup count, and registration of
 * user-defined levels. They also cover level checks and six log overloads that differ in adding an
 * error number, a throwable or a category.
 */
package COM.TIBCO.hawk.utilities.trace;

import java.io.OutputStream;

public interface LoggerTrace {

    public void init(String eventSource);

    public void init(Trace trace);

    public void init(int level, String dirName, String fileName, long fileSize, long maxFile, String eventSource)
            throws TraceException;

    public void init(int level, String fileName, long fileSize, long maxFile) throws TraceException;

    public void setLevel(int level) throws TraceException;

    public void setDirectoryName(String dirName) throws TraceException;

    public void setFileName(String fileName) throws TraceException;

    public void setFileSize(long fileSize) throws TraceException;

    public void setMaxFile(long maxFile) throws TraceException;

    public int setUserLevel(String name, String label, String helpString);

    public int setUserLevel(String name, String label);

    public int getNumberOfLevels();

    public void setDateTimeFormat(String format) throws TraceException;

    public void setTraceStandardDefaults(String eventSource, String dirName, String fileName) throws TraceException;

    /**
     * DefaultTraceLogger's log methods write nothing when this returns false for the given code.
     */
    public boolean isLevelOn(int level);

    public String getLevelString(int level);

    public int getLevel();

    public int getMaxLevel();

    public String getDirectoryName();

    public String getFileName();

    public long getFileSize();

    public long getMaxFile();

    public String getLevelLabelString(int level);

    public String getLevelHelpString(int level);

    public OutputStream getOutputStream();

    public void log(int code, String msg);

    public void log(int code, int error, String msg);

    public void log(int code, Throwable e);

    public void log(int code, String msg, Throwable e);

    public void log(int code, int error, String msg, Throwable e);

    public void log(int code, String category, int error, String msg, Throwable e);

    /**
     * DefaultTraceLogger renders throwables into its output lines with this and catches any
     * exception it throws.
     */
    public String getStackTrace(Throwable e) throws Exception;
}
