/*
 * Holds the three switches of a routing daemon's logging filter, fixed at construction. The
 * getters are named after the switches themselves, without get or is prefixes.
 */
package com.tibco.tibrv.config;

/**
 * The logging filter of a routing daemon.
 */
public class LoggingParams {

    private boolean connections;
    private boolean subjectInterest;
    private boolean subjectData;

    LoggingParams(boolean connections, boolean subjectInterest, boolean subjectData) {
        this.connections = connections;
        this.subjectInterest = subjectInterest;
        this.subjectData = subjectData;
    }

    public boolean connections() {
        return connections;
    }

    public boolean subjectInterest() {
        return subjectInterest;
    }

    public boolean subjectData() {
        return subjectData;
    }
}
