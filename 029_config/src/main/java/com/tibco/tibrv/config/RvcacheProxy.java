/*
 * Declares the cache operations on top of DaemonProxy: run state, transport and fault tolerance
 * settings, and the cached subjects with their storage method. Mutators return RvcacheProxy for
 * chaining, and reads return the value classes CachedSubject, RvcacheNetworkParams and
 * FaultToleranceParams.
 */
package com.tibco.tibrv.config;

/**
 * RvcacheProxy gives access to the state, connection, fault tolerance and cached subjects of a
 * cache.
 * 
 */
public interface RvcacheProxy extends DaemonProxy {

    public boolean isRunning() throws ConfigurationException;

    /**
     * Switches between running and idle.
     */
    public RvcacheProxy changeState() throws ConfigurationException;

    /**
     * Sets the state: 1 running, 0 idle.
     */
    public RvcacheProxy changeState(int state) throws ConfigurationException;

    public RvcacheProxy setNetworkParams(int service, String network, String daemon) throws ConfigurationException;

    public RvcacheNetworkParams getNetworkParams() throws ConfigurationException;

    public FaultToleranceParams getFaultToleranceParams() throws ConfigurationException;

    /**
     * Weight, heartbeat and activation go in as an int and two doubles, while FaultToleranceParams
     * hands them back as text.
     */
    public RvcacheProxy setFaultToleranceParams(int service, String network, String group, int weight,
            double heartbeat, double activation) throws ConfigurationException;

    public RvcacheProxy disableFaultTolerance() throws ConfigurationException;

    public CachedSubject[] getCachedSubjects() throws ConfigurationException;

    /**
     * Replace and merge are the two storage methods that CachedSubject reports as 0 and 1. Each
     * comes in a single-subject form and an array form.
     */
    public RvcacheProxy addSubjectReplace(String subject) throws ConfigurationException;

    public RvcacheProxy addSubjectsReplace(String[] subjects) throws ConfigurationException;

    public RvcacheProxy addSubjectMerge(String subject) throws ConfigurationException;

    public RvcacheProxy addSubjectsMerge(String[] subjects) throws ConfigurationException;

    public RvcacheProxy removeSubject(String subject) throws ConfigurationException;

    public RvcacheProxy removeSubjects(String[] subjects) throws ConfigurationException;
}
