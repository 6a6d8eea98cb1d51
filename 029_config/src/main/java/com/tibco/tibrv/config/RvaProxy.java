/*
 * Declares the agent operations on top of the common DaemonProxy ones: run state, connection
 * parameters, import and export subjects, and the HTTP tunnel. Every mutator returns an RvaProxy
 * so that calls can be chained, and every method declares ConfigurationException.
 */
package com.tibco.tibrv.config;

/**
 * RvaProxy gives access to the state, subjects, connection and HTTP tunnel of an agent.
 * 
 */
public interface RvaProxy extends DaemonProxy {

    public boolean isRunning() throws ConfigurationException;

    /**
     * Switches between running and idle.
     */
    public RvaProxy changeState() throws ConfigurationException;

    /**
     * Sets the state: 1 running, 0 idle.
     */
    public RvaProxy changeState(int state) throws ConfigurationException;

    public RvaNetworkParams getNetworkParams() throws ConfigurationException;

    /**
     * Takes the same four values that getNetworkParams returns, but as ints where RvaNetworkParams
     * parses them from text.
     */
    public RvaProxy setNetworkParams(int listenPort, int service, String network, String daemon) throws ConfigurationException;

    public String[] getImportSubjects() throws ConfigurationException;

    public String[] getExportSubjects() throws ConfigurationException;

    public RvaProxy addImportSubject(String subject) throws ConfigurationException;

    public RvaProxy addExportSubject(String subject) throws ConfigurationException;

    public RvaProxy addSubject(String subject) throws ConfigurationException;

    public RvaProxy removeImportSubject(String subject) throws ConfigurationException;

    public RvaProxy removeImportSubjects(String[] subjects) throws ConfigurationException;

    public RvaProxy removeExportSubject(String subject) throws ConfigurationException;

    public RvaProxy removeExportSubjects(String[] subjects) throws ConfigurationException;

    public RvaProxy removeSubject(String subject) throws ConfigurationException;

    public RvaProxy removeSubjects(String[] subjects) throws ConfigurationException;

    public HttpTunnelParams getHttpTunnelParams() throws ConfigurationException;

    /**
     * Takes ten values in the same positions as the HttpTunnelParams constructor arguments, with
     * enable in place of the status text. Several are named differently here, such as clientExpire
     * in the position of clientTimeout.
     */
    public RvaProxy setHttpTunnelParams(boolean enable, int port, int clientExpire, int pingInterval,
            int clientMaxQueueSize, int clientMaxQueueBytes, int directFlushInterval,
            int inactiveFlushInterval, int tunnelFlushInterval, int tunnelBufferSize) throws ConfigurationException;
}
