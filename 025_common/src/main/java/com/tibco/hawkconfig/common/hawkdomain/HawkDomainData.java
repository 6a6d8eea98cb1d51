/*
 * Holds the settings for one Hawk domain as a mutable bean with a getter and setter per field:
 * name, transport and Rendezvous parameters, security implementation, server URL, credentials, SSL
 * options and a new-or-existing flag. No setter validates or converts anything, so each value is
 * stored exactly as passed and read back unchanged.
 */
package com.tibco.hawkconfig.common.hawkdomain;

/**
 * Provides the minimum data required for a Hawk Domain:
 * <ul>
 * <li>Name of domain
 * <li>Security Implementation
 * <li>Server URL
 * <li>User
 * <li>Password
 * </ul>
 */
public class HawkDomainData
{

    /**
     * The fields up to m_password have package access, so code in this package can read or set
     * them without the setters; the SSL fields and m_usedByEMA are private.
     */
    String              m_hawkDomainName;  // The Hawk domain name
    /**
     * Starts true, so a freshly built instance counts as new until setIsNew(false) is called.
     */
    boolean             m_isNew = true;    // Used when create is new
    /**
     * Left unset it is 0, which equals HawkDomain.RV_TRANSPORT; setTransportType accepts any int,
     * so nothing limits it to 0 or 1.
     */
    int                 m_transportType;   // RV_TRANSPORT(0) or JMS_TRANSPORT(1)
    String              m_rvService;       // Rendezvous service
    String              m_rvNetwork;       // Rendezvous network
    String              m_rvDaemon;        // Rendezvous daemon

    String              m_securityImpl;    // The security implementation.
    String              m_serverUrl;       // The URL to the Hawk server.
    String              m_user;            // The user.
    char[]              m_password;        // The password.
    /**
     * SSL starts off, with the J2SE vendor, host certificate checking on and hostname checking off
     * through the boolean default false.
     */
    private boolean     m_useSSL = false;  // use SSL
    private String      m_sslVendor = HawkDomain.SSL_VENDOR_J2SE;// SSL vendor (default is J2SE)
    private String      m_sslTrusted;      // trusted certificates
    private String      m_sslExpectedHostname; // expected hostname
    private String      m_sslIdentity;     // identity certificate
    private String      m_sslPrivateKey;   // private key
    private char[]      m_sslPassword;     // SSL password
    private boolean     m_sslVerifyHostname;// verify hostname in certificate
    private boolean     m_sslVerifyHost = true; // verify host certificate
    private String      m_sslCiphers;      // list of SSL ciphers to use
    private boolean     m_usedByEMA;       // is this domain used by EMA?
    
    
    public String getHawkDomainName()
    {
        return m_hawkDomainName;
    }

    public void setHawkDomainName(String m_name)
    {
        this.m_hawkDomainName = m_name;
    }

    public boolean getIsNew()
    {
        return m_isNew;
    }

    public void setIsNew(boolean isNew)
    {
        this.m_isNew = isNew;
    }

    public int getTransportType()
    {
        return m_transportType;
    }

    public void setTransportType(int transportType)
    {
        this.m_transportType = transportType;
    }

    public String getRvService()
    {
        return m_rvService;
    }

    public void setRvService(String rvService)
    {
        this.m_rvService = rvService;
    }

    public String getRvNetwork()
    {
        return m_rvNetwork;
    }

    public void setRvNetwork(String rvNetwork)
    {
        this.m_rvNetwork = rvNetwork;
    }

    public String getRvDaemon()
    {
        return m_rvDaemon;
    }

    public void setRvDaemon(String rvDaemon)
    {
        this.m_rvDaemon = rvDaemon;
    }

    public String getSecurityImpl()
    {
        return m_securityImpl;
    }

    public void setSecurityImpl(String securityImpl)
    {
        this.m_securityImpl = securityImpl;
    }

    public String getServerUrl()
    {
        return m_serverUrl;
    }

    public void setServerUrl(String serverUrl)
    {
        this.m_serverUrl = serverUrl;
    }

    public String getUser()
    {
        return m_user;
    }

    public void setUser(String user)
    {
        this.m_user = user;
    }

    public char[] getPassword()
    {
        return m_password;
    }

    /**
     * Stores the caller's array itself, not a copy, and getPassword returns that same array, so
     * clearing or changing it in either place changes the stored password.
     */
    public void setPassword(char[] password)
    {
        m_password = password;
    }

    /**
     * Returns the name itself, so an instance without a name gives null here.
     */
    public String toString()
    {
        return m_hawkDomainName;
    }
    
    public boolean isUseSSL()
    {
        return m_useSSL;
    }

    public void setUseSSL(boolean useSSL)
    {
        this.m_useSSL = useSSL;
    }

    public String getSslVendor()
    {
        return m_sslVendor;
    }

    public void setSslVendor(String sslVendor)
    {
        this.m_sslVendor = sslVendor;
    }

    public String getSslTrusted()
    {
        return m_sslTrusted;
    }

    public void setSslTrusted(String sslTrusted)
    {
        this.m_sslTrusted = sslTrusted;
    }

    public String getSslExpectedHostname()
    {
        return m_sslExpectedHostname;
    }

    public void setSslExpectedHostname(String sslExpectedHostname)
    {
        this.m_sslExpectedHostname = sslExpectedHostname;
    }

    public String getSslIdentity()
    {
        return m_sslIdentity;
    }

    public void setSslIdentity(String sslIdentity)
    {
        this.m_sslIdentity = sslIdentity;
    }

    public String getSslPrivateKey()
    {
        return m_sslPrivateKey;
    }

    public void setSslPrivateKey(String sslPrivateKey)
    {
        this.m_sslPrivateKey = sslPrivateKey;
    }

    public char[] getSslPassword()
    {
        return m_sslPassword;
    }

    /**
     * Like the password, the array is shared with the caller rather than copied.
     */
    public void setSslPassword(char[] sslPassword)
    {
        this.m_sslPassword = sslPassword;
    }

    public boolean getSslVerifyHostname()
    {
        return m_sslVerifyHostname;
    }

    public void setSslVerifyHostname(boolean sslVerifyHostname)
    {
        this.m_sslVerifyHostname = sslVerifyHostname;
    }

    public boolean getSslVerifyHost()
    {
        return m_sslVerifyHost;
    }

    public void setSslVerifyHost(boolean sslVerifyHost)
    {
        this.m_sslVerifyHost = sslVerifyHost;
    }

    public String getSslCiphers()
    {
        return m_sslCiphers;
    }

    public void setSslCiphers(String sslCiphers)
    {
        this.m_sslCiphers = sslCiphers;
    }

    /**
     * False unless setUsedByEMA sets it; nothing else in this class reads or changes it.
     */
    public boolean isUsedByEMA() {
        return m_usedByEMA;
    }

    public void setUsedByEMA(boolean value) {
        m_usedByEMA = value;
    }
}
