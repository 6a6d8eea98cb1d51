/*
 * Declares the factory methods through which the console gets its transport-specific objects: the
 * event monitor, the manager and monitor transports, agent monitors, agent managers and shared
 * monitors. The overloads of getAgentMonitor and getAgentManager differ only in the connection
 * settings they take. These are service, network and daemon; a server URL with client id, user,
 * password and environment; a server URL with environment; host, port and tunnel mode; or a single
 * Map.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.console.nest.console.AgentEventMonitor;

import java.util.Hashtable;
import java.util.Map;

/**
 * A Provider instantiates the transport-specific classes the console needs.
 * ProviderFactory picks the provider from the "hawk_transport" setting.
 */
public interface Provider
{
    public AgentEventMonitor getAgentEventMonitor();

    public AgentManagerTransport getAgentManagerTransport();

    public AgentMonitorTransport getAgentMonitorTransport();

    /**
     * Only the monitor overloads take a license file; each matching getAgentManager overload takes
     * the same settings without one.
     */
    public AgentMonitor getAgentMonitor(String hawkDomain, String service, String network,
                                        String daemon, String licenseFile);

    public AgentMonitor getAgentMonitor(String hawkDomain, String serverURL, String clientId,
                                        String userName, String password,
                                        Hashtable environment, String licenseFile);

    public AgentMonitor getAgentMonitor(String hawkDomain, String serverURL,
                                        Hashtable environment, String licenseFile);

    public AgentMonitor getAgentMonitor(String hawkDomain, String host, int port, int tunnelMode);

    public AgentMonitor getAgentMonitor(Map config);

    public AgentManager getAgentManager(String hawkDomain, String service, String network,
                                        String daemon);

    public AgentManager getAgentManager(String hawkDomain, String serverURL, String clientId,
                                        String userName, String password,
                                        Hashtable environment);

    public AgentManager getAgentManager(String hawkDomain, String serverURL,
                                        Hashtable environment);

    public AgentManager getAgentManager(String hawkDomain, String host, int port, int tunnelMode);

    public AgentManager getAgentManager(Map config);

    /**
     * The shared monitor is built from a multiplexer instead of connection settings.
     */
    public SharedAgentMonitor getSharedAgentMonitor(SharedAgentMonitorMultiplexer mux);
}
