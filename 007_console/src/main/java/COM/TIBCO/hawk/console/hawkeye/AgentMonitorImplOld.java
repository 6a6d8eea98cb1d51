/*
 * Tracks the agents in one Hawk domain and hands their events to at most one user listener of each
 * kind. A constructor fills a config map and gets a Provider for it from ProviderFactory.
 * initialize() then gets the transport and the AgentEventMonitor from that provider and registers
 * this object as the transport's listener. The transport calls the on...Event methods, which feed
 * private handlers. Those handlers keep agentTable up to date, convert the nest message types into
 * hawkeye types, and notify the listeners. Listeners are added before initialize(), and shutdown()
 * comes after it; once shut down, most methods throw IllegalStateException.
 */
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

public class AgentMonitorImplOld implements AgentEventMonitorListener
{
	/**
	 * Source name passed to every Log.info and Log.error call in this class.
	 */
	public static String	         CNAME	= AgentMonitorImplOld.class.getName();
	public static boolean	         DEBUG	= true;
	/** Set once initialize() has completed; listeners may only be added
	 * before that and shutdown() only after. */
	protected boolean		         isInitialized	= false;
	/** Set once shutdown() has completed; most public methods then throw
	 * an IllegalStateException */
	protected boolean		         isShutdown	= false;
	/** The hawk domain this monitor will listen to. */
	protected String		         domain;
	/** The environment the underlying messaging implementation needs */
	protected Hashtable		         _environment;
	/** The underlying messaging implementation */
	protected AgentMonitorTransport	 transport;
	/** Configuration properties to use for initialization.*/
	protected Map                    config = new HashMap();
	/** The underlying AgentMonitor implementation which will be our 
	 * delegate. */
	protected AgentEventMonitor	     agentEventMonitor;

	/** Known agent instances, keyed by agent ID. */
	protected Hashtable		         agentTable	= new Hashtable(200);

    /**
     * Picked by ProviderFactory from the config map; initialize() asks it for both the transport
     * and the AgentEventMonitor.
     */
    protected Provider               provider;

	/** These are the listeners that the user of AgentMonitor may add listeners to.*/
	protected AgentMonitorListener	         agentMonitorListener;
	/**
	 * Each null... field holds a no-op listener that acts as the "nothing registered" marker. The
	 * handlers compare the live slot with it by identity, so no event object is built when no
	 * listener is present.
	 */
	protected AgentMonitorListener	         nullAgentMonitorListener;
	protected MicroAgentListMonitorListener	 microAgentListMonitorListener;
	protected MicroAgentListMonitorListener	 nullMicroAgentListMonitorListener;
	protected RuleBaseListMonitorListener	 ruleBaseListMonitorListener;
	protected RuleBaseListMonitorListener	 nullRuleBaseListMonitorListener;
	protected AlertMonitorListener	         alertMonitorListener;
	protected AlertMonitorListener	         nullAlertMonitorListener;
	protected ErrorExceptionListener	     errorExceptionListener;
	protected ErrorExceptionListener	     nullErrorExceptionListener;
	protected WarningExceptionListener	     warningExceptionListener;
	protected WarningExceptionListener  	 nullWarningExceptionListener;

	/**
	 * The AgentMonitor implementation is created but not initialized taking the
	 * parameters ems server url, the client id, the user name, the password,
	 * the environment, and the license.
	 * 
	 * The method initialize() must be called before any useful work can be
	 * done, but methods related to setting property listeners may be done
	 * after the creation and before the call to initialize() if there is any
	 * desire to listen for preexisting property events.
	 */
	public AgentMonitorImplOld(String hawkDomain, String serverURL,
							String clientId, String userName, String password,
							Hashtable environment, String licenseFile)
	{
		// Settings for the EMS transport; the two flag entries are stored as the string "true",
		// not a Boolean.
		config.put("hawk_transport","tibems");
		config.put("hawk_domain",hawkDomain);
		config.put("ems_server_url",serverURL);
		config.put("ems_user_name",userName);
		config.put("ems_password",password);
		config.put("clientId",clientId);
		config.put("environment",environment);
		config.put("licFile",licenseFile);
		config.put("usingRvjms","true");
	      
        // The provider is chosen from the filled map, so every config entry must be in place
        // before this call; domain is kept separately for getDomainName().
        provider = ProviderFactory.getInstance().getProvider(config);
        domain = hawkDomain;

		// Puts a no-op listener in every slot, so the add and remove methods and the handlers
		// never meet a null slot.
		createNullListeners();
	}
	
