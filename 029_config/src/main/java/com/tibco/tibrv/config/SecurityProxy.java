package com.tibco.tibrv.config;

/**
 * SecurityProxy gives access to the administrator login and to the certificates of a daemon.
 * 
 */
public interface SecurityProxy extends DaemonProxy {

    /**
     * Gets the name of the administrator, empty when none is set.
     */
    public String getAdministratorUserName() throws ConfigurationException;

    /**
     * Uses the given login for the following requests.
     */
    public void useCredentials(String username, String password) throws ConfigurationException;

    /**
     * Sets the administrator login of the daemon; null values remove it.
     */
    public SecurityProxy setCredentials(String username, String password) throws ConfigurationException;

    /**
     * Gets the certificate slot with the given index (1 to 4).
     */
    public CertificateSlot getCertificateSlot(int index) throws ConfigurationException;

    /**
     * Gets all certificate slots, ordered by index.
     */
    public CertificateSlot[] getCertificateSlots() throws ConfigurationException;

    /**
     * Chooses the slot used for HTTPS, for routers to routers and for daemon to clients.
     */
    public SecurityProxy setCertificateUses(int forHttps, int forRouters, int forDaemon) throws ConfigurationException;

    /**
     * Gets the uses this daemon accepts: 1 HTTPS, 2 routers to routers, 4 daemon to clients.
     */
    public int getValidUses() throws ConfigurationException;
}
