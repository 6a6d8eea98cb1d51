/*
 * Keeps one domain's transport, credential and SSL settings as a storable entity and owns its
 * machines as child entities. Each setter assigns its field and then calls markForStorage, so
 * every change flags the entity through the base class. getConfigMap flattens the settings into a
 * string map. By transport type it writes either separate RV keys or one combined server string,
 * and it adds SSL keys only when SSL is on. Machine children are named with the domain name, '!',
 * and the short name; addMachine and getMachine both build that form, and the machine class splits
 * it back to find its domain.
 */
package com.tibco.hawkconfig.common.hawkdomain.impl;

import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.Machine;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableHawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableMachine;
import com.tibco.pof.entity.AbstractLogicalEntity;

import java.util.HashMap;
import java.util.Iterator;

public class HawkDomainImpl extends AbstractLogicalEntity implements MutableHawkDomain {
    
    protected String m_hawkDomainName;
    /**
     * getConfigMap compares this with HawkDomain.RV_TRANSPORT; any other value selects the
     * combined server-URL entry instead of the RV keys.
     */
    protected int m_transportType = 0; /* Default is 0 (rv) */
    protected String m_rvService;
    protected String m_rvNetwork;
    protected String m_rvDaemon;
    protected String m_securityImpl;
    protected String m_serverUrl;
    protected String m_user;
    /**
     * Kept as the array passed in and returned as is, with no copy, so a caller that changes or
     * clears the array changes the stored password.
     */
    protected char[] m_password;
    protected boolean m_useSSL = false;
    protected String m_sslVendor = HawkDomain.SSL_VENDOR_J2SE;
    protected String m_sslTrusted;
    protected String m_sslExpectedHostname;
    protected String m_sslIdentity;
    protected String m_sslPrivateKey;
    protected char[] m_sslPassword;
    protected boolean m_sslVerifyHostname = false;
    /**
     * Host verification starts on and hostname verification starts off; when SSL is on,
     * getConfigMap writes both as enabled or disabled even if neither was ever set.
     */
    protected boolean m_sslVerifyHost = true;
    protected String m_sslCiphers;

    /**
     * Implementation Constructor.
     */
    public HawkDomainImpl() {
        super();
    }
    
    /**
     * Returns the public entity type interface implemented by this interface.
     * @return The entity type interface.
     */
    public Class getEntityType() { return HawkDomain.class; }
    
    // HawkDomain Interface
    public String getHawkDomainName() {
        return m_hawkDomainName;
    }
    public void setHawkDomainName(String m_name) {
        m_hawkDomainName = m_name;
        // Every setter follows its assignment with this call so the change is flagged for storage;
        // a new setter that left it out would change the field without flagging it.
        markForStorage();
    }
    public int getTransportType() {
        return m_transportType;
    }
    public void setTransportType(int transportType) {
        m_transportType = transportType;
        markForStorage();
    }
    public String getRvService() {
        return m_rvService;
    }
    public void setRvService(String rvService) {
        m_rvService = rvService;
        markForStorage();
    }
    public String getRvNetwork() {
        return m_rvNetwork;
    }
    public void setRvNetwork(String rvNetwork) {
        m_rvNetwork = rvNetwork;
        markForStorage();
    }
    public String getRvDaemon() {
        return m_rvDaemon;
    }
    public void setRvDaemon(String rvDaemon) {
        m_rvDaemon = rvDaemon;
        markForStorage();
    }
    public String getSecurityImpl() {
        return m_securityImpl;
    }
    public void setSecurityImpl(String securityImpl) {
        m_securityImpl = securityImpl;
        markForStorage();
    }
    public String getServerUrl() {
        return m_serverUrl;
    }
    public void setServerUrl(String serverUrl) {
        m_serverUrl = serverUrl;
        markForStorage();
    }
    public String getUser() {
        return m_user;
    }
    public void setUser(String user) {
        m_user = user;
        markForStorage();
    }
    public char[] getPassword() {
        return m_password;
    }
    public void setPassword(char[] password) {
        m_password = password;
        markForStorage();
    }

    /**
     * Returns the domain name alone, which is null until setHawkDomainName is called.
     */
    @Override
    public String toString() {
        return m_hawkDomainName;
    }

    public boolean isUseSSL() {
        return m_useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        m_useSSL = useSSL;
        markForStorage();
    }

    public String getSslVendor() {
        return m_sslVendor;
    }

    public void setSslVendor(String sslVendor) {
        m_sslVendor = sslVendor;
        markForStorage();
    }

    public String getSslTrusted() {
        return m_sslTrusted;
    }

    public void setSslTrusted(String sslTrusted) {
        m_sslTrusted = sslTrusted;
        markForStorage();
    }

    public String getSslExpectedHostname() {
        return m_sslExpectedHostname;
    }

    public void setSslExpectedHostname(String sslExpectedHostname) {
        m_sslExpectedHostname = sslExpectedHostname;
        markForStorage();
    }

    public String getSslIdentity() {
        return m_sslIdentity;
    }

    public void setSslIdentity(String sslIdentity) {
        m_sslIdentity = sslIdentity;
        markForStorage();
    }

    public String getSslPrivateKey() {
        return m_sslPrivateKey;
    }