	/**
	 * The AgentMonitor implementation is created but not initialized taking the
	 * parameters ems server url and the environment.
	 * 
	 * The method initialize() must be called before any useful work can be
	 * done, but methods related to setting property listeners may be done
	 * after the creation and before the call to initialize() if there is any
	 * desire to listen for preexisting property events.
	 */ 
	public AgentMonitorImplOld(String hawkDomain, String serverURL, Hashtable environment, String licenseFile)
	{
	    // Client id, user name and password are all passed as null, so those config entries hold
	    // null values.
	    this(hawkDomain, serverURL, null, null, null, environment, licenseFile);
	}

	/**
	 * The AgentMonitor implementation is created but not initialized taking the
	 * parameters host name and port.
	 * 
	 * The method initialize() must be called before any useful work can be
	 * done, but methods related to setting property listeners may be done
	 * after the creation and before the call to initialize() if there is any
	 * desire to listen for preexisting property events.
	 */ 
	public AgentMonitorImplOld(String hawkDomain, String host, int port, int tunnelMode)
	{
	    config.put("hawk_transport","tibrv");
	    config.put("hawk_domain",hawkDomain);
	    config.put("rva_host",host);
	    // port and tunnelMode are autoboxed to Integer in the raw map, unlike the string values
	    // stored beside them.
	    config.put("rva_port",port);
	    config.put("rvaTunnelMode",tunnelMode);
	    config.put("usingRva","true");

	    provider = ProviderFactory.getInstance().getProvider(config);
	    domain = hawkDomain;
        
		createNullListeners();
	}
	
	/**
	 * The AgentMonitor implementation is created but not initialized taking the
	 * parameters rv_service, rv_network, rv_daemon, and the license.
	 * 
	 * The method initialize() must be called before any useful work can be
	 * done, but methods related to setting property listeners may be done
	 * after the creation and before the call to initialize() if there is any
	 * desire to listen for preexisting property events.
	 */
	public AgentMonitorImplOld (String hawkDomain, String rvService, String rvNetwork, String rvDaemon, String licenseFile) 
	{
	    config.put("hawk_transport","tibrv");
	    config.put("hawk_domain",hawkDomain);
	    config.put("rv_service",rvService);
	    config.put("rv_network",rvNetwork);
	    config.put("rv_daemon",rvDaemon);
	    config.put("licFile",licenseFile);

	    provider = ProviderFactory.getInstance().getProvider(config);
	    domain = hawkDomain;
         
		createNullListeners();
	}

    public AgentMonitorImplOld() 
	{
		
    }
	
    /**
     * The caller's map becomes the config as is, and the domain is read from its "hawk_domain"
     * key. createNullListeners is not called, so every listener slot and its null marker stay
     * null. Identity checks still hold: null == null lets the first add succeed, and null != null
     * is false, so nothing is dispatched until a listener is added.
     */
    public AgentMonitorImplOld(Map config) {
        this.config = config;
        domain = (String)config.get("hawk_domain");
        provider = ProviderFactory.getInstance().getProvider(config);
    }

