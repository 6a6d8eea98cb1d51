package COM.TIBCO.hawk.util.log;

/**
 * LogListener receives each message written to the log for the message
 * types it was registered for with Log.addLogListener.
 */
public interface LogListener {

    /**
     * Called with each logged message.
     * @param msgType the message type (Log.INFO, Log.WARNING, ...)
     * @param logData the formatted message
     */
    public void onLogData(int msgType, String logData);
}
