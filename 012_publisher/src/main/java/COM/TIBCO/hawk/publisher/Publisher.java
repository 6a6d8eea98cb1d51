/*
 * Relays monitoring-console events to a PublisherListener, using a queue so that one background
 * thread handles them in arrival order. Callbacks on the inner adapter wrap each agent, alert,
 * rulebase or microagent event in a two-element array (event code, wrapper object) and append it
 * to a shared Vector. The publisher thread takes entries off the front and dispatches them to
 * handler methods. Those handlers keep an AlertQueue of posted alerts, keyed by agent and alert
 * id, so that clears, agent death and agent revival can report clears for alerts still held. Agent
 * and alert notifications pass through an AlertFilter before reaching the listener. startPublisher
 * builds the alert queue, the thread and the console, then registers listeners; stopPublisher
 * undoes this. Both run under the object lock, and the instance can be started again after a stop.
 */
package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.ami.AmiEnabledInterface;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AlertMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.ErrorExceptionListener;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionEvent;
import COM.TIBCO.hawk.console.hawkeye.WarningExceptionListener;
import COM.TIBCO.hawk.util.SSLHelper;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.misc.ConfigHelper;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

/**
 * Used in this order: construct it, call one of the startPublisher variants, and later call
 * stopPublisher. The event Vector and the filter outlive a stop, while the console, alert queue
 * and thread are rebuilt on each start.
 */
final public class Publisher implements AmiEnabledInterface {

    /**
     * The publish methods pass these codes to AlertFilter.filterAlert. STATE_DEAD and STATE_ALIVE
     * stand in for an alert state on agent events, and the value -1 given to alerts() means any
     * state.
     */
    static final int STATE_INFORMATION = 1;
    static final int STATE_ALERT_LOW = 2;
    static final int STATE_ALERT_MEDIUM = 3;
    static final int STATE_ALERT_HIGH = 4;
    static final int STATE_DEAD = 100;
    static final int STATE_ALIVE = 999;

    /**
     * Each code goes in slot 0 of a queued event array. PublisherThread.run compares with equals,
     * so a matching value is enough and the same Integer instance is not required.
     */
    private static final Integer EVENT_AGENT_ALIVE = new Integer(1);
    private static final Integer EVENT_AGENT_DEAD = new Integer(2);
    private static final Integer EVENT_ALERT = new Integer(3);
    private static final Integer EVENT_ALERT_CLEAR = new Integer(4);
    private static final Integer EVENT_RB_ADDED = new Integer(5);
    private static final Integer EVENT_RB_REMOVED = new Integer(6);
    private static final Integer EVENT_MA_ADDED = new Integer(7);
    private static final Integer EVENT_MA_REMOVED = new Integer(8);

    /**
     * getSslEnvironment prefixes each name with "-" to form the command option key, and uses the
     * bare name as the parameter key it hands to SSLHelper.
     */
    private static final String[] s_ssl_transport_attrs = {"ssl_trace", "ssl_debug_trace", "ssl_vendor",
            "ssl_trusted", "ssl_expected_hostname", "ssl_identity", "ssl_identity_encoding", "ssl_private_key",
            "ssl_private_key_encoding", "ssl_password", "ssl_no_verify_hostname", "ssl_no_verify_host",
            "ssl_verify_hostname", "ssl_verify_host", "ssl_ciphers"};

    //Resources
    private PublisherResources mResources = null;
    /**
     * Read from the resource bundle in the constructor. Used as the label of the trace category,
     * and as the prefix on traces of console errors and warnings.
     */
    private String mPublisherLabel = null;

    //Attributes
    private AmiSession mAMI = null;
    /**
     * The command is read in the constructor for timeouts, filter and security settings, and again
     * by createConsole on every start.
     */
    private Command mCommand = null;
    private PublisherListener mPublisherListener = null;
    private Trace mTrace = null;
    /**
     * Stays 8 only when no Trace is supplied. Otherwise the constructor replaces it with the code
     * returned by setUserLevel.
     */
    private int mTraceCategory = 8;
    private PublisherClientAdapter mPublisherClientAdapter = null;
    private TIBHawkConsole mConsole = null;
    private AgentMonitor mAgentMonitor = null;
    /**
     * Shared by the adapter (producer) and PublisherThread (consumer). Its monitor guards
     * additions, removals and the wait/notify handshake. It is created once in the constructor and
     * kept across restarts.
     */
    private Vector mEventQueue = null;
    /**
     * Null while stopped. It is created only by the startPublisher variants that also start
     * PublisherThread.
     */
    private AlertQueue mAlertQueue = null;
    private PublisherThread mPublisherThread = null;
    /**
     * Either the caller's filter or one built from command options. The same instance is handed to
     * the filter AMI methods, so changes made through them affect later publishing.
     */
    private AlertFilter mFilter = null;

    //Statistics
    private int mEventsQueued = 0;
    /**
     * All three counters are reset to 0 by stopPublisher. mEventsQueued is bumped by the adapter,
     * mEventsProcessed by the thread, and mAlertsProcessed by every publish call, even those the
     * filter rejects.
     */
    private int mEventsProcessed = 0;
    private int mAlertsProcessed = 0;
    /**
     * Milliseconds that PublisherThread.shutdown waits for the thread to finish. The constructor
     * may override it from a command option.
     */
    private int publisherThreadTimeout = 5000;
    /**
     * Passed to every AMI method object that getMethods builds.
     */
    private int amiMethodTimeout = 10000;

    //Statistics access
    Enumeration alerts(String inHostName, String inDNSName, int inAlertState) {
        if (mAlertQueue == null) {
            return (new Vector()).elements();
        } else {
            return mAlertQueue.alerts(inHostName, inDNSName, inAlertState);
        }
    }

    /**
     * Counts events added by the adapter but not yet taken by the thread.
     */
    int getEventQueueSize() {
        return mEventQueue.size();
    }

    int getEventsQueued() {
        return mEventsQueued;
    }

    int getEventsProcessed() {
        return mEventsProcessed;
    }

    int getAlertsProcessed() {
        return mAlertsProcessed;
    }

    //Internal trace support methods
    boolean tracing(int inCode) {
        if (mTrace == null) {
            return false;
        }
        return mTrace.isLevelOn(inCode);
    }

    void trace(int inCode, String inMessage) {
        if (tracing(inCode)) {
            mTrace.log(inCode, inMessage);
        }
    }

    void trace(int inCode, Exception inException) {
        if (tracing(inCode)) {
            mTrace.log(inCode, inException);
        }
    }

    /**
     * The resource string is formatted only when the level is on, so a disabled level costs no
     * formatting.
     */
    void trace(int inCode, int inResourceId, Object[] inSubs) {
        if (tracing(inCode)) {
            mTrace.log(inCode, mResources.getFormattedString(inResourceId, inSubs));
        }
    }

    //Trace utilities
    boolean tracingPub() {
        return tracing(mTraceCategory);
    }

    void tracePub(String inMessage) {
        trace(mTraceCategory, inMessage);
    }

    void tracePub(Exception inException) {
        trace(mTraceCategory, inException);
    }

    void tracePub(int inResourceId, Object[] inSubs) {
        trace(mTraceCategory, inResourceId, inSubs);
    }

