/*
 * Stores the cache's transport values in DataTube's ordered map and skips any that are null. As a
 * result, getAsMap returns only the reported keys, in service, network, daemon order.
 */
package com.tibco.tibrv.config;

/**
 * Transport parameters of the cache; only the values the page reported are in the map.
 */
public class RvcacheNetworkParams extends DataTube {

    /**
     * These keys double as the names that getAsMap exposes. A getter returns null for a value the
     * page did not report.
     */
    private static final String SERVICE = "service";
    private static final String NETWORK = "network";
    private static final String DAEMON = "daemon";

    RvcacheNetworkParams(String service, String network, String daemon) {
        if (service != null)
            tube.put(SERVICE, service);
        if (network != null)
            tube.put(NETWORK, network);
        if (daemon != null)
            tube.put(DAEMON, daemon);
    }

    public String getService() {
        return (String) tube.get(SERVICE);
    }

    public String getNetwork() {
        return (String) tube.get(NETWORK);
    }

    public String getDaemon() {
        return (String) tube.get(DAEMON);
    }
}