	/**
	 * Builds six anonymous listeners with empty bodies and makes each one both the marker and the
	 * current value of its slot.
	 */
	private void createNullListeners()
	{
		nullAgentMonitorListener = new AgentMonitorListener()
				{
				    public void onAgentAlive(AgentMonitorEvent e){}
				    public void onAgentExpired(AgentMonitorEvent e){}
				};

		nullMicroAgentListMonitorListener = new MicroAgentListMonitorListener()
				{
				    public void onMicroAgentAdded(MicroAgentListMonitorEvent e){}
				    public void onMicroAgentRemoved(MicroAgentListMonitorEvent e){}
				};

		nullRuleBaseListMonitorListener = new RuleBaseListMonitorListener()
			{
			    public void onRuleBaseAdded(RuleBaseListMonitorEvent e){}
			    public void onRuleBaseRemoved(RuleBaseListMonitorEvent e){}
			    public void onRuleBaseUpdated(RuleBaseListMonitorEvent e){}
			};

		nullAlertMonitorListener = new AlertMonitorListener()
				{
				    public void onAlertMonitorEvent(AlertMonitorEvent e){}
				    public void onRetransmittedAlert(AlertMonitorEvent e){}
				};
		
		nullErrorExceptionListener = new ErrorExceptionListener()
				{
				    public void onErrorExceptionEvent(ErrorExceptionEvent e){}
				};

		nullWarningExceptionListener = new WarningExceptionListener()
				{
				    public void onWarningExceptionEvent(WarningExceptionEvent e){}
				};

		agentMonitorListener = nullAgentMonitorListener;
		microAgentListMonitorListener = nullMicroAgentListMonitorListener;
		ruleBaseListMonitorListener = nullRuleBaseListMonitorListener;
		alertMonitorListener = nullAlertMonitorListener;
		errorExceptionListener = nullErrorExceptionListener;
		warningExceptionListener = nullWarningExceptionListener;		
	}


	/**
	 * Once the listeners are all initialized, the method initialize may be
	 * called to begin accepting and processing agent events.
     * @throws ConsoleInitializationException 
	 * @throws IllegalStateException if the AgentMonitor is already initialized
	 * or has been shut down
	 */
	public void initialize() throws ConsoleInitializationException
	{
		// The shutdown check comes first, so a shut-down monitor reports that state rather than an
		// init-state error.
		checkShutdownState();
		checkInitState("initialize", false);
		// The listener is registered before the AgentEventMonitor is fetched. isInitialized is set
		// only at the end, so if the provider throws ConsoleInitializationException the monitor
		// stays uninitialized and initialize() can be called again.
		transport = provider.getAgentMonitorTransport();
		transport.setAgentEventMonitorListener(this);
		agentEventMonitor = provider.getAgentEventMonitor();
		isInitialized = true;
	}

	public String getLicenseSettings()
	{
		// Returns this fixed text whatever the state.
		return "Licenser not initialized";
	}

	public void shutdown()
	{
		Log.info(CNAME, 99, "About to shut down the agent monitor");
		// There is no separate shutdown check here. After one shutdown, isInitialized is false, so
		// a second call fails this check with IllegalStateException.
		checkInitState("shutdown", true);

		if (agentEventMonitor != null)
			agentEventMonitor.shutdown();

		// Unlike agentEventMonitor, transport is not null-checked; checkInitState above ensures
		// initialize() has assigned it.
		transport.destroy();
		// Both flags change together: the monitor ends up neither initialized nor reusable.
		isInitialized = false;
		isShutdown = true;

		Log.info(CNAME, 99, "Shut down completed for the agent monitor");
	}

	/**
	 * Only allowed before initialize(). A null argument is ignored. A second listener, even the
	 * same instance again, throws TooManyListenersException, because the slot no longer holds the
	 * marker.
	 */
	public void addAgentMonitorListener(AgentMonitorListener l) 
		throws TooManyListenersException
	{
		checkShutdownState();
		checkInitState("addAgentMonitorListener", false);
		if (l == null) return;
		if (agentMonitorListener == nullAgentMonitorListener)
		{
			agentMonitorListener = l;
			return;
		}
		throw new TooManyListenersException();
	}
	