    /**********************************************************************/
    //Constructors
    public Publisher(Command inCommand, PublisherListener inPublisherListener, Trace inTrace,
            AlertFilter inFilter) throws Exception {

        //Adjust final attributes
        mPublisherListener = inPublisherListener;

        //Save main attributes
        mCommand = inCommand;
        // Only reads settings and builds local objects here. No console connection, thread or
        // alert queue exists until a startPublisher call.
        mTrace = inTrace;
        mFilter = inFilter;

        //Access resources
        mResources = (PublisherResources) PublisherResources.getBundle("COM.TIBCO.hawk.publisher.PublisherResources");

        // The bundle must be loaded before anything below, because the trace label, tag and help
        // text all come from it.
        mPublisherLabel = mResources.getString(PublisherResources.STRING_TRACE_LABEL);

        //Get timeout value
        Object timeout = mCommand.get(PublisherCommand.PUBLISHER_THREAD_TIMEOUT);
        // The option value is cast to String and parsed. A non-numeric value or a non-String
        // object throws inside the try, so the default of 5000 ms stays. For example, "2000" gives
        // a 2000 ms shutdown wait.
        if (timeout != null) {
            try {
                publisherThreadTimeout = Integer.parseInt((String) timeout);
            } catch(Exception e) {
                //Note : keep the default value of publisherThreadTimeout
            } 
        }
        // Same pattern for the AMI method timeout: any parse or cast failure keeps the default of
        // 10000 ms.
        Object amiTimeout = mCommand.get(PublisherCommand.AMI_METHOD_INVOCATION_TIMEOUT);
        if (amiTimeout != null) {
            try {
                amiMethodTimeout = Integer.parseInt((String) amiTimeout);
            } catch(Exception e) {
                //Note : keep the default value of amiMethodTimeout
            } 
        }

        //Create trace user category
        if (mTrace != null) {
            // Registers a named trace level. The returned code replaces the default of 8 and is
            // what every tracePub call then checks.
            mTraceCategory = mTrace.setUserLevel(
                    mResources.getString(PublisherResources.STRING_TRACE_TAG),
                    mPublisherLabel, mResources.getString(PublisherResources.STRING_TRACE_HELP));
        }

        //Create persistent parts
        mEventQueue = new Vector(100, 10);

        //Create filter, if none
        if (mFilter == null) {
            // Runs only when the caller passed no filter. Each setter receives the raw option
            // value, which is null when that option was not given.
            mFilter = new AlertFilter(true);
            mFilter.setAgentAliveActive((String) mCommand.get(PublisherCommand.FILTER_AGENT_ALIVE));
            mFilter.setAgentDeadActive((String) mCommand.get(PublisherCommand.FILTER_AGENT_DEAD));
            mFilter.setAlertHighActive((String) mCommand.get(PublisherCommand.FILTER_ALERT_HIGH));
            mFilter.setAlertMediumActive((String) mCommand.get(PublisherCommand.FILTER_ALERT_MEDIUM));
            mFilter.setAlertLowActive((String) mCommand.get(PublisherCommand.FILTER_ALERT_LOW));
            mFilter.setInformationActive((String) mCommand.get(PublisherCommand.FILTER_INFORMATION));
            mFilter.setRulebase((String) mCommand.get(PublisherCommand.FILTER_RULEBASE));
            mFilter.setHostName((String) mCommand.get(PublisherCommand.FILTER_HOST_NAME));
            mFilter.setHostDNSName((String) mCommand.get(PublisherCommand.FILTER_DNS_NAME));
        }

        //Create the client adapter
        mPublisherClientAdapter = new PublisherClientAdapter(mEventQueue);

        //Set the HawkEye security policy
        Properties theProperties = System.getProperties();
        // The command's security policy is applied only if no hawk.security system property
        // exists, so a value already set in the JVM takes precedence.
        if (theProperties.get("hawk.security") == null && inCommand.get(PublisherCommand.SECURITY_POLICY) != null) {
            theProperties.put("hawk.security", inCommand.get(PublisherCommand.SECURITY_POLICY));
        }
        // Writes the same Properties object back as the system properties.
        System.setProperties(theProperties);
    }

    /**********************************************************************/
    //Main methods
    public synchronized void startPublisher() throws Exception {
        // The null console check turns a second start, while running, into a no-op. On failure,
        // stopPublisher tears down whatever was built, the lock being reentrant, and the exception
        // is rethrown to the caller.
        try {

            //Check state
            if (mConsole == null) {

                //Trace
                tracePub(PublisherResources.PUBLISHER_STARTING, null);

                //Create final parts
                mAlertQueue = new AlertQueue();

                //Create thread
                mPublisherThread = new PublisherThread(mEventQueue);
                // The thread starts before the console exists. It blocks on the empty queue, so it
                // is ready before registration and initialize can produce events.
                mPublisherThread.start();

		// The console is built before any listener is attached. An exception here leaves mConsole
		// null, and the catch block cleans up the started thread and the alert queue.
		mConsole = createConsole (mCommand);

                //Access agent monitor
                mAgentMonitor = mConsole.getAgentMonitor();

                //Register for events
                mAgentMonitor.addAgentMonitorListener(mPublisherClientAdapter);
                // All these registrations point at the single adapter, which turns each callback
                // into a queued event.
                mAgentMonitor.addAlertMonitorListener(mPublisherClientAdapter);
                mAgentMonitor.addRuleBaseListMonitorListener(mPublisherClientAdapter);
                mAgentMonitor.addErrorExceptionListener(mPublisherClientAdapter);
                mAgentMonitor.addWarningExceptionListener(mPublisherClientAdapter);

                //Initialize
                mAgentMonitor.initialize();

                //Trace
                tracePub(PublisherResources.PUBLISHER_STARTED, null);
            }
        } catch (Exception caughtException) {

            //Trace the exception
            trace(Trace.ERROR, PublisherErrors.PUBLISHER_START_FAILED, null);
            // Traces the error code first and then the exception itself; both are skipped when the
            // ERROR level is off.
            trace(Trace.ERROR, caughtException);

            //Clean up
            stopPublisher();

            //Propagate exception
            throw caughtException;
        }
    }

    //Start method with caller-supplied listeners; the agent monitor is not initialized here.
    public synchronized void startPublisher(AgentMonitorListener agentMonitorListener, AlertMonitorListener alertMonitorListener, RuleBaseListMonitorListener rbListMonitorListener, MicroAgentListMonitorListener maListMonitorListener, ErrorExceptionListener errorExceptionListener, WarningExceptionListener warningExceptionListener) throws Exception {
        // No alert queue or publisher thread is created here. Events go straight to the caller's
        // listeners, mEventQueue stays empty, and alerts() returns an empty enumeration while
        // mAlertQueue is null.
        try {

            //Check state
            if (mConsole == null) {

                //Trace
                tracePub(PublisherResources.PUBLISHER_STARTING, null);

		// Console creation follows the same transport rules as the other start variants, because
		// all of them call createConsole.
		mConsole = createConsole (mCommand);

                //Access agent monitor
                mAgentMonitor = mConsole.getAgentMonitor();

                //Register for events
                mAgentMonitor.addAgentMonitorListener(agentMonitorListener);
                mAgentMonitor.addAlertMonitorListener(alertMonitorListener);
                mAgentMonitor.addRuleBaseListMonitorListener(rbListMonitorListener);
                mAgentMonitor.addMicroAgentListMonitorListener(maListMonitorListener);
                mAgentMonitor.addErrorExceptionListener(errorExceptionListener);
                mAgentMonitor.addWarningExceptionListener(warningExceptionListener);

                //Trace
                tracePub(PublisherResources.PUBLISHER_STARTED, null);
            }
        } catch (Exception caughtException) {

            //Trace the exception
            trace(Trace.ERROR, PublisherErrors.PUBLISHER_START_FAILED, null);
            trace(Trace.ERROR, caughtException);

            //Clean up
            stopPublisher();

            //Propagate exception
            throw caughtException;
        }
    }

