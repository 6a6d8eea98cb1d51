/*
 * Routes trace calls to log4j, translating numeric trace codes and levels into log4j levels. Every
 * init form calls configureLog4j. If log4j already has an appender anywhere, that call only
 * attaches a rolling file to a freshly named logger. Otherwise it configures log4j from a file
 * named by a system property, a classpath resource or a basic console setup. The resulting logger
 * is kept in one field that all log overloads, isLevelOn and setLevel read, so an init call must
 * come before any of them.
 */
package COM.TIBCO.hawk.utilities.trace;

import COM.TIBCO.hawk.util.log.LoggerLog4j;
import COM.TIBCO.hawk.util.log.SystemStreamsLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

public class Log4jTraceLogger extends AbstractTraceLoggerImpl {

    /**
     * Base logger name; setFileLogger appends a counter to it for each file logger.
     */
    private final String AMI_LOG_CATEGORY_NAME = "hawk.ami";
    private final String AMI_LOG_PATTERN = "%d{dd MMM yyyy HH:mm:ss,SSS zzz Z} %p %t [%c] - %m%n";
    private Logger logger;
    /**
     * Static and shared by all instances, so each file logger gets a distinct name, e.g.
     * "hawk.ami1" then "hawk.ami2", and earlier loggers keep their appenders.
     */
    private static int count = 1;

    public Log4jTraceLogger() {
        super();
    }

    @Override
    public void init(String eventSource) {
        _setDefaultValues();
        // Level -1 maps to log4j TRACE in setLoggerLevel, and null file arguments leave file
        // output to the configuration.
        configureLog4j(-1, null, null, -1, -1);
        super.init(eventSource);
    }

    @Override
    public void init(Trace trace) {
        _setDefaultValues();
        configureLog4j(-1, null, null, -1, -1);
    }

    @Override
    public void init(int level, String dirName, String fileName, long fileSize, long maxFile, String eventSource)
            throws TraceException {
        configureLog4j(level, dirName, fileName, fileSize, maxFile);
        _setDefaultValues();
        super.init(level, dirName, fileName, fileSize, maxFile, eventSource);
    }

    @Override
    public void init(int level, String fileName, long fileSize, long maxFile) throws TraceException {
        _setDefaultValues();
        // No directory is passed, so on first configuration the file override is skipped; once
        // log4j has appenders, fileName is used as the path exactly as given.
        configureLog4j(level, null, fileName, fileSize, maxFile);
    }

    private void configureLog4j(int level, String dirName, String fileName, long fileSize, long maxFile) {
        // Once any logger has an appender, configuration files are not read again; only a file
        // logger is set up.
        if (isConfigured()) {
            setFileLogger(level, dirName, fileName, fileSize, maxFile);
            return;
        }

        try {
            Properties logProperties = new Properties();
            InputStream in = null;

            String configFile = System.getProperty("log4j.configuration");
            if (configFile != null && (configFile.trim().length() > 0)) {
                in = new FileInputStream(configFile);
                System.out.println(this.getClass().getName() + " : Initializing Trace Log with Config File: " + configFile);
            } else {
                // Check for the defaults log4j configuration file existence in classpath.
                in = LoggerLog4j.class.getClassLoader().getResourceAsStream("Hawk_log4j.properties");
                if (in != null) {
                    System.out.println(this.getClass().getName() + " : Trace Log Config File (Hawk_log4j.properties) found in classpath.");
                }
            }

            if (in != null) {
                // RollingFileAppender settings in the loaded file are overridden only when both
                // directory and file name are non-blank. If no such appender is found or loading
                // fails, the result is null and no configuration is applied here.
                if ((dirName != null && (dirName.trim().length() > 0)) && (fileName != null && (fileName.trim().length() > 0))) {
                    String logFileName = constructFileNameFromHawkArgs(dirName, fileName);
                    Properties modifiedProps = updatePropsRFAFileDetails(in, logFileName, fileSize, maxFile);
                    if (modifiedProps != null) {
                        PropertyConfigurator.configure(modifiedProps);
                    }
                } else {
                    logProperties.load(in);
                    PropertyConfigurator.configure(logProperties);
                }
            } else { 
                System.out.println(this.getClass().getName() + " : No Trace Log Config file found, hence initializing trace with basic configuration.");
                BasicConfigurator.configure();
            }
            // Standard output and error are bound into log4j unless capture_sys_out is set to
            // something other than "true" (any case).
            if (System.getProperty("capture_sys_out", "true").equalsIgnoreCase("true")) {
                SystemStreamsLogger.bindSystemStreams();
            }

            logger = Logger.getLogger(AMI_LOG_CATEGORY_NAME);
            // After a failure the shared logger is still assigned below, so the log methods do not
            // throw.
            setLoggerLevel(logger, level);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}
        if (logger == null) {
            logger = Logger.getLogger(AMI_LOG_CATEGORY_NAME);
        }
    }

