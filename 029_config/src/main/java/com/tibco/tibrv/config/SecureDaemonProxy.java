/*
 * Public contract for managing a secure daemon: its default and authorized network/service pairs,
 * the subjects clients may listen to or send on, and its users. Methods that change state return a
 * SecureDaemonProxy, so calls can be chained on the result. Every method may throw
 * ConfigurationException.
 */
package com.tibco.tibrv.config;

/**
 * SecureDaemonProxy gives access to the users, networks and subject authorizations of a secure
 * daemon.
 * 
 */
public interface SecureDaemonProxy extends DaemonProxy {

    public NetworkServicePair getDefaultNetworkAndService() throws ConfigurationException;

    public SecureDaemonProxy setDefaultNetworkAndService(String network, int service) throws ConfigurationException;

    public NetworkServicePair[] getNetworksAndServices() throws ConfigurationException;

    public SecureDaemonProxy authorizeNetworkAndService(String network, int service) throws ConfigurationException;

    /**
     * Takes several pairs in one call, each as a string, instead of separate network and service
     * arguments.
     */
    public SecureDaemonProxy authorizeNetworksAndServices(String[] pairs) throws ConfigurationException;

    public SecureDaemonProxy removeNetworkAndService(String network, int service) throws ConfigurationException;

    public SecureDaemonProxy removeNetworksAndServices(String[] pairs) throws ConfigurationException;

    public String[] getSend() throws ConfigurationException;

    public String[] getListen() throws ConfigurationException;

    public SecureDaemonProxy authorizeListen(String subject) throws ConfigurationException;

    public SecureDaemonProxy authorizeListen(String[] subjects) throws ConfigurationException;

    public SecureDaemonProxy removeListen(String subject) throws ConfigurationException;

    public SecureDaemonProxy removeListen(String[] subjects) throws ConfigurationException;

    public SecureDaemonProxy authorizeSend(String subject) throws ConfigurationException;

    public SecureDaemonProxy authorizeSend(String[] subjects) throws ConfigurationException;

    public SecureDaemonProxy removeSend(String subject) throws ConfigurationException;

    public SecureDaemonProxy removeSend(String[] subjects) throws ConfigurationException;

    /**
     * Grants listening and sending for a subject in a single call.
     */
    public SecureDaemonProxy authorizeListenAndSend(String subject) throws ConfigurationException;

    public SecureDaemonProxy authorizeListenAndSend(String[] subjects) throws ConfigurationException;

    public SecureDaemonProxy removeListenAndSend(String subject) throws ConfigurationException;

    public SecureDaemonProxy removeListenAndSend(String[] subjects) throws ConfigurationException;

    /**
     * Looks up one user by username.
     */
    public User getUser(String username) throws ConfigurationException;

    public User[] getUsers() throws ConfigurationException;

    public User addUser(String username) throws ConfigurationException;

    public User[] addUsers(String[] usernames) throws ConfigurationException;

    public SecureDaemonProxy removeUser(String username) throws ConfigurationException;

    /**
     * Removes several users in one call.
     */
    public SecureDaemonProxy removeUsers(String[] usernames) throws ConfigurationException;
}
