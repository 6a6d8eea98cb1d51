/*
 * Supplies each Trace with its logger: the shared factory picks a class by the use_log4j system
 * property and creates a new instance reflectively on every call.
 */
package COM.TIBCO.hawk.utilities.trace;

public class TraceLoggerFactory {

	private static volatile TraceLoggerFactory factory = null;
	
	private TraceLoggerFactory() {
	}
	
	public static TraceLoggerFactory getInstance() {
		if (factory == null) {
			factory = new TraceLoggerFactory();
		}
		return factory;
	}

	public LoggerTrace getLoggerImpl() {
		Class loggerClass = null;

		try {
			String useLog4j =
				System.getProperty("use_log4j", "false");

			// The match ignores case, and an absent property defaults to "false", which selects
			// DefaultTraceLogger.
			if ("true".equalsIgnoreCase(useLog4j)) {
				loggerClass =
					Class.forName(
						"COM.TIBCO.hawk.utilities.trace.Log4jTraceLogger");

			} else {
				loggerClass =
					Class.forName(
					"COM.TIBCO.hawk.utilities.trace.DefaultTraceLogger");
			}

			return (LoggerTrace) loggerClass.newInstance();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} catch (InstantiationException e) {
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Reached after a load or instantiation failure, whose stack trace has already been
		// printed.
		return null;
	}
}
