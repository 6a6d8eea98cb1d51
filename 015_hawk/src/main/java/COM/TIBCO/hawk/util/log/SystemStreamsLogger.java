/*
 * Redirects System.out to the root log4j logger at INFO and System.err at ERROR through
 * HawkLoggingOutputStream, with autoflushing PrintStreams; unbindSystemStreams restores the
 * originals.
 */
package COM.TIBCO.hawk.util.log;

import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SystemStreamsLogger {
	private static Logger sysOutLogger =Logger.getRootLogger();   
	private static Logger sysErrLogger =Logger.getRootLogger();  

	/**
	 * Captured at class load, before any binding replaces them.
	 */
	public static final PrintStream sysout = System.out;
	public static final PrintStream syserr = System.err;

	public static void bindSystemStreams() {	
		System.setOut(new PrintStream(new HawkLoggingOutputStream(sysOutLogger,Level.INFO), true));
		System.setErr(new PrintStream(new HawkLoggingOutputStream(sysErrLogger,Level.ERROR), true));
	}

	public static void unbindSystemStreams() {	
		System.setOut(sysout);
		System.setErr(syserr);
	}
}
