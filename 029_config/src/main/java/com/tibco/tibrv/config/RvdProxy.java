package com.tibco.tibrv.config;

/**
 * RvdProxy is a read-only access to the state of RVD representation.
 * 
 */
public interface RvdProxy extends DaemonProxy {
	
    /**
     * Fetches client transports of this RVD representation.
     * 
     * @return All currently connected clients to this RVD component.
     * @throws ConfigurationException
     */
    public ClientTransport[] getClientTransports() throws ConfigurationException;
    
    /**
     * Fetches all active services of this RVD component.
     * 
     * @return All currently informed services of this RVD component.
     * @throws ConfigurationException
     */
    public Service[] getServices() throws ConfigurationException;
    
    /**
     * Fetches current subscribed subjects from this RVD component.
     * 
     * @return Subject mappings of this RVD component.
     * @throws ConfigurationException
     */
    public SubjectMap[] getSubjectMaps() throws ConfigurationException;
    
    /**
     * Fetches current all port map entries from this RVD component.
     * 
     * @return Port map of this RVD component.
     * @throws ConfigurationException
     */
    public PortMap getPortMap() throws ConfigurationException;
}