	/**
	 * Compares by identity, so passing a listener that is not the current one changes nothing.
	 * Removal works after initialize(), but a new listener cannot be added after that point.
	 */
	public void removeAgentMonitorListener(AgentMonitorListener l)
	{
		checkShutdownState();
		if (agentMonitorListener == l)
		{
			agentMonitorListener = nullAgentMonitorListener;
		}
	}
	
	/**
	 * Same single-slot rules as addAgentMonitorListener, for micro agent added or removed events.
	 */
	public void addMicroAgentListMonitorListener(MicroAgentListMonitorListener l) 
		throws TooManyListenersException
	{
		checkShutdownState();
		checkInitState("addMicroAgentListMonitorListener", false);
		if (l == null) return;
		if (microAgentListMonitorListener == nullMicroAgentListMonitorListener)
		{
			microAgentListMonitorListener = l;
			return;
		}
		throw new TooManyListenersException();
	}
	
	/**
	 * Resets the slot only when l is the current listener.
	 */
	public void removeMicroAgentListMonitorListener(MicroAgentListMonitorListener l)
	{
		checkShutdownState();
		if (microAgentListMonitorListener == l)
		{
			microAgentListMonitorListener = nullMicroAgentListMonitorListener;
		}
	}
	
	/**
	 * Same single-slot rules; the listener set here also receives type 5 rule base updates in
	 * rbEvent.
	 */
	public void addRuleBaseListMonitorListener(RuleBaseListMonitorListener l) 
		throws TooManyListenersException
	{
		checkShutdownState();
		checkInitState("addRuleBaseListMonitorListener", false);
		if (l == null) return;
		if (ruleBaseListMonitorListener == nullRuleBaseListMonitorListener)
		{
			ruleBaseListMonitorListener = l;
			return;
		}
		throw new TooManyListenersException();
	}
	
	/**
	 * Identity match; any other argument is ignored.
	 */
	public void removeRuleBaseListMonitorListener(RuleBaseListMonitorListener l)
	{
		checkShutdownState();
		if (ruleBaseListMonitorListener == l)
		{
			ruleBaseListMonitorListener = nullRuleBaseListMonitorListener;
		}
	}
	
	/**
	 * Same single-slot rules, for posted, retransmitted and cleared alerts.
	 */
	public void addAlertMonitorListener(AlertMonitorListener l) 
		throws TooManyListenersException
	{
		checkShutdownState();
		checkInitState("addAlertMonitorListener", false);
		if (l == null) return;
		if (alertMonitorListener == nullAlertMonitorListener)
		{
			alertMonitorListener = l;
			return;
		}
		throw new TooManyListenersException();
	}
	
	/**
	 * Identity match; any other argument is ignored.
	 */
	public void removeAlertMonitorListener(AlertMonitorListener l)
	{
		checkShutdownState();
		if (alertMonitorListener == l)
		{
			alertMonitorListener = nullAlertMonitorListener;
		}
	}


	/**
	 * Same single-slot rules. With no listener set, deliverConsoleError prints to System.err
	 * instead.
	 */
	public void addErrorExceptionListener(ErrorExceptionListener l) 
		throws TooManyListenersException
	{
		checkShutdownState();
		checkInitState("addErrorExceptionListener", false);
		if (l == null) return;
		if (errorExceptionListener == nullErrorExceptionListener)
		{
			errorExceptionListener = l;
			return;
		}
		throw new TooManyListenersException();
	}
		
