package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Used to manage agent micro agents. The sequence of calls to use this 
 * class is: create the object, call the initialize() method, and the use 
 * as needed.
 * <p></p>
 * To install the AgentManager's security component a Security Framework
 * implementation class name or object may be passed to initialize(), e.g.
 * <code>agentManager.initialize(securityImplClassName, securityMode)</code>
 * <p>Alternatively the security framework can be initialized independent of
 * the AgentManager and initialize() called without security arguments.</p>
 * Next, getMicroAgentIDs() could be used to find a Micro Agent. The same
 * methods could be used to obtain the IDs for all instances of a particular
 * Micro Agent within this particular domain. 
 * With these IDs, one could get descriptions of the Micro Agents, make 
 * method invocations, and subscribe to their methods.
 * <p>
 * @see MicroAgentID
 * @see MicroAgentData
 * @see MicroAgentDescriptor
 * @see MicroAgentException
 * @see MicroAgentServer
 * @see Subscription
 * @see SubscriptionHandler
 */
public class AgentManager implements MicroAgentServer
{
    private MicroAgentServer mas;
    private boolean isInitialized = false;
    private AgentManagerTransport transport;
    private Map config = new HashMap();
    private Provider provider;
    private PersistenceManager psManager;
    private boolean isPersistentData;
    
    /**
     * Constructor
     *
     * @param   hawkDomain      string value defining Hawk domain
     * @param   rvService       network address term (OLD RVD)
     * @param   rvNetwork       network address term (OLD RVD)
     * @param   rvDaemon        daemon/gateway address term (OLD RVD)
     */
    public AgentManager(String hawkDomain,
                        String rvService,
                        String rvNetwork,
                        String rvDaemon)
    {
        ConsoleLogger.init();
        
        config.put("hawk_transport", "tibrv");
        config.put("hawk_domain", hawkDomain);
        config.put("rv_service", rvService);
        config.put("rv_network", rvNetwork);
        config.put("rv_daemon", rvDaemon);
        
        // The provider is chosen from config, so every "hawk_transport" entry must be in place
        // before this call. transport is then taken from the provider, and its own initialize() is
        // deferred to initialize().
        provider = ProviderFactory.getInstance().getProvider(config);
        transport = provider.getAgentManagerTransport();
        
    }
    
    /**
     * Constructor
     *
     * @param   hawkDomain      string value defining Hawk domain
     * @param   serverURL       string value defining EMS server URL
     * @param   clientId        client id for EMS server
     * @param   userName        user name for EMS server
     * @param   password        password for EMS server
     * @param   environment     special information for EMS server
     */
    public AgentManager(String hawkDomain,
                        String serverURL,
                        String clientId,
                        String userName,
                        String password,
                        Hashtable environment)
    {
        ConsoleLogger.init();
        
        config.put("hawk_transport", "tibems");
        config.put("hawk_domain", hawkDomain);
        config.put("ems_server_url", serverURL);
        config.put("ems_user_name", userName);
        config.put("ems_password", password);
        config.put("clientId", clientId);
        config.put("environment", environment);
        
        // The "usingRvjmsTransport" configuration item is always set to "true"
        // for the EMS transport.
        config.put("usingRvjmsTransport", "true");
        
        // Same order as the RV constructor: all config keys, including "usingRvjmsTransport", are
        // put before the provider lookup.
        provider = ProviderFactory.getInstance().getProvider(config);
        transport = provider.getAgentManagerTransport();
        
    }
    
    /**
     * Constructor
     *
     * @param   hawkDomain      string value defining Hawk domain
     * @param   serverURL       string value defining EMS server URL
     * @param   environment     special information for EMS server
     */
    public AgentManager(String hawkDomain,
                        String serverURL,
                        Hashtable environment)
    {
        // Client id, user name and password are passed as null. The config map therefore holds
        // null for those keys, which HashMap allows.
        this(hawkDomain, serverURL, null, null, null, environment);
    }
    
