package com.tibco.uac.monitor;

/**
 * Access to the monitor server of this process.
 */
public class MonitorHome {
    /** The monitor server, loaded by name: it is part of the server, not of this library. */
    private static final String MONITOR_SERVER_CLASS = "com.tibco.uac.monitor.server.MonitorServer";

    /**
     * The Hawk console of the server's domain, or null while there is none.
     */
    public static <T> T getHawkConsole() {
        // The class is looked up by name, so a missing server or a failed call gives null.
        try {
            // The cast is unchecked; a wrong type fails where the caller uses the result.
            return (T)Class.forName(MONITOR_SERVER_CLASS).getMethod("getConsole").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