	/**
	 * Identity match; any other argument is ignored.
	 */
	public void removeErrorExceptionListener(ErrorExceptionListener l)
	{
		checkShutdownState();
		if (errorExceptionListener == l)
		{
			errorExceptionListener = nullErrorExceptionListener;
		}
	}
		
		
	/**
	 * Same single-slot rules. With no listener set, deliverConsoleWarning prints to System.err.
	 */
	public void addWarningExceptionListener(WarningExceptionListener l) 
		throws TooManyListenersException
	{
		checkShutdownState();
		checkInitState("addWarningExceptionListener", false);
		if (l == null) return;
		if (warningExceptionListener == nullWarningExceptionListener)
		{
			warningExceptionListener = l;
			return;
		}
		throw new TooManyListenersException();
	}
		
	/**
	 * Identity match; any other argument is ignored.
	 */
	public void removeWarningExceptionListener(WarningExceptionListener l)
	{
		checkShutdownState();
		if (warningExceptionListener == l)
		{
			warningExceptionListener = nullWarningExceptionListener;
		}
	}
		
	/**
	 * A true argument requires that initialize() has run, and false requires that it has not.
	 * methodName is used only in the exception message.
	 */
	protected void checkInitState(String methodName, boolean 
		assertedInitializationState)
	{
		if (assertedInitializationState)
		{
			if (!isInitialized)
				throw new IllegalStateException("Console has not " +
						"been initialized. The method \"" + methodName +
						"\" may only be called after " +
						"the AgentMonitor is initialized.");			
		}
		else
		{
			if (isInitialized)
				throw new IllegalStateException("Console has already " +
						"been initialized. The method \"" + methodName +
						"\" may only be called before " +
						"the AgentMonitor is initialized.");			
		} 
	}

	/**
	 * Throws once shutdown() has completed and never resets, so the monitor cannot be reused.
	 */
	protected void checkShutdownState()
	{
		if (isShutdown)
			throw new IllegalStateException("AgentMonitor has already " +
					"been shutdown. AgentMonitor methods may not be " +
					"called after the AgentMonitor is shutdown.");
	}

	/**
	 * Builds an AgentInstance from the message's static info, keyed by the nest AgentID. The micro
	 * agents in the instance are tagged with the agent's name, DNS, domain and start time, and the
	 * instance keeps a reference to agentEventMonitor.
	 */
	private void agentInitial(AgentInitialMsg aim)
	{
		Log.info(CNAME, 99, "Received AgentInitialMsg: " + aim);
		
		AgentStaticInfo asi = aim.getAgentStaticInfo();
		COM.TIBCO.hawk.console.nest.shared.AgentID aid = aim.getAgentInstanceID().getAgentID();
		
		AgentInstance ai = new AgentInstance (new AgentID (
				aid),
				new AgentVersion(
					asi.getMajorVersion(), asi.getMinorVersion(),
					asi.getUpdateVersion()),
					new AgentPlatform (asi.getOsName(), asi.getOsVersion(),
						asi.getOsArch()),
						asi.getAgentInstanceID().getStartTime(),
						asi.getCluster(),
					asi.getRawIP(),
					AlertMonitorEvent.mapAlertState(aim.getRuleBaseEngineState()),
					convertRuleBaseStatusTable(aim.getRuleBaseStatusTable()),
					convertMicroAgentStatusTable(aim.getMicroAgentStatusTable(),
						aid.getName(), aid.getDns(), aid.getHawkDomain(),
						asi.getAgentInstanceID().getStartTime()),
					asi.getAgentInstanceID(), asi.getGroupOpID(), agentEventMonitor);

		// put returns the previous entry for the same ID. If there was one, the new instance
		// replaces it in the table and a warning goes out, but processing goes on and onAgentAlive
		// is still sent.
		if (agentTable.put (aid, ai) != null)
		{
			Log.error(CNAME, 99, "Detected duplicate agent on the network. Exiting");
			deliverConsoleWarning("Internal AgentMonitor Warning: "
				+ "duplicate initial received");
		}

		if (agentMonitorListener != nullAgentMonitorListener)
		{
			agentMonitorListener.onAgentAlive(new AgentMonitorEvent (ai));
		}
	}


