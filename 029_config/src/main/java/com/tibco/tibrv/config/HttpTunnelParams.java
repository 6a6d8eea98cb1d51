/*
 * Turns the agent's HTTP tunnel settings, which arrive as page text, into one boolean and nine
 * ints when it is constructed. The getters only read back the stored values.
 */
package com.tibco.tibrv.config;

/**
 * HTTP tunnel parameters of the agent. A status starting with "enabled" means the tunnel is on.
 */
public class HttpTunnelParams {

    private boolean enabled;
    private int port;
    private int clientTimeout;
    private int pingInterval;
    private int maxClientQueue;
    private int maxQueueSize;
    private int activeFlush;
    private int inactiveFlush;
    private int requestFlush;
    private int maxProxyBuffer;

    HttpTunnelParams(String status, String port, String clientTimeout, String pingInterval,
            String maxClientQueue, String maxQueueSize, String activeFlush, String inactiveFlush,
            String requestFlush, String maxProxyBuffer) {
        // A null status counts as disabled, and the prefix test is case-sensitive, so a status of
        // "Enabled" gives false while "enabled" followed by anything gives true.
        this.enabled = status != null && status.startsWith("enabled");
        // Each number is trimmed before parsing, so " 7580 " gives 7580. A null or non-numeric
        // value throws NullPointerException or NumberFormatException out of the constructor, not a
        // ConfigurationException.
        this.port = Integer.parseInt(port.trim());
        this.clientTimeout = Integer.parseInt(clientTimeout.trim());
        this.pingInterval = Integer.parseInt(pingInterval.trim());
        this.maxClientQueue = Integer.parseInt(maxClientQueue.trim());
        this.maxQueueSize = Integer.parseInt(maxQueueSize.trim());
        this.activeFlush = Integer.parseInt(activeFlush.trim());
        this.inactiveFlush = Integer.parseInt(inactiveFlush.trim());
        this.requestFlush = Integer.parseInt(requestFlush.trim());
        this.maxProxyBuffer = Integer.parseInt(maxProxyBuffer.trim());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPort() {
        return port;
    }

    public int getClientTimeout() {
        return clientTimeout;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public int getMaxClientQueue() {
        return maxClientQueue;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public int getActiveFlush() {
        return activeFlush;
    }

    public int getInactiveFlush() {
        return inactiveFlush;
    }

    public int getRequestFlush() {
        return requestFlush;
    }

    public int getMaxProxyBuffer() {
        return maxProxyBuffer;
    }
}
