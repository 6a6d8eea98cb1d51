package COM.TIBCO.hawk.util.log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * This class implements a rotating log file as an OutputStream. Every time a
 * write is requested, the method verifies the current log file does not exceed
 * a selected MAX_LOGFILE_SIZE. If it does, it backs up the current log file to
 * another one. Users specify how many log files to use in the actual
 * application. If the actual log file exceeds the specified MAX_LOGFILE_SIZE,
 * it is backed up to another log file with an incremented number and the
 * actual log file is reset. The largest log file number the user allowed to
 * set gets deleted every time we need to back up logs, so when the actual log
 * file gets restarted all the log files below are rotated to higher numbers
 * and the actual log file is renamed to the first log file number.
 * 
 * Example: Say we have three log files named hawk1.log, hawk2.log, hawk3.log
 * and the actual log file is hawk.log. When hawk.log reaches the maximum
 * specified size, it gets restarted. hawk3.log gets deleted and overwritten by
 * hawk2.log, hawk2.log gets overwritten by hawk1.log and hawk1.log gets
 * overwritten by hawk.log.
 */

public class RotatingLogFileStream extends OutputStream
{
    /**
     * The actual log file.
     */
    RandomAccessFile log;

    /**
     * The log file prefix. Defaults to hawk.
     */
    public String logFilePrefix = "hawk";

    /**
     * The log file extension. Defaults to log.
     */
    public String logFileSuffix = "log";

    /**
     * Maximum log file size. Defaults to 1MB.
     */
    public long MAX_LOGFILE_SIZE = 1000000;

    /**
     * Maximum number of log files. Defaults to 4.
     */
    public int MAX_NUMBER_OF_LOGFILES = 4;

    /**
     * The default log file directory. Defaults to logs/.
     */
    public String logDir = "logs" + File.separatorChar;

    /**
     * Keeps track of which log files already exist.
     */
    boolean[] existingLogs;

    private boolean initialized = false;

    public RotatingLogFileStream() throws IOException
    {
        this(null, null, null, -1, -1);
    }

    /**
     * Initializes the rotating log stream.
     * 
     * @param _logDir
     *            The log file directory. Defaults to logs.
     * @param _logFilePrefix
     *            The log file prefix. Defaults to hawk.
     * @param _logFileSuffix
     *            The log file suffix. Defaults to log.
     * @param maxSize
     *            The maximum size for the log file. Defaults to 1MB.
     * @param maxNum
     *            The maximum number of log files. Defaults to 4.
     * 
     */
    public RotatingLogFileStream(String _logDir,
        String _logFilePrefix, String _logFileSuffix,
        long maxSize, int maxNum) throws IOException
    {
        // A trailing separator is added so later paths can be built by plain concatenation.
        if (_logDir != null)
            logDir = _logDir
                .endsWith(File.separator) ? _logDir
                : _logDir + File.separatorChar;

        if (_logFilePrefix != null)
            logFilePrefix = _logFilePrefix;

        if (_logFileSuffix != null)
            logFileSuffix = _logFileSuffix;

        // Zero or negative values keep the defaults of 1MB and 4 files.
        if (maxSize > 0)
            MAX_LOGFILE_SIZE = maxSize;

        if (maxNum > 0)
            MAX_NUMBER_OF_LOGFILES = maxNum;

        // initialized is always false here since this is a constructor, so initialize always runs.
        if (!initialized)
            initialize();

        initialized = true;
    }

    /**
     * Initializes the logs and the RandomAccessFile stream.
     */
    private synchronized void initialize()
        throws IOException
    {

        existingLogs = new boolean[MAX_NUMBER_OF_LOGFILES];

        for (int i = 0; i < MAX_NUMBER_OF_LOGFILES; i++)
            existingLogs[i] = false;

        // Repeats the separator handling so the default logDir and the constructor path are both
        // covered.
        logDir = logDir.endsWith(File.separator) ? logDir
            : logDir + File.separatorChar;
        File logDirectory = new File(logDir);
        if (logDirectory.exists())
        {
            // find out which logs exist
            String[] allFiles = logDirectory.list();
            // list() returns null on an I/O error, which would throw here.
            for (int i = 0; i < allFiles.length; i++)
            {
                if (allFiles[i]
                    .startsWith(logFilePrefix)
                    && allFiles[i].endsWith(logFileSuffix))
                {
                    // Example: prefix "hawk", suffix "log", file "hawk3.log": start is 4, end is
                    // 5, and "3" marks log 3 as existing.
                    int start = allFiles[i]
                        .lastIndexOf(logFilePrefix);
                    start += logFilePrefix.length();
                    int end = allFiles[i]
                        .indexOf("."
                            + logFileSuffix);
                    // For "hawk.log" start equals end, so the current log is not counted as a
                    // backup.
                    if (start < end)
                    {
                        String inbetween = allFiles[i]
                            .substring(start, end);
                        try
                        {
                            int logNumber = Integer
                                .parseInt(inbetween);
                            // Numbers above the configured count are ignored and are never deleted
                            // or rotated.
                            if (logNumber >= 1 && logNumber <= MAX_NUMBER_OF_LOGFILES)
                                existingLogs[logNumber - 1] = true;
                        }
                        catch (NumberFormatException nfe)
                        {
                        }
                    }

                }
            }
        }
        else
        {
            // Create the log directory
            System.out.println("The directory "
                + logDir
                + " does not exist. Attempting to create it.");
            if (!logDirectory.mkdirs())
            {
                System.out.println("Creation of " + logDir
                    + " failed.");
                throw new IOException(
                    "Creation of " + logDir + " failed.");
            }

            System.out.println("Creation of " + logDir
                + " successful.");
        }

        // "rw" creates the file if absent; existing content is kept.
        log = new RandomAccessFile(logDir
            + logFilePrefix + "."
            + logFileSuffix, "rw");
        // Appends after existing content rather than overwriting it.
        log.seek(log.length());
    }

