package COM.TIBCO.hawk.publisher;

/**
 * This class specifies a collection of error codes which represent specific
 * errors that may occur within the alert publisher package.  The error codes
 * are used to associate messages with a set of resources which
 * are used to generate localized versions of the messages for a specific locale.
 */
public class PublisherErrors {
    /**
     * ********************************************************************
     * PublisherConsoleMonitor
     * ********************************************************************
     */
    public static final int CONSOLE_MONITOR_REMOVE =
            4001;
    /**
     * Codes run consecutively from 4001 and each is also a key in PublisherResources, so a new
     * code needs a matching entry there to have a message.
     */
    public static final int CONSOLE_MONITOR_STOP =
            4002;

    /**
     * ********************************************************************
     * Publisher Failures
     * ********************************************************************
     */
    public static final int PUBLISHER_THREAD_STOP =
            4003;
    /**
     * Error codes are plain ints with no enum behind them, so reusing a value would make two
     * errors share one localized message.
     */
    public static final int ALERT_QUEUE_CLEAR =
            4004;
    public static final int EVENT_QUEUE_CLEAR =
            4005;

    /**
     * ********************************************************************
     * Failures
     * ********************************************************************
     */
    public static final int PUBLISHER_START_FAILED =
            4006;

    /**
     * ********************************************************************
     * Processing Failures
     * ********************************************************************
     */
    public static final int PROCESS_AGENT_ALIVE =
            4007;
    public static final int PROCESS_AGENT_DEAD =
            4008;
    public static final int PROCESS_ALERT =
            4009;
    public static final int PROCESS_ALERT_CLEAR =
            4010;
    /**
     * Codes 4011 to 4014 have no string in PublisherResources.mContents, so a lookup for them
     * finds no message.
     */
    public static final int PROCESS_RB_ADDED =
            4011;
    public static final int PROCESS_RB_REMOVED =
            4012;
    public static final int PROCESS_MA_ADDED =
            4013;
    public static final int PROCESS_MA_REMOVED =
            4014;
}
