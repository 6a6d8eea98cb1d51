package COM.TIBCO.hawk.security.trusted;

import COM.TIBCO.hawk.util.log.Destination;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.log.RotatingLogFileStream;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * Sole function of this class is to write to the log file that keeps
 * track of requests made using Trusted. Writes to the stream are
 * synchronized on the stream.
 */


public class TrustedLog
{
    public static String CNAME = TrustedLog.class.getName();
    static SimpleDateFormat _formatter = new SimpleDateFormat("yyyy MMM dd HH:mm:ss:SSS 'GMT' ");
    private int _destination;
    /**
     * Starts as System.out, so the first setDestination has a non-null stream to lock on and
     * writeMsg works before initialize.
     */
    private OutputStream trustedLog = System.out;

    
    /**
     * @param destination 0 or 1 for System.out, 2 for System.err, 3 for a rotating log file
     * @param logDir any valid directory where user has read-write ability
     * @param logPrefix prefix of rotating files
     * @param logSuffix suffix of rotating files
     * @param maxSize how big file can grow upto
     * @param maxNum how many backup files to have
     */
    public void initialize(int destination, String logDir, String logPrefix,
                           String logSuffix, long maxSize, int maxNum) 
    {
        // Negative values are only reported; both are passed on unchanged.
        if (maxSize < 0)
        {
            Log.debug(CNAME, MsgId.MSG_ID_01, 
                "Maximum log size cannot be negative. Continuing with default value.");
        }

        if (maxNum < 0) 
        {
            Log.debug(CNAME, MsgId.MSG_ID_02, 
                "Maximum number of log files cannot be negative. Continuing with default value.");
        }
        setDestination(destination, logDir, logPrefix, logSuffix, maxSize, maxNum);
    } 
    
        
    /**
     * Method to set the destination for writing logs.
     * 
     * @param destination 0 or 1 for System.out, 2 for System.err, 3 for a rotating log file
     * @param dir a valid directory with read-write privilege
     * @param prefix prefix of rotating files
     * @param suffix suffix of rotating files
     * @param maxSize maximum file size
     * @param maxNum number of rotating log files
     */
    public void setDestination(int destination, String dir, String prefix, String suffix, long maxSize, int maxNum)
    {
        try
        {
            synchronized(trustedLog)
            {
                // Only a log file stream is flushed and closed; System.out and System.err are
                // never closed.
                if (_destination == Destination.LOGFILE)
                {
                    trustedLog.flush();

                    // close any existing stream before
                    trustedLog.close();
                }

                trustedLog = null;
                // _destination is set before the file stream is opened; if opening throws, the
                // catch resets it to CONSOLE.
                _destination = destination;

                switch (_destination)
                {
                case Destination.CONSOLE: 
                    trustedLog = System.out;
                    break;

                case Destination.STDOUT: 
                    trustedLog = System.out; 
                    break;

                case Destination.STDERR: 
                    trustedLog = System.err; 
                    break;

                case Destination.LOGFILE:
                    trustedLog = new RotatingLogFileStream(dir, prefix, suffix, maxSize, maxNum);
                    break;

                default: 
                    break;
                }
            }
        }

        catch (IOException ioe)
        {
            _destination = Destination.CONSOLE;
            trustedLog = null;
            trustedLog = System.out;
            System.out.println("Setting log destination failed. Reverted logging to System.out.");
        }
    } // endof setDestination

    
    /** 
     * Writes a time-stamped message to the log.
     */
    public void writeMsg(String msg, boolean flush)
    {
        String logStr = null;

        try 
        {
            // Date.toString uses the JVM's default zone and format, and every entry ends with a
            // newline.
            logStr = "" + new Date() + ": " + msg + '\n';

            byte[] raw = logStr.getBytes();

            synchronized (trustedLog)
            {
                trustedLog.write(raw);
                if ( flush )
                  trustedLog.flush();
            }
        }
        catch (IOException ioe)
        {
            // A failed write to the log file switches to System.out and records the switch there.
            // Failures on console streams are dropped silently.
            if (_destination == Destination.LOGFILE)
            {
                trustedLog = System.out;
                writeMsg("Could not write to the log file. Reverted logging to System.out.", true);
            }
        }
    } // end of writeMsg

    /* init/write test */
    public static void main(String[] args)
    {
      TrustedLog trustedLog = new TrustedLog();
      // The console destination ignores directory, prefix, suffix and sizes, so nulls and zeros
      // are accepted.
      trustedLog.initialize(Destination.CONSOLE, null, null, null, 0, 0);
      trustedLog.writeMsg("test msg", false);
    }

}
