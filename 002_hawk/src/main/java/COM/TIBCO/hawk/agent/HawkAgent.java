/*
 * Starts and wires up a monitoring agent process. main records the JVM process id, registers a
 * shutdown hook and builds the agent from its command-line arguments. The constructor reads the
 * configuration, sets up logging and the microagent container, starts the transports, activates
 * AMI and loads the configured microagents, then sets a ready flag under the object lock.
 * startProtocolAdapter waits on that flag, checks for a duplicate agent and then registers the
 * repository and rulebase microagents and builds the ProtocolAdapter. Any failure during startup
 * goes to fatalError, which ends the process.
 */
package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer;
import COM.TIBCO.hawk.agent.maloader.MALoader;
import COM.TIBCO.hawk.agent.nest.Agent;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.rbengine.RBEngineMicroAgent;
import COM.TIBCO.hawk.agent.repositoryma.RepositoryMicroAgent;
import COM.TIBCO.hawk.console.nest.agent.AgentConfiguration;
import COM.TIBCO.hawk.console.nest.agent.ProtocolAdapter;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.arguments.PropertyTable;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;
import java.util.Hashtable;

/**
 * HawkAgent is the main entry point for a micro agent and instantiates the
 * <code>MicroAgentContainerServer</code>. It also instantiates the
 * RuleBase micro agent.
 */
public class HawkAgent implements AgentRefreshHandler, Agent
{
    public	static	String CNAME = HawkAgent.class.getName();
    /**
     * Static, so each construction overwrites it with that instance's argument value.
     */
    public  static	boolean	use_thread_pool = false;
    private COM.TIBCO.hawk.talon.Agent tAgent;
    private MicroAgentContainerServer collection;
    private AgentConfig agentConfig;
    private AgentTransport agentTransports;
    private RepositoryMicroAgent repositoryMicro;
    private RBEngineMicroAgent rbema;
    private ProtocolAdapter adapter;
    /**
     * Set only at the end of the constructor, after transports, AMI and microagent loading have
     * run; startProtocolAdapter waits on this object until it is true.
     */
    private boolean readyForProtocolAdaptor = false;
    public static ComponentVersion componentVersion;
    /**
     * Set in main before the agent is built; it is zero when the agent is built some other way,
     * and -1 when the id could not be read.
     */
    private static long agentProcessId;
    /**
     * Assigned in the constructor before initializeLog, which writes it into its startup message.
     */
    private static String agentName;

    /**
     * The transports get this object in initTransports, so they may call back into it before
     * construction has finished.
     */
    public	HawkAgent(AgentArgs agentArgs)
    {
        use_thread_pool = agentArgs.useThreadPool();
        
        // Initialize agent config.
        agentConfig = new AgentConfig(agentArgs);

        // The configuration supplies the agent, and every step below depends on it.
        tAgent = agentConfig.getAgent();

        // Initialize log
        agentName = tAgent.getName();

        // Logging is set up before the banner and the other messages below are written.
        initializeLog(tAgent, agentArgs);

        // Container for all microagents; it is also passed to MALoader, AMI and the rulebase
        // microagent, so they share it.
        collection = new MicroAgentContainerServer(tAgent);

	    collection.setAgentConfig(agentConfig);

        componentVersion = new ComponentVersion();
        String agentBanner = null;
        agentBanner = "\n" + "******************************************************************************"+ "\n" + 
                          "\tTIBCO Hawk " + componentVersion.getName() + " Version: " + componentVersion.getVersion() + 
                          " Build Date: " + componentVersion.getBuildDate() + "\n" +
                          "******************************************************************************" + "\n";

        // Written only when INFO logging is on; the same banner is not printed to the console.
        if	(Log.isOn(Log.INFO))
            Log.info(CNAME, MsgId.MSG_ID_01, agentBanner);
        
        boolean isError=false;

        try
        {
            // Transports must be set up before AMI and the loader run, since activateAMI receives
            // agentTransports.
            agentTransports = agentConfig.getAgentTransport();
            agentTransports.initTransports( this, agentArgs, tAgent);

            // Activate AMI service
            activateAMI(tAgent, agentArgs);

            // Both this and activateAMI are synchronized, so a concurrent startProtocolAdapter
            // cannot enter while either is running.
            loadMicroagents(tAgent, agentArgs);

        } catch (Throwable e)
        { isError = true; fatalError(e); }

        // The flag and notifyAll are set under the same lock that startProtocolAdapter holds while
        // it checks and waits, so the wakeup cannot be missed between its check and its wait.
        synchronized(this)
        {
            //if microagents are initialed, then start protocol adapter
            readyForProtocolAdaptor = true;
            notifyAll();
        }
    }

