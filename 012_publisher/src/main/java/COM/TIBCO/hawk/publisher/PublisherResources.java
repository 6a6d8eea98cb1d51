/*
 * Supplies the alert publisher's localizable strings as a resource bundle keyed by numeric IDs
 * turned into decimal strings. The 101–109 constants declared here cover the trace category's tag,
 * label and help text and the publisher's lifecycle trace messages. The same table also holds
 * messages for PublisherErrors codes, which start at 4001, so both sets of IDs share one key space
 * and must stay distinct. Several error messages carry MessageFormat-style placeholders, {0}:{1}
 * for the agent and {2} for the alert, which the caller must fill.
 */
package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.utilities.resources.ListResource;

/**
 * This resource bundle provides the localizable strings which describe the
 * trace categories defined by the alert publisher package.  Besides trace
 * categories, the bundle is used to provide the strings which define the
 * error codes defined by the PublisherErrors class.
 */

public class PublisherResources extends ListResource {
    /**
     * Constants identifying the strings for the trace category defined
     * by the alert publisher package.
     */
    public static final int STRING_TRACE_TAG =
            101;
    /**
     * Maps to the display label "Publisher" for the trace category whose short tag is given by
     * STRING_TRACE_TAG.
     */
    public static final int STRING_TRACE_LABEL =
            102;
    /**
     * Maps to the help sentence describing when the publisher trace category should be enabled.
     */
    public static final int STRING_TRACE_HELP =
            103;

    /**
     * Localized strings describing the trace messages logged by the alert
     * publisher package.
     */
    public static final int PUBLISHER_STARTING =
            104;
    /**
     * Each message constant is looked up by its decimal string, so 105 is stored under the key
     * "105" in mContents.
     */
    public static final int PUBLISHER_STARTED =
            105;
    /**
     * The stopping and stopped messages form a pair that brackets the shutdown, just as starting
     * and started bracket startup.
     */
    public static final int PUBLISHER_STOPPING =
            106;
    /**
     * Changing any of these values changes the lookup key, so the matching mContents row follows
     * automatically because it is built from the same constant.
     */
    public static final int PUBLISHER_STOPPED =
            107;
    /**
     * The thread started and stopped messages concern the publisher's worker thread rather than
     * the publisher as a whole.
     */
    public static final int PUBLISHER_THREAD_STARTED =
            108;
    /**
     * The highest trace message ID here is 109, which stays well below the 4001 start of the
     * PublisherErrors codes stored in the same table.
     */
    public static final int PUBLISHER_THREAD_STOPPED =
            109;

    /**
     * Returns the localizable strings of this bundle.
     *
     * @return 2D array of localizable strings.
     */
    public Object[][] getContents() {
        // Hands back the single static mContents array itself rather than a copy, so every caller
        // sees the same rows; callers must treat it as read-only.
        return mContents;
    }

    /**
     * Localizable strings for the trace category, the trace messages and
     * the PublisherErrors codes.
     */
    static final Object[][] mContents =
            {
                    {Integer.toString(STRING_TRACE_TAG), "PUBLISHER"},
                    {Integer.toString(STRING_TRACE_LABEL), "Publisher"},
                    {
                            Integer.toString(STRING_TRACE_HELP),
                            "This trace level enables Hawk alert publisher debug tracing. This level aids the investigation of problems related to the publisher and should not be enabled under normal circumstances."
                    },
                    {
                            Integer.toString(PUBLISHER_STARTING),
                            "Attempting to start Hawk alert publisher."
                    },
                    {
                            Integer.toString(PUBLISHER_STARTED),
                            "Hawk alert publisher has started."
                    },
                    {
                            Integer.toString(PUBLISHER_STOPPING),
                            "Attempting to stop Hawk alert publisher."
                    },
                    {
                            Integer.toString(PUBLISHER_STOPPED),
                            "Hawk alert publisher has stopped."
                    },
                    {
                            Integer.toString(PUBLISHER_THREAD_STARTED),
                            "Hawk alert publisher thread has started."
                    },
                    {
                            Integer.toString(PUBLISHER_THREAD_STOPPED),
                            "Hawk alert publisher thread has stopped."
                    },
                    {
                            Integer.toString(PublisherErrors.CONSOLE_MONITOR_REMOVE),
                            "Error encountered attempting to remove console monitor client."
                    },
                    {
                            Integer.toString(PublisherErrors.CONSOLE_MONITOR_STOP),
                            "Error encountered shutting down console monitor."
                    },
                    {
                            Integer.toString(PublisherErrors.PUBLISHER_THREAD_STOP),
                            "Error encountered shutting down publisher thread."
                    },
                    {
                            Integer.toString(PublisherErrors.ALERT_QUEUE_CLEAR),
                            "Error encountered clearing alert queue."
                    },
                    {
                            Integer.toString(PublisherErrors.EVENT_QUEUE_CLEAR),
                            "Error encountered clearing event queue."
                    },
                    {
                            Integer.toString(PublisherErrors.PUBLISHER_START_FAILED),
                            "Error encountered attempting to start Hawk alert publisher."
                    },
                    {
                            Integer.toString(PublisherErrors.PROCESS_AGENT_ALIVE),
                            "Error encountered processing agent alive event for agent {0}:{1}."
                    },
                    {
                            Integer.toString(PublisherErrors.PROCESS_AGENT_DEAD),
                            "Error encountered processing agent dead event for agent {0}:{1}."
                    },
                    {
                            Integer.toString(PublisherErrors.PROCESS_ALERT),
                            "Error encountered processing alert event for alert {2} from agent {0}:{1}."
                    },
                    {
                            Integer.toString(PublisherErrors.PROCESS_ALERT_CLEAR),
                            "Error encountered processing alert clear event for alert {2} from agent {0}:{1}."
                    }
            };
}
