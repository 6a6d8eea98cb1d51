/*
 * A TransportChecker that tests nothing: check returns without reading its arguments and so never
 * throws, and shutdown is empty because no connection or other resource is ever held.
 */
package com.tibco.hawkconfig.adminplugin.hawkdomain.tibas;

import com.tibco.hawkconfig.adminplugin.hawkdomain.TransportChecker;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomainData;

import java.util.Map;

public class ASTransportChecker implements TransportChecker {

    /**
     * @see com.tibco.hawkconfig.adminplugin.hawkdomain.TransportChecker#check(java.util.Map,
     *      HawkDomainData)
     */
    public void check(Map properties, HawkDomainData domainData) {
    }

    /**
     * @see com.tibco.hawkconfig.adminplugin.hawkdomain.TransportChecker#shutdown()
     */
    public void shutdown() {
    }
}
