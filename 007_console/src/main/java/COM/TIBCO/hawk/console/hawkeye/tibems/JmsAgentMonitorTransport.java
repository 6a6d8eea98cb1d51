/*
 * Sets up the agent-monitor side of the EMS console: it keeps the inherited Rendezvous monitor
 * behaviour and replaces only the transport it runs on. initTransport records the monitor and
 * copies domain and rv_* settings into inherited fields. It opens TibrvProxy with a JMS error
 * callback and then asks HawkJmsTransport for a transport built from the ems_* settings and
 * environment. Both steps report failure as ConsoleInitializationException.
 */
package COM.TIBCO.hawk.console.hawkeye.tibems;

import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.hawkeye.tibrv.RVAgentMonitorTransport;
import COM.TIBCO.hawk.util.tibems.HawkJmsTransport;
import COM.TIBCO.hawk.util.tibems.JmsTransportErrorCallback;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.TibrvException;

import java.util.Hashtable;
import java.util.Map;

/**
 * RV communication tranport for AgentMonitor Class over TIB/EMS.
 *
 */
public class JmsAgentMonitorTransport
    extends RVAgentMonitorTransport
{
    /**
     *
     * @exception ConsoleInitializationException Thrown if the transport cannot be initialized.
     */
    public void initTransport(AgentMonitor am, Map props) 
    throws ConsoleInitializationException
    {
		this.agentMonitor = am;
		// The rv_* values are read from the same props map even though the connection itself goes
		// over EMS.
		domain = (String) props.get( "hawk_domain" );
        service = (String) props.get ("rv_service");
        network = (String) props.get ("rv_network");
        daemon  = (String) props.get ("rv_daemon");
		Hashtable environment = (Hashtable) props.get("environment");
        String serverURL = (String) props.get("ems_server_url");
        // Missing ems_server_url falls back to the local default; missing credentials are passed
        // on as null.
        if (serverURL == null) serverURL = "tcp://localhost:7222";
        String userName = (String) props.get("ems_user_name");
        String password = (String) props.get("ems_password");
        
        // Created before the proxy is opened, but used only after the open succeeds.
        HawkJmsTransport hawkJmsTransport = new HawkJmsTransport();
        try {
        	TibrvProxy.open ( 0, 
        			new JmsTransportErrorCallback() );
        } catch ( TibrvException te ) {
        	throw new ConsoleInitializationException(
        			"Unable to intialize TIB environment: " + te, te);
        }

        try {
        	// The result goes into the inherited transport field, which the parent's monitoring
        	// code then uses.
        	transport = hawkJmsTransport.getTibrvJMSTransport(serverURL, null, userName, password,environment);
        } catch (Exception te) {
        	throw new ConsoleInitializationException(
      			"Unable to create EMS transport: " + te, te);
        }
    }
}
