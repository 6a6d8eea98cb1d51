package COM.TIBCO.hawk.util.log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An OutputStream that writes each line written to it to a log4j Logger at
 * the given Level. SystemStreamsLogger binds System.out and System.err to it.
 */
public class HawkLoggingOutputStream extends OutputStream {

	private Logger logger;
	private Level level;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public HawkLoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	/**
	 * Bytes are buffered until a newline, so each log entry is one line; the newline itself is
	 * never logged.
	 */
	public synchronized void write(int b) {
		if (b == '\n')
			flushLine();
		else
			buffer.write(b);
	}

	/**
	 * Logs what was written since the last line end; blank lines are dropped.
	 */
	public synchronized void flush() {
		flushLine();
	}

	public void close() {
		flush();
	}

	private void flushLine() {
		String line = buffer.toString();
		buffer.reset();
		// A trailing carriage return from a CRLF line end is dropped, so both line-end styles log
		// the same text.
		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);
		// Empty lines are skipped, including the empty buffer left when flush follows a newline.
		if (line.length() > 0)
			logger.log(level, line);
	}
}