    /**
     * Builds a dedicated logger that writes to one rolling file. With no file name it only makes
     * sure a logger exists and leaves its level alone. ".log" is appended only when the name has
     * no dot anywhere: "trace" becomes "trace.log", but "a.b/trace" is kept.
     */
    private synchronized void setFileLogger(int level, String dirName, String fileName, long fileSize, long maxFile) {
        if (fileName == null && logger == null) {
            logger = Logger.getLogger(AMI_LOG_CATEGORY_NAME);
        }
        if (fileName == null) {
            return;
        }

        if (!(fileName.contains("."))) {
            fileName = fileName + ".log";
        }

        String logFilePath;
        if (dirName == null) {
            logFilePath = fileName;
        } else {
            logFilePath = dirName + "/" + fileName;
        }

        // A new name per call avoids clearing the appenders of a logger from an earlier call. If
        // the appender cannot be opened below, this logger has no appender and, with log4j's
        // default additivity, passes events up to its ancestors.
        logger = Logger.getLogger(AMI_LOG_CATEGORY_NAME + count++);

        try {
            RollingFileAppender rfAppender = new RollingFileAppender(new PatternLayout(AMI_LOG_PATTERN), logFilePath);
            // Defaults are 10485760 bytes (10 MiB) and 10 backups; a size or count of zero or less
            // keeps the default.
            long maxFileSize = 10485760L;

            if (fileSize > 0) {
                maxFileSize = fileSize;
            }
            rfAppender.setMaximumFileSize(maxFileSize);

            int maxBackupIndex = 10;
            if (maxFile > 0) {
                try {
                    maxBackupIndex = (int) maxFile;
                } catch (Exception e) {
                }
            }
            rfAppender.setMaxBackupIndex(maxBackupIndex);

            logger.removeAllAppenders();
            logger.addAppender(rfAppender);
            // With additivity off these events skip the root logger's appenders and appear only in
            // this file.
            logger.setAdditivity(false);
            setLoggerLevel(logger, level);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps by exact values and ranges: 4 gives ERROR, 2 or 6 WARN, 8 to 15 DEBUG, -1 or 16 to 31
     * TRACE, and anything else INFO. For example 10 gives DEBUG, and 0 or 32 gives INFO.
     */
    private void setLoggerLevel(Logger logger, int level) {
        if (level == 4) {
            logger.setLevel(Level.ERROR);
        } else if (level == 2 || level == 6) {
            logger.setLevel(Level.WARN);
        } else if (level >= 8 && level < 16) {
            logger.setLevel(Level.DEBUG);
        } else if (level == -1 || (level >= 16 && level < 32)) {
            logger.setLevel(Level.TRACE);
        } else {
            logger.setLevel(Level.INFO);
        }
    }

    private String constructFileNameFromHawkArgs(String logDir, String fileName) {
        String completefileName = "";
        if ((logDir != null) && (logDir.length() > 0)) {
            // A separator is added only when missing: "logs" and "trace.log" give "logs", the
            // separator, then "trace.log"; a directory already ending in a separator is not
            // doubled.
            completefileName = logDir.endsWith(File.separator) ? logDir : logDir + File.separator;
        }
        completefileName = completefileName + fileName;
        return completefileName;
    }

    private Properties updatePropsRFAFileDetails(InputStream in, String newFileName, long maxSize, long maxNum) {
        Properties tempProps = new Properties();
        try {
            tempProps.load(in);

            String rootLogger = tempProps.getProperty("log4j.rootLogger");
            // The rootLogger value is split on commas. Its leading level token, such as "INFO",
            // normally has no matching appender entry and is passed over.
            String[] appenders = rootLogger.split(",");
            for (String appender : appenders) {
                String appenderString = "log4j.appender." + appender.trim();
                String appenderValue = tempProps.getProperty(appenderString);
                // Only the first listed RollingFileAppender is updated before the properties are
                // returned. Sizes are written as plain byte counts.
                if (appenderValue != null && appenderValue.equals("org.apache.log4j.RollingFileAppender")) {
                    tempProps.put(appenderString + ".File", newFileName);
                    if (maxSize > 0) {
                        tempProps.put(appenderString + ".MaxFileSize", Long.toString(maxSize));
                    }
                    if (maxNum > 0) {
                        tempProps.put(appenderString + ".MaxBackupIndex", "" + Long.toString(maxNum));
                    }
                    return tempProps;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isConfigured() {
        // Log4j counts as configured if the root logger or any existing logger has at least one
        // appender.
        Enumeration appenders = Logger.getRootLogger().getAllAppenders();
        if (appenders.hasMoreElements()) {
            return true;
        } else {
            Enumeration loggers = LogManager.getCurrentLoggers();
            while (loggers.hasMoreElements()) {
                Logger c = (Logger) loggers.nextElement();
                if (c.getAllAppenders().hasMoreElements()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void log(int code, String msg) {
        // ALWAYS and DEBUG both log at debug level, and codes not listed log at info.
        switch (code) {
        case Trace.ALWAYS:
        case Trace.DEBUG:
            logger.debug(msg);
            break;
        case Trace.INFO:
            logger.info(msg);
            break;
        case Trace.WARNING:
            logger.warn(msg);
            break;
        case Trace.ERROR:
            logger.error(msg);
            break;
        default:
            logger.info(msg);
            break;
        }
    }

    @Override
    public void log(int code, int error, String msg) {
        // Same mapping as the two-argument form; only the message is passed to log4j, not the
        // error number.
        switch (code) {
        case Trace.ALWAYS:
        case Trace.DEBUG:
            logger.debug(msg);
            break;
        case Trace.INFO:
            logger.info(msg);
            break;
        case Trace.WARNING:
            logger.warn(msg);
            break;
        case Trace.ERROR:
            logger.error(msg);
            break;
                default:
                    logger.info(msg);
                    break;
        }
    }

    @Override
    public void log(int code, Throwable e) {
        switch (code) {
        case Trace.ALWAYS:
        case Trace.DEBUG:
            // An empty message is used so the throwable alone carries the content to log4j.
            logger.debug("", e);
            break;
        case Trace.INFO:
            logger.info("", e);
            break;
        case Trace.WARNING:
            logger.warn("", e);
            break;
        case Trace.ERROR:
            logger.error("", e);
            break;
        default:
            logger.info("", e);
            break;
        }

    }

    @Override
    public void log(int code, String msg, Throwable e) {
        switch (code) {
        case Trace.ALWAYS:
        case Trace.DEBUG:
            logger.debug(msg, e);
            break;
        case Trace.INFO:
            logger.info(msg, e);
            break;
        case Trace.WARNING:
            logger.warn(msg, e);
            break;
        case Trace.ERROR:
            logger.error(msg, e);
            break;
        default:
            logger.info(msg, e);
            break;
        }

    }

    @Override
    public void log(int code, int error, String msg, Throwable e) {
        switch (code) {
        case Trace.ALWAYS:
        case Trace.DEBUG:
            logger.debug(msg, e);
            break;
        case Trace.INFO:
            logger.info(msg, e);
            break;
        case Trace.WARNING:
            logger.warn(msg, e);
            break;
        case Trace.ERROR:
            logger.error(msg, e);
            break;
                default:
                    logger.info(msg, e);
                    break;
        }
    }

    @Override
    public void log(int code, String category, int error, String msg, Throwable e) {
        // The code chooses the log4j method as in the other overloads; category and error number
        // are not passed on.
        switch (code) {
        case Trace.ALWAYS:
        case Trace.DEBUG:
            logger.debug(msg, e);
            break;
        case Trace.INFO:
            logger.info(msg, e);
            break;
        case Trace.WARNING:
            logger.warn(msg, e);
            break;
        case Trace.ERROR:
            logger.error(msg, e);
            break;
                default:
                    logger.info(msg, e);
                    break;
        }
    }

    @Override
    public boolean isLevelOn(int code) {
        // With TRACE or DEBUG every code is on. INFO enables codes -1, 1, 2, 4, 6 and 7; WARN
        // enables 2, 4 and 6; ERROR enables only 4; any other level, such as OFF, enables none.
        // For example, code 8 is on only at DEBUG or TRACE.
        Level log4jLevel = logger.getEffectiveLevel();

        // The effective level is checked, so a logger whose level is inherited is reported by the
        // level it actually uses.
        if (log4jLevel == Level.TRACE || log4jLevel == Level.DEBUG) {
            return true;
        } else if (log4jLevel == Level.INFO) {
            if (code == -1 || code == 1 || code == 2 || code == 4 || code == 6 || code == 7) {
                return true;
            }
        } else if (log4jLevel == Level.WARN) {
            if (code == 2 || code == 4 || code == 6) {
                return true;
            }
        } else if (log4jLevel == Level.ERROR) {
            if (code == 4) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setLevel(int level) throws TraceException {
        // Calls made before a logger exists are ignored, as are levels of zero or less, -1
        // included. Only the log4j logger's level changes here.
        if (logger != null && level > 0) {
            setLoggerLevel(logger, level);
        }
    }

}
