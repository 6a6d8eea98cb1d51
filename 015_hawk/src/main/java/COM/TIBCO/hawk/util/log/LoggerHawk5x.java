/*
 * Defines every operation that Log forwards, so a back end chosen by LoggerFactory must implement
 * all of them. The factory creates it reflectively, so it also needs a no-argument constructor.
 */
package COM.TIBCO.hawk.util.log;

public interface LoggerHawk5x {

	/**
	 * Log never calls this one-argument form; Log's own one-argument initialize reaches the
	 * nine-argument form instead.
	 */
	public void initialize(int destination);

	public void initialize(int destination, String logDir, String logPrefix,
			String logSuffix, long maxSize, int maxNum);

	public void initialize(int destination, String logDir, String logPrefix,
			String logSuffix, long maxSize, int maxNum, String appName,
			String appInstance, int msgFormat);

	/**
	 * The only overload that takes logLevel; in Log, only the ten-argument initialize calls it.
	 */
	public void initialize(int destination, String logDir, String logPrefix,
			String logSuffix, long maxSize, int maxNum, int logLevel,
			String appName, String appInstance, int msgFormat);

	public void addLogListener(int msgType, LogListener listener);

	public void removeLogListener(int msgType, LogListener listener);

	public void setDestination(int destination, String dir, String prefix,
			String suffix, long maxSize, int maxNum);

	public void turnOff(int msgType);

	public void turnOn(int msgType);

	public void turnAllOn();

	public void turnAllOff();

	public boolean isOn(int msgType);

	/**
	 * Log's matching methods let these declared checked exceptions propagate unchanged to their
	 * callers.
	 */
	public void activateClass(String classname) throws ClassNotFoundException,
			NoSuchFieldException, IllegalAccessException;

	public void deactivateClass(String classname)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException;

	public void activateTrace(String module) throws ClassNotFoundException,
			NoSuchFieldException, IllegalAccessException;

	public void deactivateTrace(String module) throws ClassNotFoundException,
			NoSuchFieldException, IllegalAccessException;

	public void info(String cname, int msgId, String msg);

	public void debug(String cname, int msgId, String msg);

	public void warning(String cname, int msgId, String msg);

	public void error(String cname, int msgId, String msg);

	public void event(String cname, int msgId, String msg);

	public void exception(String cname, int msgId, String msg);

	/**
	 * Throwable variant of exception; Log forwards both overloads without changing their
	 * arguments.
	 */
	public void exception(String cname, int msgId, Throwable e);

	public int getLogLevel();

}
