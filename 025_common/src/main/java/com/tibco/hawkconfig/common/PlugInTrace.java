/*
 * Writes prefixed diagnostic lines to standard output and, when one exists, to the monitor
 * server's Trace; the Throwable form of debug also sends the stack trace to the Logger. The static
 * flags trace and debug gate every call, and mTrace is fetched once when the class loads.
 */
package com.tibco.hawkconfig.common;

import COM.TIBCO.hawk.utilities.trace.Trace;

import com.tibco.pof.log.Logger;
import com.tibco.uac.monitor.server.MonitorServer;

/** This class is the trace class for HawkConfig Plugin.
 */
public class PlugInTrace
{   
    //========================================================================
    // MEMBERS
    //========================================================================
    private static Trace mTrace = MonitorServer.getTrace();
    /**
     * Both flags start true and the properties below only ever set them to true, so output can be
     * switched off only by assigning these public fields.
     */
    public static boolean debug = true;
    public static boolean trace = true;
    
    static
    {
        String p = System.getProperty("hawk.config.plugin.trace");
        if (p != null)
        {
            if (p.equals("true"))
            {
                debug = true;
                trace = true;
            }
        }
        
        p = System.getProperty("hawk.config.plugin.debug");
        if (p != null)
        {
            if (p.equals("true"))
            {
                debug = true;
            }
        }
    }
    
    //========================================================================
    // CONSTRUCTORS
    //========================================================================
    PlugInTrace()
    {
        // Reassigns the shared static mTrace, which affects every caller of the static methods.
        mTrace = MonitorServer.getTrace();
    }
    
    //========================================================================
    // PUBLIC METHODS
    //========================================================================
    public static void trace(String module, String context, String text)
    {
        if (!trace)
            return;
        
        // For module "HawkConfigAppDomain", context "instance" and text "failed" this gives
        // "***HawkConfigAppDomain [instance]: failed".
        String msg = "***" + module + " [" + context + "]: " + text;
        System.out.println(msg);
        
        if (mTrace != null)
            mTrace.log(8, msg);
    }
    
    public static void debug(String module, String context, String text)
    {
        if (!debug)
            return;
        
        String msg = "***" + module + " [" + context + "]: " + text;
        System.out.println(msg);
        
        if (mTrace != null)
            mTrace.log(8, msg);
    }
    
    public static void debug(String module, String context, Throwable e)
    {
        if (!debug)
            return;
        
        String msg = "***" + module + " [" + context + "]: " + e.toString();
        System.out.println(msg);
        
        if (mTrace != null)
            mTrace.log(8, msg);
        
        // The stack trace goes to the Logger only when one exists; the console and Trace get just
        // e.toString().
        if (Logger.getLogger() != null)
        {
            // log the error
            Logger.getLogger().debug("errorRole", "HawkConfig", Logger.getExceptionStackTrace(e), null);
        }
    }
}