    /**
     * Same sequence as the no-argument start, except that the agent monitor is initialized only
     * when inMonitorInit is true. With false, the listeners are registered but initialize is not
     * called here.
     */
    public synchronized void startPublisher(boolean inMonitorInit) throws Exception {
        try {

            //Check state
            if (mConsole == null) {

                //Trace
                tracePub(PublisherResources.PUBLISHER_STARTING, null);

                //Create final parts
                mAlertQueue = new AlertQueue();

                //Create thread
                mPublisherThread = new PublisherThread(mEventQueue);
                // As in the other variant, the thread must be running before the console's
                // callbacks can enqueue work.
                mPublisherThread.start();

		mConsole = createConsole (mCommand);

                //Access agent monitor
                mAgentMonitor = mConsole.getAgentMonitor();

                //Register for events
                mAgentMonitor.addAgentMonitorListener(mPublisherClientAdapter);
                mAgentMonitor.addAlertMonitorListener(mPublisherClientAdapter);
                mAgentMonitor.addRuleBaseListMonitorListener(mPublisherClientAdapter);
                mAgentMonitor.addErrorExceptionListener(mPublisherClientAdapter);
                mAgentMonitor.addWarningExceptionListener(mPublisherClientAdapter);
        		

                //Initialize
                if (inMonitorInit) {
                    // Skipped when inMonitorInit is false. Passing true behaves exactly like the
                    // no-argument startPublisher.
                    mAgentMonitor.initialize();
                }

                //Trace
                tracePub(PublisherResources.PUBLISHER_STARTED, null);
            }
        } catch (Exception caughtException) {

            //Trace the exception
            trace(Trace.ERROR, PublisherErrors.PUBLISHER_START_FAILED, null);
            trace(Trace.ERROR, caughtException);

            //Clean up
            stopPublisher();

            //Propagate exception
            throw caughtException;
        }
    }

    /**
     * Can be called in any state, including before any start or from a failed start: each step
     * checks for null and catches its own exception, so a failure in one step does not skip the
     * rest. Listeners are removed first, so that no new events are queued while the thread is
     * shutting down.
     */
    public synchronized void stopPublisher() {

        //Trace
        tracePub(PublisherResources.PUBLISHER_STOPPING, null);

        //And shutdown object
        if (mConsole != null) {

            //Remove listeners
            try {
                // getAgentMonitor is called on the console for each removal, rather than using the
                // cached mAgentMonitor field.
                mConsole.getAgentMonitor().removeAgentMonitorListener(mPublisherClientAdapter);
                mConsole.getAgentMonitor().removeAlertMonitorListener(mPublisherClientAdapter);
                mConsole.getAgentMonitor().removeErrorExceptionListener(mPublisherClientAdapter);
                mConsole.getAgentMonitor().removeWarningExceptionListener(mPublisherClientAdapter);
            } catch (Exception caughtException) {
                trace(Trace.ERROR, PublisherErrors.CONSOLE_MONITOR_REMOVE, null);
                trace(Trace.ERROR, caughtException);
            }

        }

        //Shutdown the thread
        if (mPublisherThread != null) {
            try {
                // Waits up to publisherThreadTimeout ms for the thread to leave its loop.
                mPublisherThread.shutdown();
            } catch (Exception caughtException) {
                trace(Trace.ERROR, PublisherErrors.PUBLISHER_THREAD_STOP, null);
                trace(Trace.ERROR, caughtException);
            }
        }

        //Remove the alerts
        if (mAlertQueue != null) {
            try {
                // Empties every per-agent table so that alerts held during this run are dropped; a
                // later start builds a new AlertQueue.
                mAlertQueue.clear();
            } catch (Exception caughtException) {
                trace(Trace.ERROR, PublisherErrors.ALERT_QUEUE_CLEAR, null);
                trace(Trace.ERROR, caughtException);
            }
        }

        //Clear queued events
        try {
            // Events the thread had not yet taken are thrown away here, not dispatched. The Vector
            // itself is kept for the next start.
            mEventQueue.removeAllElements();
        } catch (Exception caughtException) {
            trace(Trace.ERROR, PublisherErrors.EVENT_QUEUE_CLEAR, null);
            trace(Trace.ERROR, caughtException);
        }

        //Reset variables
        mConsole = null;
        mAlertQueue = null;
        mPublisherThread = null;

        //Clear statistics
        mEventsQueued = 0;
        mEventsProcessed = 0;
        mAlertsProcessed = 0;

        //Trace
        tracePub(PublisherResources.PUBLISHER_STOPPED, null);
    }

    /**
     * True whenever a console exists, which includes the caller-listener start variant where no
     * publisher thread runs.
     */
    public synchronized boolean publisherIsRunning() {
        return (mConsole != null);
    }

    /**********************************************************************/
    //Implementing AmiEnabledInterface
    public void setSession(AmiSession inAMI) throws AmiException {
        // Stores the session handed in by the AMI layer.
        mAMI = inAMI;
    }

    /**
     * Builds a new set of method objects on each call. The timeout is read at that moment, and the
     * two filter methods share the live mFilter instance.
     */
    public AmiMethodInterface[] getMethods() throws AmiException {
        return new AmiMethodInterface[] {
            new methodIsPublisherRunning(this, amiMethodTimeout),
            new methodStartPublisher(this, amiMethodTimeout),
            new methodStopPublisher(this, amiMethodTimeout),
            new methodGetStatistics(this, amiMethodTimeout),
            new methodGetActiveAlerts(this, amiMethodTimeout),
            new methodGetAlertFilters(this, mFilter, amiMethodTimeout),
            new methodSetAlertFilters(this, mFilter, amiMethodTimeout)
        };
    }

    /**********************************************************************/
    //Inner events methods
    public void rulebaseAdded(PublisherRulebase publisherRulebase) {

        // Runs on the publisher thread for EVENT_RB_ADDED. It acts only when the listener is an
        // ExtPublisherListener; otherwise the event is dropped. It is not filtered and does not
        // change the counters. Failures are traced with the agent's name and DNS name.
        AgentInstance agentInstance = publisherRulebase.getAgentInstance();
        try {
            if (mPublisherListener instanceof ExtPublisherListener) {
                tracePub("Rulebase Added: " + publisherRulebase.getRulebaseName()+ "\nAgent: " + 
                    agentInstance.getAgentID().getName()+":" +  agentInstance.getAgentID().getDns() +
                    "Rulebase State[" + publisherRulebase.getState() + "]");
                ((ExtPublisherListener) mPublisherListener).publishRulebaseAdded(publisherRulebase);
            }
        } catch (Exception exception) {
            Object[] aSubs = new Object[]{agentInstance.getAgentID().getName(),
                        agentInstance.getAgentID().getDns()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_RB_ADDED, aSubs);
            //Trace exception
            trace(Trace.ERROR, exception);
        }
    }

