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
import COM.TIBCO.hawk.util.log.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TooManyListenersException;

/**
 * AgentMonitor provides Agent status information to an application.
 * Specifically, an AgentMonitor provides callbacks when:
 * <ul>
 * <li>an Agent is detected on the network
 * <li>an Agent has expired
 * <li>a MicroAgent is added or removed from an Agent
 * <li>a RuleBase is added, removed, or updated in an Agent
 * <li>an alert is raised or cleared in an Agent
 * </ul>
 * <p>
 * The AgentMonitor makes calls to an application when the events listed above occur.
 * AgentMonitorListener, AgentMonitorEvent, MicroAgentListMonitorListener, 
 * MicroAgentListMonitorEvent, RuleBaseListMonitorListener, RuleBaseListMonitorEvent,
 * AlertMonitorListener, AlertMonitorEvent, PostAlertEvent, ClearAlertEvent
 * provide the APIs to perform these function.
 */
public class AgentMonitor
implements AgentEventMonitorListener {

    public static String CNAME = AgentMonitor.class.getName();
    public static boolean DEBUG = true;

    // Listeners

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

    // the Hawk domain
    protected String domain;
    protected Hashtable _environment;

    protected AgentMonitorTransport transport;

    /**
     * Constructs an AgentMonitor using the TIBCO Rendezvous transport.
     * The AgentMonitor is not active (will not receive events on any of its
     * registered listeners) until its initialize() method is called once.
     *
     * @param hawkDomain the Hawk domain to monitor.
     * @param rvService the TIBCO Rendezvous service layer to bind too.
     * @param rvNetwork nhe TIBCO Rendezvous network layer to bind too.
     * @param rvDaemon the TIBCO Rendezvous daemon layer to bind too.
     * @param licenseFile the file pathname to the Hawk Console license file.
     */
    public AgentMonitor(String hawkDomain, String rvService, String rvNetwork,
			String rvDaemon, String licenseFile) {
	// Field initializers run before the constructor body, so config is already an empty HashMap
	// here even though its declaration sits further down the class.
	config.put("hawk_transport","tibrv");
	config.put("hawk_domain",hawkDomain);
	config.put("rv_service",rvService);
	config.put("rv_network",rvNetwork);
	config.put("rv_daemon",rvDaemon);
	config.put("licFile", licenseFile);
	// The provider is chosen from the finished config map, so every key must be put before this
	// call.
	provider = ProviderFactory.getInstance().getProvider(config);
	domain = hawkDomain;
	// Every listener field starts as a do-nothing listener, so the dispatch code never has to test
	// for null.
	createNullListeners();
    }

    /**
     * Constructs an AgentMonitor using the TIBCO EMS transport.
     * The AgentMonitor is not active (will not receive events on any of its
     * registered listeners) until its initialize() method is called once.
     *
     * @param hawkDomain the Hawk domain to monitor.
     * @param serverURL the TIBCO EMS server URL to bind too.
     * @param clientId the TIBCO EMS client identifier to use.
     * @param userName the TIBCO EMS user name to bind too.
     * @param password the TIBCO EMS password to bind too.
     * @param environment the TIBCO EMS environment Hashtable.
     * @param licenseFile the file pathname to the Hawk Console license file.
     */
    public AgentMonitor(String hawkDomain, String serverURL, String clientId,
			String userName, String password, 
			Hashtable environment, String licenseFile) {
	config.put("hawk_transport", "tibems");
	config.put("hawk_domain",hawkDomain);
	config.put("ems_server_url",serverURL);
	config.put("ems_user_name",userName);
	config.put("ems_password",password);
	config.put("clientId",clientId);
	config.put("environment",environment);
	config.put("licFile", licenseFile);
	// Marks this configuration as EMS-based for the provider, alongside the hawk_transport key set
	// above.
	config.put("usingRvjms", "true");
	provider = ProviderFactory.getInstance().getProvider(config);
	domain = hawkDomain;
	createNullListeners();
    }

    /**
     * Constructs an AgentMonitor using the TIBCO EMS transport without clientID.
     * The AgentMonitor is not active (will not receive events on any of its
     * registered listeners) until its initialize() method is called once.
     *
     * @param hawkDomain the Hawk domain to monitor.
     * @param serverURL the TIBCO EMS server URL to bind too.
     * @param environment the TIBCO EMS environment Hashtable.
     * @param licenseFile the file pathname to the Hawk Console license file.
     */
    public AgentMonitor(String hawkDomain, String serverURL, 
			Hashtable environment, String licenseFile) {
	// The EMS client id, user name and password are passed as null; HashMap accepts null values,
	// so the keys are present with null values.
	this(hawkDomain, serverURL, null, null, null, environment, licenseFile);
    }
    
    /**
     * Constructs an AgentMonitor using the TIBCO RVA transport.
     * The AgentMonitor is not active (will not receive events on any of its
     * registered listeners) until its initialize() method is called once.
     *
     * @param hawkDomain the Hawk domain to monitor.
     * @param host the TIBCO RVA host to connect to.
     * @param port the TIBCO RVA port to connect to.
     * @param tunnelMode the TIBCO RVA tunnel mode.
     */
    public AgentMonitor(String hawkDomain, String host, int port, int tunnelMode) {
	// RVA reuses the tibrv transport key; the usingRva flag below is what separates it from a
	// plain Rendezvous configuration.
	config.put("hawk_transport","tibrv");
	config.put("hawk_domain",hawkDomain);
	config.put("rva_host",host);
	// Port and tunnel mode are stored boxed as Integer, unlike the other entries, which are
	// strings.
	config.put("rva_port", new Integer(port));
	config.put("rvaTunnelMode", new Integer(tunnelMode));
	config.put("usingRva", "true");
	provider = ProviderFactory.getInstance().getProvider(config);
	domain = hawkDomain;
	createNullListeners();
    }

    /**
     * Default constructor.
     */
    public AgentMonitor() {
    }

    /**
     * Shared by the transport constructors, which fill this map; the Map constructor replaces it
     * with the caller's map.
     */
    protected Map config = new HashMap();
    protected AgentEventMonitor agentEventMonitor;

    /**
     * Constructs an AgentMonitor with the passed Map containing
     * the configuration parameters to use.
     */
    public AgentMonitor(Map config) {
	// This constructor never calls createNullListeners, so every listener field stays null. An add
	// method then throws TooManyListenersException, because the current listener no longer equals
	// its null default. Events would reach null listeners after initialize.
	this.config = config;
	domain = (String)config.get("hawk_domain");
        provider = ProviderFactory.getInstance().getProvider(config);
    }
    /**
     * Maps the nest AgentID of each live agent to its AgentInstance. Entries are added on an
     * initial message and removed on expiry.
     */
    protected Hashtable agentTable = new Hashtable(200);
    protected Provider provider;

    /**
     * Builds one no-op listener per kind and installs it. Registration and dispatch compare by
     * reference against these instances, so they must not be replaced after construction.
     */
    private void createNullListeners() {
	nullAgentMonitorListener =
	    new AgentMonitorListener() {
		    public void onAgentAlive(AgentMonitorEvent e) {}
		    public void onAgentExpired(AgentMonitorEvent e){}
		};
	nullMicroAgentListMonitorListener =
	    new MicroAgentListMonitorListener() {
		    public void onMicroAgentAdded(MicroAgentListMonitorEvent e) {}
		    public void onMicroAgentRemoved(MicroAgentListMonitorEvent e){}
		};
	nullRuleBaseListMonitorListener =
	    new RuleBaseListMonitorListener() {
		    public void onRuleBaseAdded(RuleBaseListMonitorEvent e) {}
		    public void onRuleBaseRemoved(RuleBaseListMonitorEvent e) {}
		        public void onRuleBaseUpdated(
		              RuleBaseListMonitorEvent ruleBaseListMonitorEvent) {
		    }
		};
	nullAlertMonitorListener =
	    new AlertMonitorListener() {
		    public void onAlertMonitorEvent(AlertMonitorEvent e) {}
		    public void onRetransmittedAlert(AlertMonitorEvent e) {}
		};
	nullErrorExceptionListener =
	    new ErrorExceptionListener() {
		    public void onErrorExceptionEvent(ErrorExceptionEvent e) {}
		};
	nullWarningExceptionListener =
	    new WarningExceptionListener() {
		    public void onWarningExceptionEvent(WarningExceptionEvent e) {}
		};

	// initialize all listeners to the null listeners
	agentMonitorListener = nullAgentMonitorListener;
	microAgentListMonitorListener = nullMicroAgentListMonitorListener;
	ruleBaseListMonitorListener = nullRuleBaseListMonitorListener;
	alertMonitorListener = nullAlertMonitorListener;
	errorExceptionListener = nullErrorExceptionListener;
	warningExceptionListener = nullWarningExceptionListener;
    }

    /**
     * Initializes the AgentMonitor. <b>Note:</b> Once this method is called,
     * no further listeners can be added.
     *
     * @exception ConsoleInitializationException if the AgentMonitor cannot
     * be initialized
     */
    public void initialize()
	throws ConsoleInitializationException {
	// The shutdown check comes first, so a shut-down monitor reports shutdown rather than an
	// init-state error. Calling this a second time fails in checkInitState.
	checkShutdownState();
	checkInitState("initialize", false);

	// The transport must be built and pointed at this monitor before the event monitor is
	// initialized with it.
	transport = provider.getAgentMonitorTransport();
	transport.initTransport(this, config);
        transport.setAgentEventMonitorListener(this);
	agentEventMonitor = provider.getAgentEventMonitor();
	try {
	    // Only this step is wrapped, and its failure leaves isInitialized false. A failure in the
	    // transport setup above propagates unwrapped.
	    agentEventMonitor.initialize(this, transport, domain, this);
	} catch (Exception te) {
	    throw new ConsoleInitializationException("Unable to initialize: " + te, te);
	}
	isInitialized = true;
    }

    /**
     * Gets information about Hawk licenses loaded. Licensing is not
     * initialized by the AgentMonitor, so a fixed message is returned.
     *
     * @return a message stating that the licenser is not initialized.
     */
    public String getLicenseSettings() {
	return "Licenser not initialized";
    }

    /**
     * Shuts down the AgentMonitor and its transport.
     * May only be called after the AgentMonitor is initialized.
     */
    public void shutdown() {
	Log.info(CNAME, 99, "About to shut down the agent monitor");
	// Throws IllegalStateException unless initialize completed, so a monitor that was never
	// initialized cannot be shut down. Setting isShutdown last makes every later add or remove
	// call throw.
	checkInitState("shutdown", true);
	if (agentEventMonitor != null)
	    agentEventMonitor.shutdown();
	// transport is set whenever initialize has passed the init check, so it is non-null here.
	transport.destroy();
	isInitialized = false;
	isShutdown = true;
	Log.info(CNAME, 99, "Shut down completed for the agent monitor");
    }

    /**
     * Sets the passed AgentMonitorListener. The listener can only be unregistered
     * by passing it to removeAgentMonitorListener(). The AgentMonitor can only have
     * one listener registered at a time.
     *
     * @param l the AgentMonitorListener to register.
     * @exception TooManyListenersException if a listener is already registered.
     * @exception IllegalStateException if either the AgentMonitor has
     * been shutdown, or the AgentMonitor has already been
     * initialized
     * @see AgentMonitorListener
     */
    public void addAgentMonitorListener(AgentMonitorListener l)
	throws TooManyListenersException {
	checkShutdownState();
	checkInitState("addAgentMonitorListener", false);
	// A null listener is silently ignored and does not count as a registration.
	if (l == null) return; // no-op

	// Only one listener is allowed. A second add throws until the first is removed, even if the
	// same object is passed again.
	if (agentMonitorListener == nullAgentMonitorListener)
	    agentMonitorListener = l;
	else
	    throw new TooManyListenersException();
    }

    /**
     * Unregisters the AgentMonitorListener l from the AgentMonitor.
     *
     * @param l the listener to unregister.
     * @exception IllegalStateException if the AgentMonitor has been shutdown.
     * @see AgentMonitorListener
     */
    public void removeAgentMonitorListener(AgentMonitorListener l) {
	checkShutdownState();
	// Removing any listener other than the registered one is a no-op. Unlike add, removal is also
	// allowed after initialize.
	if (agentMonitorListener == l)
	    agentMonitorListener = nullAgentMonitorListener;
    }

    /**
     * Sets the passed MicroAgentListMonitorListener. The listener can only be
     * unregistered by passing it to removeMicroAgentListMonitorListener().
     * The AgentMonitor can only have one listener registered at a time.
     *
     * @param l the listener to register.
     * @exception TooManyListenersException if a listener is already registered.
     * @exception IllegalStateException if either the AgentMonitor has
     * been shutdown, or the AgentMonitor has already been
     * initialized
     * @see MicroAgentListMonitorListener
     */
    public void addMicroAgentListMonitorListener(MicroAgentListMonitorListener l)
	throws TooManyListenersException {
	checkShutdownState();
	checkInitState("addMicroAgentListMonitorListener", false);
	if (l == null) return; // no-op

	if (microAgentListMonitorListener == nullMicroAgentListMonitorListener)
	    microAgentListMonitorListener = l;
	else
	    throw new TooManyListenersException();
    }

    /**
     * Unregisters the MicroAgentListMonitorListener l from the AgentMonitor.
     *
     * @param l the listener to unregister.
     * @exception IllegalStateException if the AgentMonitor has been shutdown.
     * @see MicroAgentListMonitorListener
     */
    public void removeMicroAgentListMonitorListener(MicroAgentListMonitorListener l) {
	checkShutdownState();
	if (microAgentListMonitorListener == l)
	    microAgentListMonitorListener = nullMicroAgentListMonitorListener;
    }

    /**
     * Sets the passed RuleBaseListMonitorListener. The listener can only be
     * unregistered by passing it to removeRuleBaseListMonitorListener().
     * The AgentMonitor can only have one listener registered at a time.
     *
     * @param l the listener to register.
     * @exception TooManyListenersException if a listener is already registered.
     * @exception IllegalStateException if either the AgentMonitor has
     * been shutdown, or the AgentMonitor has already been
     * initialized
     * @see RuleBaseListMonitorListener
     */
    public void addRuleBaseListMonitorListener(RuleBaseListMonitorListener l)
	throws TooManyListenersException {
	checkShutdownState();
	checkInitState("addRuleBaseListMonitorListener", false);
	if (l == null) return; // no-op

	if (ruleBaseListMonitorListener == nullRuleBaseListMonitorListener)
	    ruleBaseListMonitorListener = l;
	else
	    throw new TooManyListenersException();
    }
    
    /**
     * Unregisters the RuleBaseListMonitorListener l from the AgentMonitor.
     *
     * @param l the listener to unregister.
     * @exception IllegalStateException if the AgentMonitor has been shutdown.
     * @see RuleBaseListMonitorListener
     */
    public void removeRuleBaseListMonitorListener(RuleBaseListMonitorListener l) {
	checkShutdownState();
	if (ruleBaseListMonitorListener == l)
	    ruleBaseListMonitorListener = nullRuleBaseListMonitorListener;
    }

    /**
     * Sets the passed AlertMonitorListener. The listener can only be unregistered
     * by passing it to removeAlertMonitorListener(). The AgentMonitor can only have
     * one listener registered at a time.
     *
     * @param l the listener to register.
     * @exception TooManyListenersException if a listener is already registered.
     * @exception IllegalStateException if either the AgentMonitor has
     * been shutdown, or the AgentMonitor has already been
     * initialized
     * @see AlertMonitorListener
     */
    public void addAlertMonitorListener(AlertMonitorListener l)
	throws TooManyListenersException {
	checkShutdownState();
	checkInitState("addAlertMonitorListener", false);
	if (l == null) return; // no-op

	if (alertMonitorListener == nullAlertMonitorListener)
	    alertMonitorListener = l;
	else
	    throw new TooManyListenersException();
    }

    /**
     * Unregisters the AlertMonitorListener l from the AgentMonitor.
     *
     * @param l the listener to unregister.
     * @exception IllegalStateException if the AgentMonitor has been shutdown.
     * @see AlertMonitorListener
     */
    public void removeAlertMonitorListener(AlertMonitorListener l) {
	checkShutdownState();
	if (alertMonitorListener == l)
	    alertMonitorListener = nullAlertMonitorListener;
    }

    /**
     * Sets the passed ErrorExceptionListener. The listener can only be unregistered
     * by passing it to removeErrorExceptionListener(). The AgentMonitor can only
     * have one listener registered at a time.
     *
     * @param l the listener to register.
     * @exception TooManyListenersException if a listener is already registered.
     * @exception IllegalStateException if either the AgentMonitor has
     * been shutdown, or the AgentMonitor has already been
     * initialized
     * @see ErrorExceptionListener
     */
    public void addErrorExceptionListener(ErrorExceptionListener l)
	throws TooManyListenersException {
	checkShutdownState();
	checkInitState("addErrorExceptionListener", false);
	if (l == null) return; // no-op

	if (errorExceptionListener == nullErrorExceptionListener)
	    errorExceptionListener = l;
	else
	    throw new TooManyListenersException();
    }

    /**
     * Unregisters the ErrorExceptionListener l from the AgentMonitor.
     *
     * @param l the listener to unregister.
     * @exception IllegalStateException if the AgentMonitor has been shutdown.
     * @see ErrorExceptionListener
     */
    public void removeErrorExceptionListener(ErrorExceptionListener l) {
	checkShutdownState();
	if (errorExceptionListener == l)
	    errorExceptionListener = nullErrorExceptionListener;
    }

    /**
     * Sets the passed WarningExceptionListener. The listener can only be
     * unregistered by passing it to removeWarningExceptionListener().
     * The AgentMonitor can only have one listener registered at a time.
     *
     * @param l the listener to register.
     * @exception TooManyListenersException if a listener is already registered.
     * @exception IllegalStateException if either the AgentMonitor has
     * been shutdown, or the AgentMonitor has already been
     * initialized
     * @see WarningExceptionListener
     */
    public void addWarningExceptionListener(WarningExceptionListener l)
	throws TooManyListenersException {
	checkShutdownState();
	checkInitState("addWarningExceptionListener", false);
	if (l == null) return; // no-op

	if (warningExceptionListener == nullWarningExceptionListener)
	    warningExceptionListener = l;
	else
	    throw new TooManyListenersException();
    }

    /**
     * Unregisters the WarningExceptionListener l from the AgentMonitor.
     *
     * @param l the listener to unregister.
     * @exception IllegalStateException if the AgentMonitor has been shutdown.
     * @see WarningExceptionListener
     */
    public void removeWarningExceptionListener(WarningExceptionListener l) {
	checkShutdownState();
	if (warningExceptionListener == l)
	    warningExceptionListener = nullWarningExceptionListener;
    }

    /**
     * Checks the initialization state of the AgentMonitor.
     *
     * @param methodName the name of the method being asserted.
     * @param assertedInitializationState true if assert that the
     * AgentMonitor has been initialized; false if assert that the AgentMonitor
     * has not been yet been initialized.
     * @exception IllegalStateException if the asserted initialization is not the
     * same as the AgentMonitor's initialization.
     */
    protected void checkInitState(String methodName,
				  boolean assertedInitializationState) {
	// true means the caller requires an initialized monitor, and false means it requires one not
	// yet initialized.
	if (assertedInitializationState) {
	    if (!isInitialized)
		throw new IllegalStateException(
				"Console has not been initialized. The method \""
				+ methodName
				+ "\" may only be called after "
				+ "the AgentMonitor is initialized.");
	} else {
	    if (isInitialized)
		throw new IllegalStateException(
				"Console has already been initialized. The method \""
				+ methodName
				+ "\" may only be called before "
				+ "the AgentMonitor is initialized.");
	}
    }

    /**
     * Checks to make sure that the Console has not been shutdown.
     * Any methods that use the console after its shutdown should call this
     * method.
     *
     * @exception IllegalStateException if the AgentMonitor has already been
     * shutdown.
     */
    protected void checkShutdownState() {
	// Once set, this flag is never cleared, so shutdown cannot be undone.
	if (isShutdown)
	    throw new IllegalStateException(
			    "AgentMonitor has already been shutdown. "
			    + "AgentMonitor methods may not be called after the AgentMonitor is shutdown.");
    }

    /**
     * agentInitial Private Method.
     * <p>
     * A callback method, which is called when an agent initial message was received.
     * </p>
     *
     *  @param aim
     *         the agent initial message.
     */
    private void agentInitial(AgentInitialMsg aim) {
	Log.info(CNAME, 99, "Received AgentInitialMsg: " + aim);
	// create a public AgentInstance object that contains all the information
	// from the AgentStaticInfo.
	AgentStaticInfo asi = aim.getAgentStaticInfo();
	// The nest AgentID is the key in agentTable, while the wrapped hawkeye AgentID is what
	// listeners see.
	COM.TIBCO.hawk.console.nest.shared.AgentID aid = aim.getAgentInstanceID().getAgentID();
	AgentInstance ai =
	    new AgentInstance(new AgentID(aid),
			      new AgentVersion(
					   asi.getMajorVersion(),
					   asi.getMinorVersion(),
					   asi.getUpdateVersion()),
			      new AgentPlatform(
					asi.getOsName(),
					asi.getOsVersion(),
					asi.getOsArch()),
			      asi.getAgentInstanceID().getStartTime(),
			      asi.getCluster(),
			      asi.getRawIP(),
			      AlertMonitorEvent.mapAlertState(aim.getRuleBaseEngineState()),
			      convertRuleBaseStatusTable(aim.getRuleBaseStatusTable()),
			      convertMicroAgentStatusTable(aim.getMicroAgentStatusTable(),
				  aid.getName(), aid.getDns(), aid.getHawkDomain(),
				  asi.getAgentInstanceID().getStartTime()),
			      asi.getAgentInstanceID(),
			      asi.getGroupOpID(),
			      agentEventMonitor);
	// Sanity check - we should get only one initial from an agent.
	if (agentTable.put(aid, ai) != null) {
	    Log.error(CNAME, 99,
		      "Detected duplicate agent on the network. Exiting");
	    deliverConsoleWarning("duplicate initial received");
	}

	if (agentMonitorListener != nullAgentMonitorListener) {
	    agentMonitorListener.
		onAgentAlive(
			     new AgentMonitorEvent(ai));
	}
    }
    
    /**
     * agentExpired Private Method.
     * <p>
     * A callback method, which is called when an agent expiration message arrives.
     * </p>
     *
     * @param msg
     *        the agent expiration msg.
     */
    private void agentExpired(AgentExpiredMsg msg) {
	// Removing first means later micro agent or rulebase events for this agent are dropped until a
	// new initial message arrives.
	AgentInstance ai = (AgentInstance)
	    agentTable.remove(msg.getAgentInstanceID().getAgentID());
	if (ai != null) {
	    // The instance is invalidated before listeners see it, because listeners may still hold
	    // references to the expired agent.
	    ai.makeInvalid();
	    if (agentMonitorListener != nullAgentMonitorListener) {
		agentMonitorListener.
		    onAgentExpired(new AgentMonitorEvent(ai));
	    }
	}
    }

    // Private Methods: Event Delivery

    /**
     * maEvent Private Method.
     * <p>
     * A callback method, which is called when an microagent event message arrives.
     * </p>
     *
     * @param msg
     *        the microagent event msg.
     */
    private void maEvent(MicroAgentEventMsg msg) {
	AgentInstance ai = (AgentInstance)
	    agentTable.get(msg.getAgentInstanceID().getAgentID());
	// Events for agents never announced, or already expired, are dropped silently.
	if (ai != null) {
	    // get the latest in.
	    ai.setMicroAgentStatusTable(
					convertMicroAgentStatusTable(
								     msg.getMicroAgentStatusTable(),
					ai.getAgentID().getName(),
					ai.getAgentID().getDns(), 
					ai.getAgentID().getHawkDomain(), 
					ai.getStartTime()));
	    if (microAgentListMonitorListener != nullMicroAgentListMonitorListener) {
		MicroAgentListMonitorEvent me =
		    new MicroAgentListMonitorEvent(
						   ai,
						   convertMicroAgentStatus(msg.getMicroAgentStatus(),
							   ai.getAgentID().getName(),
							   ai.getAgentID().getDns(), 
							   ai.getAgentID().getHawkDomain(), 
							   ai.getStartTime()));
		// event type 1 = added, 2 = removed
		if (msg.getType() == 1) {
		    microAgentListMonitorListener.
			onMicroAgentAdded(me);
		} else if (msg.getType() == 2) {
		    microAgentListMonitorListener.
			onMicroAgentRemoved(me);
		} else {
		    // An unknown type still updates the stored table but notifies nobody.
		    System.err.println("Internal AgentMonitor error: Unknown MA event type: "+msg.getType());
		}
	    }
	}
    }
    
    /**
     * rbEvent Private Method.
     * <p>
     * A callback method, which is called when an RuleBaseEventMsg has happened.
     * </p>
     *
     * @param msg
     *        the rulebase event msg.
     */
    private void rbEvent(RuleBaseEventMsg msg) {
	AgentInstance ai =
	    (AgentInstance) agentTable.get(msg.getAgentInstanceID().getAgentID());
	if (ai != null) {
	    // create the pertinent object (depending on the event type) and
	    // call the generic update method.
	    RuleBaseStatus[] rt =
		convertRuleBaseStatusTable(msg.getRuleBaseStatusTable());
	    RuleBaseStatus rs = new RuleBaseStatus(msg.getRuleBaseStatus());
	    int rbeState =
		AlertMonitorEvent.mapAlertState(msg.getRuleBaseEngineState());
	    // Event types: 1 = added, 2 = removed, 3 = alert, 4 = clear, 5 = updated.
	    // The agent's rulebase state is updated unless this is a
	    // retransmitted alert.
            if (msg.getType() != 3 ||
	        msg.getAlert().wasPreviouslySent() == false) {
                ai.setRuleBaseStatusTable(rt);
                ai.setRuleBaseEngineState(rbeState);
            }
	    
	    if (msg.getType() == 3) {
		PostAlertEvent pae =
		    new PostAlertEvent(
				       ai,
				       rs,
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
                    if (pae.isRetransmittedAlert()) {
                        alertMonitorListener.onRetransmittedAlert(pae);
                    } else {
                        alertMonitorListener.onAlertMonitorEvent(pae);
                    }
		}
	    } else if (msg.getType() == 4) {
		if (alertMonitorListener != nullAlertMonitorListener) {
		    alertMonitorListener.onAlertMonitorEvent(
					  new ClearAlertEvent(
							      ai,
							      rs, 
							      msg.getClear().getAlertID(),
							      System.currentTimeMillis(),
							      msg.getClear().rbStateChanged(),
							      msg.getClear().rbEngineStateChanged(),
							      rbeState,
							      msg.getClear().getClearReasonString(),
							      msg.getClear().getClearReason()));
		}
	    } else if (msg.getType() == 1) {
		if (ruleBaseListMonitorListener != nullRuleBaseListMonitorListener) {
		    ruleBaseListMonitorListener.
			onRuleBaseAdded(
					new RuleBaseListMonitorEvent(
								     ai,
								     rs));
		}
	    } else if (msg.getType() == 2) {
		if (ruleBaseListMonitorListener != nullRuleBaseListMonitorListener) {
		    ruleBaseListMonitorListener.
			onRuleBaseRemoved(
					  new RuleBaseListMonitorEvent(
								       ai,
								       rs));
		}
	    } else if (msg.getType() == 5) {
		if (ruleBaseListMonitorListener != nullRuleBaseListMonitorListener) {
                    // Plain listeners have no update callback, so an update reaches them as a
                    // remove and then an add of the same status.
                    if (ruleBaseListMonitorListener instanceof ExtendedRuleBaseListMonitorListener) {
                        ((ExtendedRuleBaseListMonitorListener)ruleBaseListMonitorListener).
                            onRuleBaseUpdated(
                                              new RuleBaseListMonitorEvent(
                                                                           ai, rs));
                    }
                    else {
		        // listeners without update support get a remove followed by an add
		        ruleBaseListMonitorListener.
			    onRuleBaseRemoved(
					      new RuleBaseListMonitorEvent(
								           ai,
								           rs));
		        ruleBaseListMonitorListener.
			    onRuleBaseAdded(
					    new RuleBaseListMonitorEvent(
								         ai,
								         rs));
                    }
		}
	    } else {
		// As with micro agent events, the stored status is already updated before an unknown type
		// is reported.
		System.err.println("Internal AgentMonitor error: Unknown RB event type: "+msg.getType());
	    }
	}
    }
    
    private void deliverConsoleError(String msg) {
	if (errorExceptionListener != nullErrorExceptionListener) {
	    errorExceptionListener.onErrorExceptionEvent(
				  new ErrorExceptionEvent(
							  this,
							  new ConsoleError("Internal AgentMonitor Error: "+msg)));
	} else {
	    // Falls back to stderr, so errors are never lost when no listener is registered.
	    System.err.println("Internal AgentMonitor Error: "+msg);
	}
    }

    private void deliverConsoleWarning(String msg) {
	if (warningExceptionListener != nullWarningExceptionListener) {
	    warningExceptionListener.onWarningExceptionEvent(
				  new WarningExceptionEvent(
							    this, 
							    new ConsoleWarning("Internal AgentMonitor Warning: "+msg)));
	} else {
	    System.err.println("Internal AgentMonitor Warning: "+msg);
	}
    }
    
    // Static Functions: Data structure conversion
    static RuleBaseStatus[]
	convertRuleBaseStatusTable(COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] table) {
	// A null table yields an empty array, so callers never receive null.
	if (table == null) return new RuleBaseStatus[0];
	RuleBaseStatus[] rbs =
	    new RuleBaseStatus[table.length];
	for (int i=0; i<table.length; i++)
	    rbs[i] = new RuleBaseStatus(table[i]);
	return rbs;
    }
    
    static MicroAgentID[]
	convertMicroAgentStatusTable(MicroAgentStatus[] table, String name, String dns,
	String hawkDomain, long starttime) {
	// A null table yields an empty array. Each entry becomes a talon MicroAgentID bound to a new
	// Agent built from the given identity.
	if (table == null) return new MicroAgentID[0];
	MicroAgentID[] mas =
	    new MicroAgentID[table.length];
	for (int i=0; i<table.length; i++)
	    mas[i] = convertMicroAgentStatus(table[i], name, dns, hawkDomain, starttime);
	return mas;
    }
    
    static MicroAgentID convertMicroAgentStatus(MicroAgentStatus mas, String name,
	String dns, String hd, long starttime) {
	return new MicroAgentID(mas.getMicroAgentID().getName(),
	    mas.getMicroAgentID().getDisplayName(),
	    mas.getMicroAgentID().getInstance(),
	    mas.getChecksum(),
	    mas.isService(),
		    new Agent(name, dns, hd, starttime));
    }

    /**
     * These three setters use the transport, which exists only after initialize, so calling them
     * earlier throws NullPointerException.
     */
    public void setEncoding(String encoding) throws UnsupportedEncodingException {
      transport.setEncoding(encoding);
    }

	public void setFatalErrorCallBack(TransportFatalCallBack callback) {
		transport.setFatalErrorCallBack(callback);
	}

	public void setRecoveryCallBack(TransportRecoveryCallBack callback) {
		transport.setRecoveryCallBack(callback);
	}

    /**
     * These callbacks run on whatever thread the event monitor uses. agentTable is a Hashtable,
     * but the listener fields are read without synchronization.
     */
    public void onAgentInitialEvent(AgentInitialMsg msg)
    {
        agentInitial(msg);
    }

    public void onAgentExpiredEvent(AgentExpiredMsg msg)
    {
        agentExpired(msg);
    }

    public void onMicroAgentEvent(MicroAgentEventMsg msg)
    {
        maEvent(msg);
    }

    public void onRuleBaseEvent(RuleBaseEventMsg msg)
    {
        rbEvent(msg);
    }

    public void onInternalConsoleError(String msg)
    {
        deliverConsoleError(msg);
    }

    public void onInternalConsoleWarning(String msg)
    {
        deliverConsoleWarning(msg);
    }
    
    public String getDomainName() {
        return domain;
    }
}
