/*
 * Static trace and debug helpers that format a message as "***module [context]: text", print it to
 * standard output and, when the monitor server supplies a trace instance, log it there at level 8.
 * Both switches are set once, when the class loads, from system properties, and each method
 * returns at once when its switch is off.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.utilities.trace.Trace;

import com.tibco.pof.log.Logger;
import com.tibco.uac.monitor.server.MonitorServer;

class PluginTrace
{
    private static PluginTrace logger = new PluginTrace();
    private static Trace mTrace = MonitorServer.getTrace();     // The trace instance
    public static boolean debug = false;
    public static boolean trace = false;

    static {
        String property = System.getProperty("hawk.console.plugin.trace");
        // A trace property of exactly "true" turns on both switches, so trace output always brings
        // debug output with it; any other value, or no property, leaves both off.
        if(property != null && property.equals("true")){
            debug = true;
            trace = true;
        }
        property = System.getProperty("hawk.console.plugin.debug");
        if(property != null && property.equals("true")){
            debug = true;
        }
    }

     // CONSTRUCTORS
     PluginTrace () {
         mTrace = MonitorServer.getTrace();
     }

     /**
      * For module "Alerts", context "load" and text "done", the message is "***Alerts [load]:
      * done".
      */
     public static void trace(String module, String context, String text) {
         if(trace == false) {
             return;
         }
         String msg = "***"+module+" ["+context+"]: "+text; 
         System.out.println(msg);
         if(mTrace != null) mTrace.log(8, msg);
     }

     public static void debug(String module, String context, String text) { 
         if(debug == false) {
             return;
         }
         String msg = "***"+module+" ["+context+"]: "+text; 
         System.out.println(msg);
         if(mTrace != null) mTrace.log(8, msg);
     }

     /**
      * Only this overload also sends a full stack trace, under the "errorRole" role, to the logger
      * when one is present.
      */
     public static void debug(String module, String context, Throwable e) {
         if(debug == false) {
             return;
         }
         String msg = "***"+module+" ["+context+"]: "+e.toString(); 
         System.out.println(msg);
         if(mTrace != null) mTrace.log(8, msg);
         if(Logger.getLogger() != null) {
             Logger.getLogger().debug("errorRole", "HawkConsole", Logger.getExceptionStackTrace(e), null);
         }
     }

} // end of class
