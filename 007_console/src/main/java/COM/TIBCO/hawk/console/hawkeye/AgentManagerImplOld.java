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
import COM.TIBCO.hawk.util.log.Log;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The AgentManager acts as the central point holding all the necessary data
 * to connect to hawk agents.
 * The service is a normal Tibco service name. This is a string name
 * further defining a Tibco network.
 * The network is a Tibco network name. This is a name specifying the
 * interface to be used to communicate with the Hawk Agents.
 * The daemon is a string representing the rendezvous daemon. This
 * is used to connect the components talking to the hawk agents to
 * the rendezvous daemon.
 * <br><br>In JMS mode, following elements are used:
 * <li>clientId is a string representing the client ID to be used when connecting to TIBCO EMS.
 * <li>serverURL string of a list of server URLs for the console components to connect to 
 * TIBCO EMS.
 * <li>userName is a string representing the user name for the console components to use when
 * connecting to TIBCO EMS.
 * <li>password is a string representing the password to use when connecting to TIBCO EMS.
 * <li>environment A Hashtable of the environment entries for the console components to use 
 * when looking up TIBCO EMS objects such as Topics or Queues on the JNDI server
 *
 *<li>String securityImpl = Name of Security lib 
 *<li>int securityMode = ONLINE or OFFLINE security mode
 */
public class AgentManagerImplOld implements MicroAgentServer
{
    /**
     * Set only by initialize; methods that use it first require isInitialized.
     */
    private MicroAgentServer mas;
    private boolean isInitialized = false;
	private AgentManagerTransport fTransport;
    /**
     * Built by the convenience constructors and handed to the provider factory and later to the
     * transport.
     */
    private Map fConfig = new HashMap();
	private Provider fProvider;

    /**
     * Rendezvous mode: the provider and the transport are picked from the config built here.
     */
    public AgentManagerImplOld(String hawkDomain,String rvService,String rvNetwork,String rvDaemon)
    {
        fConfig.put("hawk_transport", "tibrv");
        fConfig.put("hawk_domain", hawkDomain);
        fConfig.put("rv_service", rvService);
        fConfig.put("rv_network", rvNetwork);
        fConfig.put("rv_daemon", rvDaemon);
        
        fProvider = ProviderFactory.getInstance().getProvider(fConfig);
        fTransport = fProvider.getAgentManagerTransport();
    }
    
    /**
     * EMS mode; "usingRvjmsTransport" is stored as the string "true", not a Boolean.
     */
    public AgentManagerImplOld(String hawkDomain, String serverURL,
        String clientId, String userName, String password, Hashtable environment)
    {
        fConfig.put("hawk_transport", "tibems");
        fConfig.put("hawk_domain", hawkDomain);
        fConfig.put("ems_server_url", serverURL);
        fConfig.put("ems_user_name", userName);
        fConfig.put("ems_password", password);
        fConfig.put("clientId", clientId);
        fConfig.put("environment", environment);
        fConfig.put("usingRvjmsTransport", "true");

        fProvider = ProviderFactory.getInstance().getProvider(fConfig);
        fTransport = fProvider.getAgentManagerTransport();
    }

    public AgentManagerImplOld(String hawkDomain, String serverURL, Hashtable environment)
    {
    	// The client ID, user name and password are stored as null entries in the config.
    	this(hawkDomain, serverURL, null, null, null, environment);
    }

    /**
     * Rendezvous mode with host, port and tunnel mode; the port and the tunnel mode go in as boxed
     * Integers.
     */
    public AgentManagerImplOld(String hawkDomain, String host, int port, int tunnelMode)
    {
        fConfig.put("hawk_transport", "tibrv");
        fConfig.put("hawk_domain", hawkDomain);
        fConfig.put("rva_host", host);
        fConfig.put("rva_port", port);
        fConfig.put("rvaTunnelMode", tunnelMode);
        fConfig.put("usingRvaTransport", "true");

        fProvider = ProviderFactory.getInstance().getProvider(fConfig);
        fTransport = fProvider.getAgentManagerTransport();
    }

    /**
     * Leaves fTransport null, so any initialize call then throws NullPointerException; shutdown
     * does nothing.
     */
    public AgentManagerImplOld()
    {    	
    }
    
    public AgentManagerImplOld(Map config)
    {
        // The caller's map is kept, not copied; later changes to it are seen by the transport.
        this.fConfig = config;
        
        fProvider = ProviderFactory.getInstance().getProvider(fConfig);
        fTransport = fProvider.getAgentManagerTransport();
    }

    /*
    Initialize the underlying Hawk transport and the security framework.
    Will make the system ready to communicate with hawk agents.
    */
        
    /**
     * @param securityImpl varies depending on what security library we are using.
     * @param securityMode OFFLINE, or ONLINE.
     */
    public void initialize(String securityImpl, int securityMode) throws ConsoleInitializationException
    {
        checkInitState("initialize", false);

        // The transport starts before security; a security failure leaves it started while the
        // object stays uninitialized, and shutdown will not stop it.
        fTransport.initialize(fConfig);

        try
        {
            HsFramework.init(securityImpl);
            HsFramework.initialize(securityMode);
        }
        catch (HsException hse) 
        {
            // Both security failure types are wrapped with the cause kept, so callers see one
            // exception type.
            throw new ConsoleInitializationException(hse.toString(), hse);
        } 
        catch (HsFrameworkException hsfe) 
        {
            throw new ConsoleInitializationException(hsfe.toString(), hsfe);
        }

        mas = fTransport.getMicroAgentServer();
        
        // Set last, so a failure in any earlier step leaves the object uninitialized and
        // initialize can be called again.
        isInitialized = true;
    }

