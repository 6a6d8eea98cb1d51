/* Stand-in for the administration server's log: only the members this project calls. */
package com.tibco.pof.log;

import com.tibco.pof.util.SystemEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends to logs/administrator.log in the domain's folder, which stays between runs.
 */
public class Logger
{
    private static final Logger s_logger = new Logger();

    public static Logger getLogger()
    {
        return s_logger;
    }

    public static String getExceptionStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public synchronized void debug(String role, String category, String message, Object trackingInfo)
    {
        File log = new File(new File(SystemEnvironment.getDomainHome(), "logs"), "administrator.log");
        try
        {
            log.getParentFile().mkdirs();
            FileWriter w = new FileWriter(log, true);
            try
            {
                w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + role + "] ["
                        + category + "] " + message + System.getProperty("line.separator"));
            }
            finally
            {
                w.close();
            }
        }
        catch (IOException ignore)
        {
        }
    }
}
