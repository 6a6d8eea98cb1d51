package COM.TIBCO.hawk.console.hawkeye;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.TooManyListenersException;

/**
 * Opens one AgentMonitor and fans its events out through a SharedAgentMonitorMultiplexer, so that
 * monitors from createAgentMonitor reuse the same transport.
 */
public class TIBHawkSharedConsole {
	private SharedAgentMonitorMultiplexer _samm = null;
	private AgentMonitor _am = null;
    private String _hawkDomain = null;
    private String _rvService = null;
    private String _rvNetwork = null;
    private String _rvDaemon = null;
    private String _rvaHost = null;
    private String _serverURL = null;
    private String _clientID = null;
    private String _userName = null;
    private String _password = null;
    private Hashtable _environment;

    private boolean _usingJMS = false;

    private Provider provider;

    /** Creates a console to convert the API into Shared Mode. 
     * @param hawkDomain Hawk domain that this console can access
     * @param rvService Rendezvous service to use
     * @param rvNetwork Rendezvous network to use
     * @param rvDaemon Rendezvous daemon to use     
     */
    public TIBHawkSharedConsole(String hawkDomain, String rvService, 
        String rvNetwork, String rvDaemon) 
        throws ConsoleInitializationException {
        if (hawkDomain != null && !hawkDomain.equals("")) {
            _hawkDomain = hawkDomain;
        }
        else
            _hawkDomain = "default";
        
        // Null service, network and daemon are stored as empty strings; createAgentManager passes
        // these stored values on.
        if (rvService == null)
            _rvService = "";
        else
            _rvService = rvService;
        
        if (rvNetwork == null)
            _rvNetwork = "";
        else
            _rvNetwork = rvNetwork;
        
        if (rvDaemon == null)
            _rvDaemon = "";
        else
            _rvDaemon = rvDaemon;

        Properties props = new Properties();
        props.put("hawk_transport", "tibrv");
        provider = ProviderFactory.getInstance().getProvider(props);

        _am = provider.getAgentMonitor(_hawkDomain, _rvService, _rvNetwork, _rvDaemon, null);
        _samm = new SharedAgentMonitorMultiplexer();
        // All six listener kinds must be registered before initialize so that no early events are
        // missed; if one registration throws, the remaining ones are skipped.
        try {
          _am.addAgentMonitorListener (_samm);
          _am.addAlertMonitorListener (_samm);
          _am.addErrorExceptionListener (_samm);
          _am.addMicroAgentListMonitorListener (_samm);
          _am.addRuleBaseListMonitorListener (_samm);
          _am.addWarningExceptionListener (_samm);
        }
        catch (TooManyListenersException e) {
          /* listener registration failures are ignored */
        }
        _am.initialize();
    }
    
    /**
     * Creates a console to convert the API into Shared Mode.
     * 
     * @see COM.TIBCO.tibems.util.TibjmsSSL
     * @param hawkDomain
     *            Hawk domain that this console can access
     * @param serverURL
     * @param userName
     * @param password
     * @param environment
     *            SSL parameters
     */
    public TIBHawkSharedConsole(String hawkDomain, String serverURL, String userName, String password,
                Hashtable environment) throws ConsoleInitializationException {
            if (hawkDomain != null && !hawkDomain.equals("")) {
                _hawkDomain = hawkDomain;
            }
            else
                _hawkDomain = "default";
            _serverURL = serverURL;
            _clientID = null;
            _userName = userName;
            _password = password;
            _environment = environment;

            // Makes createAgentManager use the JMS server URL and credentials rather than the
            // Rendezvous fields.
            _usingJMS = true;

            Properties props = new Properties();
            // The JMS constructor also asks for the tibrv provider; only the arguments select JMS.
            props.put("hawk_transport", "tibrv");
            provider = ProviderFactory.getInstance().getProvider(props);

            _am = provider.getAgentMonitor(_hawkDomain, serverURL, _clientID, userName, password, _environment, null);
            _samm = new SharedAgentMonitorMultiplexer();
            try {
              _am.addAgentMonitorListener (_samm);
              _am.addAlertMonitorListener (_samm);
              _am.addErrorExceptionListener (_samm);
              _am.addMicroAgentListMonitorListener (_samm);
              _am.addRuleBaseListMonitorListener (_samm);
              _am.addWarningExceptionListener (_samm);
            }
            catch (TooManyListenersException e) {
              /* listener registration failures are ignored */
            }
            _am.initialize();
        }


    /** Creates a console to convert the API into Shared Mode.
     * @param hawkDomain Hawk domain that this console can access
     * @param serverURL
     * @param userName
     * @param password
     * @param mode
     */
    public TIBHawkSharedConsole(String hawkDomain, String serverURL, String userName, String password, int mode)
            throws ConsoleInitializationException {
        this(hawkDomain, serverURL, userName, password, (Hashtable)null);
    }

    /** Creates a console to convert the API into Shared Mode.
     * @param m
     */
    public TIBHawkSharedConsole(Map m)
        throws ConsoleInitializationException {
        Properties props = new Properties();
        props.put("hawk_transport", "tibas");
        provider = ProviderFactory.getInstance().getProvider(props);

        _am = provider.getAgentMonitor(m);

        _samm = new SharedAgentMonitorMultiplexer();
        try {
          _am.addAgentMonitorListener (_samm);
          _am.addAlertMonitorListener (_samm);
          _am.addErrorExceptionListener (_samm);
          _am.addMicroAgentListMonitorListener (_samm);
          _am.addRuleBaseListMonitorListener (_samm);
          _am.addWarningExceptionListener (_samm);
        }
        catch (TooManyListenersException e) {
          /* listener registration failures are ignored */
        }
        _am.initialize();
    }

    /** Creates a console to convert the API into Shared Mode.
     * @param hawkDomain Hawk domain that this console can access
     * @param serverURL
     */
    public TIBHawkSharedConsole(String hawkDomain, String serverURL)
        throws ConsoleInitializationException {
           this(hawkDomain, serverURL, null, null, (Hashtable)null);
    }


    /** Returns a new AgentMonitor instance for this Shared Console. 
     * @return An AgentMonitor that shares the previously opened transport.
     * @see AgentMonitor
     */
    public AgentMonitor createAgentMonitor() {
        return provider.getSharedAgentMonitor(_samm);
    }
    
    /** Returns a new AgentManager instance for this Shared Console. 
     * @return An AgentManager that shares the previously opened transport.
     * @see AgentManager
     */
    public AgentManager createAgentManager() {
        if (!_usingJMS)
          return provider.getAgentManager(_hawkDomain, _rvService, _rvNetwork,
                                          _rvDaemon);
        else 
          if ((_clientID == null) && (_userName == null) && (_password == null)) {
            return provider.getAgentManager(_hawkDomain, _serverURL, _environment);
          } else {
            return provider.getAgentManager(_hawkDomain, _serverURL, _clientID,
                                            _userName, _password, _environment);
          }
    }

    /** Set character encoding to a different one.
     */
    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException
    {
    	_am.setEncoding(encoding);
    }
    
    public String getHawkDomain() {
        return _hawkDomain;
    }
    
    public String getRvService() {
        return _rvService;
    }
    
    public String getRvNetwork() {
        return _rvNetwork;
    }
    
    public String getRvDaemon() {
        return _rvDaemon;
    }

    //JMS
    public String getJMSServerURL()
    {
        return _serverURL;
    }

    public String getJMSClientID()
    {
        return _clientID;
    }

    public String getJMSUserName()
    {
        return _userName;
    }

    public String getJMSPassword()
    {
        return _password;
    }
}