    /**
     * Constructor
     *
     * @param   hawkDomain      string value defining Hawk domain
     * @param   rvaHost         dns name or address string for rva daemon
     * @param   rvaPort         port for RVA
     * @param   tunnelMode      tunnel mode for RVA
     */
    public AgentManager(String hawkDomain,
                        String rvaHost,
                        int rvaPort,
                        int tunnelMode)
    {
        ConsoleLogger.init();
        
        config.put("hawk_transport", "tibrv");
        config.put("hawk_domain", hawkDomain);
        config.put("rva_host", rvaHost);
        config.put("rva_port", String.valueOf(rvaPort));
        config.put("rvaTunnelMode", String.valueOf(tunnelMode));
        
        // The "usingRvaTransport" configuration item is set to "true"
        // when the rva transport is used.
        config.put("usingRvaTransport", "true");
        
        provider = ProviderFactory.getInstance().getProvider(config);
        transport = provider.getAgentManagerTransport();
    }
    
    /**
     * Constructor without any transport configuration
     */
    public AgentManager()
    {
        
        // Builds no config, provider or transport. Every initialize() variant dereferences
        // transport, so an object made this way cannot be initialized by the code shown.
        ConsoleLogger.init();
    }
    
    
    /**
     * Constructor
     *
     * @param   config          special information for the provider
     */
    public AgentManager(Map config)
    {
        
        ConsoleLogger.init();
        
        // The caller's map is kept by reference, not copied. Changes the caller makes to it before
        // initialize() reach transport.initialize().
        this.config = config;
        provider = ProviderFactory.getInstance().getProvider(this.config);
        transport = provider.getAgentManagerTransport();
        
    }
    
    
    /**
     * After instantiation, the AgentManager must be initialized by
     * this method (or a variation thereof) before any other operations
     * will succeed.
     * 
     * @param securityImpl property representing the class path of the 
     * provided Security Framework implementation
     * @param securityMode property specifying the security mode of the 
     * Security Framework implementation: HsFramework.SEC_CLIENT_SIDE_PROVIDER
     * or HsFramework.SEC_SERVER_SIDE_PROVIDER
     *
     * @exception ConsoleInitializationException thrown upon failure
     * to complete a proper initialization sequence.
     */
    public void initialize(String securityImpl, int securityMode)
    throws ConsoleInitializationException
    {
    
        // Calling this twice throws IllegalStateException. After shutdown() clears the flag,
        // initialize() may be called again on the same object.
        checkInitState("initialize", false);
        
    
        // This fails with a NullPointerException on an AgentManager built with the no-argument
        // constructor, since transport is only assigned by the constructors that take a
        // configuration.
        transport.initialize(config);
        
        try {
            // init() must precede initialize(securityMode): the implementation is installed first,
            // then put into client-side or server-side mode.
            HsFramework.init(securityImpl);
            HsFramework.initialize(securityMode);
        } catch (HsException hse) {
            throw new ConsoleInitializationException(hse.toString(), hse);
        } catch (HsFrameworkException hsfe) {
            throw new ConsoleInitializationException(hsfe.toString(), hsfe); 
        }
        
        // Obtained only after the transport and security are initialized. Every public operation
        // below delegates to mas and relies on checkInitState to ensure it is set.
        mas = transport.getMicroAgentServer();
        // This runs after the security framework is set up, just before isInitialized is set.
        // Persistence is settled once per initialization, so a later change to the system property
        // has no effect until the next initialize().
        initializePersistenceStore();
        // This is set last, so an exception from the transport or the security framework leaves
        // the manager uninitialized. A failed call can then be retried without tripping
        // checkInitState.
        isInitialized = true;
        
    }
    
