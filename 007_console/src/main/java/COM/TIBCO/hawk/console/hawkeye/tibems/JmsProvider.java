/*
 * Extends the Rendezvous provider so that the EMS setup is selected. It overrides only the
 * credential-based getAgentMonitor overload and the two transport getters, and returns the Jms
 * transport classes from those getters. All other provider methods are inherited from RVProvider
 * unchanged.
 */
package COM.TIBCO.hawk.console.hawkeye.tibems;

import COM.TIBCO.hawk.console.hawkeye.AgentManagerTransport;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorTransport;
import COM.TIBCO.hawk.console.hawkeye.tibrv.RVProvider;

import java.util.Hashtable;

/**
 * A Provider instantiates implementation-specific classes based on what the Console wants
 *
 */
public class JmsProvider extends RVProvider {
    public AgentMonitor getAgentMonitor(
    		String hawkDomain,
    		String serverURL,
    		String clientId,
    		String userName,
    		String password,
    		Hashtable environment,
    		String licenseFile) {
        // Every argument, including licenseFile, goes unchanged to the matching AgentMonitor
        // constructor.
        return new AgentMonitor(hawkDomain, serverURL, clientId, userName, password,
        		environment, licenseFile);
    }

    public AgentMonitorTransport getAgentMonitorTransport() {
        return new JmsAgentMonitorTransport();
    }

    public AgentManagerTransport getAgentManagerTransport() {
        return new JmsAgentManagerTransport();
    }
}