    /**
     * Get the agent this HawkAgent object is connected to.
     */
    public COM.TIBCO.hawk.talon.Agent getAgent()
    { return tAgent; }

    /**
     * Get the configuration variable by name.
     */
    PropertyTable getPropertyTable(String varString)
    {
        return agentConfig.getAgentArgs().getArgumentTable().getPropertyTable(varString);
    }

    /**
     * Ends the JVM with status 1; nothing after a call to this method runs.
     */
    private	void fatalError(Throwable e)
    {
        e.printStackTrace();
        Log.error(CNAME, MsgId.MSG_ID_06, e+" "+e.getMessage());
        System.exit(1);
    }

    public AgentConfiguration getAgentConfig()
    {
        return agentConfig;
    }

    public MicroAgentContainer getMicroAgentContainer()
    {
        return collection;
    }

    public ProtocolAdapter getProtocolAdapter()
    {
        return adapter;
    }

    /**
     * Builds the identity and platform record given to the ProtocolAdapter. The instance id
     * combines host name, DNS name, domain, the agent start time and the heartbeat interval.
     */
    public AgentStaticInfo buildAgentStaticInfo()
    {
        String name = agentConfig.getHostName();
        String dns = agentConfig.getHostDnsName();
        String domain = agentConfig.getHawkDomain();
        int hb = agentConfig.getHbInterval();
        
        AgentInstanceID ai = new AgentInstanceID(name, dns, domain, tAgent.getStartTime(), hb);

        String cluster = agentConfig.getClusterName();
        
        // A fixed inbox value is sent instead of a real inbox name.
        String inbox = "NONE";
        
        byte[] ip =  agentConfig.getHostIpHexAddress();
        // Same array reference as ip, not a copy.
        byte[] groupOpID = ip;
        
        // A new local ComponentVersion; it hides the static field of the same name.
        ComponentVersion componentVersion = new ComponentVersion();
        
        Hashtable componentData = componentVersion.getComponentInfo();
        String version = (String) componentData.get("Version");
        // Expects a dotted version of at least three numeric parts, for example "5.2.1 V3" gives
        // major 5, minor 2, update 1 (the build after the blank is not read). Fewer parts throw
        // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException. Both reach fatalError when called from
        // startProtocolAdapter.
        String[] versionSplit = version.split("[. ]");
        
        int majorVersion = Integer.parseInt(versionSplit[0]);
        int minorVersion = Integer.parseInt(versionSplit[1]);
        int updateVersion = Integer.parseInt(versionSplit[2]);


        String osName = agentConfig.getOsName();
        String osVersion = agentConfig.getOsVersion();
        String osArch = agentConfig.getOsArch();


	    if (Log.isOn(Log.DEBUG))
	    {
	        Log.debug(CNAME, MsgId.MSG_ID_01, "Name=["+name+"] DNS=["+dns+"] Domain=["+domain+"] Cluster=["+cluster+
	                   "] HBInterval=["+hb+"] OSName=["+osName+"] OSVersion=["+osVersion+"] OSArch=["+osArch+"]");
	    } // end if

	    return new AgentStaticInfo(ai, cluster, inbox, ip, groupOpID, majorVersion, minorVersion, updateVersion, osName, osVersion, osArch);
    }

