/*
 * Supplies the console with this provider's event monitor, transports, agent monitors and agent
 * managers. Each transport and event-monitor getter builds a new object on every call, with no
 * caching or shared state. Only the Map-based getAgentMonitor and getAgentManager build anything:
 * they pass the caller's map through translateProps into the AgentMonitor or AgentManager
 * constructor. The overloads that take domain, server, credential or host arguments return null,
 * so callers of this provider must use the Map forms.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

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
 * A Provider instantiates implementation-specific classes based on what the Console wants
 *
 */
public class ASProvider implements Provider {
    /**
     * A fresh ASAgentEventMonitor per call, so two callers never share one instance through this
     * provider.
     */
    public AgentEventMonitor getAgentEventMonitor() {
        return new ASAgentEventMonitor();
    }

    public AgentManagerTransport getAgentManagerTransport() {
        return new ASAgentManagerTransport();
    }

    public AgentMonitorTransport getAgentMonitorTransport() {
        return new ASAgentMonitorTransport();
    }

    // Not supported by this provider.
    public AgentMonitor getAgentMonitor(
    	String hawkDomain,
    	String rvService,
    	String rvNetwork,
    	String rvDaemon,
    	String licenseFile
    ) {
        return null;
    }

    // Not supported by this provider.
    public AgentMonitor getAgentMonitor(
    		String hawkDomain,
    	    String serverURL,
    	    String clientId,
    	    String userName,
    	    String password,
    	    Hashtable environment,
    	    String licenseFile
    ) {
        return null;
    }

    // Not supported by this provider.
    public AgentMonitor getAgentMonitor(
    		String hawkDomain,
    		String serverURL,
    		Hashtable environment,
    		String licenseFile
    ) {
        return null;
    }

    // Not supported by this provider.
    public AgentMonitor getAgentMonitor(
    		String hawkDomain,
    		String host,
    		int port,
    		int tunnelMode
    ) {
        return null;
    }

    public AgentMonitor getAgentMonitor(Map m) {
    	// translateProps hands back the same Map object, so the constructor receives the caller's
    	// own map rather than a translated copy.
    	Map props = translateProps(m);
    	return new AgentMonitor(props);
    }

    // Not supported by this provider.
    public AgentManager getAgentManager(
    		String hawkDomain,
    		String rvService,
    		String rvNetwork,
    		String rvDaemon
    	) {
        return null;
    }
    
    // Not supported by this provider.
    public AgentManager getAgentManager(
    		String hawkDomain,
    		String serverURL,
    		String clientId,
    		String userName,
    		String password,
    		Hashtable environment
    	) {
        return null;
    }

    
    // Not supported by this provider.
    public AgentManager getAgentManager(
    		String hawkDomain,
    		String serverURL,
    		Hashtable environment
    	) {
        return null;
    }

    
    // Not supported by this provider.
    public AgentManager getAgentManager(
    		String hawkDomain,
    		String host,
    		int port,
    		int tunnelMode
    	) {
        return null;
    }
        
    public AgentManager getAgentManager(Map m) {
    	Map props = translateProps(m);
    	// Same pass-through as getAgentMonitor(Map): the caller's map object goes straight to the
    	// AgentManager constructor.
    	return new AgentManager(props);
    }

    public SharedAgentMonitor getSharedAgentMonitor (SharedAgentMonitorMultiplexer mux){
        // The shared monitor is tied to the multiplexer given here; a new one is created for every
        // call.
        return new SharedAgentMonitor(mux);
    }
    
    private Map translateProps(Map m) {
    	// Identity mapping: returns its argument, so a null map stays null and reaches the
    	// constructor as null.
    	return m;
    }
}