    /**
     * Mirror of rulebaseAdded for EVENT_RB_REMOVED. It forwards only to an ExtPublisherListener
     * and traces failures with the agent's name and DNS name.
     */
    public void rulebaseRemoved(PublisherRulebase publisherRulebase) {

        AgentInstance agentInstance = publisherRulebase.getAgentInstance();
        try {
            if (mPublisherListener instanceof ExtPublisherListener) {
                tracePub("Rulebase Removed: " + publisherRulebase.getRulebaseName() + "\nAgent: " +
                    agentInstance.getAgentID().getName()+":" +  agentInstance.getAgentID().getDns() +
                    "Rulebase State[" + publisherRulebase.getState() + "]");
                ((ExtPublisherListener) mPublisherListener).publishRulebaseRemoved(publisherRulebase);
            }
        } catch (Exception exception) {
            Object[] aSubs = new Object[]{agentInstance.getAgentID().getName(),
                        agentInstance.getAgentID().getDns()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_RB_REMOVED, aSubs);
            //Trace exception
            trace(Trace.ERROR, exception);
        }
    }

    /**
     * Forwards EVENT_MA_ADDED only to an ExtPublisherListener, with no filter and no counter
     * update.
     */
    public void microAgentAdded(PublisherMicroAgent publisherMicroAgent) {

        AgentInstance agentInstance = publisherMicroAgent.getAgentInstance();
        try {
            if (mPublisherListener instanceof ExtPublisherListener) {
                tracePub("MicroAgent Added: " + publisherMicroAgent.getMicroAgentID().getName() + "\nAgent: " +
                    agentInstance.getAgentID().getName()+":" +  agentInstance.getAgentID().getDns());
                ((ExtPublisherListener) mPublisherListener).publishMicroAgentAdded(publisherMicroAgent);
            }
        } catch (Exception exception) {
            Object[] aSubs = new Object[]{agentInstance.getAgentID().getName(),
                        agentInstance.getAgentID().getDns()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_MA_ADDED, aSubs);
            //Trace exception
            trace(Trace.ERROR, exception);
        }

    }

    /**
     * Forwards EVENT_MA_REMOVED only to an ExtPublisherListener, with no filter and no counter
     * update.
     */
    public void microAgentRemoved(PublisherMicroAgent publisherMicroAgent) {

        AgentInstance agentInstance = publisherMicroAgent.getAgentInstance();
        try {
            if (mPublisherListener instanceof ExtPublisherListener) {
                tracePub("MicroAgent Removed: " + publisherMicroAgent.getMicroAgentID().getName() + "\nAgent: " +
                    agentInstance.getAgentID().getName()+":" +  agentInstance.getAgentID().getDns());
                ((ExtPublisherListener) mPublisherListener).publishMicroAgentRemoved(publisherMicroAgent);
            }
        } catch (Exception exception) {
            Object[] aSubs = new Object[]{agentInstance.getAgentID().getName(),
                        agentInstance.getAgentID().getDns()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_MA_REMOVED, aSubs);
            //Trace exception
            trace(Trace.ERROR, exception);
        }
    }

    /**********************************************************************/
    //Inner event methods
    private void agentAlive(PublisherAgent inPublisherAgent) {
        // First publishes a clear, with reason "AgentAlive", for every held alert whose agent
        // matches this host and DNS name in any state. Then it publishes the alive event and asks
        // the agent to retransmit its alerts. The held alerts are not removed here. Retransmitted
        // posts carrying the same id replace them in the per-agent table through queueAlert.
        try {

            //Trace
            tracePub("Agent Alive: " + inPublisherAgent.mAgentID.getName() + ":" +
                    inPublisherAgent.mAgentID.getDns() + " Alert State[" + inPublisherAgent.mRuleBaseState + "]");

            //Clear associated alerts
            Enumeration theAlertEnumeration = alerts(inPublisherAgent.mAgentID.getName(),
                    inPublisherAgent.mAgentID.getDns(), -1);
            // Held alerts are matched by host name and DNS name strings through the enumeration
            // filters, not by AgentID equality.
            while (theAlertEnumeration.hasMoreElements()) {
                PublisherAlert nextAlert = (PublisherAlert) theAlertEnumeration.nextElement();
                tracePub("Agent Alive: " + inPublisherAgent.mAgentID.getName() + ":" + inPublisherAgent.mAgentID.getDns()
                        + " Clear Alert[" + (new Long(nextAlert.mAlertID)).toString() + "]");
                publishAlertClear(inPublisherAgent.mAgentID, nextAlert, "AgentAlive");
            }

            //Notify listener
            publishAgentAlive(inPublisherAgent);

            // Request retransmission of alerts, unless information alerts are
            // filtered out and the rule base engine state is 1
            if (mFilter.getInformationActive().equals(AlertFilter.sOFF)) {
                // For example, with information alerts "off" and an engine state of 1, nothing is
                // retransmitted; with state 2, alerts are retransmitted.
                if (inPublisherAgent.mAgentInstance.getRuleBaseEngineState() != 1) {
                    inPublisherAgent.mAgentInstance.retransmitAlerts(null);
                }
            } else {
                inPublisherAgent.mAgentInstance.retransmitAlerts(null);
            }

        } catch (Exception caughtException) {
            Object[] aSubs = new Object[]{inPublisherAgent.mAgentID.getName(),
                        inPublisherAgent.mAgentID.getDns()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_AGENT_ALIVE, aSubs);
            //Trace exception
            trace(Trace.ERROR, caughtException);
        }
    }

    /**
     * Publishes a clear, with reason "AgentDead", for every held alert of this host and DNS name,
     * then the dead event, then drops the agent's table. The order matters: the enumeration walks
     * the table before removeAgent empties it. Later clears for these ids then find nothing and
     * publish no duplicate.
     */
    private void agentExpired(PublisherAgent inPublisherAgent) {

        //Access agent
        AgentID inAgentID = inPublisherAgent.mAgentID;

        try {

            //Trace
            tracePub("Agent Dead:  " + inAgentID.getName() + ":" + inAgentID.getDns());

            //Clear associated alerts
            Enumeration theAlertEnumeration = alerts(inAgentID.getName(), inAgentID.getDns(), -1);
            // Matching here is by name and DNS strings, while removeAgent below removes by AgentID
            // key.
            while (theAlertEnumeration.hasMoreElements()) {
                PublisherAlert nextAlert = (PublisherAlert) theAlertEnumeration.nextElement();
                tracePub("Agent Dead:  " + inAgentID.getName() + ":" + inAgentID.getDns() +
                        " Clear Alert[" + (new Long(nextAlert.mAlertID)).toString() + "]");
                publishAlertClear(inAgentID, nextAlert, "AgentDead");
            }

            //Send notification to publisher's listener
            publishAgentDead(inPublisherAgent);

            //Remove agent alerts
            mAlertQueue.removeAgent(inAgentID);
        } catch (Exception caughtException) {
            Object[] aSubs = new Object[]{inAgentID.getName(), inAgentID.getDns()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_AGENT_DEAD, aSubs);
            //Trace exception
            trace(Trace.ERROR, caughtException);
        }
    }

