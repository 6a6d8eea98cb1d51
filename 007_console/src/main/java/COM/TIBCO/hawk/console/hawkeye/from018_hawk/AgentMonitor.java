package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.console.nest.console.AgentEventMonitor;
import COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener;
import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.TransportRecoveryCallBack;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TooManyListenersException;

/**
 * An <code>AgentMonitor</code> monitors the activity of hawk agents in
 * a hawk domain, as well as the alert activity resulting from rule base
 * evaluations that occur on all agents. In addition, the state of microagents
 * and running rule bases on the agents is monitored.
 * <p>
 * An <code>AgentMonitor</code> is instantiated for a particular domain on
 * a network. After it is instantiated, it must be started through the
 * <code>initialize</code> method.
 * <p>
 * The <code>AgentMonitor</code> does not interact directly with a transport,
 * but instead uses a <code>AgentMonitorTransport</code> to abstract the
 * details of the underlying transport mechanism. This allows the
 * <code>AgentMonitor</code> itself to be completely transport-neutral.
 * <p>
 * Interested parties interact with the <code>AgentMonitor</code>
 * by registering event listeners via the <code>add*Listener</code> methods
 * defined for the given event listener, and then responding to the received
 * events in their corresponding event handling functions.
 * <p>
 * Listeners may only be added before the <code>AgentMonitor</code> is
 * initialized, and only a single listener of each kind is supported.
 *
 */
