/*
 * Holds the agent's listen port and service as ints parsed from page text, and its network and
 * daemon as the text given.
 */
package com.tibco.tibrv.config;

/**
 * Connection parameters of the agent: its listen port and the transport it opens.
 */
public class RvaNetworkParams {

    private int listenPort;
    private int service;
    private String network;
    private String daemon;

    RvaNetworkParams(String listenPort, String service, String network, String daemon) {
        // Values are trimmed before parsing, and a null or non-numeric value makes the constructor
        // throw instead of storing a default.
        this.listenPort = Integer.parseInt(listenPort.trim());
        this.service = Integer.parseInt(service.trim());
        this.network = network;
        this.daemon = daemon;
    }

    public int getListenPort() {
        return listenPort;
    }

    public int getService() {
        return service;
    }

    public String getNetwork() {
        return network;
    }

    public String getDaemon() {
        return daemon;
    }
}
