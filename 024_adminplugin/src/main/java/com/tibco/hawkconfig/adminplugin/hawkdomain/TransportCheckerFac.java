/*
 * Maps a Hawk domain's transport type to a newly built TransportChecker through one lazily created
 * factory instance.
 */
package com.tibco.hawkconfig.adminplugin.hawkdomain;

import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;

public class TransportCheckerFac {

    private static TransportCheckerFac instance;

    /**
     * @return global instance
     */
    public static synchronized TransportCheckerFac getInstance() {
        // Created under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            instance = new TransportCheckerFac();
        }
        return instance;
    }

    /**
     * @return a new transport checker
     * @param transportType 0 for RV, 1 for EMS
     */
    public TransportChecker newTransportChecker(int transportType) throws Exception {
        String clsNm = null;
        if (HawkDomain.RV_TRANSPORT == transportType) {
            clsNm = "com.tibco.hawkconfig.adminplugin.hawkdomain.tibrv.RVTransportChecker";
        } else if (HawkDomain.JMS_TRANSPORT == transportType) {
            clsNm = "com.tibco.hawkconfig.adminplugin.hawkdomain.tibems.JmsTransportChecker";
        } else {
            // Types other than RV and JMS are rejected before any class is loaded.
            throw new Exception("Invalid transport type " + transportType);
        }

        // The checker class is loaded by name at run time and a new checker is built on each call;
        // load or construction failures propagate to the caller.
        return (TransportChecker) Class.forName(clsNm).newInstance();
    }
}
