package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.exception.HawkException;

import java.util.ResourceBundle;

/**
 * Contract for a levelled trace facility. The codes 1, 2, 4, 8 and 16 are distinct powers of two,
 * which is what lets AmiTraceLevelMethod find them by doubling from 1. AMI_ALWAYS is 0, so that
 * walk never visits it. AMI_ALL is -1, whose bit pattern contains every one of those codes, and
 * AMI_MIN_LEVEL equals it. The file size and file count are long here but are sent over AMI as
 * int. Logging comes in three forms: by code, through the per-level shortcuts, and through a
 * resource bundle. The bundle form builds the message key from id and msg_num, and addStackTrace
 * chooses whether the exception is appended as text or passed on whole.
 */
public interface AmiTraceInterface {

    /* Indicates trace code for all messages */
    public static final int AMI_ALL =
        -1;

    /* Indicates trace code for messages always displayed */
    public static final int AMI_ALWAYS =
        0;

    /* Indicates trace code for informational messages */
    public static final int AMI_INFO =
        1;

    /* Indicates trace code for warning messages */
    public static final int AMI_WARNING =
        2;

    /* Indicates trace code for error messages */
    public static final int AMI_ERROR =
        4;

    /* Indicates trace code for debug messages */
    public static final int AMI_DEBUG =
        8;

    /* Indicates trace code for ami invocation messages */
    public static final int AMI_AMI =
        16;

    /* Indicates minimum trace level */
    public static final int AMI_MIN_LEVEL =
        AMI_ALL;

    /* Set the trace level */
    public abstract void setLevel(
        int level
    )
        throws HawkException;


    /* Set the directory name */

    public abstract void setDirectoryName(
        String directoryName
    )
        throws HawkException;


    /* Set the file name */

    public abstract void setFileName(
        String fileName
    )
        throws HawkException;


    /* Set the file size */

    public abstract void setFileSize(
        long fileSize
    )
        throws HawkException;


    /* Set the maximum files */

    public abstract void setMaxFile(
        long maxFile
    )
        throws HawkException;


    /* Set a user level */

    public abstract int setUserLevel(
        String levelName,
        String onText,
        String offText
    );


    /* Set a user level */

    public abstract int setUserLevel(
        String levelName,
        String onText
    );


    /* Get the number of trace levels */

    public abstract int getNumberOfLevels();


    /* Check whether a trace level is on */

    public abstract boolean isLevelOn(
        int code
    );


    /* Get trace level String parameter */

    public abstract String getLevelString(
        int code
    );


    /* Get trace level */

    public abstract int getLevel();


    /* Get maximum trace level */

    public abstract int getMaxLevel();


    /* Get the current directory name */

    public abstract String getDirectoryName();


    /* Get the current file name */

    public abstract String getFileName();


    /* Get the file size */

    public abstract long getFileSize();


    /* Get the maximum files */

    public abstract long getMaxFile();


    /* Get trace label for specified trace level */

    public abstract String getLevelLabelString(
        int code
    );


    /* Get trace help string for specified trace level */

    public abstract String getLevelHelpString(
        int code
    );


    /* Log message at the specified level */

    public abstract void log(
        int level,
        String msg
    );


    /* Log always messages */

    public abstract void logAlways(
        String msg
    );


    /* Log informational messages */

    public abstract void logInfo(
        String msg
    );


    /* Log warning messages */

    public abstract void logWarning(
        String msg
    );


    /* Log error messages */

    public abstract void logError(
        String msg
    );


    /* Log debug messages */

    public abstract void logDebug(
        String msg
    );


    /* Log AMI invocation messages */

    public abstract void logAmi(
        String msg
    );


    /* Log with exception stack trace */

    public abstract void log(
        int level,
        Throwable e
    );


    /* Log message with exception stack trace */

    public abstract void log(
        int level,
        String msg,
        Throwable e
    );


    /* Log message with exception stack trace */

    public abstract void log(
        int level,
        int msgNum,
        String msg,
        Throwable e
    );


    /* Log with exception stack trace */

    public abstract void logAlways(
        Throwable e
    );


    /* Log informational messages */

    public abstract void logInfo(
        Throwable e
    );


    /* Log warning messages */

    public abstract void logWarning(
        Throwable e
    );


    /* Log error messages */

    public abstract void logError(
        Throwable e
    );


    /* Log debug messages */

    public abstract void logDebug(
        Throwable e
    );


    /* Log AMI invocation messages */

    public abstract void logAmi(
        Throwable e
    );


    /* Log using resource bundle */

    public abstract void log(
        ResourceBundle bundle,
        String id,
        int msg_num,
        boolean addStackTrace,
        int level,
        Object[] params,
        Throwable e
    );


    /* Log using resource bundle */

    public abstract void log(
        ResourceBundle bundle,
        String id,
        int msg_num,
        int level,
        Object[] params
    );

}
