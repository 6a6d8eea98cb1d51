/*
 * Reuses the Rendezvous agent-manager transport but builds the underlying transport over EMS.
 * initialize stores the config and copies the domain and rv_* values into inherited fields. It
 * then opens TibrvProxy with a JMS error callback, obtains the transport from HawkJmsTransport,
 * and only then creates the subscription manager and queue and starts dispatch. Each stage wraps
 * its failure in ConsoleInitializationException, so a failure stops the later stages.
 */
package COM.TIBCO.hawk.console.hawkeye.tibems;

import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.hawkeye.tibrv.RVAgentManagerTransport;
import COM.TIBCO.hawk.console.hawkeye.tibrv.RacSubManager;
import COM.TIBCO.hawk.util.tibems.HawkJmsTransport;
import COM.TIBCO.hawk.util.tibems.JmsTransportErrorCallback;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvQueue;

import java.util.Hashtable;
import java.util.Map;

/**
 * Provide JMS ( TIB/EMS ) communicate with agents for hawkeye to implement ampm commands.
 *
 */
public class JmsAgentManagerTransport extends RVAgentManagerTransport {

    /**
     * Initialize command transport object
     * 
     * @param config Properties for the transport
     * @exception  ConsoleInitializationException Initialization error
     */
    public void initialize(Map config)
    throws ConsoleInitializationException {

		// Kept on the instance so inherited code can read the same settings after initialize
		// returns.
		this.config = config;

		domain = (String) config.get( "hawk_domain" );
		service = (String) config.get ("rv_service");
		network = (String) config.get ("rv_network");
		daemon = (String) config.get ("rv_daemon");
		
        String serverURL = (String) config.get("ems_server_url");
        // With no ems_server_url key, the local default server URL is used; user name, password
        // and environment may stay null and are passed on as is.
        if (serverURL == null) serverURL = "tcp://localhost:7222";
        String userName = (String) config.get("ems_user_name");
        String password = (String) config.get("ems_password");
        Hashtable environment = (Hashtable) config.get("environment");
        
    	try {
    		// The proxy is opened before the transport is requested, so an open failure ends
    		// initialize before any EMS connection is attempted.
    		TibrvProxy.open ( 0, 
    				new JmsTransportErrorCallback() );
    	} catch ( TibrvException te ) {
    		throw new ConsoleInitializationException(
    				"Unable to intialize TIB environment: " + te, te);
    	}


        try {
        	HawkJmsTransport hawkTransport = new HawkJmsTransport();
        	// Any exception from transport creation, not only a TibrvException, becomes a
        	// ConsoleInitializationException.
        	tibrvTransport = hawkTransport.getTibrvJMSTransport(serverURL, null, userName, password,environment);
		} catch (Exception te) {
			throw new ConsoleInitializationException(
				"Unable to create EMS transport: " + te, te);
		}

		try {
			subManager = new RacSubManager ();
			tibrvQueue = new TibrvQueue ();
			tibrvQueue.setName("RVAgentManagerTransport Queue");
			// Called last, after subManager and tibrvQueue have been assigned.
			startDispatch();
		} catch (TibrvException te) {
			throw new ConsoleInitializationException(
				"Unable to initialize RVAgentManagerTransport: " + te, te);
		}
    }
}