	/**
	 * Drops the agent from the table. An ID not in the table, such as a second expiry for one
	 * agent, is silently ignored.
	 */
	private void agentExpired(AgentExpiredMsg msg)
	{
		AgentInstance ai = (AgentInstance)agentTable.remove(
								msg.getAgentInstanceID().getAgentID());

		if (ai != null)
		{
			// The instance is marked invalid before the listener sees it.
			ai.makeInvalid();

			if (agentMonitorListener != nullAgentMonitorListener)
			{
				agentMonitorListener.onAgentExpired(
					new AgentMonitorEvent(ai));
			}
		}
	}

	
	/**
	 * Events for agents not in agentTable are dropped. For a known agent, the whole micro agent
	 * table is replaced from the message before any listener check, so the stored state is updated
	 * even with no listener or an unknown type.
	 */
	private void maEvent(MicroAgentEventMsg msg)
	{
		AgentInstance ai = (AgentInstance)agentTable.get(
							msg.getAgentInstanceID().getAgentID());
		if (ai != null)
		{
			ai.setMicroAgentStatusTable(convertMicroAgentStatusTable(
					msg.getMicroAgentStatusTable(), ai.getAgentID().getName(),
					ai.getAgentID().getDns(), ai.getAgentID().getHawkDomain(),
					ai.getStartTime()));

			if (microAgentListMonitorListener !=
				nullMicroAgentListMonitorListener)
			{
				// The event holds only the one micro agent named in the message, converted with
				// the owning agent's identity.
				MicroAgentListMonitorEvent me = new MicroAgentListMonitorEvent(
						ai, convertMicroAgentStatus(msg.getMicroAgentStatus(),
								ai.getAgentID().getName(),
								ai.getAgentID().getDns(),
								ai.getAgentID().getHawkDomain(),
								ai.getStartTime()));
				// 1 = micro agent added, 2 = micro agent removed
				if (msg.getType() == 1)
				{
					microAgentListMonitorListener.onMicroAgentAdded(me);
				}
				else if (msg.getType() == 2)
				{
					microAgentListMonitorListener.onMicroAgentRemoved(me);
				}
				else
				{
					// Unknown types are only printed to System.err; the table update above is
					// kept.
					System.err.println("Internal AgentMonitor error: Unknown" +
							" MA event type: " + msg.getType());
				}
			}
		}
	}
	