    /**
     * The alert is stored before the filter is checked, so it is held even if the listener never
     * sees it. A repeated post with the same id replaces the earlier entry.
     */
    private void alertReceived(PublisherAlert inAlert) {
        try {

            //Trace
            tracePub("Alert:       " + inAlert.mAgentID.getName() + ":" + inAlert.mAgentID.getDns() +
                    " Alert[" + (new Long(inAlert.mAlertID)).toString() + "]");

            //Queue alert
            mAlertQueue.queueAlert(inAlert.mAgentID, inAlert);

            //Send notification to publisher's listener
            publishAlert(inAlert);
        } catch (Exception caughtException) {
            Object[] aSubs = new Object[]{inAlert.mAgentID.getName(), inAlert.mAgentID.getDns(),
                        (new Long(inAlert.mAlertID)).toString()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_ALERT, aSubs);
            //Trace exception
            trace(Trace.ERROR, caughtException);
        }
    }

    /**
     * Publishes a clear only if the alert is still held. Clears for alerts never posted, already
     * cleared, or dropped when their agent died produce no notification. The alert passed on is
     * the stored one, so the filter sees the state and rulebase from the original post, together
     * with the incoming reason.
     */
    private void alertCleared(PublisherAlert inPublisherAlert) {
        try {

            //Trace
            tracePub("Alert Clear: " + inPublisherAlert.mAgentID.getName() + ":" + inPublisherAlert.mAgentID.getDns() +
                    " Clear Alert[" + (new Long(inPublisherAlert.mAlertID)).toString() + "]");

            //Deque alert
            PublisherAlert theAlert = mAlertQueue.dequeueAlert(inPublisherAlert.mAgentID,
                    inPublisherAlert.mAlertID);

            //If found, send notification to publisher's listener
            if (theAlert != null) {
                // Uses theAlert, the stored post, not inPublisherAlert, so the state and rulebase
                // come from the original posting.
                publishAlertClear(inPublisherAlert.mAgentID, theAlert,
                        inPublisherAlert.mReasonCleared);
            }

        } catch (Exception caughtException) {
            Object[] aSubs = new Object[]{inPublisherAlert.mAgentID.getName(), inPublisherAlert.mAgentID.getDns(),
                        (new Long(inPublisherAlert.mAlertID)).toString()};
            trace(Trace.ERROR, PublisherErrors.PROCESS_ALERT_CLEAR, aSubs);
            //Trace exception
            trace(Trace.ERROR, caughtException);
        }
    }

    /**********************************************************************/
    //Publish listener methods
    private void publishStartup() {
        // Called on the publisher thread just before its loop starts; publishShutdown is called on
        // that thread after the loop ends.
        mPublisherListener.publisherStartup();
    }

    private void publishShutdown() {
        mPublisherListener.publisherShutdown();
    }

    /**
     * The counter is bumped before the filter test, so rejected events are counted too. The filter
     * receives STATE_ALIVE as the state and no rulebase.
     */
    private void publishAgentAlive(PublisherAgent inAgent) {

        //Update statistics
        mAlertsProcessed++;

        //Check filter
        if (mFilter.filterAlert(inAgent.mAgentID, Publisher.STATE_ALIVE, null)) {
            mPublisherListener.publishAgentAlive(inAgent);
        }
    }

    /**
     * Same pattern as publishAgentAlive, using STATE_DEAD as the state.
     */
    private void publishAgentDead(PublisherAgent inPublisherAgent) {

        //Update statistics
        mAlertsProcessed++;

        //Check filter
        if (mFilter.filterAlert(inPublisherAgent.mAgentID, Publisher.STATE_DEAD, null)) {
            mPublisherListener.publishAgentDead(inPublisherAgent);
        }
    }

    /**
     * The filter receives the alert's own state and rulebase name, so severity and rulebase
     * filters apply.
     */
    private void publishAlert(PublisherAlert inPublishAlert) {

        //Update statistics
        mAlertsProcessed++;

        //Check filter
        if (mFilter.filterAlert(inPublishAlert.mAgentID,
                inPublishAlert.mAlertState, inPublishAlert.mRuleBaseName)) {
            mPublisherListener.publishAlert(inPublishAlert);
        }
    }

    /**
     * Used by alertCleared, agentAlive and agentExpired alike, so clears caused by agent revival
     * or death are filtered just like explicit clears.
     */
    private void publishAlertClear(AgentID inAgentID, PublisherAlert inAlert, String inReason) {

        //Update statistics
        mAlertsProcessed++;

        //Check filter
        if (mFilter.filterAlert(inAgentID, inAlert.mAlertState, inAlert.mRuleBaseName)) {
            mPublisherListener.publishAlertClear(inAgentID, inAlert, inReason);
        }
    }

    /* SSL Argument Handling  */
    private Hashtable getSslEnvironment(Command inCommand) {
    	// Loops over every name in s_ssl_transport_attrs and looks up the option "-" + name. Three
    	// options get special handling when the matching PublisherCommand constant equals that
    	// key. The others pass their value on as name=value. Lookup failures and non-String values
    	// are ignored. Returns null if the table is still empty afterwards, so callers can tell
    	// that no SSL settings were given.
    	Hashtable sslParamTable = new Hashtable();
    	int i;
        
        for (i=0; i < s_ssl_transport_attrs.length; i++) {
        	Object o = null;
        	// Several trusted entries are joined with ";". For example, {"a.pem","b.pem"} becomes
        	// "ssl_trusted=a.pem;b.pem", and a single non-array value is appended as it is.
        	if (PublisherCommand.SSL_TRUSTED.equals("-"+ s_ssl_transport_attrs[i])) {
	        	try {
            		o = inCommand.get(PublisherCommand.SSL_TRUSTED);
            	} catch (Exception ignore) {
            		//no-op
            	};
	        	String v= "";
	        	if (o != null) {
	        		if (o instanceof Object[]) {
	        			Object[] a = (Object[]) o;
	        			int j = 0;
	        			for (j=0; j < a.length; j++) {
	        				if (j==0)
	        					v+= a[j];
	        				else
	        					v+= ";"+ a[j];
	        			}
	        		}else
	        			v+= o;
	        		SSLHelper.parseSslParameter("ssl_trusted="+ v, sslParamTable);
	        	}
        	}else if (PublisherCommand.SSL_NO_VERIFY_HOST.equals("-"+ s_ssl_transport_attrs[i])) {
        		try {
            		o = inCommand.get(PublisherCommand.SSL_NO_VERIFY_HOST);
            	} catch (Exception ignore) {
            		//no-op
            	};
            	// The presence of the option alone disables host verification; its value is not
            	// read.
            	if (o != null) 
		        	SSLHelper.parseSslParameter("ssl_verify_host=disabled", sslParamTable);
        	}else if (PublisherCommand.SSL_NO_VERIFY_HOSTNAME.equals("-"+ s_ssl_transport_attrs[i])) {
        		try {
            		o = inCommand.get(PublisherCommand.SSL_NO_VERIFY_HOSTNAME);
            	} catch (Exception ignore) {
            		//no-op
            	};
            	// Same as the host flag: when the option is present,
            	// "ssl_verify_hostname=disabled" is set whatever its value.
            	if (o != null) 
		        	SSLHelper.parseSslParameter("ssl_verify_hostname=disabled", sslParamTable);
	    	}else {
   	            String p = null;
            	try {
                	// The cast sits inside the try, so a non-String option value is skipped like a
                	// missing one.
                	p = (String)inCommand.get("-"+ s_ssl_transport_attrs[i]);
	            } catch (Exception ignore) {
    	        	//no-op
        	    };
        	    if (p != null) {
                	SSLHelper.parseSslParameter(s_ssl_transport_attrs[i]+ "="+ p, sslParamTable);
	            }
	        }    
    	}
    	
    	if (sslParamTable.size() == 0) {
    		return null;
    	}else
    		return sslParamTable;
    }
    
