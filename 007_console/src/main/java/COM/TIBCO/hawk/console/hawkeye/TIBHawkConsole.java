package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.util.SSLHelper;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is the class that houses the functionality to connect a
 * console application to Hawk.
 * <P>
 * <B>Usage Example:</B>
 *
 * <PRE>
 * TIBHawkConsole hawkConsole = new TIBHawkConsole(&quot;LicenseFile&quot;, &quot;hawkDomain&quot;, &quot;rvService&quot;, &quot;rvNetwork&quot;,
 *         &quot;rvDaemon&quot;);
 * AgentMonitor am = hawkConsole.getAgentMonitor();
 * </PRE>
 *
 *
 * @see COM.TIBCO.hawk.console.hawkeye.AgentMonitor
 */

public class TIBHawkConsole {
    static final String DEFAULT_HAWK_DOMAIN = "default";
    static final String DEFAULT_SERVICE = "";
    static final String DEFAULT_NETWORK = "";
    static final String DEFAULT_DAEMON = "";

    protected String licence;
    protected String domain;
    protected String service;
    protected String network;
    protected String daemon;

    protected AgentMonitor agentMonitor;
    protected AgentManager agentManager;
    protected String characterEncoding;

    protected Provider provider;

    /** Creates a Hawk Console based on Rendezvous transport.
     * @param hawkDomain Hawk domain that this console can access
     * @param rvService Rendezvous service to use
     * @param rvNetwork Rendezvous network to use
     * @param rvDaemon Rendezvous daemon to use
     *   for JMS, the string will start with "jms:", followed by a comma separated list of JMS server URLs.
     *   Entries of the form username=... and password=... give the JMS credentials, SSL parameters
     *   go into the SSL environment.
     *   Example: tcp://server:7222
     *   Example: tcp://server:7222,tcp://server:7222,username=user,password=secret
     *   Example: tcp://server1:7222,tcp://server2:7222
     */
    @Deprecated
    public TIBHawkConsole(String hawkDomain, String rvService, String rvNetwork, String rvDaemon) {
        // A "jms:" daemon still gets the tibrv provider; only the monitor and manager calls
        // differ.
        Properties providerProps = new Properties();
        providerProps.put("hawk_transport", "tibrv");
        provider = ProviderFactory.getInstance().getProvider(providerProps);

        // A daemon starting with "jms:" switches to JMS; the prefix (4 characters) is stripped and
        // the rest is split by getRvJMSTransportArgs.
        if (rvDaemon != null && rvDaemon.startsWith("jms:")) {
            Hashtable environment = new Hashtable();
            String [] jmsArgs = getRvJMSTransportArgs(rvDaemon.substring(4), environment);
            if (jmsArgs.length == 1) {
                String serverUrl = jmsArgs[0];
                if (hawkDomain != null && !hawkDomain.equals("")) {
                    domain = hawkDomain;
                } else {
                    domain = DEFAULT_HAWK_DOMAIN;
                }
                agentMonitor = provider.getAgentMonitor(domain, serverUrl, environment, null);
                agentManager = provider.getAgentManager(domain, serverUrl, environment);
            } else if (jmsArgs.length == 3) {
                if (hawkDomain != null && !hawkDomain.equals("")) {
                    domain = hawkDomain;
                } else {
                    domain = DEFAULT_HAWK_DOMAIN;
                }
                agentMonitor = provider.getAgentMonitor(domain, jmsArgs[0], /* clientId */null, jmsArgs[1], jmsArgs[2],
                                                        environment, /* callback */null);
                agentManager = provider.getAgentManager(domain, jmsArgs[0], /* clientId */null, jmsArgs[1], jmsArgs[2],
                        environment);
            } else {
                System.err.println("Unable to intialize JMS transport: "+rvDaemon);
                if (hawkDomain != null && !hawkDomain.equals("")) {
                    domain = hawkDomain;
                } else {
                    domain = DEFAULT_HAWK_DOMAIN;
                }
                agentMonitor = provider.getAgentMonitor(domain, rvDaemon, null, null);
                agentManager = provider.getAgentManager(domain, rvDaemon, null);
            }
        } else {
            // Plain Rendezvous: an empty or null domain becomes "default", while null service,
            // network and daemon become empty strings, so the provider never receives null for
            // them.
            if (hawkDomain != null && !hawkDomain.equals("")) {
                domain = hawkDomain;
            } else {
                domain = DEFAULT_HAWK_DOMAIN;
            }

            // Only null is replaced here; an empty string is passed through unchanged.
            if (rvService == null) {
                service = DEFAULT_SERVICE;
            } else {
                service = rvService;
            }

            if (rvNetwork == null) {
                network = DEFAULT_NETWORK;
            } else {
                network = rvNetwork;
            }

            if (rvDaemon == null) {
                daemon = DEFAULT_DAEMON;
            } else {
                daemon = rvDaemon;
            }
            agentMonitor = provider.getAgentMonitor(domain, service, network, daemon, null);
            agentManager = provider.getAgentManager(domain, service, network, daemon);
        }
    }

    /** Creates a Hawk Console based on the transport type which you specify.
     * @param licenseFile Path to license file
     * @param hawkDomain Hawk domain that this console can access
     * @param rvService Rendezvous service to use
     * @param rvNetwork Rendezvous network to use
     * @param rvDaemon Rendezvous daemon to use     
     */
    @Deprecated
    public TIBHawkConsole(String licenseFile, String hawkDomain, String rvService,
        String rvNetwork, String rvDaemon) {
        this(hawkDomain, rvService, rvNetwork, rvDaemon);
    }

