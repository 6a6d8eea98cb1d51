package com.tibco.tibrv.config;

/**
 * RvrdProxy provides write access to the daemon's configuration.
 * 
 */
public interface RvrdProxy extends DaemonProxy {

	/**
	 * Gets the RVRD with the given name.
	 * 
	 * @param name Name of the RVRD to get.
	 * @return Representation of the request RVRD.
	 * @throws ConfigurationException
	 */
    public Router getRouter(String name) throws ConfigurationException;
    
    /**
     * Gets the active list of RVRDs.
     * 
     * @return All currently active RVRD representations.
     * @throws ConfigurationException
     */
    public Router[] getRouters() throws ConfigurationException;
    
    /**
     * Adds a new routing name to the configuration.
     * 
     * @param name Name of router to add.
     * @return Representation of the RVRD added.
     * @throws ConfigurationException
     */
    public Router addRouter(String name) throws ConfigurationException;
    
    /**
     * Adds a new border router to the configuration.
     * 
     * @param name Name of border router to add.
     * @return Representation of the border router added.
     * @throws ConfigurationException
     */
    public BorderRouter addBorderRouter(String name) throws ConfigurationException;
    
    /**
     * Gets the border router.
     * 
     * @return Border router representation.
     * @throws ConfigurationException
     */
    public BorderRouter getBorderRouter() throws ConfigurationException;
    
    /**
     * Adds a new list of routing names to the configuration.
     * 
     * @param names Array of names of routers to add.
     * @return Representation of the RVRD added.
     * @throws ConfigurationException
     */
    public Router[] addRouters(String[] names) throws ConfigurationException;

    /**
     * Removes the given rvrd from the configuration.
     * 
     * @param name Name of the RVRD to remove.
     * @return Remote proxy instance.
     * @throws ConfigurationException
     */
    public RvrdProxy removeRouter(String name) throws ConfigurationException;
    
    /**
     * Removes the given rvrds from the configuration.
     * 
     * @param names Array of names of the RVRDs to remove.
     * @return Remote proxy instance.
     * @throws ConfigurationException
     */
    public RvrdProxy removeRouters(String[] names) throws ConfigurationException;
    
	/**
	 * Gets an object representing the current log filter settings.
	 * 
	 * @return Representation of current log filter settings.
	 * @throws ConfigurationException
	 */
	public LoggingParams getLoggingParams() throws ConfigurationException;
    
	/**
	 * Sets the logging parameters of this daemon.
	 * 
	 * @param connections Log connections flag.
	 * @param subjectInterest Log subject interest flag.
	 * @param subjectData Log subject data flag.
	 * @return Remote proxy instance.
	 * @throws ConfigurationException
	 */
    public RvrdProxy setLoggingParams(boolean connections,
    		boolean subjectInterest,
    		boolean subjectData) throws ConfigurationException;
}