	/**
	 * When s starts with a double quote, the first and last characters are dropped without
	 * checking that the last one is a quote. The result is trimmed, and a blank result becomes
	 * null. For example, "\" abc \"" gives "abc", and "   " gives null.
	 */
	private static String stripQuoteChars(String s) {
		String r = null;
		if (s != null) {
			if (s.startsWith("\"")) {
				r = s.substring(1,s.length()-1);
			}else {
				r = s;
			}
		}
		if (r != null) {
			r = r.trim();
			if (r.length() == 0)
				r = null;
		}
		return r;
	}


    /**
     * Builds the console configuration map. The transport is chosen by precedence: AS session
     * arguments first, then the RVD session, then an EMS transport array, then an EMS URL. If none
     * is given, only hawk_domain is set. A non-array RVD or EMS transport value fails its cast and
     * throws, and the start method then cleans up.
     */
    private TIBHawkConsole createConsole(Command inCommand) throws Exception {
	Map<String,Object> config = new HashMap<String,Object>();
        String domainName = (String) inCommand.get(PublisherCommand.HAWK_DOMAIN);
        config.put ("hawk_domain", domainName);
      
        Object asSessionArgs = inCommand.get(PublisherCommand.HAWK_AS_SESSION);
        Object rvSessionArgs = (Object[]) inCommand.get(PublisherCommand.HAWK_RVD_SESSION);
        Object emsTransport = (Object[]) inCommand.get(PublisherCommand.EMS_transport);
        String emsUrl = (String) inCommand.get(PublisherCommand.EMS_url);

        if (asSessionArgs != null) {
	    //AS transport properties
	    Properties asProps = new Properties ();
	    // Each AS tuning option is copied only when present, under a fixed property name, and
	    // handed to ConfigHelper with the session arguments.
	    if (inCommand.get (PublisherCommand.HAWK_PROP_TRANSPORT_TIMEOUT) != null) {
            	asProps.put ("transport_timeout", inCommand.get (PublisherCommand.HAWK_PROP_TRANSPORT_TIMEOUT));
	    }
	    if (inCommand.get (PublisherCommand.HAWK_AS_RECEIVE_BUFFER_SIZE) != null) {
            	asProps.put ("as_receive_buffer_size", inCommand.get (PublisherCommand.HAWK_AS_RECEIVE_BUFFER_SIZE));
	    }
	    if (inCommand.get (PublisherCommand.HAWK_AS_VIRTUAL_NODE_COUNT) != null) {
            	asProps.put ("as_virtual_node_count", inCommand.get (PublisherCommand.HAWK_AS_VIRTUAL_NODE_COUNT));
	    }
	    if (inCommand.get (PublisherCommand.HAWK_AS_WORKER_THREAD_COUNT) != null) {
            	asProps.put ("as_worker_thread_count", inCommand.get (PublisherCommand.HAWK_AS_WORKER_THREAD_COUNT));
	    }
	    ConfigHelper.setASTransportProps (config, domainName, asSessionArgs, asProps);
        } else if (rvSessionArgs != null) {
	    ConfigHelper.setRVTransportProps (config, domainName, rvSessionArgs);
        } else if (emsTransport != null || emsUrl != null) {
            // The SSL environment is computed for both EMS forms and may be null.
            Hashtable environment = this.getSslEnvironment(inCommand);
            if (emsTransport != null) {
		ConfigHelper.setEMSTransportProps (config, domainName, environment, emsTransport);
            } else {
                // The URL form sets its keys directly. The user name and password are added only
                // when given, and ssl_params only when at least one SSL option produced a
                // parameter.
                config.put ("hawk_transport", "tibems");
                config.put ("ems_server_url", emsUrl);
                String emsUserId = (String)inCommand.get(PublisherCommand.EMS_id);
                if (emsUserId != null)
                    config.put ("ems_user_name", emsUserId);
                String emsPasswd = (String)inCommand.get(PublisherCommand.EMS_pw);
                if (emsPasswd != null)
                    config.put ("ems_password", emsPasswd);
                if (environment != null)
                    config.put ("ssl_params", environment);
            }
        }

        // Only the key set is logged, so values such as ems_password do not reach the debug trace.
        if (mTrace != null && mTrace.isLevelOn(Trace.DEBUG)) {
	    mTrace.log (Trace.DEBUG, "Publisher, Initializing Console with Config keys = "+ config.keySet());
        }

        // The factory receives the finished map; any exception it throws propagates to the start
        // method that called this.
        return TIBHawkConsoleFactory.getInstance().createHawkConsole(config);
    }

    

    /**
     * Returns null while stopped or before the first successful start.
     */
    public TIBHawkConsole getConsole() {
        return this.mConsole;
    }

    /**********************************************************************/
    //Inner helper classes - PublishThread
    class PublisherThread extends Thread {

        /**
         * Set to the same Vector as the outer field; the constructor passes it in.
         */
        private Vector mEventQueue = null;
        /**
         * Read and written only while holding the queue's monitor, which also makes the change
         * visible to the waiting thread.
         */
        private boolean mShutdown = false;

        public PublisherThread(Vector inEventQueue) {
            mEventQueue = inEventQueue;
        }

        /**
         * Sets the flag and notifies under the lock so that a thread blocked in wait wakes up. It
         * then joins for at most publisherThreadTimeout ms and returns even if the thread is still
         * inside a handler. An interrupt during the join is ignored.
         */
        void shutdown() {

            //Signal
            synchronized (mEventQueue) {
                mShutdown = true;
                mEventQueue.notify();
            }

            //Wait for set milliseconds
            try {
                join(publisherThreadTimeout, 0);
            } catch (InterruptedException caughtException) {
            }
        }