public class AgentMonitor implements
    AgentEventMonitorListener {

    static public String CNAME =
        "COM.TIBCO.hawk.console.hawkeye.AgentMonitor";
    static public boolean DEBUG = true;

    protected AgentMonitorListener agentMonitorListener;
    protected AgentMonitorListener nullAgentMonitorListener;
    protected MicroAgentListMonitorListener microAgentListMonitorListener;
    protected MicroAgentListMonitorListener nullMicroAgentListMonitorListener;
    protected RuleBaseListMonitorListener ruleBaseListMonitorListener;
    protected RuleBaseListMonitorListener nullRuleBaseListMonitorListener;
    protected AlertMonitorListener alertMonitorListener;
    protected AlertMonitorListener nullAlertMonitorListener;
    protected ErrorExceptionListener errorExceptionListener;
    protected ErrorExceptionListener nullErrorExceptionListener;
    protected WarningExceptionListener warningExceptionListener;
    protected WarningExceptionListener nullWarningExceptionListener;
    protected boolean isInitialized = false;
    protected boolean isShutdown = false;
    protected String domain;
    protected Hashtable _environment;
    protected AgentMonitorTransport transport;
    protected Map config = new HashMap();
    protected AgentEventMonitor agentEventMonitor;
    protected Hashtable agentTable = new Hashtable(200);
    protected Provider provider;
    private PersistenceManager psManager;
    private boolean isPersistentData;

    /**
     *  <code>AgentMonitor</code> constructor (for TIBCO RV transport)
     *  @param hawkDomain domain that we're subscribing to
     *  @param rvService name of Rendezvous service to use
     *  @param rvNetwork name of Rendezvous network to use
     *  @param rvDaemon Rendezvous daemon (host:port)
     *  @param licenseFile Hawk license file name
     */
    public AgentMonitor(String hawkDomain,
                        String rvService,
                        String rvNetwork,
                        String rvDaemon,
                        String licenseFile) {
        ConsoleLogger.init();
        config.put("hawk_transport","tibrv");
        config.put("hawk_domain", hawkDomain);
        config.put("rv_service", rvService);
        config.put("rv_network", rvNetwork);
        config.put("rv_daemon", rvDaemon);
        config.put("licFile", licenseFile);
        provider = ProviderFactory.getInstance().getProvider(config);
        domain = hawkDomain;
        createNullListeners();
        initializePersistenceStore();
    }

    /**
     *  <code>AgentMonitor</code> constructor (for TIBCO EMS transport)
     *
     *  @param hawkDomain domain that we're subscribing to
     *  @param serverURL URL of EMS server
     *  @param clientId  Connection id(clientId)
     *  @param userName user name of server
     *  @param password password of server
     *  @param environment JNDI environment
     *  @param licenseFile Hawk license file name
     */

    public AgentMonitor(String hawkDomain,
                 String serverURL,
                 String clientId,
                 String userName,
                 String password,
                 Hashtable environment,
                 String licenseFile) {
        ConsoleLogger.init();
        config.put("hawk_transport","tibems");
        config.put("hawk_domain", hawkDomain);
        config.put("ems_server_url", serverURL);
        config.put("ems_user_name", userName);
        config.put("ems_password", password);
        config.put("clientId", clientId);
        config.put("environment", environment);
        config.put("licFile", licenseFile);
        config.put("usingRvjms", "true");
        provider = ProviderFactory.getInstance().getProvider(config);
        domain = hawkDomain;
        createNullListeners();
        initializePersistenceStore();
    }

    /**
     *  <code>AgentMonitor</code> constructor (for TIBCO EMS transport)
     *
     *  @param hawkDomain domain that we're subscribing to
     *  @param serverURL URL of EMS server
     *  @param environment JNDI environment
     *  @param licenseFile Hawk license file name
     */

    public AgentMonitor(String hawkDomain,
		 String serverURL,
		 Hashtable environment,
		 String licenseFile) {
	// Delegates with null clientId, user name and password, so the EMS config map holds null
	// values for those keys.
	this(hawkDomain,
	     serverURL,
	     (String)null,
	     (String)null,
	     (String)null,
	     environment,
	     licenseFile);
    }

    /**
     *  <code>AgentMonitor</code> constructor (for Rv Agent transport)
     *  @param hawkDomain domain that we're subscribing to
     *  @param host RVA host
     *  @param port RVA port
     *  @param tunnelMode RVA tunnelMode
     */
    public AgentMonitor(String hawkDomain,
                        String host,
                        int port,
                        int tunnelMode) {
        ConsoleLogger.init();
        config.put("hawk_transport","tibrv");
        config.put("hawk_domain", hawkDomain);
        config.put("rva_host", host);
        config.put("rva_port", String.valueOf(port));
        config.put("rvaTunnelMode", String.valueOf(tunnelMode));
        config.put("usingRva", "true");
        provider = ProviderFactory.getInstance().getProvider(config);
        domain = hawkDomain;
        createNullListeners();
        initializePersistenceStore();
    }

    /**
     * <code>AgentMonitor</code> constructor
     */
    public AgentMonitor() {
        // This constructor leaves the config empty, and the provider, the null listeners and the
        // persistence settings all unset. The dispatch and add*Listener methods rely on the null
        // listeners and would fail on an instance built this way.
        ConsoleLogger.init();
    }

    /**
     * <code>AgentMonitor</code> constructor
     * @param config transport configuration properties
     */
    public AgentMonitor(Map config) {
        // Unlike the transport-specific constructors, this one uses the caller's map directly
        // rather than a copy.
        ConsoleLogger.init();
        this.config = config;
        domain = (String)config.get("hawk_domain");
        provider = ProviderFactory.getInstance().getProvider(config);
        createNullListeners();
        initializePersistenceStore();
    }

    /**
     * Persistence is enabled only when the system property persist_console_data equals "true",
     * ignoring case. If the manager cannot be obtained, the stack trace is printed and persistence
     * is switched off instead of failing construction.
     */
    private void initializePersistenceStore() {
        isPersistentData = "true".equalsIgnoreCase(System.getProperty("persist_console_data", "false"));
        if ( isPersistentData ) {
            try {
                psManager = PersistenceManagerFactory.getInstance().getPersistenceManager();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                isPersistentData = false;
            }
        }
    }

    /**
     * Each listener slot starts as a no-op "null" listener instead of Java null. Dispatch code
     * compares against these sentinels by identity to decide whether anyone is registered, and
     * add* uses them to enforce one listener per kind.
     */
    private void createNullListeners() {
        nullAgentMonitorListener =
            new AgentMonitorListener() {
                public void onAgentAlive(AgentMonitorEvent e) { }
                public void onAgentExpired(AgentMonitorEvent e) { }
            };

        nullMicroAgentListMonitorListener =
            new MicroAgentListMonitorListener() {
                public void onMicroAgentAdded(MicroAgentListMonitorEvent e) { }
                public void onMicroAgentRemoved(MicroAgentListMonitorEvent e){}
            };

        nullRuleBaseListMonitorListener =
            new RuleBaseListMonitorListener() {
                public void onRuleBaseAdded(RuleBaseListMonitorEvent e) { }
                public void onRuleBaseRemoved(RuleBaseListMonitorEvent e) { }
                public void onRuleBaseUpdated(RuleBaseListMonitorEvent e) { }
            };

        nullAlertMonitorListener =
            new AlertMonitorListener() {
                public void onAlertMonitorEvent(AlertMonitorEvent e) { }
                public void onRetransmittedAlert(AlertMonitorEvent e) { }
            };

        nullErrorExceptionListener =
            new ErrorExceptionListener() {
                public void onErrorExceptionEvent(ErrorExceptionEvent e) {}
            };

        nullWarningExceptionListener =
            new WarningExceptionListener() {
                public void onWarningExceptionEvent(WarningExceptionEvent e) {}
            };

        agentMonitorListener = nullAgentMonitorListener;
        microAgentListMonitorListener = nullMicroAgentListMonitorListener;
        ruleBaseListMonitorListener = nullRuleBaseListMonitorListener;
        alertMonitorListener = nullAlertMonitorListener;
        errorExceptionListener = nullErrorExceptionListener;
        warningExceptionListener = nullWarningExceptionListener;
    }

    /**
     * Initialize the console to use the configured Hawk domain and
     * transport.
     *
     * @exception ConsoleInitializationException if the Console
     * was not able to be initialized with the given settings.
     */
    public void initialize() throws ConsoleInitializationException {
        // Ordering guard: initialize is rejected after shutdown and on an already initialized
        // monitor.
        checkShutdownState();
        checkInitState("initialize", false);
        transport = provider.getAgentMonitorTransport();
        // The transport is configured and given this monitor as its event listener before the
        // event monitor starts, so events arriving during startup already have a receiver.
        transport.initTransport(this, config);
        transport.setAgentEventMonitorListener(this);
        agentEventMonitor = provider.getAgentEventMonitor();
        try {
            agentEventMonitor.initialize(this,
                                         transport,
                                         domain,
                                         this);
        } catch (Exception te) {
            // Only failures from agentEventMonitor.initialize are wrapped. If it fails,
            // isInitialized stays false but the transport has already been set up.
            throw new ConsoleInitializationException("Unable to initialize: " +
                                                    te, te);
        }
        // This is set only after everything above succeeded. From here on, add*Listener calls
        // throw IllegalStateException.
        isInitialized = true;
    }

    public String getLicenseSettings() {
        return "Licenser not initialized";
    }

    /**
     * Shuts down this console. This makes the console unable to send
     * any more messages to the hawk agents.
     * Event notification is also stopped.
     * Shutting down an AgentMonitor allows any computing resources
     * consumed by it to be reclaimed.
     * No methods except for <code>toString()</code> may be called
     * on the <code>AgentMonitor</code> after it is shut down.
     */
    public void shutdown() {
        ConsoleLogger.log(ConsoleLogger.INFO_LEVEL,
                          "About to shut down the agent monitor");
        // Shutdown requires a prior successful initialize, so a second shutdown throws because
        // isInitialized is already false.
        checkInitState("shutdown", true);
        if (agentEventMonitor != null) agentEventMonitor.shutdown();
        transport.destroy();
        isInitialized = false;
        // isShutdown is terminal: every guarded method throws from now on, and initialize cannot
        // be called again.
        isShutdown = true;
        ConsoleLogger.log(ConsoleLogger.INFO_LEVEL,
                          "Shut down completed for the agent monitor");
    }

    /**
     * <code>addAgentMonitorListener</code> registers a listener with
     * this <code>AgentMonitor</code>.
     * AgentMonitor listeners listen for hawk agent started or shutdown.
     *
     * @param l The listener to be added.
     * @exception TooManyListenersException if an listener is already registered,
     *            and therefore the new listener cannot be notified of events.
     */
    public void addAgentMonitorListener(AgentMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addAgentMonitorListener", false);
        if (l == null) return;
        // Only one listener per kind is allowed: a second add throws even for the same object. A
        // null argument is silently ignored and is not counted as a registration.
        if (agentMonitorListener == nullAgentMonitorListener)
            agentMonitorListener = l;
        else throw new TooManyListenersException();
    }

    /**
     * <code>removeAgentMonitorListener</code> removes a listener added by
     * <code>addAgentMonitorListener</code>.
     * @param l The listener to be removed.
     */
    public void removeAgentMonitorListener(AgentMonitorListener l) {
        checkShutdownState();
        // Removal compares by identity, so passing a listener that is not the registered one
        // leaves the registration unchanged. Removal is allowed after initialize, but adding is
        // not.
        if (agentMonitorListener == l)
            agentMonitorListener = nullAgentMonitorListener;
    }

    /**
     * <code>addMicroAgentListMonitorListener</code> registers a listener with
     * this <code>AgentMonitor</code>.
     * MicroAgent list monitor listeners listen for microagents added or removed.
     *
     * @param l The listener to be added.
     * @exception TooManyListenersException if an listener is already registered,
     *            and therefore the new listener cannot be notified of events.
     */
    public void addMicroAgentListMonitorListener(MicroAgentListMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addMicroAgentListMonitorListener", false);
        if (l == null) return;
        if (microAgentListMonitorListener == nullMicroAgentListMonitorListener)
            microAgentListMonitorListener = l;
        else throw new TooManyListenersException();
    }

    /**
     * <code>removeMicroAgentListMonitorListener</code> removes a listener
     * added by <code>addMicroAgentListMonitorListener</code>.
     * @param l The listener to be removed.
     */
    public void removeMicroAgentListMonitorListener(MicroAgentListMonitorListener l) {
        checkShutdownState();
        if (microAgentListMonitorListener == l)
            microAgentListMonitorListener = nullMicroAgentListMonitorListener;
    }

    /**
     * <code>addRuleBaseListMonitorListener</code> registers a listener
     * with this <code>AgentMonitor</code>.
     * Rule base list monitor listeners listen for rule bases added or removed.
     *
     * @param l The listener to be added.
     * @exception TooManyListenersException if an listener is already registered,
     *            and therefore the new listener cannot be notified of events.
     */
    public void addRuleBaseListMonitorListener(RuleBaseListMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addRuleBaseListMonitorListener", false);
        if (l == null) return;
        if (ruleBaseListMonitorListener == nullRuleBaseListMonitorListener)
            ruleBaseListMonitorListener = l;
        else throw new TooManyListenersException();
    }

    /**
     * <code>removeRuleBaseListMonitorListener</code> removes a listener
     * added by <code>addRuleBaseListMonitorListener</code>.
     * @param l The listener to be removed.
     */
    public void removeRuleBaseListMonitorListener(RuleBaseListMonitorListener l) {
        checkShutdownState();
        if (ruleBaseListMonitorListener == l)
            ruleBaseListMonitorListener = nullRuleBaseListMonitorListener;
    }

    /**
     * <code>addAlertMonitorListener</code> registers a listener with this
     * <code>AgentMonitor</code>.
     * Alert monitor listeners listen for alerts posted or cleared.
     *
     * @param l The listener to be added.
     * @exception TooManyListenersException if an listener is already registered,
     *            and therefore the new listener cannot be notified of events.
     */
    public void addAlertMonitorListener(AlertMonitorListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addAlertMonitorListener", false);
        if (l == null) return;
        if (alertMonitorListener == nullAlertMonitorListener)
            alertMonitorListener = l;
        else throw new TooManyListenersException();
    }

    /**
     * <code>removeAlertMonitorListener</code> removes a listener added by
     * <code>addAlertMonitorListener</code>.
     * @param l The listener to be removed.
     */
    public void removeAlertMonitorListener(AlertMonitorListener l) {
        checkShutdownState();
        if (alertMonitorListener == l)
            alertMonitorListener = nullAlertMonitorListener;
    }

    /**
     * <code>addErrorExceptionListener</code> registers a listener with this
     * <code>AgentMonitor</code>.
     * Error exceptions are generated as result of internal errors and problems.
     * @param l The listener to be added.
     * @exception TooManyListenersException if an listener is already registered,
     *            and therefore the new listener cannot be notified of events.
     */
    public void addErrorExceptionListener(ErrorExceptionListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addErrorExceptionListener", false);
        if (l == null) return;
        if (errorExceptionListener == nullErrorExceptionListener)
            errorExceptionListener = l;
        else throw new TooManyListenersException();
    }

    /**
     * <code>removeErrorExceptionListener</code> removes a listener added by
     * <code>addErrorExceptionListener</code>.
     *
     * @param l The listener to be removed.
     */
    public void removeErrorExceptionListener(ErrorExceptionListener l) {
        checkShutdownState();
        if (errorExceptionListener == l)
            errorExceptionListener = nullErrorExceptionListener;
    }

    /**
     * <code>addWarningExceptionListener</code> registers a listener with this <code>AgentMonitor</code>.
     * Warning exceptions are generated as result of internal warnings.
     *
     * @param l The listener to be added.
     * @exception TooManyListenersException if an listener is already registered,
     *            and therefore the new listener cannot be notified of events.
     */
    public void addWarningExceptionListener(WarningExceptionListener l)
        throws TooManyListenersException {
        checkShutdownState();
        checkInitState("addWarningExceptionListener", false);
        if (l == null) return;
        if (warningExceptionListener == nullWarningExceptionListener)
            warningExceptionListener = l;
        else throw new TooManyListenersException();
    }

    /**
     * <code>removeWarningExceptionListener</code> removes a listener added by
     * <code>addWarningExceptionListener</code>.
     * @param l The listener to be removed.
     */
    public void removeWarningExceptionListener(WarningExceptionListener l) {
        checkShutdownState();
        if (warningExceptionListener == l)
            warningExceptionListener = nullWarningExceptionListener;
    }

    /**
     * When assertedInitializationState is true, the caller must already be initialized; when
     * false, it must not be. The method name only appears in the exception message.
     */
    protected void checkInitState(String methodName,
                                  boolean assertedInitializationState) {
        if (assertedInitializationState) {
            if (!isInitialized) throw new IllegalStateException(
                "Console has not been initialized. " +
                "The method \"" + methodName + "\" may only be called after " +
                "the AgentMonitor is initialized.");
        } else {
            if (isInitialized) throw new IllegalStateException(
                "Console has already been initialized. " +
                "The method \"" + methodName + "\" may only be called before " +
                "the AgentMonitor is initialized.");
        }
    }

    protected void checkShutdownState() {
        if (isShutdown) throw new IllegalStateException(
            "AgentMonitor has already been shutdown. " +
            "AgentMonitor methods may not be called after the AgentMonitor " +
            "is shutdown.");
    }

    /**
     * An <code>Agent</code> initial event notifies the
     * <code>AgentMonitor</code> with a hawk agent is started. Here, we cache all
     * hawk agent instances, and provide a view with it.
     *
     * @param aim AgentInitialMsg
     */
    private void agentInitial(AgentInitialMsg aim) {
        ConsoleLogger.log(ConsoleLogger.INFO_LEVEL, "Received Init Msg: " + aim);
        AgentStaticInfo asi = aim.getAgentStaticInfo();
        COM.TIBCO.hawk.console.nest.shared.AgentID aid = aim.getAgentInstanceID().getAgentID();
        AgentInstance ai = new AgentInstance(new AgentID(aid),
                                             new AgentVersion(asi.getMajorVersion(),
                                                              asi.getMinorVersion(),
                                                              asi.getUpdateVersion()),
                                             new AgentPlatform(asi.getOsName(),
                                                               asi.getOsVersion(),
                                                               asi.getOsArch()),
                                             asi.getAgentInstanceID().getStartTime(),
                                             asi.getCluster(),
                                             asi.getRawIP(),
                                             AlertMonitorEvent.mapAlertState(aim.getRuleBaseEngineState()),
                                             convertRuleBaseStatusTable(aim.getRuleBaseStatusTable()),
                                             convertMicroAgentStatusTable(aim.getMicroAgentStatusTable(), aid.getName(), aid.getDns(), aid.getHawkDomain(), asi.getAgentInstanceID().getStartTime()),
                                             asi.getAgentInstanceID(),
                                             asi.getGroupOpID(),
                                             agentEventMonitor);
        // The table is keyed by the agent ID alone, so a second initial for the same ID replaces
        // the cached instance. The warning is the only signal of this, and listeners still get
        // onAgentAlive for the new instance. Despite the log text, nothing here exits.
        if (agentTable.put(aid, ai) != null) {
            //
            // A duplicate agent init is reported as a warning
            //
            ConsoleLogger.log(ConsoleLogger.ERROR_LEVEL, "Detected duplicate agent on the network. Exiting");
            deliverConsoleWarning("Internal AgentMonitor Warning: duplicate initial received");
        }
        // The event is delivered only to a real listener. The cache is updated either way.
        if (agentMonitorListener != nullAgentMonitorListener)
            agentMonitorListener.onAgentAlive(new AgentMonitorEvent(ai));
    }

    /**
     * An <code>Agent</code> expired event notifies the
     * <code>AgentMonitor</code> that a hawk agent is shut down. Here, we remove
     * the hawk agent from the cache.
     *
     * @param msg AgentExpiredMsg
     */
    private void agentExpired(AgentExpiredMsg msg) {
        // Removing by agent ID makes an expiry for an unknown or already expired agent a no-op. It
        // is not logged and no listener is called.
        AgentInstance ai = (AgentInstance)agentTable.remove(msg.
            getAgentInstanceID().getAgentID());
        if (ai != null) {
            ConsoleLogger.log(ConsoleLogger.INFO_LEVEL, "Received Msg: " + msg);
            // The instance is invalidated before listeners see it, so any references they still
            // hold show the agent as gone.
            ai.makeInvalid();
            if (agentMonitorListener != nullAgentMonitorListener)
                agentMonitorListener.onAgentExpired(new AgentMonitorEvent(ai));
        }
    }

    /**
     * A <code>MicroAgent</code> event notifies the
     * <code>AgentMonitor</code> that a new microagent is added or removed.
     *
     * @param msg MicroAgentEventMsg
     */
    private void maEvent(MicroAgentEventMsg msg) {
        AgentInstance ai = (AgentInstance)agentTable.get(msg.
            getAgentInstanceID().getAgentID());
        // Microagent events for agents without a cached initial are dropped. The status table is
        // refreshed before the listener check, so the cache stays current even with no listener.
        if (ai != null) {
            ai.
                setMicroAgentStatusTable(convertMicroAgentStatusTable(msg.
                getMicroAgentStatusTable(),
                ai.getAgentID().getName(),
                ai.getAgentID().getDns(),
                ai.getAgentID().getHawkDomain(),
                ai.getStartTime()));

            if (microAgentListMonitorListener !=
                nullMicroAgentListMonitorListener) {
                MicroAgentListMonitorEvent me = new MicroAgentListMonitorEvent(
                    ai,
                    convertMicroAgentStatus(msg.getMicroAgentStatus(),
                                            ai.getAgentID().getName(),
                                            ai.getAgentID().getDns(),
                                            ai.getAgentID().getHawkDomain(),
                                            ai.getStartTime()));
                // 1 = added, 2 = removed
                if (msg.getType() == 1) {
                    microAgentListMonitorListener.onMicroAgentAdded(me);
                } else if (msg.getType() == 2) {
                    microAgentListMonitorListener.onMicroAgentRemoved(me);
                } else {
                    System.err.println(
                        "Internal AgentMonitor error: Unknown MA event type: " +
                        msg.getType());
                }
            }
        }
    }

    /**
     * A <code>RuleBase</code> event notifies the
     * <code>AgentMonitor</code> that a rule base is added, removed or updated,
     * or that an alert is posted or cleared.
     *
     * @param msg RuleBaseEventMsg
     */
    private void rbEvent(RuleBaseEventMsg msg) {
        AgentInstance ai = (AgentInstance) agentTable.get(msg.
            getAgentInstanceID().getAgentID());

        // Rule base and alert events for agents not in the table are ignored completely, with no
        // cache update and no delivery.
        if (ai != null) {
            RuleBaseStatus[] rt =
                convertRuleBaseStatusTable(msg.getRuleBaseStatusTable());
            RuleBaseStatus rs = new RuleBaseStatus(msg.getRuleBaseStatus());
            int rbeState =
                AlertMonitorEvent.mapAlertState(msg.getRuleBaseEngineState());
            // 3 = alert added, 4 = alert cleared, 1 = rule base added,
            // 2 = rule base removed, 5 = rule base updated
            if ((msg.getType() != 3) ||
                !msg.getAlert().wasPreviouslySent()) {
                //
                // this is not a previously sent alert so all data
                // in the message is most up to date.
                // or it is a new alert
                ai.setRuleBaseStatusTable(rt);
                ai.setRuleBaseEngineState(rbeState);
            }

            if (msg.getType() == 3) {
                PostAlertEvent pae = new PostAlertEvent(
                    ai, rs,
                    msg.getAlert().getAlertID(),
                    msg.getAlert().getTimeGenerated(),
                    msg.getAlert().rbStateChanged(),
                    msg.getAlert().rbEngineStateChanged(),
                    rbeState,
                    msg.getAlert().getAlertText(),
                    AlertMonitorEvent.mapAlertState(msg.getAlert().getAlertState()),
                        msg.getAlert().wasPreviouslySent(),
                        msg.getAlert().getProperties());

                if (alertMonitorListener != nullAlertMonitorListener) {
                    // A retransmitted alert goes to onRetransmittedAlert instead of
                    // onAlertMonitorEvent, so a listener can tell replays apart from new alerts.
                    if (pae.isRetransmittedAlert()) {
                        alertMonitorListener.onRetransmittedAlert(pae);
                    } else {
                        alertMonitorListener.onAlertMonitorEvent(pae);
                    }

                    // Alerts are persisted only when an alert listener is registered. With the
                    // null listener, neither posted nor cleared alerts are saved, even if
                    // persistence is on.
                    if ( isPersistentData ) { psManager.saveAlert(pae); }
                }
            } else if (msg.getType() == 4) {
                if (alertMonitorListener != nullAlertMonitorListener) {
                    ClearAlertEvent clearEvent = new ClearAlertEvent(
                        ai, rs,
                        msg.getClear().getAlertID(),
                        System.currentTimeMillis(),
                        msg.getClear().rbStateChanged(),
                        msg.getClear().rbEngineStateChanged(),
                        rbeState,
                        msg.getClear().getClearReasonString(),
                        msg.getClear().getClearReason());
                    alertMonitorListener.onAlertMonitorEvent(clearEvent);
                    if ( isPersistentData ) { psManager.saveAlert(clearEvent); }
                }
            } else if (msg.getType() == 1) {
                if (ruleBaseListMonitorListener !=
                    nullRuleBaseListMonitorListener) {
                    ruleBaseListMonitorListener.onRuleBaseAdded(new
                        RuleBaseListMonitorEvent(
                            ai, rs));
                }
            } else if (msg.getType() == 2) {
                if (ruleBaseListMonitorListener !=
                    nullRuleBaseListMonitorListener) {
                    ruleBaseListMonitorListener.onRuleBaseRemoved(new
                        RuleBaseListMonitorEvent(
                            ai, rs));
                }
            } else if (msg.getType() == 5) {
               if (ruleBaseListMonitorListener != nullRuleBaseListMonitorListener) {
                  if (ruleBaseListMonitorListener
                      instanceof ExtendedRuleBaseListMonitorListener) {
                     ((ExtendedRuleBaseListMonitorListener) ruleBaseListMonitorListener)
                         .onRuleBaseUpdated(new RuleBaseListMonitorEvent(ai,
                             rs));
                  } else {
                     // A plain listener has no update callback, so an update (type 5) is shown to
                     // it as a removal followed by an addition of the same rule base. The order
                     // matters: an add before the remove would leave the listener without the rule
                     // base.
                     ruleBaseListMonitorListener.onRuleBaseRemoved(
                         new RuleBaseListMonitorEvent(ai, rs));
                     ruleBaseListMonitorListener.onRuleBaseAdded(
                         new RuleBaseListMonitorEvent(ai, rs));
                  }
               }
            } else {
                // An unknown type still updates the cached rule base table and engine state above,
                // unless it is a retransmitted alert. Only the notification is skipped.
                System.err.println(
                    "Internal AgentMonitor error: Unknown RB event type: " +
                    msg.getType());
            }
        }
    }

    private void deliverConsoleError(String msg) {
        // Without a registered error listener, errors fall back to stderr. Messages arriving
        // through the warning path already carry a prefix from agentInitial, so the prefix can end
        // up doubled.
        if (errorExceptionListener != nullErrorExceptionListener)
            errorExceptionListener.onErrorExceptionEvent(new ErrorExceptionEvent(
                this,
                new ConsoleError("Internal AgentMonitor Error: " + msg)));
        else
            System.err.println("Internal AgentMonitor Error: " + msg);
    }

    private void deliverConsoleWarning(String msg) {
       if (warningExceptionListener != nullWarningExceptionListener) {
          warningExceptionListener.onWarningExceptionEvent(new WarningExceptionEvent(this, new ConsoleWarning("Internal AgentMonitor Warning: " + msg)));

       } else {
          // default implementation
          System.err.println("Internal AgentMonitor Warning: " + msg);
       }
    }

    static RuleBaseStatus[] convertRuleBaseStatusTable(COM.TIBCO.hawk.console.nest.shared.
        RuleBaseStatus[] table) {
        // A null table yields an empty array, so callers never receive null.
        if (table == null) return new RuleBaseStatus[0];
        RuleBaseStatus[] rbs = new RuleBaseStatus[table.length];
        for (int i = 0; i < table.length; i++)
            rbs[i] = new RuleBaseStatus(table[i]);
        return rbs;
    }

    static MicroAgentID[] convertMicroAgentStatusTable(
        MicroAgentStatus[] table,
        String name,
        String dns,
        String hawkDomain,
        long starttime) {
        // A null table becomes an empty array. Each entry gets a new Agent built from the given
        // name, dns, domain and start time.
        if (table == null) return new MicroAgentID[0];
        MicroAgentID[] mas = new MicroAgentID[table.length];
        for (int i = 0; i < table.length; i++)
            mas[i] = convertMicroAgentStatus(table[i], name, dns, hawkDomain, starttime);
        return mas;
    }

    static MicroAgentID convertMicroAgentStatus(MicroAgentStatus mas,
                                                String name,
                                                String dns,
                                                String hawkDomain,
                                                long starttime) {
        return new MicroAgentID(mas.getMicroAgentID().getName(),
                                mas.getMicroAgentID().getDisplayName(),
                                mas.getMicroAgentID().getInstance(),
                                mas.getChecksum(), mas.isService(),new Agent(name,dns,hawkDomain,starttime));
    }

    /**
     * <code>setEncoding</code> sets the encoding of data sent to hawk
     * agents.
     *
     * @param encoding Encoding to be used
     */
    public void setEncoding(String encoding)
            throws UnsupportedEncodingException {

        // This uses the transport set by initialize, so calling it before initialize fails because
        // transport is still null. The same applies to both callback setters below.
        transport.setEncoding(encoding);
    }

    /**
     * <code>setFatalErrorCallback</code> set a callback function to the
     * underlying transport. Once there's a fatal error from the transport,
     * the callback function will be called.
     *
     * @param fatalCallBack the callback function called once there's a
     * fatal error
     */
    public void setFatalErrorCallBack(TransportFatalCallBack fatalCallBack) {
       transport.setFatalErrorCallBack(fatalCallBack);
	}

    /**
     * <code>setRecoveryCallBack</code> set a callback function to the recover
     * process.
     *
     * @param recoveryCallBack the callback function called to recover
     */
    public void setRecoveryCallBack(TransportRecoveryCallBack recoveryCallBack) {
    	transport.setRecoveryCallBack(recoveryCallBack);
	}

    /**
     * Called when agent initial events are received.
     *
     * @param msg
     */
    public void onAgentInitialEvent(AgentInitialMsg msg) {
        agentInitial(msg);
    }

    /**
     * Called when agent expired events are received.
     *
     * @param msg
     */
    public void onAgentExpiredEvent(AgentExpiredMsg msg) {
        agentExpired(msg);
    }

    /**
     * Called when microagent events are received.
     *
     * @param msg
     *
     */
    public void onMicroAgentEvent(MicroAgentEventMsg msg) {
        maEvent(msg);
    }

    /**
     * Called when rule base events are received.
     *
     * @param msg
     */
    public void onRuleBaseEvent(RuleBaseEventMsg msg) {
        rbEvent(msg);
    }

    /**
     * Delivers an internal console error to the registered listener.
     */
    public void onInternalConsoleError(String msg) {
        deliverConsoleError(msg);
    }

    /**
     * Delivers an internal console warning to the registered listener.
     */
    public void onInternalConsoleWarning(String msg) {
        deliverConsoleWarning(msg);
    }

    public String getDomainName() {
        return domain;
    }
}