    /**
     * After instantiation, the AgentManager must be initialized by
     * this method (or a variation thereof) before any other operations
     * will succeed.
     * 
     * @param securityObj property representing an instantiated 
     * Security Framework implementation object
     * @param securityMode property specifying the security mode of the 
     * Security Framework implementation: HsFramework.SEC_CLIENT_SIDE_PROVIDER
     * or HsFramework.SEC_SERVER_SIDE_PROVIDER
     *
     * @exception ConsoleInitializationException thrown upon failure
     * to complete a proper initialization sequence.
     */
    public void initialize(Object securityObj, int securityMode)
    throws ConsoleInitializationException
    {
    
        checkInitState("initialize", false);
        
    
        transport.initialize(config);
        
        initSecurity(securityObj, securityMode);
           
        mas = transport.getMicroAgentServer();
        initializePersistenceStore();
        isInitialized = true;
        
    }
    
    
    /**
     * Wraps both security framework exception types in ConsoleInitializationException, keeping the
     * original as the cause. The initialize(String, int) variant repeats this inline rather than
     * calling here.
     */
    private void initSecurity(Object securityObj, int securityMode)
    throws ConsoleInitializationException {
        try {
            HsFramework.init(securityObj);
            HsFramework.initialize(securityMode);
        } catch (HsException hse) {
            throw new ConsoleInitializationException(hse.toString(), hse);
        } catch (HsFrameworkException hsfe) {
            throw new ConsoleInitializationException(hsfe.toString(), hsfe); 
        }
    }
        
    /**
     * After instantiation, the AgentManager must be initialized by
     * this method (or a variation thereof) before any other operations
     * will succeed.<p>
     * This method performs no Security Framework initialization.
     *
     * @exception ConsoleInitializationException thrown upon failure
     * to complete a proper initialization sequence.
     */
    public void initialize()
    throws ConsoleInitializationException
    {
        checkInitState("initialize", false);
        
        transport.initialize(config);
        
        mas = transport.getMicroAgentServer();
        initializePersistenceStore();
        isInitialized = true;
    }
    
    /**
     * Sets isPersistentData and, when persistence is on, psManager. Persistence is on only if the
     * system property persist_console_data equals "true" in any letter case; a missing or other
     * value turns it off.
     */
    private void initializePersistenceStore()
    {
        /*
         * Check whether the persist_console_data system property is set.
         * The default value of persist_console_data is false, 
         * which means by default the agent manager does not persist console 
         * data.
         */
        isPersistentData = "true".equalsIgnoreCase(System.getProperty("persist_console_data", "false")) ? true : false;
        if (isPersistentData) {
            try {
                psManager = PersistenceManagerFactory.getInstance().getPersistenceManager();
            } catch (Exception e) {
                e.printStackTrace();
                // If the persistence manager can't be obtained, initialization still succeeds
                // without persistence. The flag is cleared so subscribe() falls back to the
                // caller's handler.
                isPersistentData = false;
            }
        }
    }

    /**
     * Shuts down the micro agent server and the transport of this
     * AgentManager. Does nothing if the AgentManager is not initialized.
     */
    @Override
    public void shutdown()
    {
        // shutdown() is idempotent: a second call, or a call before initialize(), does nothing.
        if (isInitialized) {
            ConsoleLogger.log(ConsoleLogger.INFO_LEVEL, "About to shut down the agent manager");
            // The micro agent server is shut down before the transport it was obtained from.
            mas.shutdown();
            transport.shutdown();
            isInitialized = false;
            ConsoleLogger.log(ConsoleLogger.INFO_LEVEL, "Shut down completed for the agent manager");
        }
    }
    
    
    /**
     * Get a description of the Micro Agent instance
     * @param micID the micro agent ID
     *
     * @return  MicroAgentDescriptor of the Micro Agent
     */
    @Override
    public MicroAgentDescriptor describe (MicroAgentID micID)
    throws MicroAgentException
    {
        checkInitState("describe", true);
        
        return mas.describe(micID);
    }
    
    /**
     * Method invoking on the specified Hawk Micro Agent
     *
     * @param micID the Id of the target micro agent
     * @param mInvoke the object representing this method invocation
     * 
     * @return  MicroAgentData object
     */
    @Override
    public MicroAgentData invoke(MicroAgentID micID, MethodInvocation mInvoke) throws COM.TIBCO.hawk.talon.MicroAgentException{
        checkInitState("invoke", true);
        
        return mas.invoke(micID, mInvoke);
    }
    
