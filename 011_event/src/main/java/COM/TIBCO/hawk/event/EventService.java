/*
 * Builds the whole event-collection pipeline in one constructor. It reads transport, data-file,
 * JDBC and fault-tolerance settings, then creates the event-service microagent, a Hawk console, an
 * optional fault-tolerance provider, an EventLogger and optional JDBC access. It registers one
 * ConsoleListener for agent, rule base, microagent, alert, error and warning events. The listener
 * gets this object, and the fault-tolerance callbacks activate and deActivate switch the flag that
 * areWeActive reports. Exceptions during setup are logged and end the process with exit status 1.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.util.ft.FTEventListener;
import COM.TIBCO.hawk.util.ft.FTProvider;
import COM.TIBCO.hawk.util.ft.FTProviderFactory;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.log.RotatingLogFileStream;
import COM.TIBCO.hawk.utilities.misc.ConfigHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

//
// A class implements an event management service
//
public class EventService implements FTEventListener 
{
  public static String CNAME =  EventService.class.getName();

  private String[] rvSessionArgs = null;
  private String[] rvjmsTransportArgs = null;
  private String[] amiRVSessionArgs = null;
  private String[] asSessionArgs = null;
  private String[] ftSessionArgs = null;

  private TIBHawkConsole hawkConsole;
  private JDBCAccess jdbcAccess = null;
  /**
   * Starts false and becomes true only when no fault-tolerance weight is configured or when
   * activate is called.
   */
  private Boolean isActive = Boolean.FALSE;
  private RotatingLogFileStream log = null;
  private EventLogger logger = null;
  /**
   * Set once the combined persistence warning is logged, so the separate data-directory and JDBC
   * messages below are not repeated.
   */
  private boolean alreadyLogged = false;
  
  public EventService(Settings settings)
  {
    String s = null;
    
    rvSessionArgs = settings.getRvSessionArgs();
    amiRVSessionArgs = settings.getAmiRvSessionArgs();
    asSessionArgs = settings.getASSessionArgs();
    ftSessionArgs = settings.getFtRvSessionArgs();
    rvjmsTransportArgs = settings.getRvJMSTransportArgs();
    final Hashtable sslEnvironment = settings.getRvJMSEnvironment();
    String domain = settings.getHawkDomain();
    
    if (domain == null) {
      domain = "default";
    }

    // Warns only when both stores are absent: there is no data directory, and the JDBC URL or
    // driver is missing. With a data directory but no JDBC, this warning is skipped and the JDBC
    // message is logged later.
    if (settings.getDataDir() == null && (settings.getJDBCurl() == null || settings.getJDBCdriverClassName() == null)) {
      s = "Missing -datadir and JDBC command line options. TIBCO Hawk events will not be persistent.";
      Log.warning(CNAME, MsgId.MSG_ID_01, s);      
      alreadyLogged = true;
    }
   
    //configure the event log
    if (settings.getDataDir() == null) {
      if (!alreadyLogged) {
        s = "Missing -datadir command line option. TIBCO Hawk events will not be logged to Event.dat files.";
        Log.info(CNAME, MsgId.MSG_ID_02, s);
      }
    }
    else {
      try {
        // Event records rotate across files in the data directory, bounded by the configured
        // maximum file size and file count.
        log = new RotatingLogFileStream(
              settings.getDataDir(),
              settings.getDataFilePrefix(),
              settings.getDataFileSuffix(),
              settings.getDataMaxSize(),
              settings.getDataMaxNum());
                             
        s = "Logging TIBCO Hawk events to " + settings.getDataDir() + "Event.dat";
        Log.info(CNAME, MsgId.MSG_ID_03, s);
      }
      catch (IOException ioe) {
        s = "Setting data destination failed. Exiting !!";
        Log.error(CNAME, MsgId.MSG_ID_04, s);
        // Without a writable event data destination the service does not start.
        System.exit(1);
      }
    }    

    
    try {
      EventServiceMA ema = null;

      Map<String, Object> consoleConfig = new HashMap<String, Object>();
      consoleConfig.put("agent_name", settings.getAgentName());
      // Only one transport is used, in priority order: EMS arguments first, then RV, then AS. With
      // none of them, usage is printed and the process exits.
      if(rvjmsTransportArgs != null) {
        ConfigHelper.setEMSTransportProps(consoleConfig, domain, sslEnvironment, rvjmsTransportArgs);
      }
      else if (rvSessionArgs != null ) {
        ConfigHelper.setRVTransportProps(consoleConfig, domain, rvSessionArgs);
      } else if (asSessionArgs != null){
        // Each AS tuning property is added only when its setting is non-null, so unset values are
        // left out of the map entirely.
        Properties asProps = new Properties();
        if(settings.getAsInvocationTimeout() != null)
          asProps.put( "transport_timeout", settings.getAsInvocationTimeout());
        if(settings.getAsReceiveBufferSize() != null)
          asProps.put( "as_receive_buffer_size", settings.getAsReceiveBufferSize());
        if(settings.getAsVirtualNodeCount() != null)
          asProps.put( "as_virtual_node_count", settings.getAsVirtualNodeCount());
        if(settings.getAsWorkerThreadCount() != null)
          asProps.put( "as_worker_thread_count", settings.getAsWorkerThreadCount());
        if(settings.getAsConnectionRetryCount() != null)
          asProps.put( "as_connection_retry_count", settings.getAsConnectionRetryCount());
        ConfigHelper.setASTransportProps(consoleConfig, domain, asSessionArgs, asProps);
      } else {
            settings.usage();
            System.exit(1);
      }


      Map<String, Object> amiConfig = new HashMap<String, Object>();
      // The transport type stored in the console configuration decides which transport the
      // microagent uses.
      final Object transportType = consoleConfig.get("hawk_transport");
      // Under EMS the microagent still uses RV, with a fixed default set of session arguments when
      // none were supplied.
      if("tibems".equals(transportType)) {
        if ( amiRVSessionArgs == null) {
          amiRVSessionArgs = new String[3];
          amiRVSessionArgs[0] = "7474";
          amiRVSessionArgs[1] = ";";
          amiRVSessionArgs[2] = "tcp:7474";
        }
        ConfigHelper.setRVTransportProps(amiConfig, domain, amiRVSessionArgs);

      }
      else if ("tibrv".equals(transportType) && amiRVSessionArgs != null) {
        ConfigHelper.setRVTransportProps(amiConfig, domain, amiRVSessionArgs);
      }
      else {
        // Covers AS, and RV without separate microagent arguments; in both cases the microagent
        // shares the console's transport settings.
        amiConfig.putAll(consoleConfig);
      }

      //
      // Create the event service microagent before the console and its listeners.
      //
      Log.info(CNAME, MsgId.MSG_ID_01, "AMI Parameters: "+amiConfig);
      ema = new EventServiceMA(domain, amiConfig);

 
      Log.info(CNAME, MsgId.MSG_ID_01, "Console Parameters: "+consoleConfig);
      hawkConsole =
          TIBHawkConsoleFactory.getInstance().createHawkConsole(consoleConfig);
          
      // Initialize Fault Tolerance module
      if (settings.getFTWeight() < 0) {
        s = "Active Mode, No Fault Tolerance configured.";
        Log.info(CNAME, MsgId.MSG_ID_01, s);
        isActive = Boolean.TRUE;
      }
      else {
        Map<String, Object> ftConfig = new HashMap<String, Object>();
        // Fault-tolerance settings come from explicit FT arguments if given. Otherwise, under RV,
        // they reuse the console's service, network and daemon; for any other transport the whole
        // console configuration is copied.
        if(ftSessionArgs != null) {
          ConfigHelper.setRVFTProps(ftConfig, ftSessionArgs);
        } else if ("tibrv".equals(transportType)) {
          ftConfig.put("ft_service", consoleConfig.get("rv_service"));
          ftConfig.put("ft_network", consoleConfig.get("rv_network"));
          ftConfig.put("ft_daemon", consoleConfig.get("rv_daemon"));
        } else {
          ftConfig.putAll(consoleConfig);
        }

        FTProvider ftProvider = FTProviderFactory.getInstance().newProvider(ftConfig);

        Log.info(CNAME, MsgId.MSG_ID_01, "Initializing  Fault Tolerance with Config: "+ftConfig);
        // Passing this registers the service as the listener for the provider's fault-tolerance
        // callbacks.
        ftProvider.initializeFT(ftConfig, "HawkEventService", settings.getFTWeight(), domain, this);
      }
          
      // Events go to the rotating data files when a data directory was given, otherwise to
      // standard output.
      if (log != null) {
        logger = new EventLogger(log);
      }
      else {
        logger = new EventLogger(System.out);
      }
      
      //
      // Configure the JDBC connection that receives Hawk events.
      //
      if (settings.getJDBCdriverClassName() != null && 
          settings.getJDBCurl() != null) {
          
        // Database output is set up only when both the driver class and the URL are present.
        jdbcAccess = new JDBCAccess(
            settings.getJDBCuserName(),
            settings.getJDBCpassword(),
            settings.getJDBCdriverClassName(),
            settings.getJDBCurl(),
            settings.getJDBCdbType(),
            settings.getJDBCalertTableFields(),
            domain, logger, settings);
      } 
      else {
        if (!alreadyLogged) {
          s = "Missing JDBC command line options. TIBCO Hawk events will not be written to a database.";
          Log.info(CNAME, MsgId.MSG_ID_05, s);
        }
      }
      
      //                         
      // Create listners to capture Hawk events
      //      
      ConsoleListener cl = new ConsoleListener(settings.getScript(), logger, this, ema, jdbcAccess);
      AgentMonitor am = hawkConsole.getAgentMonitor();
      am.addAgentMonitorListener(cl);
      am.addRuleBaseListMonitorListener(cl);
      am.addMicroAgentListMonitorListener(cl);
      am.addAlertMonitorListener(cl);
      am.addErrorExceptionListener(cl);
      am.addWarningExceptionListener(cl);
      
      AgentManager amgr = hawkConsole.getAgentManager();
      // All six listener registrations happen before the agent monitor is initialized.
      am.initialize();
      
      // The character encoding is applied after the monitor starts but before the agent manager is
      // initialized.
      if (settings.getEncoding() != null) {
        hawkConsole.setCharacterEncoding(settings.getEncoding());
      }
      amgr.initialize();
    }
    catch (NumberFormatException nfe) {
      settings.usage();
      Log.exception(CNAME, MsgId.MSG_ID_06, nfe);
      System.exit(1);
    }
    catch (UnsupportedEncodingException exe) {
      Log.exception(CNAME, MsgId.MSG_ID_07, exe);
      System.exit(1);
    }
    catch (Exception e) {
      Log.exception(CNAME, MsgId.MSG_ID_08, e);
      System.exit(1);
    }
  }
  
  //
  // Indicate if this Event service is the active receiver
  //
  public boolean areWeActive() {
    return isActive.booleanValue();
  }
  
  /**
   * Nothing needs preparing; the active flag changes only in activate.
   */
  public void prepareToActivate() {}

  //
  // Activate when on failover
  //
  public void activate() {
    Log.info(CNAME, MsgId.MSG_ID_12, "Fault Tolerance - [Mode = Primary]");
    isActive = Boolean.TRUE;
  }

  //
  // De-activate on Fault Tolerance switch-over
  //
  public void deActivate() {
    Log.info(CNAME, MsgId.MSG_ID_13, "Fault Tolerance - [Mode = Standby]");
    isActive = Boolean.FALSE;
  }


}
