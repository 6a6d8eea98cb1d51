/*
 * Writes trace and debug messages as "***module [function]: message" to standard output and, when
 * the monitor server supplies one, to its trace log at level 8. Two static flags gate the methods,
 * and system properties can set them: the trace property sets both, and the debug property sets
 * debug only. The Throwable form of debug also sends the full stack trace to the logger when one
 * exists.
 */
package com.tibco.hawkconfig.adminplugin;

import COM.TIBCO.hawk.utilities.trace.Trace;

import com.tibco.pof.log.Logger;
import com.tibco.uac.monitor.server.MonitorServer;

public class PlugInTrace {

	
	private static Trace mTrace = MonitorServer.getTrace();
	
	static public boolean debug = true;
	static public boolean trace = true;
	
	
	static
	{
		String Pname = "hawk.config.plugin.trace";
		String rv = System.getProperty(Pname);
		if (rv != null)
		{
			if (rv.equals("true"))
			{
				trace = true;
				debug = true;
			}
			
		}
		
		Pname = "hawk.config.plugin.debug";
		 rv = System.getProperty(Pname);
		if (rv != null)
		{
			if (rv.equals("true"))
			{
				debug = true;
			}
		}
	}
	
	PlugInTrace()
	{
		// The constructor fetches the shared static trace again, replacing the value set when the
		// class loaded.
		mTrace = MonitorServer.getTrace();
	}
	
	public static void trace(String mod, String func, String trace_msg)
	{
		if (trace == false)
			return;
		
		String err = "";
		err = err + "***"+mod+" ["+func+"]: " + trace_msg;
		
		//Write to stdout if tracing is activated.
		System.out.println(err);

		if (mTrace != null)
			mTrace.log(8, err);

	}

	public static void debug(String mod, String func, String debug_msg)
	{
		if (debug == false)
			return;
		
		String err = "";
		err = err + "***"+mod+" ["+func+"]: " + debug_msg;
		
		//Write to stdout if debug is activated.
		System.out.println(err);
		
		if (mTrace != null)
			mTrace.log(8, err);

	}

	public static void debug(String mod, String func, Throwable e)
	{
		if (debug == false)
			return;
		
		String err = "";
		err = err + "***"+mod+" ["+func+"]: " + e.toString();
		
		//Write to stdout if debug is activated.
		System.out.println(err);
		
		if (mTrace != null)
			mTrace.log(8, err);
		
		if (Logger.getLogger() != null)
			Logger.getLogger().debug("errorRole", "HawkConfig", Logger.getExceptionStackTrace(e), (String[])null);
	}
	
}
