/*
 * Carries the cache's fault tolerance settings as read from its page, fixed at construction and
 * exposed through getters. Only enabled is a boolean; the other six values stay as the text the
 * page gave.
 */
package com.tibco.tibrv.config;

/**
 * Fault tolerance parameters of the cache, as the page shows them.
 */
public class FaultToleranceParams {

    private boolean enabled;
    private String service;
    private String network;
    private String group;
    /**
     * Weight, heartbeat and activation are kept as text, even though
     * RvcacheProxy.setFaultToleranceParams takes them as an int and two doubles, so a caller
     * needing numbers must parse them.
     */
    private String weight;
    private String heartbeat;
    private String activation;

    FaultToleranceParams(boolean enabled, String service, String network, String group,
            String weight, String heartbeat, String activation) {
        this.enabled = enabled;
        this.service = service;
        this.network = network;
        this.group = group;
        this.weight = weight;
        this.heartbeat = heartbeat;
        this.activation = activation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getService() {
        return service;
    }

    public String getNetwork() {
        return network;
    }

    public String getGroup() {
        return group;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeartbeat() {
        return heartbeat;
    }

    public String getActivation() {
        return activation;
    }
}