    /**
     * Subscribe to the specified Hawk Micro Agent
     *
     * @param micID the Id of the target micro agent
     * @param sub the subscription property object
     * @param handler the SubscriptionHandler instance for 
     *        receiving data
     * @param handBack arbitrary data that will be handed back to the client upon 
     *        subscribe callback
     *
     * @return  Subscription
     */
    @Override
    public Subscription subscribe (MicroAgentID micID,
                                   MethodSubscription sub,
                                   SubscriptionHandler handler,
                                   Object handBack)
    throws MicroAgentException
    {
        checkInitState("subscribe", true);
    
        // When persistence is on, the caller's handler is wrapped so the subscription goes through
        // psManager. handBack is passed through unchanged either way.
        if (isPersistentData && psManager != null) {
            return mas.subscribe(micID, sub, new PersistenceSubscriptionWrapper(handler, psManager), handBack);
        }
        else
            return mas.subscribe(micID, sub, handler, handBack);
    }
                                    
    /**
     * Get a list of MicroAgentIDs for agents running within the hawk domain
     *
     *
     * @param micName name of the Micro Agent to search for
     *
     * @return	MicroAgentID[] - array of Micro Agent IDs
     */
    public MicroAgentID[] getMicroAgentIDs (String micName)
    throws MicroAgentException
    {
         // The two-argument overload repeats this check, so the state is tested twice on this
         // path; that is harmless.
         checkInitState("getMicroAgentIDs", true);
         
        // A minNum of -1 makes the lookup a blocking one, as the overload below describes.
        return getMicroAgentIDs(micName, -1);
    }
    
    
    /**
     * This method gets an array of MicroAgentIDs with a minimum # to be returned.
     *
     * @param micName name of the Micro Agent to search for
     * @param minNum minimum number of responses desired, use a negative number to force a blocking action for at least this interval
     *
     * @return	MicroAgentID[] - array of Micro Agent IDs
     */
    @Override
    public MicroAgentID[] getMicroAgentIDs (String micName, int minNum)
    throws MicroAgentException
    {
        checkInitState("getMicroAgentIDs", true);
        
        return mas.getMicroAgentIDs(micName, minNum);
    }	
    
       
    /**
     * This method gets an array of MicroAgentIDs for a single Hawk agent.
     *
     * @param myHostName string name of the agent to be searched
     * @param myDnsName string name of the DNS for the host to search
     * @param hawkDomain name of the hawk domain to search for
     * @param micName name of the Micro Agent to search for
     * @param minNum minimum number of responses desired, use a negative
     * number to force a blocking action for at least this interval
     *
     * @return	MicroAgentID[] - array of Micro Agent IDs
     */
    @Override
    public MicroAgentID[] getMicroAgentIDs(
                                            String myHostName,
                                            String myDnsName,
                                            String hawkDomain,
                                            String micName,
                                            int minNum )
    throws MicroAgentException
    {
    
        checkInitState("getMicroAgentIDs", true);
        
        return mas.getMicroAgentIDs(myHostName, myDnsName, hawkDomain, micName, minNum);
    }	
    
    
    /**
     * This method gets an array of MicroAgentData objects for specified micros and
     * methods.
     *
     * @param micIDs the list of MicroAgentIDs 
     * @param mi - the method invocation to invoke on each agent
     *
     * @return	MicroAgentData[] - composite of resultant MicroAgentData objects
     */
    @Override
    public MicroAgentData[] groupOp (MicroAgentID[] micIDs,
                                     MethodInvocation mi)
    throws MicroAgentException
    {
        checkInitState("groupOp", true);
        
        return mas.groupOp(micIDs, mi);
    }
    
    /**
     * assertedInitializationState is the state the caller requires: true for operations, false for
     * initialize(). A mismatch throws an unchecked IllegalStateException naming methodName. The
     * check and the later flag update are not synchronized.
     */
    private void checkInitState(String methodName, boolean assertedInitializationState) {
        
        if (assertedInitializationState) {
            if (!isInitialized)
    
                throw new IllegalStateException("AgentManager has not been initialized. The method \""
                                                + methodName + "\" may only be called after "
                                                + "the AgentManager is initialized.");
        } else {
            if (isInitialized)
    
                throw new IllegalStateException("AgentManager has already been initialized. The method \""
                                                + methodName + "\" may only be called before "
                                                + "the AgentManager is initialized.");
        }
    }
    
}
