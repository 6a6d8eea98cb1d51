package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.RegexpWrapper;

/**
 * The NetworkServicePair class represents a remote-peer network interface bindings.
 */
public class NetworkServicePair {

    /**
     * A constant that identifies an unspecified constraint.
     */
    public static final int UNSPECIFIED = -1;

   // never null but can be ""
    private String network;

    private int service;

    /**
     * Retrieves the network (server) specification for the network interface.
     * @return the network
     */
    public String getNetwork() {
        return network;
    }

    /**
     * Retrieves the service (port) specification for the network interface.
     * @return the service
     */
    public int getService() {
        return service;
    }

    /**
     * Returns a string representation of this object.
     * @return the string description
     */
    @Override
    public String toString() {
        return toString(':');
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<network-service-pair");
        // Network is never null after init, so only the empty check matters.
        if (network != null && network.length()!=0) {
            sb.append(" network-specification=\"");
            sb.append(getNetwork());
            sb.append("\"");
        }
        if (service != NetworkServicePair.UNSPECIFIED) {
            sb.append(" service-port=\"");
            sb.append(getService());
            sb.append("\"");
        }
        sb.append(" />");
        return sb.toString();
    }


    /**
     * Initializes the object.
     * @param pair is a pair with ':' or '/' as separator
     */
    NetworkServicePair(String pair) throws IllegalArgumentException {
        // The character class also contains '|', so "a|7500" splits the same way as "a:7500".
        String[] toks = RegexpWrapper.split(pair, "[:|/]");
        // Exactly one separator is accepted; "a:b:c" or a value without a separator is rejected.
        if ( toks==null || toks.length != 2) { // cardinality is wrong
            throw new IllegalArgumentException(
                "networksServices values must be specified by \"network:service\"");
        }
        String network = toks[0];
        this.service = NetworkServicePair.UNSPECIFIED;
        try {
            int service = Integer.parseInt(toks[1]);
            init(network, service);
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                "Part after the \":\" i.e. service must be an integer");
        }
    }

    /**
     * Initializes the object.
     * @param network the network specification
     * @param service the service (port) specification
     */
    NetworkServicePair(String network, int service) {
        init(network,service);
    }

    void init(String nw, int se) {
        // Null and empty networks are both stored as "", so toString never prints "null".
        if (nw != null && nw.length()!=0) {
            this.network = nw;
        }
        else {
            this.network = "";
        }

        this.service = se;
    }

    String toString(char separator) {
        // An unspecified service prints as -1, e.g. "net:-1".
        return this.network + separator + String.valueOf(this.service);
    }
}