    /**
     * Synchronized, so it runs one at a time with stopProtocolAdapter and the synchronized loading
     * methods. Once an adapter exists, repeated calls only redo the transport flag, the duplicate
     * check and the wait.
     */
    public synchronized void startProtocolAdapter()
    {
        
        // Marked ready before the duplicate check, so the configuration reports a ready transport
        // even if that check then ends the process.
        agentConfig.setTransportReady(true);

        // Check for agent name clash.
        try
        {
            // A failed duplicate check ends the process through fatalError.
            duplicateAgentCheck();
        }
        catch (Throwable e)
        { fatalError(e); }

        try
        {
            if (Log.isOn(Log.DEBUG))
                Log.debug(CNAME, MsgId.MSG_ID_71, "Waiting for microagent to be loaded...");
                    
            // wait releases this object's lock so the constructor can finish its synchronized
            // loading and set the flag. An interrupt is ignored and startup goes on.
            if (!readyForProtocolAdaptor)
                wait();
        } catch (InterruptedException ie) {}
                
        try
        {
            // stopProtocolAdapter clears adapter, so a later start rebuilds the microagents and
            // the adapter.
            if (adapter == null)
            {
            
                if (Log.isOn(Log.DEBUG))
                    Log.debug(CNAME, MsgId.MSG_ID_72, "Starting ProtocolAdapter...");
            
                        
                // Must run before the adapter is built, because rbema set here is passed to the
                // ProtocolAdapter constructor.
                activateMicroagents(tAgent, agentConfig);

                // Create the protocol adapter.
                adapter = new ProtocolAdapter( agentConfig, collection, rbema, collection, tAgent, buildAgentStaticInfo(), agentTransports);
                    
                    
                System.out.println(new Date() + " Hawk Agent started successfully!");
            }
        }
        catch (Exception e)
        { fatalError(e); }
    }

    /**
     * Marks the transport not ready and drops the adapter, so the next start builds a fresh one.
     */
    public synchronized void stopProtocolAdapter()
    {
        agentConfig.setTransportReady(false);
        if	(adapter != null)
        {
            adapter.stop();
			adapter = null;
        } // end if
    }

    private void duplicateAgentCheck() throws Exception
    {
        if (Log.isOn(Log.DEBUG))
            Log.debug(CNAME, MsgId.MSG_ID_73, "start DuplicateAgentCheck...");

        // Passes null, whereas activateAMI passes agentArgs to the same getInstance.
        AgentTransportFactoryProvider atfp = AgentTransportFactoryProvider.getInstance(null);
        AgentTransportFactory atf = atfp.getAgentTransportFactory();
        DuplicateAgentCheckService dup = atf.getDuplicateAgentCheckService();
        dup.init(tAgent, agentTransports);
    }

    /**
     * Loads configured microagents first, then the self and system-info microagents, which load
     * every time. Custom and logfile microagents load only when the agent is not a proxy and their
     * property table exists.
     */
    private synchronized void loadMicroagents(COM.TIBCO.hawk.talon.Agent tAgent, AgentArgs agentArgs) throws MicroAgentException,
        Exception
    {
        if (Log.isOn(Log.DEBUG))
            Log.debug(CNAME, MsgId.MSG_ID_74, "Loading Microagents...");

        // The loader adds what it loads to the shared collection.
        MALoader maLoader = new MALoader(collection, tAgent, agentArgs);
        maLoader.loadMicroAgents();

    	// load SelfMicroAgent
        String selfClassName = "COM.TIBCO.hawk.microagent.self.SelfMicroAgent";
        // Empty array, so the self microagent loads with no arguments.
        String[] selfArgs = new String[] {};
        maLoader.loadMicroAgent(selfClassName, selfArgs);

        // load SysInfoMicroAgent
        String sysInfoClassName = "COM.TIBCO.hawk.microagent.sysinfo.SysInfoMicroAgent";
        String[] sysInfoArgs = new String[] {};
        maLoader.loadMicroAgent(sysInfoClassName, sysInfoArgs);

        // In proxy mode both the custom and the logfile microagents are skipped, even if they are
        // configured.
        if(!agentArgs.getProxy()) {
            // load CustomMicroAgent
            PropertyTable pt = agentArgs.getArgumentTable().getPropertyTable("CustomMicroAgent");
            if (pt == null)
            {
                if (Log.isOn(Log.INFO))
                    Log.info(CNAME,MsgId.MSG_ID_54, "Custom Microagent is disabled.");
            }
			else
            {
                String customClassName = "COM.TIBCO.hawk.microagent.custom.CustomMicroAgent";
                // The property list from the CustomMicroAgent table becomes the microagent's
                // arguments.
                maLoader.loadMicroAgent(customClassName, pt.getPropertyList());
            }

			// Load LogfileMicroAgent
            pt = agentArgs.getArgumentTable().getPropertyTable("LogfileMicroAgent");
            if (pt == null)
            {
                if (Log.isOn(Log.INFO))
                    Log.info(CNAME,MsgId.MSG_ID_54, "Logfile Microagent is disabled.");
            }
			else
            {
		        // Logfile microagent
                String logfileClassName = "COM.TIBCO.hawk.microagent.logfilema.LFMicroAgent";
                maLoader.loadMicroAgent(logfileClassName, pt.getPropertyList());
            }
        }
    }

