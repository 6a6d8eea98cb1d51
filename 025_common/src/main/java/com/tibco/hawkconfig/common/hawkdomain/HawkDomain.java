package com.tibco.hawkconfig.common.hawkdomain;

import com.tibco.pof.entity.Extendible;
import com.tibco.pof.entity.KeyByName;
import com.tibco.pof.entity.Lockable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Wraps the Hawk Domain entity.
 */
public interface HawkDomain extends Extendible, Lockable, KeyByName
{

    /**
     * Values returned by getTransportType; HawkDomainData keeps them in m_transportType.
     */
    public static final int RV_TRANSPORT = 0;
    public static final int JMS_TRANSPORT = 1;
    
    // SSL Vendors
    public static final String SSL_VENDOR_J2SE = "j2se";
    /**
     * Only these two vendor names are defined; HawkDomainData defaults to SSL_VENDOR_J2SE.
     */
    public static final String SSL_VENDOR_ENTRUST61 = "entrust61";
    
    /** The name of the Hawk domain. */
    public String getHawkDomainName();

    /** The transport type (0 or 1) */
    public int getTransportType();

    /** The RV Service name */
    public String getRvService();

    /** The RV Network name **/
    public String getRvNetwork();

    /** The RV Daemon **/
    public String getRvDaemon();

    /** The name of security implementation. */
    public String getSecurityImpl();

    /** The URL to the Hawk server. */
    public String getServerUrl();

    /** The user. */
    public String getUser();

    /** The password. */
    public char[] getPassword();

    // SSL
    public boolean isUseSSL();
    /**
     * These SSL settings belong to the domain connection and matter only when isUseSSL is true.
     */
    public String getSslVendor();
    public String getSslTrusted();
    public String getSslExpectedHostname();
    public String getSslIdentity();
    public String getSslPrivateKey();
    /**
     * Passwords come back as char arrays, so callers can clear them after use.
     */
    public char[] getSslPassword();
    public boolean getSslVerifyHostname();
    public boolean getSslVerifyHost();
    public String getSslCiphers();

    
    /**
     * Used to get a list (Iterator) of machines belonging to this hawk domain
     * @return Iterator
     */ 
    public Iterator getMachineList();
    
    
     /**
     * Used to get a machine belonging to this hawk domain
     * @param machine Name (with agent))
     * @return Machine object
     */ 
    public Machine getMachine(String machine);
    
    
    /**
     * Returns the configuration of this domain.
     * @return HashMap - hash map of key value pairs
     */
    public HashMap getConfigMap();


} // interface HawkDomain