        /**
         * Takes one event at a time under the queue lock and dispatches it after releasing the
         * lock, so producers are not blocked while listeners run. The loop ends on shutdown or if
         * an exception escapes a handler; either way publishStartup is matched by publishShutdown.
         */
        public void run() {

            //Define loop data
            Object[] theParms = null;

            try {

                //Trace
                tracePub(PublisherResources.PUBLISHER_THREAD_STARTED, null);

                //Notify listener of startup
                publishStartup();

                //Loop forever
                while (true) {

                    //Synchronize block
                    synchronized (mEventQueue) {

                        //Now, wait for queue to build up, or shutdown
                        while (mShutdown == false && mEventQueue.isEmpty()) {
                            try {
                                // The wait sits inside a while that rechecks both conditions, so
                                // spurious wakeups and swallowed interrupts simply go back to
                                // waiting.
                                mEventQueue.wait();
                            } catch (InterruptedException caughtException) {
                            }
                        }

                        //If shutdown, clear and return
                        if (mShutdown) {
                            // Events still queued are left in place here; stopPublisher discards
                            // them after shutdown returns.
                            mShutdown = false;
                            break;
                        }

                        //Get element
                        theParms = (Object[]) mEventQueue.firstElement();

                        //Remove element and deque
                        mEventQueue.removeElementAt(0);
                    }

                    //Update statistics
                    mEventsProcessed++;

                    //Handoff to agent alive method
                    if (theParms[0].equals(EVENT_AGENT_ALIVE)) {
                        // Dispatch follows queue order, so a clear is handled after the post
                        // queued before it. An unrecognised code falls through every branch and is
                        // dropped.
                        agentAlive((PublisherAgent) theParms[1]);
                    } else //Handoff to agent dead method
                    if (theParms[0].equals(EVENT_AGENT_DEAD)) {
                        agentExpired((PublisherAgent) theParms[1]);
                    } else //Handoff to alert received method
                    if (theParms[0].equals(EVENT_ALERT)) {
                        alertReceived((PublisherAlert) theParms[1]);
                    } else //Handoff to alert cleared method
                    if (theParms[0].equals(EVENT_ALERT_CLEAR)) {
                        alertCleared((PublisherAlert) theParms[1]);
                    } else //Handoff to rulebase added handler
                    if (theParms[0].equals(EVENT_RB_ADDED)) {
                        rulebaseAdded((PublisherRulebase) theParms[1]);
                    } else //Handoff to rulebase removed handler
                    if (theParms[0].equals(EVENT_RB_REMOVED)) {
                        rulebaseRemoved((PublisherRulebase) theParms[1]);
                    } else //Handoff to microagent added handler
                    if (theParms[0].equals(EVENT_MA_ADDED)) {
                        microAgentAdded((PublisherMicroAgent) theParms[1]);
                    } else //Handoff to microagent removed handler
                    if (theParms[0].equals(EVENT_MA_REMOVED)) {
                        microAgentRemoved((PublisherMicroAgent) theParms[1]);
                    }

                    //Clear the parameters if any
                    theParms = null;
                }
            } catch (Exception caughtException) {
            }

            //Notify listener of shutdown
            publishShutdown();

            //Trace
            tracePub(PublisherResources.PUBLISHER_THREAD_STOPPED, null);
        }
    }

    /**********************************************************************/
    //Inner helper class - PublisherClientAdapter
    class PublisherClientAdapter
            implements AgentMonitorListener, AlertMonitorListener, ErrorExceptionListener,
            WarningExceptionListener, RuleBaseListMonitorListener, MicroAgentListMonitorListener {

        /**
         * Producer side, called on the console's callback threads; it only wraps events and
         * appends them, and the publisher thread does the real work.
         */
        private Vector mEventQueue = null;

        public PublisherClientAdapter(Vector inEventQueue) {
            mEventQueue = inEventQueue;
        }

        /**
         * The wrapper captures mConsole as it is at callback time.
         */
        public void onAgentAlive(AgentMonitorEvent inagentMonitorEvent) {

            //Create agent
            PublisherAgent NewAgentInstance = new PublisherAgent(inagentMonitorEvent, mConsole);

            //Build event object
            Object[] theParms = {EVENT_AGENT_ALIVE, NewAgentInstance};

            //Enqueue event
            enqueue(theParms);
        }

        /**
         * Built exactly like onAgentAlive but queued as EVENT_AGENT_DEAD, which the thread sends
         * to agentExpired.
         */
        public void onAgentExpired(AgentMonitorEvent inagentMonitorEvent) {

            //Create agent
            PublisherAgent NewAgentInstance = new PublisherAgent(inagentMonitorEvent, mConsole);

            //Build event object
            Object[] theParms = {EVENT_AGENT_DEAD, NewAgentInstance};

            //Enqueue event
            enqueue(theParms);
        }

        /**
         * Only PostAlertEvent and ClearAlertEvent are queued. A PublisherAlert is built first but
         * discarded for any other subtype.
         */
        public void onAlertMonitorEvent(AlertMonitorEvent inalertMonitorEvent) {

            //Create alert
            PublisherAlert NewAlertInstance = new PublisherAlert(inalertMonitorEvent);

            if (inalertMonitorEvent instanceof PostAlertEvent) {

                //Build event object
                Object[] theParms = {EVENT_ALERT, NewAlertInstance};

                //Enqueue
                enqueue(theParms);
            } else if (inalertMonitorEvent instanceof ClearAlertEvent) {

                //Build event object
                Object[] theParms = {EVENT_ALERT_CLEAR, NewAlertInstance};

                //Enqueue
                enqueue(theParms);
            }

        }

        /**
         * Retransmitted alerts take the same path as live ones, so retransmitted posts re-enter
         * the alert queue through alertReceived.
         */
        public void onRetransmittedAlert(AlertMonitorEvent inalertMonitorEvent) {

            //Create alert
            PublisherAlert NewAlertInstance = new PublisherAlert(inalertMonitorEvent);

            if (inalertMonitorEvent instanceof PostAlertEvent) {

                //Build event object
                Object[] theParms = {EVENT_ALERT, NewAlertInstance};

                //Enqueue
                enqueue(theParms);
            } else if (inalertMonitorEvent instanceof ClearAlertEvent) {

                //Build event object
                Object[] theParms = {EVENT_ALERT_CLEAR, NewAlertInstance};

                //Enqueue
                enqueue(theParms);
            }
        }

        /**
         * Console errors and warnings are traced directly on the callback thread and never queued.
         */
        public void onErrorExceptionEvent(ErrorExceptionEvent inErrorExceptionEvent) {
            trace(Trace.ERROR, mPublisherLabel + ": " + "onErrorExceptionEvent Received");
            trace(Trace.ERROR, inErrorExceptionEvent.getConsoleError());
        }

        public void onWarningExceptionEvent(WarningExceptionEvent inWarningExceptionEvent) {
            trace(Trace.WARNING, mPublisherLabel + ": " + "onWarningExceptionEvent Received");
            trace(Trace.WARNING, inWarningExceptionEvent.getConsoleWarning());
        }

        /**
         * notify wakes the single consumer. The counter is incremented after the lock is released.
         */
        private void enqueue(Object[] inParms) {

            //Synchronize
            synchronized (mEventQueue) {

                //Queue
                mEventQueue.addElement(inParms);

                //Notify
                mEventQueue.notify();
            }

            //Update statistics
            mEventsQueued++;
        }

        /**
         * Passes true to PublisherRulebase, while onRuleBaseRemoved passes false for the same
         * event data.
         */
        public void onRuleBaseAdded(RuleBaseListMonitorEvent e) {

            //Create rulebase
            PublisherRulebase pubRB = new PublisherRulebase(e.getAgentInstance(),
                    e.getRuleBaseStatus(), true);

            //Build event object
            Object[] params = {EVENT_RB_ADDED, pubRB};

            //Enqueue event
            enqueue(params);
        }

        public void onRuleBaseRemoved(RuleBaseListMonitorEvent e) {

            //Create rulebase
            PublisherRulebase pubRB = new PublisherRulebase(e.getAgentInstance(),
                    e.getRuleBaseStatus(), false);

            //Build event object
            Object[] params = {EVENT_RB_REMOVED, pubRB};

            //Enqueue event
            enqueue(params);

        }

        /**
         * An update becomes two queue entries, a removal followed by an addition, which the thread
         * dispatches in that order.
         */
        public void onRuleBaseUpdated(RuleBaseListMonitorEvent e) {

            //Simply account for updates as a remove and an add
            onRuleBaseRemoved(e);
            onRuleBaseAdded(e);
        }

        /**
         * Same shape as the rulebase events, passing true to PublisherMicroAgent.
         */
        public void onMicroAgentAdded(MicroAgentListMonitorEvent e) {

            //Create microagent
            PublisherMicroAgent pubMA = new PublisherMicroAgent(e.getAgentInstance(),
                    e.getMicroAgentID(), true);

            //Build event object
            Object[] params = {EVENT_MA_ADDED, pubMA};

            //Enqueue event
            enqueue(params);
        }

        /**
         * Passes false to PublisherMicroAgent and queues EVENT_MA_REMOVED.
         */
        public void onMicroAgentRemoved(MicroAgentListMonitorEvent e) {

            //Create microagent
            PublisherMicroAgent pubMA = new PublisherMicroAgent(e.getAgentInstance(),
                    e.getMicroAgentID(), false);

            //Build event object
            Object[] params = {EVENT_MA_REMOVED, pubMA};

            //Enqueue event
            enqueue(params);
        }

    }