    /**
     * Gets the AMI service container from the transport factory and hands it the container,
     * transports, configuration and agent.
     */
    private synchronized void activateAMI(COM.TIBCO.hawk.talon.Agent tAgent, AgentArgs agentArgs) throws MicroAgentException,
        Exception, HsException, HsFrameworkException, IOException
    {
        if (Log.isOn(Log.DEBUG))
            Log.debug(CNAME, MsgId.MSG_ID_75, "Activate AMI...");

        AgentTransportFactoryProvider atfp = AgentTransportFactoryProvider.getInstance(agentArgs);
        AgentTransportFactory atf = atfp.getAgentTransportFactory();
        AmiServiceContainer amiServiceContainer = atf.getAmiServiceContainer();
        
        amiServiceContainer.init(agentArgs, collection, agentTransports, agentConfig, tAgent);
    }

    /**
     * Activate microagents for HawkAgent.
     */
    private void activateMicroagents(COM.TIBCO.hawk.talon.Agent tAgent, AgentConfig agentConfig) throws MicroAgentException,
        Exception, HsException, HsFrameworkException, IOException
    {
        // The same collection object, used here through its LocalMicroAgentServer type for
        // removals.
        LocalMicroAgentServer _lmas = collection;
                    
        // Repository microagent
        if(agentConfig.getRepositoryName() == null || agentConfig.getRepositoryDir() == null)
        {
            // disabled
        }
        else
        {
            if (Log.isOn(Log.DEBUG))
                Log.debug(CNAME, MsgId.MSG_ID_76, "Loading  Repository microagent...");

            // Removes an instance left by an earlier start, so a restart does not register two
            // repository microagents.
            if(repositoryMicro != null)
            {
                _lmas.removeMicroAgent(repositoryMicro);
                repositoryMicro = null;
            }

            repositoryMicro = new RepositoryMicroAgent(tAgent, agentTransports, agentConfig.getRepositoryName(), agentConfig.getRepositoryDir());

            collection.addMicroAgent(repositoryMicro);
        }

        // RBEngineMicroAgent
        if (rbema != null)
        {
            // Same reason as for the repository microagent: a restart replaces the old rulebase
            // engine. If RuleBaseEngine is no longer configured, rbema stays null and is passed as
            // null to the adapter.
            _lmas.removeMicroAgent(rbema);
            rbema = null;
        }
        // The rulebase engine is enabled only by a RuleBaseEngine property table; when it is
        // absent the microagent is not created.
        PropertyTable pt = agentConfig.getAgentArgs().getArgumentTable().getPropertyTable("RuleBaseEngine");
        if (pt == null)
        {
            if (Log.isOn(Log.DEBUG))
                Log.debug(CNAME, MsgId.MSG_ID_54, "RuleBaseEngine Microagent is disabled.");
        }
        else
        {
            if (Log.isOn(Log.DEBUG))
                Log.debug(CNAME, MsgId.MSG_ID_77, "Loading  Rulebase Engine microagent...");

            rbema = new RBEngineMicroAgent(collection, agentConfig, tAgent);
            collection.addMicroAgent(rbema);
        }
    }

