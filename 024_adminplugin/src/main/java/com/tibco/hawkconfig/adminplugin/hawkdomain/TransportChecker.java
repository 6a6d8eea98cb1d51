package com.tibco.hawkconfig.adminplugin.hawkdomain;

import com.tibco.hawkconfig.common.hawkdomain.HawkDomainData;

import java.util.Map;

/**
 * Checks one Hawk domain's transport settings, for example by opening a test connection; check()
 * reports failure by throwing.
 */
public interface TransportChecker {
    /**
     * 
     * Check the data, e.g., test the connection
     * 
     * @param properties properties for the operation
     * @param domainData the details
     */
    public void check(Map properties, HawkDomainData domainData) throws Exception;

    /**
     * Clean up and release resources
     */
    public void shutdown();

}