    /**********************************************************************/
    //Inner helper class - AlertQueue
    class AlertQueue {

        /**
         * Maps each AgentID to a Hashtable from Long alert id to PublisherAlert. The second
         * constructor argument is the load factor, so with 64 and 64 the table rehashes only after
         * 4096 agents; the inner (50, 50) tables do so after 2500 alerts.
         */
        Hashtable mHawkAgents = new Hashtable(64, 64);

        /**
         * Not synchronized: the enumeration it returns walks the tables lazily, without holding
         * this queue's lock.
         */
        Enumeration alerts(String inHostName, String inDNSName, int inAlertState) {
            return new AlertQueueEnumeration(inHostName, inDNSName, inAlertState);
        }

        public AlertQueue() {
        }

        /**
         * Creates the agent's table on the first alert. Storing under the same id replaces the
         * earlier alert.
         */
        public synchronized void queueAlert(AgentID inAgentID, PublisherAlert inAlert) {

            //Find agent
            Hashtable theHawkAgent = (Hashtable) mHawkAgents.get(inAgentID);

            //If none, create
            if (theHawkAgent == null) {
                theHawkAgent = new Hashtable(50, 50);
                mHawkAgents.put(inAgentID, theHawkAgent);
            }

            //Queue alert
            theHawkAgent.put(new Long(inAlert.mAlertID), inAlert);
        }

        /**
         * Returns null when the agent or the id is unknown. An agent whose last alert is removed
         * keeps an empty table in the map until removeAgent or clear.
         */
        public synchronized PublisherAlert dequeueAlert(AgentID inAgentID, long inAlertID) {

            //Find agent
            Hashtable theHawkAgents = (Hashtable) mHawkAgents.get(inAgentID);

            //Deque alert
            if (theHawkAgents != null) {
                return (PublisherAlert) theHawkAgents.remove(new Long(inAlertID));
            } else {
                return null;
            }
        }

        /**
         * Clears the removed table as well, so an enumeration already walking it finds nothing
         * more.
         */
        public synchronized void removeAgent(AgentID inAgentID) {

            //Find and remove agent
            Hashtable theHawkAgent = (Hashtable) mHawkAgents.remove(inAgentID);

            //If found, clear
            if (theHawkAgent != null) {
                theHawkAgent.clear();
            }
        }

        /**
         * Inner tables are emptied before the outer map, so enumerations already holding an inner
         * table also see it empty.
         */
        public synchronized void clear() {

            //Run through all the agents
            Enumeration theHawkAgents = mHawkAgents.elements();
            while (theHawkAgents.hasMoreElements()) {
                Hashtable theHawkAgent = (Hashtable) theHawkAgents.nextElement();
                theHawkAgent.clear();
            }

            //Now clear main pointer
            mHawkAgents.clear();
        }

        /******************************************************************/
        //Inner helper class - AlertQueueEnumeration
        class AlertQueueEnumeration implements Enumeration {

            /**
             * Agents are walked through mAgentEnumeration and the current agent's alerts through
             * mAlertEnumeration. mCurrentAlert holds one alert fetched ahead by hasMoreElements.
             * Null name filters and a state of -1 match anything.
             */
            Enumeration mAgentEnumeration = null;
            Enumeration mAlertEnumeration = null;
            String mFilterHostName = null;
            String mFilterDNSName = null;
            int mFilterAlertState = -1;
            PublisherAlert mCurrentAlert = null;

            public AlertQueueEnumeration(String inHostName, String inDNSName, int inAlertState) {
                mFilterHostName = inHostName;
                mFilterDNSName = inDNSName;
                mFilterAlertState = inAlertState;
            }

            /**
             * Fetches ahead through nextElement and caches the result, so repeated calls without
             * nextElement do not skip alerts. It reports false only when nextElement throws at the
             * end.
             */
            public boolean hasMoreElements() {

                //Define return code
                boolean bRC = true;
                try {

                    //Attempt to advance
                    if (mCurrentAlert == null) {
                        mCurrentAlert = (PublisherAlert) nextElement();
                    }
                } catch (NoSuchElementException caughtException) {

                    //Must have come to end
                    bRC = false;

                }

                //Return
                return bRC;
            }

            /**
             * Returns the cached alert if there is one. Otherwise it drains the current agent's
             * alerts for a state match, then advances to the next agent that matches the name
             * filters, and throws NoSuchElementException when the agents run out. For example,
             * with agents A (host h1, alerts in states 2 and 4) and B (host h2), filtering on h1
             * and state 4 skips B, returns A's state-4 alert, and then throws.
             */
            public Object nextElement() throws NoSuchElementException {

                //Define some empty variables
                AgentID theCurrentAgentID = null;
                PublisherAlert theCurrentAlert = null;

                //Check for something saved
                if (mCurrentAlert == null) {

                    //Loop until we find something
                    for (;;) {

                        //Check for elements on agent
                        if (mAlertEnumeration != null) {
                            // The state filter is applied per alert, while the host and DNS
                            // filters are applied per agent in the loop below.
                            while (mAlertEnumeration.hasMoreElements()) {
                                theCurrentAlert = (PublisherAlert) mAlertEnumeration.nextElement();
                                if (mFilterAlertState == -1 || mFilterAlertState == theCurrentAlert.mAlertState) {
                                    return theCurrentAlert;
                                }
                            }
                        }

                        //If there are no (more) agent alerts, look for next agent
                        //to match criteria
                        if (mAgentEnumeration == null) {
                            // Agent keys are fetched on first use, so agents added before that
                            // point are included.
                            mAgentEnumeration = mHawkAgents.keys();
                        }
                        for (;;) {

                            //Move to next element
                            if (mAgentEnumeration.hasMoreElements()) {
                                theCurrentAgentID = (AgentID) mAgentEnumeration.nextElement();
                            } else {
                                throw new NoSuchElementException();
                            }

                            //Check for match
                            if ((mFilterHostName == null || mFilterHostName.equals(theCurrentAgentID.getName())) &&
                                    (mFilterDNSName == null || mFilterDNSName.equals(theCurrentAgentID.getDns()))) {
                                break;
                            }
                        }

                        //Create alert enumeration
                        mAlertEnumeration = ((Hashtable) mHawkAgents.get(theCurrentAgentID)).elements();
                    }
                } else {

                    //Return saved alert
                    theCurrentAlert = mCurrentAlert;

                    //Clear saved alert
                    mCurrentAlert = null;
                }

                //Return situation
                return theCurrentAlert;
            }
        }
    }

}
