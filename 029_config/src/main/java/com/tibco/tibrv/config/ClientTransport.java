/*
 * Records one client transport in three parts: the constructor arguments, a string map of details
 * filled by setDetails, and an ordered list of subscription subjects that addSubscription appends
 * to. Code in the package builds it through these two setters, which return this so calls can be
 * chained. Code outside the package reads it only through the getters.
 */
package com.tibco.tibrv.config;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ClientTransport {
    private String description;

    private String username;

    static final int UNSPECIFIED = -1;

    private int service;

    private String id;

    /**
     * Keyed by the fixed names in setDetails. The host, port, pid and subscriptions keys exist
     * only when their argument was non-null; the other keys are always present after setDetails.
     */
    private Map details;

    private LinkedList subscriptions;

    ClientTransport(String desc, String user, int svc, String identifier) {
        description = desc;
        username = user;
        service = svc;
        id = identifier;
        details = new HashMap();
        subscriptions = new LinkedList();
    }

    public String getDescription() {
        return description;
    }

    public String getUsername() {
        return username;
    }

    public int getService() {
        return service;
    }

    public String getIdentifier() {
        return id;
    }

    /**
     * Returns the live map, so a caller's changes show up in later reads.
     */
    public Map getDetails() {
        return details;
    }

    /**
     * Copies the subjects into a new array in insertion order; an empty list gives a zero-length
     * array.
     */
    public String[] getSubscriptions() {
        return (String[]) subscriptions.toArray(new String[0]);
    }

    LinkedList getSubscriptionList() {
        return subscriptions;
    }

    ClientTransport setDetails(String description, String user, String service, String host, String port,
            String pid, String serialNumber, String expiration, String identifier, String version, String subjects) {
        details.put("description", description);
        details.put("user", user);
        details.put("service", service);
        if (host != null) {
            details.put("host", host);
        }
        if (port != null) {
            details.put("port", port);
        }
        if (pid != null) {
            details.put("pid", pid);
        }
        details.put("serialNumber", serialNumber);
        details.put("expiration", expiration);
        details.put("identifier", identifier);
        details.put("version", version);
        if (subjects != null) {
            details.put("subscriptions", subjects);
        }
        return this;
    }

    ClientTransport addSubscription(String subject) {
        subscriptions.add(subject);
        return this;
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();

        return sb.toString();
    }
}
