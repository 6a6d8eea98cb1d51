/*
 * Entry point that parses the arguments into Settings and sets up logging, either to rotating
 * files in a log directory or to the console. It then logs the JVM and a version banner. When a
 * data directory is set, it runs a duplicate-instance check and exits if that check fails. Finally
 * it constructs EventService, whose constructor performs the remaining setup and wiring.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

/**
 *
 * This class implements an event management service for Hawk.
 */
public class HawkEvent 
{
  //
  //  Class name used to identify components in log messages.
  //
  public static String CNAME = HawkEvent.class.getName();
 
  public static void main(String[] args) 
  {
    Settings settings = new Settings(args);

    //
    // Setup log
    //
    String appName = "HawkEventService";
    int format = settings.getLogFormat();
    String hostname = settings.getAgentName();
    // Identifies this instance in log output as agent name and domain, joined by a colon.
    String appInstance = hostname + ":" + settings.getHawkDomain();
    String logDir = settings.getLogDir();
    if (logDir != null) {
      // File logging writes Event.log files in the log directory, rotated by the configured
      // maximum size and count, at the configured log level.
      Log.initialize(
        3, 
        logDir, "Event", "log",
        settings.getLogMaxSize(), 
        settings.getLogMaxNum(),
        settings.getLogLevel(), appName, appInstance, format); 
    } 
    else {
      // Console-only logging passes no directory or file names, zero size and count limits, and no
      // log level argument.
      Log.initialize(
        0,
        null, null, null, 0L, 0, appName, appInstance, format);
    }//else
    
    //
    // Log initial messages.
    //
    if (Log.isOn(0)) {
      Log.info(CNAME, MsgId.MSG_ID_01, 
         "Initialized log service," + (logDir != null ? 
              " Configured Log Directory = " +  logDir :
              " with Console Logging.") ); 
      
      // Log the JVM version and vendor
      Log.info(CNAME, MsgId.MSG_ID_02,
         "Java Virtual Machine(JVM) version - "
             + System.getProperty("java.version")
             + ", vendor - " + System.getProperty("java.vendor"));

      ComponentVersion componentVersion = new ComponentVersion();
      String eventServiceBanner = null;
      eventServiceBanner =
          "\n******************************************************************************\n"
              + "\tTIBCO Hawk "
              + componentVersion.getName()
              + " Version: "
              + componentVersion.getVersion()
              + " Build Date: "
              + componentVersion.getBuildDate()
              + "\n"
              + "******************************************************************************";
      Log.info(CNAME, MsgId.MSG_ID_01, eventServiceBanner);

    }
    
    if (Log.isOn(2)) {
      Log.debug(CNAME, MsgId.MSG_ID_01, "Log - Debug mode is enabled!");
    }

    if (Log.isOn(0)) {
      Log.info(CNAME, MsgId.MSG_ID_01, "Checking for Duplicate instance...");
    }

    //
    // Check to see if this is a duplicate event service
    //
    DuplicateEventServiceCheck dupsService = null;
    // The duplicate check runs only when a data directory is configured. Any Throwable from
    // creating or initializing the provider stops startup.
    if (settings.getDataDir() != null) {
      try {
        dupsService = DuplicateEventServiceCheckFactory.getInstance().
            newProvider(settings);
        
        dupsService.init(settings);
      } 
      catch (Throwable t) {
        System.out.println("Duplicate Event Service check failed ... exiting");
        t.printStackTrace();
        // The provider is null when newProvider itself threw, so there is nothing to shut down.
        if (dupsService != null) {
          dupsService.shutdown();
        }
        System.exit(1);
      }
    } 

    if (Log.isOn(2)) {
      Log.debug(CNAME, MsgId.MSG_ID_01, "Duplicate check successful.");
    }

    //
    // Create the HawkEvent service instance
    //
    new EventService(settings);
  }
}
