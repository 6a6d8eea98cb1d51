package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.exception.HawkException;

/**
 * <p>Title: AmiTraceInterface</p>
 * <p>Description: TIBCO Hawk trace interface</p>
 *
 */
public interface AmiTraceInterface {

    /**
     * AMI_ALL and AMI_MIN_LEVEL are both -1, so the lowest accepted level equals the "all"
     * setting.
     */
    public static final int AMI_ALL = -1;
    public static final int AMI_ALWAYS = 0;
    public static final int AMI_INFO = 1;
    public static final int AMI_WARNING = 2;
    /**
     * Above INFO each level is a distinct power of two (2, 4, 8, 16), so levels can be combined as
     * bit flags. For example, WARNING | ERROR gives 6.
     */
    public static final int AMI_ERROR = 4;
    public static final int AMI_DEBUG = 8;
    public static final int AMI_AMI = 16;
    public static final int AMI_MIN_LEVEL = -1;

    /*
     * The following methods stub the standard interface methods
     * defined for Hawk classes
     */

  /**
   * Changes the trace level. Normally, the log method calls checkLevel and doesn't log if the level is not on.
   *
   * @param level new trace level to be set
   * @exception HawkException something went wrong with the level to be set
   */
  public void setLevel(int level) throws HawkException;

  /**
   * Changes the directory name. It has the same effect as calling changeTrace,
   * and trace or rescheduling will not restart.
   *
   * @param dirName new directory name to be set
   * @exception HawkException something went wrong with the directory name
   */
  public void setDirectoryName(String dirName) throws HawkException;

  /**
   * Changes the file name. It has the same effect as calling changeTrace,
   * and trace or rescheduling will not restart.
   *
   * @param fileName new file name to be set
   * @exception HawkException something went wrong with the file name
   */
  public void setFileName(String fileName) throws HawkException;

  /**
   * Changes the file size. It has the same effect as calling changeTrace,
   * and trace or rescheduling will not restart.
   *
   * @param size new file size in Kbytes
   * @exception HawkException something went wrong with the file size
   */
  public void setFileSize(long size) throws HawkException;

  /**
   * Changes the maximum number of files kept. It has the same effect as calling changeTrace,
   * and trace or rescheduling will not restart.
   *
   * @param fileNum new maximum number of files to be kept
   * @exception HawkException something went wrong with the maximum number of files
   */
  public void setMaxFile(long fileNum) throws HawkException;

  /**
   * Changes the trace level ony for a particular user.
   * If succeeded, new level is returned.
   * If not, current level for that user is returned
   *
   */
  public int setUserLevel(String passwd, String refName, String levelStr);


  /**
   * Changes the trace level ony for a particular user.
   * If succeeded, new level is returned.
   * If not, current level for that user is returned
   *
   */

  public int setUserLevel(String refName, String levelStr);

  /**
   * Returns the number of levels.
   *
   * @return the number of levels
   */

  public int getNumberOfLevels();

  /**
   * Returns whether a certain level is on or off, with regard to the
   * current trace level and individual level options.
   *
   * @param level the trace level in question
   * @return ture if the given level is on
   */
  public boolean isLevelOn(int level);

  /**
   * Returns the string for a certain level.
   *
   * @param level the trace level in question
   * @return the string for the given level
   */
  public String getLevelString(int level);

  /**
   * Returns the current overall trace level.
   *
   * @return the current overall trace level
   */

  public int getLevel();

  /**
   * Returns the maximum possible trace levels for this trace facility.
   *
   * @return the maximum possible trace levels
   */
  public int getMaxLevel();

  /**
   * Returns the directory name to store trace files.
   *
   * @return the directory name to store trace files
   */
  public String getDirectoryName();

  /**
   * Returns the trace file name.
   *
   * @return the trace file name
   */
  public String getFileName();

  /**
   * Returns the maximum size limit for a trace file.
   *
   * @return the maximum size limit for a trace file in Kbytes
   */
  public long getFileSize();

  /**
   * Returns the maximum number of files kept for trace.
   *
   * @return the maximum number of trace files kept
   */
  public long getMaxFile();

  /**
   * Returns trace level label for the level given.
   *
   * @return the trace level label
   */
  public String getLevelLabelString(int level);

  /**
   * Returns trace level help string.
   *
   * @return the trace level help
   */
  public String getLevelHelpString(int level);


    /*
    * Logging methods
    */

    public void log(int level, String logMsg);

    /**
     * Each of these shorthand forms stands for log(level, msg) with the matching AMI_ level
     * constant.
     */
    public void logAlways(String logMsg);
    public void logInfo(String logMsg);
    public void logWarning(String logMsg);
    public void logError(String logMsg);
    public void logDebug(String logMsg);
    public void logAmi(String logMsg);

    /**
     * The Throwable forms mirror the String forms so that an exception can be logged at the same
     * levels.
     */
    public void log(int level, Throwable e);
    public void log(int level, String logMsg, Throwable e);
    public void log(int level, int category, String logMsg, Throwable e);

    public void logAlways(Throwable e);
    public void logInfo(Throwable e);
    public void logWarning(Throwable e);
    public void logError(Throwable e);
    public void logDebug(Throwable e);
    public void logAmi(Throwable e);

}