    /**
     * Creates a Hawk Console based on EMS transport.
     * 
     * @see COM.TIBCO.tibems.util.TibjmsSSL
     * @param hawkDomain
     *            Hawk domain that this console can access
     * @param serverURL
     * @param userName
     * @param password
     * @param environment
     *            SSL Configuration
     */
    @Deprecated
    public TIBHawkConsole(String hawkDomain, String serverURL, String userName, String password, Hashtable environment) {

        if (hawkDomain != null && !hawkDomain.equals("")) {
            domain = hawkDomain;
        } else {
            domain = DEFAULT_HAWK_DOMAIN;
        }
        Properties providerProps = new Properties();
        providerProps.put("hawk_transport", "tibems");
        provider = ProviderFactory.getInstance().getProvider(providerProps);
        agentMonitor = provider.getAgentMonitor(domain, serverURL, null, userName, password, environment, null);
        agentManager = provider.getAgentManager(domain, serverURL, null, userName, password, environment);
    }

    /**
     * Creates a Hawk Console based on EMS transport.
     * 
     * @param hawkDomain
     *            Hawk domain that this console can access
     * @param serverURL
     * @param userName
     * @param password
     * @param mode
     * @deprecated
     */
    @Deprecated
    public TIBHawkConsole(String hawkDomain, String serverURL, String userName, String password, int mode) {
        this(hawkDomain, serverURL, userName, password, (Hashtable)null);
    }

    /** Creates a Hawk Console based on EMS transport.
     * @param hawkDomain Hawk domain that this console can access
     * @param serverURL
     */
    @Deprecated
    public TIBHawkConsole(String hawkDomain, String serverURL) {
        this(hawkDomain, serverURL, null, null, (Hashtable)null);
    }

    /** Creates a Hawk Console based on Rendezvous agent transport.
     * @param hawkDomain Hawk domain that this console can access
     * @param rvaHost Rendezvous agent URL host
     * @param rvaPort Rendezvous agent URL port
     * @param rvaTunnelMode Rendezvous agent tunnel mode
     * @deprecated
     */
    @Deprecated
    public TIBHawkConsole(String hawkDomain, String rvaHost, int rvaPort, int rvaTunnelMode) {
        if (hawkDomain != null && !hawkDomain.equals("")) {
            domain = hawkDomain;
        } else {
            domain = DEFAULT_HAWK_DOMAIN;
        }


        Properties providerProps = new Properties();
        providerProps.put("hawk_transport", "tibrv");
        provider = ProviderFactory.getInstance().getProvider(providerProps);
        agentMonitor = provider.getAgentMonitor(domain, rvaHost, rvaPort, rvaTunnelMode);
        agentManager = provider.getAgentManager(domain, rvaHost, rvaPort, rvaTunnelMode);
    }

    /**
     * Used by the factory for the "tibas" transport. hawk_domain is taken as given, so it may be
     * null unless the caller set it.
     */
    protected TIBHawkConsole(Map config) {
        domain = (String)config.get("hawk_domain");

        Properties providerProps = new Properties();
        // The whole config map is copied into the provider properties, so any extra keys reach the
        // provider too.
        providerProps.putAll(config);
        // Transport defaults to "tibas" only when the config does not name one.
        if (providerProps.get("hawk_transport") == null) {
            providerProps.put("hawk_transport", "tibas");
        }
        provider = ProviderFactory.getInstance().getProvider(providerProps);
        agentMonitor = provider.getAgentMonitor(providerProps);
        agentManager = provider.getAgentManager(providerProps);
    }

    /** Returns the AgentMonitor interface of this Hawk Console.
     * @return AgentMonitor interface of this Hawk Console instance
     * @see AgentMonitor
     */
    public AgentMonitor getAgentMonitor() {
        return agentMonitor;
    }

    /** Returns the AgentManager interface of this Hawk Console.
     * @return AgentManager interface of this Hawk Console instance
     * @see AgentManager
     */
    public AgentManager getAgentManager() {
        return agentManager;
    }

    /** Set character encoding to a different one.
     */
    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        agentMonitor.setEncoding(encoding);
        characterEncoding = encoding;
    }

    /**
     * Splits a "jms:" daemon specification into the server URL list and, if given, user name and password.
     * SSL parameters are stored into the given environment.
     */
    private String[] getRvJMSTransportArgs(String rvDaemon, Hashtable environment) {
        // Despite its name, first is true once at least one URL has been appended, so a comma is
        // written only between URLs.
        boolean first = false;
        StringBuffer url = new StringBuffer();
        String username = null;
        String password = null;

        // StringTokenizer skips empty tokens, so ",," or a trailing comma adds no empty URL.
        StringTokenizer st = new StringTokenizer(rvDaemon, ",");
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (t.startsWith("username=")) {
                // 9 is the length of "username=" and of "password=", so the value after the equals
                // sign is kept.
                username = t.substring(9);
            } else if (t.startsWith("password=")) {
                password = t.substring(9);
            } else if (SSLHelper.parseSslParameter(t, environment)) {
                // do nothing
            } else {
                if (!first) {
                    first = true;
                } else {
                    url.append(",");
                }
                url.append(t);
            }
        }
        String [] result = null;
        // Returns one element when neither credential was found and three otherwise; callers
        // branch on that length.
        if (username == null && password == null) {
            result = new String[] {url.toString()};
        } else {
            result = new String[] {url.toString(), username, password};
        }

        return result;
    }

    public static void main(String[] args)
    {
        String rvDaemon = "jms:tcp://localhost:7222,tcp://remote.example:7222,username=hawkuser,password=PASSWORD_PLACEHOLDER"; 
        new TIBHawkConsole("Hawk-NJ", "", "", rvDaemon);
    }
}
