/*
 * Holds one service's subject map summary, set at construction, plus its subject list. The list
 * stays empty until fetchEntries reads it through the daemon's request handler.
 */
package com.tibco.tibrv.config;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The subjects a managed daemon has mapped on one service.
 */
public class SubjectMap {

    RvdFacade parent;
    private short service;
    private Date lastUpdate;
    private int subscriptions;
    private int clientCount;
    /**
     * getSubjects returns an empty array, not null, until fetchEntries has run.
     */
    private String[] subjects = new String[0];

    SubjectMap(RvdFacade parent, short service, Date lastUpdate, int subscriptions, int clientCount) {
        this.parent = parent;
        this.service = service;
        this.lastUpdate = lastUpdate;
        this.subscriptions = subscriptions;
        this.clientCount = clientCount;
    }

    public short getService() {
        return service;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public int getSubscriptionCount() {
        return subscriptions;
    }

    public int getClientCount() {
        return clientCount;
    }

    /**
     * Returns the internal array itself, so changes made by a caller show up here.
     */
    public String[] getSubjects() {
        return subjects;
    }

    /*
     * Reads the subjects of this map.
     */
    void fetchEntries() throws ConfigurationException {
        List list = new LinkedList();
        Map params = new HashMap();
        // The service number is sent as the PORT parameter, in decimal.
        params.put("PORT", String.valueOf(service));
        PageParser pp = parent.parent.requestHandler.submitRequest("SubjectMap Entries", params);
        pp.nextPattern();
        Map tokens;
        while ((tokens = pp.retrieveNextTokens()) != null) {
            list.add((String) tokens.get("subject"));
        }
        // The list is replaced only after the whole page is read; if the request throws, the
        // previous array stays.
        subjects = (String[]) list.toArray(new String[0]);
    }
}
