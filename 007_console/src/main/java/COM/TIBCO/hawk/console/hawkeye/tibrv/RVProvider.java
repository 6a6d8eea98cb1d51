/*
 * Acts as the Rendezvous-flavoured Provider factory: each call builds and returns a new object,
 * and no state is kept between calls. The event monitor and the two transport getters hand out
 * RV-specific classes. The AgentManager and AgentMonitor getters pass their arguments straight to
 * the matching generic constructor, so the overloads differ only in which constructor they pick.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentManagerTransport;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorTransport;
import COM.TIBCO.hawk.console.hawkeye.Provider;
import COM.TIBCO.hawk.console.hawkeye.SharedAgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.SharedAgentMonitorMultiplexer;
import COM.TIBCO.hawk.console.nest.console.AgentEventMonitor;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sets up the RV specific interfaces to the Generic API.
 */
public class RVProvider implements Provider {

  public RVProvider()
  {
  }

  /**
   * A new RVAgentEventMonitor is returned on every call, so callers that need one shared monitor
   * must keep the instance themselves.
   */
  public AgentEventMonitor getAgentEventMonitor()
  {
    return new RVAgentEventMonitor();
  }

  /**
   * Passes the service, network and daemon strings through to AgentManager in the same order.
   */
  public AgentManager getAgentManager(String hawkDomain, String service, String network, String daemon)
  {
    return new AgentManager(hawkDomain, service, network, daemon);
  }

   /**
    * All six values, including the credentials and the environment table, reach AgentManager
    * unchanged.
    */
   public AgentManager getAgentManager(String hawkDomain,
                                       String serverURL,
                                       String clientId,
                                       String userName,
                                       String password,
                                       Hashtable environment)
  {
    return new AgentManager(hawkDomain, serverURL, clientId, userName, password, environment);
  }

  /**
   * Server URL and environment table only, so no client id or credentials are passed on.
   */
  public AgentManager getAgentManager(String hawkDomain, String serverURL,
                                      Hashtable environment)
  {
    return new AgentManager(hawkDomain, serverURL, environment);
  }
  
  /**
   * Console name, port and integer tunnel mode are passed on as given.
   */
  public AgentManager getAgentManager(String hawkDomain, String console, int port, int tunnelMode)
  {
    return new AgentManager(hawkDomain, console, port, tunnelMode);
  }

  /**
   * A new RVAgentManagerTransport is created on each call, so this method never hands the same
   * transport to two callers.
   */
  public AgentManagerTransport getAgentManagerTransport()
  {
    return new RVAgentManagerTransport();
  }

  /**
   * These overloads mirror the AgentManager ones, but the first three also take a license file as
   * the last constructor argument.
   */
  public AgentMonitor getAgentMonitor(String hawkDomain,
                                      String service,
                                      String network,
                                      String daemon,
                                      String licenseFile)
  {
    return new AgentMonitor(hawkDomain, service, network, daemon, licenseFile);
  }

  public AgentMonitor getAgentMonitor(String hawkDomain,
                                      String serverURL,                                                                            String clientId,
                                      String userName,
                                      String password,
                                      Hashtable environment,
                                      String licenseFile)
  {
    return new AgentMonitor(hawkDomain, serverURL, clientId, userName, password, environment, licenseFile);
  }

  public AgentMonitor getAgentMonitor(String hawkDomain,
                                      String serverURL,
                                      Hashtable environment,
                                      String licenseFile)
  {
    return new AgentMonitor(hawkDomain, serverURL, environment, licenseFile);
  }
  
  /**
   * Unlike the other monitor overloads, this one takes no license file.
   */
  public AgentMonitor getAgentMonitor(String hawkDomain, String console, int port, int tunnelMode)
  {
    return new AgentMonitor(hawkDomain, console, port, tunnelMode);
  }

  /**
   * Create a Shared Agent Monitor.
   */
  public SharedAgentMonitor getSharedAgentMonitor(SharedAgentMonitorMultiplexer mux)
  {
    return new SharedAgentMonitor(mux);
  }

  public AgentMonitorTransport getAgentMonitorTransport()
  {
    return new RVAgentMonitorTransport();
  }
  
  /**
   * Hands the whole property map to the constructor and leaves key handling to it.
   */
  public AgentManager getAgentManager(Map props)
  {
    return new AgentManager(props);
  }
  public AgentMonitor getAgentMonitor(Map newAgentProps)
  {
    return new AgentMonitor(newAgentProps);
  } 
}