    /**
     * Initialize the log file which also involes the reading of configuration
     * for log file special fields such as max log size and max number of
     * backup log files.
     */
    private void initializeLog(COM.TIBCO.hawk.talon.Agent tAgent, AgentArgs agentArgs)
    {
        String appName = "HawkAgent";
        

        // The agent name becomes the log's instance name.
        String appInstance = tAgent.getName();

        int format = agentArgs.getLogFormat();

        // Load the logging config values.
        //Get log dir directly from agent args.
        String logDir = agentArgs.getLogDir();
        
        // With a log directory, output goes to "Hawk" files with the configured size limit, file
        // count and level; without one it goes to the console with zero limits.
        if(logDir != null)
	    {
            System.out.println("Configured Log directory = " + logDir);
	        Log.initialize(3, logDir, "Hawk", "log", agentArgs.getLogMaxSize(), agentArgs.getLogMaxNum(), agentArgs.getLogLevel(), appName, appInstance, format);
	    }
        else
        {
            // default to console
            Log.initialize(0, null, null, null, 0, 0, appName, appInstance, format);
        }
        
        if (Log.isOn(Log.INFO)) {
            Log.info(CNAME, MsgId.MSG_ID_01, "Initialized log service," + (logDir != null ? " Configured Log Directory = " + logDir : " with Console Logging."));

            // agentProcessId comes from main, and agentName must already be set by the
            // constructor.
            Log.info(CNAME, MsgId.MSG_ID_07, String.format("Starting Hawk Agent, HawkDomain=[%s] AgentName=[%s] PID=[%d]", tAgent.getHawkDomain(), agentName, agentProcessId));
            Log.info(CNAME, MsgId.MSG_ID_02, String.format("Java Virtual Machine(JVM) version - %s, vendor - %s", System.getProperty("java.version"), System.getProperty("java.vendor")));
        }
        
        if (Log.isOn(Log.DEBUG))
        {
            Log.debug(CNAME, MsgId.MSG_ID_01, "Hawk Agent running in DEBUG log mode!");
            Log.debug(CNAME, MsgId.MSG_ID_01, "All JVM Properties: " + System.getProperties());
        }
    }

    public static void main(String[] args)
    {
        // Read before anything else so that both the startup line and the shutdown hook can show
        // it.
        agentProcessId = getJvmProcessId();

        System.out.println(new Date() + String.format(" Starting Hawk Agent (pid: %d)...", agentProcessId));
        // Registered before the agent is built, so a startup failure that exits through fatalError
        // still runs it.
        Runtime.getRuntime().addShutdownHook( new AgentShutdownHook());

        try
        {
            // Get the argument structure.
            AgentArgs aa = new AgentArgs(args);

            // Create the agent.
            new HawkAgent(aa);
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    /**
     * Only reports the shutdown; it does not stop the adapter or any microagent.
     */
    private static class AgentShutdownHook extends Thread
    {
        public void run()
        {
            // Skipped only when the id is zero; the -1 from a failed lookup still prints.
            if (HawkAgent.agentProcessId != 0)
            {
                System.out.println(new Date() + String.format(" Stopping Hawk Agent, (pid: %d)...", agentProcessId));
                if (Log.isOn(Log.INFO))
                    Log.info(HawkAgent.CNAME, MsgId.MSG_ID_01, String.format(
                        "Agent gracefully shutting down - Hawk Agent Name:[%s]  PID:[%d]", agentName, agentProcessId));
            }
        }
    }

    /**
     * Returns the process id parsed from the runtime MXBean name, or -1 on any failure.
     */
    public static long getJvmProcessId()
    {
        long processId = -1L;
        try
        {
            final RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
            // For a name like "12345@host", the text before '@' parses to 12345. Without '@',
            // indexOf gives -1, substring throws, and the catch returns -1.
            final String name = runtimeMxBean.getName();
            // format: "pid@hostname"
            processId = Long.parseLong(name.substring(0, name.indexOf('@')));
        }
        catch (Throwable t)
        {
            // The failure is only reported on stderr, and the caller receives -1.
            System.err.println("Cannot fetch JVM process id." + " Msg: " + t.getMessage());

        }
        return processId;
    }
}