	/**
	 * Handles rule base and alert events, and only for agents already in agentTable. rt, rs and
	 * rbeState are computed for every type, even when no listener will use them.
	 */
	private void rbEvent(RuleBaseEventMsg msg)
	{
		AgentInstance ai = (AgentInstance)agentTable.get(
							msg.getAgentInstanceID().getAgentID());
		if (ai != null)
		{
			RuleBaseStatus[] rt = convertRuleBaseStatusTable(msg.getRuleBaseStatusTable());
			RuleBaseStatus rs = new RuleBaseStatus (msg.getRuleBaseStatus());
			int rbeState = AlertMonitorEvent.mapAlertState(msg.getRuleBaseEngineState());
			// event types: 1 = rule base added, 2 = removed, 3 = alert,
			// 4 = clear, 5 = rule base updated
			if (msg.getType() != 3
					|| !msg.getAlert().wasPreviouslySent())
			{
				ai.setRuleBaseStatusTable(rt);
				ai.setRuleBaseEngineState(rbeState);
			}


			if (msg.getType() == 3)
			{
				// Packs the alert's id, generation time, change flags, text, mapped alert state
				// and properties into one event.
				PostAlertEvent pae = new PostAlertEvent (ai, rs,
					msg.getAlert().getAlertID(),
					msg.getAlert().getTimeGenerated(),
					msg.getAlert().rbStateChanged(),
					msg.getAlert().rbEngineStateChanged(),
					rbeState,
					msg.getAlert().getAlertText(),
					AlertMonitorEvent.mapAlertState(msg.getAlert().getAlertState()),
					msg.getAlert().wasPreviouslySent(),
					msg.getAlert().getProperties());
				
				if (alertMonitorListener != nullAlertMonitorListener)
				{
					// The routing follows the event's own isRetransmittedAlert(), so resent alerts
					// reach onRetransmittedAlert and new ones reach onAlertMonitorEvent.
					if (pae.isRetransmittedAlert())
					{
						alertMonitorListener.onRetransmittedAlert(pae);
					}
					else
					{
						alertMonitorListener.onAlertMonitorEvent(pae);
					}
				}
			}
			else if (msg.getType() == 4)
			{
				if (alertMonitorListener != nullAlertMonitorListener)
				{
					// A clear has no generation time in the message, so the event carries the
					// local clock at the moment of handling.
					alertMonitorListener.onAlertMonitorEvent(new ClearAlertEvent (ai, rs,
						msg.getClear().getAlertID(),
						System.currentTimeMillis(),
						msg.getClear().rbStateChanged(),
						msg.getClear().rbEngineStateChanged(),
						rbeState,
						msg.getClear().getClearReasonString(),
						msg.getClear().getClearReason()));
				}
			}
			else if (msg.getType() == 1)
			{
				if (ruleBaseListMonitorListener != nullRuleBaseListMonitorListener)
				{
					ruleBaseListMonitorListener.onRuleBaseAdded(
						new RuleBaseListMonitorEvent (ai, rs));
				}
			}
			else if (msg.getType() == 2)
			{
				if (ruleBaseListMonitorListener != nullRuleBaseListMonitorListener)
				{
					ruleBaseListMonitorListener.onRuleBaseRemoved(
						new RuleBaseListMonitorEvent (ai, rs));
				}
			}
			else if (msg.getType() == 5)
			{
				// An ExtendedRuleBaseListMonitorListener gets onRuleBaseUpdated. A plain listener
				// instead sees the update as a remove followed by an add of the same rule base, in
				// that order, each with its own event object.
				if (ruleBaseListMonitorListener != nullRuleBaseListMonitorListener)
				{
					if (ruleBaseListMonitorListener instanceof ExtendedRuleBaseListMonitorListener) {
						((ExtendedRuleBaseListMonitorListener)ruleBaseListMonitorListener).onRuleBaseUpdated(
								new RuleBaseListMonitorEvent (ai, rs));
					}
					else {
						ruleBaseListMonitorListener.onRuleBaseRemoved(
							new RuleBaseListMonitorEvent (ai, rs));
						ruleBaseListMonitorListener.onRuleBaseAdded(
							new RuleBaseListMonitorEvent (ai, rs));
					}
				}
			}
			else
			{
				// As with micro agent events, the stored state has already been updated when an
				// unknown type reaches this point.
				System.err.println("Internal AgentMonitor error: Unknown" +
						" RB event type: " + msg.getType());
			}
		}
	}
	
	
	/**
	 * Adds the "Internal AgentMonitor Error: " prefix and sends the text to the error listener, or
	 * prints it to System.err if none is set.
	 */
	private void deliverConsoleError(String msg)
	{
		if (errorExceptionListener != nullErrorExceptionListener)
		{
			errorExceptionListener.onErrorExceptionEvent(
				new ErrorExceptionEvent (this, new ConsoleError (
					"Internal AgentMonitor Error: " + msg)));
		}
		else
		{
			System.err.println("Internal AgentMonitor Error: " + msg);
		}
	}
	
	
	/**
	 * Same as deliverConsoleError, but with the warning listener and the warning prefix.
	 */
	private void deliverConsoleWarning(String msg)
	{
		if (warningExceptionListener != nullWarningExceptionListener)
		{
			warningExceptionListener.onWarningExceptionEvent(
				new WarningExceptionEvent (this, new ConsoleWarning (
					"Internal AgentMonitor Warning: " + msg)));
		}
		else
		{
			System.err.println("Internal AgentMonitor Warning: " + msg);
		}
	}