    public void setSslPrivateKey(String sslPrivateKey) {
        m_sslPrivateKey = sslPrivateKey;
        markForStorage();
    }

    public char[] getSslPassword() {
        return m_sslPassword;
    }

    public void setSslPassword(char[] sslPassword) {
        m_sslPassword = sslPassword;
        markForStorage();
    }

    public boolean getSslVerifyHostname() {
        return m_sslVerifyHostname;
    }

    public void setSslVerifyHostname(boolean sslVerifyHostname) {
        m_sslVerifyHostname = sslVerifyHostname;
        markForStorage();
    }

    public boolean getSslVerifyHost() {
        return m_sslVerifyHost;
    }

    public void setSslVerifyHost(boolean sslVerifyHost) {
        m_sslVerifyHost = sslVerifyHost;
        markForStorage();
    }

    public String getSslCiphers() {
        return m_sslCiphers;
    }

    public void setSslCiphers(String sslCiphers) {
        m_sslCiphers = sslCiphers;
        markForStorage();
    }
    /**
     * Create a HashMap of the transport and SSL settings.
     */
    @Override
    public HashMap getConfigMap() {
        // Keys are added only for settings that are present, so a missing key means the setting is
        // unset; the two verify flags are the exception.
        HashMap map = new HashMap();
        String s = null;
        char[] pswd;

        boolean flag = false;

        // transport type 0 is rv, anything else is ems
        if (getTransportType() == HawkDomain.RV_TRANSPORT) {
            // In the RV branch, service, network and daemon each become a key only when non-null.
            s = this.getRvService();
            if (s != null) {
                map.put("service", s);
            }
            s = this.getRvNetwork();
            if (s != null) {
                map.put("network", s);
            }
            s = this.getRvDaemon();
            if (s != null) {
                map.put("daemon", s);
            }
        } else {
            pswd = getPassword();
            // Joins URL, user and password with single spaces. A null URL or user becomes the text
            // null, and a null password leaves a trailing space: URL u, user x and no password
            // give "u x ".
            s = getServerUrl() + " " + getUser() + " " + (pswd==null? "" : new String(pswd));
            map.put("emsTransport",s);
        }
        // Security is added after either transport branch, so it appears for both transport types.
        s = this.getSecurityImpl();
        if (s != null) {
            map.put("security", s);
        }

        // All SSL keys are skipped when SSL is off, even if the SSL fields hold values.
        if (this.isUseSSL()) {
            s = this.getSslVendor();
            if (s != null) {
                map.put("ssl_vendor", s);
            }
            s = this.getSslTrusted();
            if (s != null) {
                map.put("ssl_trusted", s);
            }
            s = this.getSslExpectedHostname();
            if (s != null) {
                map.put("ssl_expected_hostname", s);
            }
            s = this.getSslIdentity();
            if (s != null) {
                map.put("ssl_identity", s);
            }
            s = this.getSslPrivateKey();
            if (s != null) {
                map.put("ssl_private_key", s);
            }
            char[] p = this.getSslPassword();
            if (p != null) {
                // The char array is turned into a String so that every value in the map is a
                // String.
                map.put("ssl_password", new String(p));
            }
            // Unlike the other SSL keys, both verify flags are always written, as enabled or
            // disabled.
            flag = this.getSslVerifyHostname();
            if (flag) {
                map.put("ssl_verify_hostname", "enabled");
            } else {
                map.put("ssl_verify_hostname", "disabled");
            }
            flag = this.getSslVerifyHost();
            if (flag) {
                map.put("ssl_verify_host", "enabled");
            } else {
                map.put("ssl_verify_host", "disabled");
            }
            s = this.getSslCiphers();
            if (s != null) {
                map.put("ssl_ciphers", s);
            }
        }
        return map;
    }

    public Iterator getMachineList() {
        // Lists the children registered under the Machine type, the same type addMachine looks up.
        return getChildren(Machine.class).iterator();
    }

    // ------------------------------------------------------------------------
    /**
     * Return Machine object that is a child of this entity.
     * @param machineName String name of the machine to be found
     * @return Machine object, or null
     */
    public Machine getMachine(String machineName) {
        Iterator it = this.getMachineList();
        MachineImpl entity = null;
        // Builds the same composite name as addMachine, so domain D and machine m1 give D!m1. It
        // then scans the children one by one, casting each to MachineImpl, and returns null when
        // no name matches.
        String internalName =  getName() + "!"
                             + machineName;
        while (it.hasNext()) {
            entity = (MachineImpl)it.next();
            if (entity.getName().equals(internalName)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Add a MachineImpl object as a child of this entity.
     * @param inMachName String -- Name which will be prepended with the parent's name
     *                            to produce unique child names
     * @return The Machine object instantiation
     */
    public MutableMachine addMachine(String inMachName) {
        String machName = inMachName;
        machName = getName() + "!" + machName;
        // Returning an existing child with the same composite name keeps addMachine idempotent, so
        // calling it twice with m1 yields one child, not two.
        MachineImpl mach = (MachineImpl)getChildByName(Machine.class, machName);
        if (mach == null) {
            mach = (MachineImpl)addChild(MachineImpl.class, machName);
        }
        return mach;
    }
}
