/*
 * Appends event records to a shared stream, each formatted as the text, " ## ", the current date,
 * " ## " and a newline. Each constructor writes an initialisation record at once. Writes
 * synchronize on the stream so concurrent callers don't interleave records. On an IOException, the
 * error and the record are printed to standard output instead.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.util.log.RotatingLogFileStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * A simple logger class that writes timestamped event lines to an output stream.
 *
 */
public class EventLogger {
	public static String CNAME = EventLogger.class.getName();
	private OutputStream log;

	public EventLogger(PrintStream log) {
		this.log = log;
		log("Initialized TIBCO Hawk Event Service");
	}

	public EventLogger(RotatingLogFileStream log) {
		this.log = log;
		log("Initialized TIBCO Hawk Event Service");
	}

	public void log(String text) {
		String msg = text + " ## " + new Date() + " ## " + "\n";
		try {
			synchronized (log) { 
			          log.write(msg.getBytes());
			}
		} catch (IOException ioe) {
			System.out.println("An error occured while writing to the log file " + ioe);
			System.out.println(msg);
		}
	}
}