    /**
     * Attempts to write a single byte. If the actual log file exceeds the
     * specified MAX_LOGFILE_SIZE, it calls a method to back it up.
     * 
     * @param b
     *            The byte to write to the log.
     */
    @Override
    public void write(int b) throws IOException
    {
        // verify if it's time to rotate the log
        verifyLength();

        // Locks this stream so a concurrent rotation cannot replace the file during the write.
        synchronized (this)
        {
            // If it is time to rotate, the most actual log has already been
            // backed up at this point. Just attempt to write the desired byte.
            log.write(b);
        }
    }

    /**
     * Attempts to write an array of bytes. If the actual log file exceeds the
     * specified MAX_LOGFILE_SIZE, it calls a method to back it up.
     * 
     * @param raw
     *            The byte array to write to the log.
     */
    @Override
    public void write(byte[] raw) throws IOException
    {
        // Verify if it's time to rotate the log.
        verifyLength();

        synchronized (this)
        {
            // If it is time to rotate, the most actual log has already been
            // backed up at this point. Write the desired array of bytes.
            log.write(raw);
        }
    }

    /**
     * Helper method to close the log stream.
     */
    @Override
    public void close() throws IOException
    {
        log.close();
    }

    /**
     * Verifies whether the actual log file exceeds the specified
     * MAX_LOGFILE_SIZE. If it does, we need to backup the actual log file.
     * First we check whether we already have an existing maximum number of log
     * files. If yes, we delete the last one as it will be overwritten by the
     * log file with the next smaller number. Then we rename all existing log
     * files to files with the next bigger number (i.e. hawk2.log ->
     * hawk3.log). At the end, we close the actual log file and rename it to
     * the smallest log file number (i.e. hawk.log -> hawk1.log).
     */
    private void verifyLength() throws IOException
    {
        synchronized (this)
        {
            // Checked before the write, so a file can exceed the limit by one write.
            if (log.length() < MAX_LOGFILE_SIZE)
                return;
            // we need to roll the logs
            File lastLog = null;
            File backup = null;
            // Runs from highest to lowest so each rename targets a number just vacated; ascending
            // order would overwrite backups.
            for (int i = MAX_NUMBER_OF_LOGFILES - 1; i >= 0; i--)
            {
                if (existingLogs[i] == true)
                {
                    // Example with 3 files: hawk3 is deleted, hawk2 becomes hawk3, hawk1 becomes
                    // hawk2.
                    if (i == MAX_NUMBER_OF_LOGFILES - 1)
                    { // the last log...just delete it...
                        lastLog = new File(logDir + logFilePrefix
                            + MAX_NUMBER_OF_LOGFILES + "."
                            + logFileSuffix);
                        System.out
                            .println("INFO : HawkLogService - Deleting "
                                + lastLog);
                        lastLog.delete(); // delete last saved log
                        existingLogs[i] = false;
                    }
                    else
                    {
                        // rename the old backup to one number higher
                        File oldLog = new File(logDir + logFilePrefix
                            + (i + 1) + "." + logFileSuffix);
                        backup = new File(logDir + logFilePrefix
                            + (i + 2) + "." + logFileSuffix);
                        System.out
                            .println("INFO : HawkLogService - Renaming "
                                + oldLog + " to " + backup);
                        if (oldLog.renameTo(backup) == false)
                            System.out
                                .println("ERROR : HawkLogService - Could not rename "
                                    + oldLog
                                    + " to "
                                    + backup);
                        // The flags are updated even when the rename failed, so they may not match
                        // the disk.
                        existingLogs[i + 1] = true;
                        existingLogs[i] = false;
                    }
                }
            }
            // The file must be closed before renaming it, since renaming an open file can fail on
            // Windows.
            log.close(); // close before the rename

            log = null;

            File oldLog = new File(logDir + logFilePrefix
                + "." + logFileSuffix);
            backup = new File(logDir + logFilePrefix + "1"
                + "." + logFileSuffix);
            // rename current log to backup1
            System.out
                .println("INFO : HawkLogService - Renaming "
                    + oldLog + " to " + backup);
            // On failure the old content is copied to the backup instead, so emptying the file
            // below loses nothing.
            boolean renamed = oldLog.renameTo(backup);
            if (renamed == false)
            {
                System.out
                    .println("ERROR : HawkLogService - Could not rename "
                        + oldLog + " to " + backup);
                java.nio.file.Files.copy(oldLog.toPath(), backup.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            existingLogs[0] = true;

            oldLog = null;
            // If this throws, log stays null and later writes fail with NullPointerException.
            log = new RandomAccessFile(logDir + logFilePrefix
                + "." + logFileSuffix, "rw");
            if (!renamed)
                log.setLength(0);
            // A fresh or emptied file is written from the start.
            log.seek(0);
        }
    }
}
