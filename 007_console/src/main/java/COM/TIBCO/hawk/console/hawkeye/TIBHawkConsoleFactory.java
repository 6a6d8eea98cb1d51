package COM.TIBCO.hawk.console.hawkeye;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

/**
 * The factory that creates a TIBHawkConsole for a hawk console application.
 * <P>
 * <B>Usage Example:</B>
 *
 * <PRE>
 * Map props = new HashMap();
 * props.put(&quot;hawk_domain&quot;, &quot;your domain&quot;); //hawk domain, &quot;default&quot; if not set
 * props.put(&quot;hawk_transport&quot;, &quot;transport&quot;); //should be one of &quot;tibrv&quot;, &quot;tibems&quot;, or &quot;tibas&quot; (used if not set)
 * if (transport.equals(&quot;tibrv&quot;)) {
 *     props.put(&quot;rv_service&quot;, &quot;rv service&quot;); //rv service
 *     props.put(&quot;rv_network&quot;, &quot;rv network&quot;); //rv network
 *     props.put(&quot;rv_daemon&quot;, &quot;rv daemon&quot;); //rv daemon
 * } else if (transport.equals(&quot;tibems&quot;)) {
 *     props.put(&quot;ems_server_url&quot;, &quot;server url&quot;); //ems server url, like &quot;tcp://localhost:3000&quot;
 *
 *     props.put(&quot;ems_user_name&quot;, &quot;yourname&quot;); //ems username
 *     props.put(&quot;ems_password&quot;, &quot;password&quot;); //ems password
 *     props.put(&quot;ssl_params&quot;, sslParams); //Hashtable with SSL parameters
 * }
 * props.put(&quot;character_encoding&quot;, &quot;encoding&quot;); //optional character encoding
 * TIBHawkConsole hc = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
 * AgentMonitor am = hc.getAgentMonitor();
 * </PRE>
 *
 *
 * @see COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole
 * @see COM.TIBCO.hawk.console.hawkeye.AgentMonitor
 *
 */

public class TIBHawkConsoleFactory {
	private static TIBHawkConsoleFactory instance;

    /**
     * Lazily creates one shared factory; synchronized so concurrent first calls do not build two.
     */
    public static synchronized TIBHawkConsoleFactory getInstance() {
    	if (instance == null) {
    		instance = new TIBHawkConsoleFactory();
    	}
    	return instance;
    }

    /**
     * Fills in defaults and builds a console for the transport named in props. Note that a missing
     * hawk_domain is written back into the caller's map.
     */
    public TIBHawkConsole createHawkConsole(Map props) throws ConsoleInitializationException,
             UnsupportedEncodingException
    {
        TIBHawkConsole hawkConsole = null;

        String hawkDomain = (String)props.get("hawk_domain");
        if (hawkDomain == null) {
            hawkDomain = TIBHawkConsole.DEFAULT_HAWK_DOMAIN;
            props.put("hawk_domain", hawkDomain);
        }

        String hawkTransport = (String)props.get("hawk_transport");
        // The local default of "tibas" is not written back to props; the Map constructor applies
        // the same default itself.
        if (hawkTransport == null) {
            hawkTransport = "tibas";
        }
        if (hawkTransport.equals("tibrv")) {
            String rv_service = (String)props.get("rv_service");
            String rv_network = (String)props.get("rv_network");
            String rv_daemon = (String)props.get("rv_daemon");
            hawkConsole = new TIBHawkConsole(hawkDomain, rv_service, rv_network, rv_daemon);
        }
        else if(hawkTransport.equals("tibems")) {
            Hashtable environment = (Hashtable)props.get("ssl_params");
            String serverUrl = (String)props.get("ems_server_url");
            String userName = (String)props.get("ems_user_name");
            String password = (String)props.get("ems_password");
            hawkConsole = new TIBHawkConsole(hawkDomain, serverUrl, userName, password, environment);
        }
        else if (hawkTransport.equals("tibas")) {
            hawkConsole = new TIBHawkConsole(props);
        }

        String encoding = (String)props.get("character_encoding");
        if (encoding != null) {
        	hawkConsole.setCharacterEncoding(encoding);
        }
        return hawkConsole;
    }
}