	/**
	 * A null table gives an empty array, never null. Each entry is wrapped in a hawkeye
	 * RuleBaseStatus at the same index.
	 */
	static RuleBaseStatus[] convertRuleBaseStatusTable(COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] table)
	{
		if (table == null) return new RuleBaseStatus[0];

		RuleBaseStatus[] rbs = new RuleBaseStatus[table.length];
		for (int i=0; i < table.length; i++)
		{
			rbs[i] = new RuleBaseStatus (table[i]);
		}
		return rbs;
	}


	/**
	 * A null table gives an empty array. Each status becomes a MicroAgentID at the same index,
	 * tied to the agent given by the four identity arguments.
	 */
	static MicroAgentID[] convertMicroAgentStatusTable(MicroAgentStatus[] table,
			String name, String dns, String hawkDomain, long starttime)
	{
		if (table == null)
		{
			return new MicroAgentID[0];
		}
		MicroAgentID[] mas = new MicroAgentID[table.length];
		for (int i = 0; i < table.length; i++)
		{
			mas[i] = convertMicroAgentStatus (table[i],
					name, dns, hawkDomain, starttime);
		}
		return mas;
	}


	/**
	 * Copies the micro agent's name, display name, instance, checksum and service flag, and
	 * attaches a new Agent built from the owner's name, DNS, domain and start time.
	 */
	static MicroAgentID convertMicroAgentStatus(MicroAgentStatus mas,
			String name, String dns, String hawkDomain, long starttime)
	{
		return new MicroAgentID (
			mas.getMicroAgentID().getName(),
			mas.getMicroAgentID().getDisplayName(),
			mas.getMicroAgentID().getInstance(),
			mas.getChecksum(),
			mas.isService(),
			new Agent (name, dns, hawkDomain, starttime));
	}


	/**
	 * Sets the encoding used by the underlying transport.
	 *
     * @param encoding Encoding to use
	 * @throws UnsupportedEncodingException if the encoding is unsupported
	 */
	public void setEncoding(String encoding) throws UnsupportedEncodingException
	{
		// Needs initialize() to have run first, because transport is assigned there.
		transport.setEncoding(encoding);
	}

    /**
     * Passed straight to the transport, so this too needs initialize() first.
     */
    public void setFatalErrorCallBack(TransportFatalCallBack callback)
    {
    	transport.setFatalErrorCallBack(callback);
    }

    /**
     * Passed straight to the transport, so this too needs initialize() first.
     */
    public void setRecoveryCallBack(TransportRecoveryCallBack callback)
    {
    	transport.setRecoveryCallBack(callback);
    }

	/**
	 * Called by the transport once initialize() has registered this object; each on...Event method
	 * only forwards to its private handler.
	 */
	public void onAgentInitialEvent(AgentInitialMsg msg)
	{
		agentInitial (msg);		
	}

	public void onAgentExpiredEvent(AgentExpiredMsg msg)
	{
		agentExpired (msg);		
	}
	
	public void onMicroAgentEvent(MicroAgentEventMsg msg)
	{
		maEvent (msg);
	}
	
	public void onRuleBaseEvent(RuleBaseEventMsg msg)
	{
		rbEvent (msg);
	}
	
	/**
	 * Internal errors and warnings reported by the transport go through the same deliver methods
	 * as this class's own warnings.
	 */
	public void onInternalConsoleError(String msg)
	{
		deliverConsoleError(msg);
	}
	
	public void onInternalConsoleWarning(String msg)
	{
		deliverConsoleWarning(msg);
	}

    /**
     * Holds the hawkDomain argument, or the "hawk_domain" entry when the Map constructor is used.
     */
    public String getDomainName() {
        return domain;
    }
}
