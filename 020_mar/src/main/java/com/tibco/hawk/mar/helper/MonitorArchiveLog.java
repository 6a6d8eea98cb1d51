package com.tibco.hawk.mar.helper;

/**
 * The log of the monitor archive tool. Messages go to the console: <code>debug</code> lines only
 * in debug mode, warnings and errors to the error stream.
 */
public class MonitorArchiveLog {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static MonitorArchiveLog instance = new MonitorArchiveLog();

	private boolean debug = false;

	private MonitorArchiveLog() {
	}

	public static MonitorArchiveLog getInstance() {
		return instance;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Verbose mode shows nothing more: log lines are always shown.
	 */
	public void setVerbose(boolean verbose) {
	}

	/**
	 * Progress and report lines (the helper's usage and report), always shown.
	 */
	public void log(String msg) {
		System.out.println(msg);
	}

	/**
	 * Output of the tool itself (usage, listings), always shown.
	 */
	public void text(String msg) {
		System.out.println(msg);
	}

	public void info(String msg) {
		System.out.println(msg);
	}

	public void warning(String msg) {
		System.err.println("Warning: " + msg);
	}

	public void error(String msg) {
		// Errors are printed without a prefix, unlike warnings.
		System.err.println(msg);
	}

	public void debug(String msg) {
		if (debug) {
			System.out.println("Debug: " + msg);
		}
	}

	/**
	 * Prints the stack trace in debug mode, only the exception otherwise.
	 */
	public void exception(Throwable t) {
		// Only debug mode shows where the exception was thrown.
		if (debug) {
			t.printStackTrace();
		} else {
			System.err.println(t);
		}
	}
}
