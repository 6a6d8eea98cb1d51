/*
 * Gives the rest of the program one static entry point for logging, forwarding each call to a
 * single LoggerHawk5x implementation held in loggerImpl. The implementation is created lazily:
 * every forwarding method checks loggerImpl and, if it is still null, asks LoggerFactory for an
 * instance, so logging works without an explicit setup call. The shorter initialize overloads feed
 * into the nine-argument form, filling omitted settings with null, zero and MSG_FORMAT_DEFAULT.
 * The int constants are the message type codes passed to the switch and listener methods.
 */
package COM.TIBCO.hawk.util.log;

import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class Log {
	/**
	 * Public and not final, so other code can read or reassign it; main passes it as the cname
	 * argument.
	 */
	public static String CNAME = Log.class.getName();
	static int destination;

	static OutputStream log = System.out;

	/**
	 * Message type codes run 0 through 5 and are the msgType values given to turnOn, turnOff, isOn
	 * and the listener methods.
	 */
	public static final int INFO = 0;

	public static final int WARNING = 0x1;

	public static final int DEBUG = 0x2;
	
	public static final int ERROR = 0x3;

	public static final int EVENT = 0x4;

	public static final int EXCEPTION = 0x5;

	/**
	 * Format selectors for the last argument of the longer initialize overloads; unlike the type
	 * codes they are not final.
	 */
	public static int MSG_FORMAT_DEFAULT = 0x0;

	public static int MSG_FORMAT_AE4 = 0x1;

	/**
	 * The pattern gives year, short month name, day and a 24-hour time with milliseconds, followed
	 * by the literal text GMT and a trailing space.
	 */
	static SimpleDateFormat _formatter = new SimpleDateFormat(
			"yyyy MMM dd HH:mm:ss:SSS 'GMT' ");

	/**
	 * Stays null until a forwarding method first runs. If the factory returns null, that call
	 * throws NullPointerException, and the next call asks the factory again.
	 */
	private static LoggerHawk5x loggerImpl;

	public static void initialize(int destination) {
		// Goes through the six-argument overload, so the implementation receives its nine-argument
		// initialize, not its own one-argument form.
		initialize(destination, null, null, null, 0, 0);
	}

	public static void initialize(int destination, String logDir,
			String logPrefix, String logSuffix, long maxSize, int maxNum) {
		// Supplies a null application name and instance and the default message format.
		initialize(destination, logDir, logPrefix, logSuffix, maxSize, maxNum,
				null, null, MSG_FORMAT_DEFAULT);
	}

	public static void initialize(int destination, String logDir,
			String logPrefix, String logSuffix, long maxSize, int maxNum,
			String appName, String appInstance, int msgFormat) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.initialize(destination, logDir, logPrefix, logSuffix,
				maxSize, maxNum, appName, appInstance, msgFormat);

	}

	public static void initialize(int destination, String logDir,
			String logPrefix, String logSuffix, long maxSize, int maxNum,
			int logLevel, String appName, String appInstance, int msgFormat) {
		// Same as the nine-argument form, but passes logLevel on, which selects the
		// implementation's ten-argument initialize.
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.initialize(destination, logDir, logPrefix, logSuffix,
				maxSize, maxNum, logLevel, appName, appInstance, msgFormat);
	}

	/**
	 * Builds a new implementation each time it runs; the null checks in the callers stop it from
	 * running again once a non-null instance is stored.
	 */
	private static void initializeLoggerInstance() {
		LoggerFactory loggerFactory = LoggerFactory.getInstance();
		loggerImpl = loggerFactory.getLoggerImpl();
	}

	public static void addLogListener(int msgType, LogListener listener) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.addLogListener(msgType, listener);
	}

	public static void removeLogListener(int msgType, LogListener listener) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.removeLogListener(msgType, listener);
	}

	public static void setDestination(int _destination, String dir,
			String prefix, String suffix, long maxSize, int maxNum) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.setDestination(_destination, dir, prefix, suffix, maxSize,
				maxNum);
	}

	/**
	 * Locks on the Log class, so the on/off switches and isOn are serialized with each other, but
	 * not with the logging methods.
	 */
	public static synchronized void turnOn(int msgType) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.turnOn(msgType);
	}

	public static synchronized void turnOff(int msgType) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.turnOff(msgType);
	}

	public static synchronized void turnAllOn() {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.turnAllOn();
	}

	public static synchronized void turnAllOff() {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.turnAllOff();
	}

	public static synchronized boolean isOn(int msgType) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		return loggerImpl.isOn(msgType);
	}

	/**
	 * The implementation's checked exceptions pass straight through to the caller.
	 */
	public static void activateTrace(String module)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.activateTrace(module);
	}

	public static void deactivateTrace(String module)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.deactivateTrace(module);
	}

	public static void activateClass(String classname)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.activateClass(classname);
	}

	public static void deactivateClass(String classname)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.deactivateClass(classname);
	}

	public static void info(String cname, int msgId, String msg) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.info(cname, msgId, msg);
	}

	public static void warning(String cname, int msgId, String msg) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.warning(cname, msgId, msg);
	}

	public static void debug(String cname, int msgId, String msg) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.debug(cname, msgId, msg);
	}

	public static void error(String cname, int msgId, String msg) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.error(cname, msgId, msg);
	}

	public static void event(String cname, int msgId, String msg) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.event(cname, msgId, msg);
	}

	public static void exception(String cname, int msgId, String msg) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.exception(cname, msgId, msg);
	}

	/**
	 * This overload hands the Throwable itself to the implementation, which decides how to render
	 * it.
	 */
	public static void exception(String cname, int msgId, Throwable e) {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		loggerImpl.exception(cname, msgId, e);
	}

	/**
	 * Sends one ERROR message in AE4 format, with destination 0 (the INFO constant's value), no
	 * log directory and zero size and count limits.
	 */
	public static void main(String[] args) {
		System.out.println("Testing");
		initialize(Log.INFO, null, null, null, 0, 0, "appName", "appInstance",
				MSG_FORMAT_AE4);
		error(Log.CNAME, MsgId.MSG_ID_10, "test msg");
	}

	/**
	 * The lazy check means a first call here also creates the logger before the level is read.
	 */
	public static int getLogLevel() {
		if (loggerImpl == null) {
			initializeLoggerInstance();
		}
		return loggerImpl.getLogLevel();
	}

}