    /**
     * Same order as the String variant, but the security object is passed to HsFramework.init
     * instead of a library name.
     */
    public void initialize(Object securityObj, int securityMode) throws ConsoleInitializationException
    {
        checkInitState("initialize", false);

        fTransport.initialize(fConfig);

        initSecurity(securityObj, securityMode);

        mas = fTransport.getMicroAgentServer();

        isInitialized = true;
    }
    
    private void initSecurity(Object securityObj, int securityMode) throws ConsoleInitializationException
    {
        try
        {
            HsFramework.init(securityObj);
            HsFramework.initialize(securityMode);
        }
        catch (HsException hse) 
        {
            throw new ConsoleInitializationException(hse.toString(), hse);
        } 
        catch (HsFrameworkException hsfe) 
        {
            throw new ConsoleInitializationException(hsfe.toString(), hsfe);
        }
    }

    /**
     * Starts the transport only; the security framework is left untouched.
     */
    public void initialize() throws ConsoleInitializationException
    {
        checkInitState("initialize", false);

        fTransport.initialize(fConfig);

        mas = fTransport.getMicroAgentServer();
                    
        isInitialized = true;
    }
    
    /*
    Stop the underlying Hawk transport.
    */
    public void shutdown()
    {
        // Calling this twice, or before initialize, does nothing. The microagent server stops
        // before its transport.
        if (isInitialized)
        {
            Log.info(AgentManagerImplOld.class.getName(), 99, "About to shut down the agent manager");
            mas.shutdown();
            fTransport.shutdown();

            // Cleared after both stops, so if either stop throws, the object still counts as
            // initialized.
            isInitialized = false;
            Log.info(AgentManagerImplOld.class.getName(), 99, "Shut down completed for the agent manager");
        }
    }
    
    public MicroAgentDescriptor describe(
        MicroAgentID id)
        throws MicroAgentException
    {
        checkInitState("describe", true);
        return mas.describe(id);
    }
        
    public MicroAgentData invoke(
        MicroAgentID id,
        MethodInvocation mi)
        throws MicroAgentException
    {
        checkInitState("invoke", true);
        return mas.invoke(id, mi);
    }
        
    public Subscription subscribe(
        MicroAgentID id,
        MethodSubscription msub,
        SubscriptionHandler handler,
        Object handBack)
        throws MicroAgentException
    {
        checkInitState("subscribe", true);
        return mas.subscribe(id, msub, handler, handBack);
    }
        
    public MicroAgentID[] getMicroAgentIDs(String microAgentName) 
        throws MicroAgentException
    {
        checkInitState("getMicroAgentIDs", true);
        // -1 is passed as minNum; its meaning is up to the microagent server.
        return getMicroAgentIDs(microAgentName, -1);
    }
            
    /*
    Look up the IDs of the microagents with the given name, passing minNum
    on to the underlying microagent server. Return the MicroAgentIDs in an array.
    */
    public MicroAgentID[] getMicroAgentIDs(String microAgentName, int minNum) 
        throws MicroAgentException
    {
        checkInitState("getMicroAgentIDs", true);
        return mas.getMicroAgentIDs(microAgentName, minNum);
    }

    /*
    Look up the IDs of the microagents with the given name on the agents
    matching the given agent name, DNS name and hawk domain.
    Return the MicroAgentIDs in an array.
    */
    public MicroAgentID[] getMicroAgentIDs(
        String agentName,
        String agentDns,
        String hawkDomain,
        String microAgentName,
        int minNum)
        throws MicroAgentException
    {
        checkInitState("getMicroAgentIDs", true);
        return mas.getMicroAgentIDs(agentName, agentDns, hawkDomain, microAgentName, minNum);
    }
    
    /*
    Invoke the given method on the microagents referred to by id[] and
    return the results as an array.
    */
    public MicroAgentData[] groupOp(MicroAgentID id[], MethodInvocation mi)
        throws MicroAgentException
    {
        checkInitState("groupOp", true);
        return mas.groupOp(id, mi);
    }
        
    
    /**
     * When the flag is true the object must already be initialized; when false it must not be. Any
     * mismatch throws IllegalStateException naming the method. The message says "AgentManager" for
     * this class too.
     */
    private void checkInitState(String methodName, boolean assertedInitializationState) 
    {
        if (assertedInitializationState) 
        {
            if (!isInitialized) 
            {
                throw new IllegalStateException("AgentManager has not been initialized. The method \"" + methodName + "\" may only be called after " + "the AgentManager is initialized.");
            }
        }
        else 
        {
            if (isInitialized) 
            {
                throw new IllegalStateException("AgentManager has already been initialized. The method \"" + methodName + "\" may only be called before " + "the AgentManager is initialized.");
            }
        }
    }
}
