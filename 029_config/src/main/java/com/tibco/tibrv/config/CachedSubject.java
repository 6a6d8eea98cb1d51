/*
 * Holds one cached subject as read from the cache's page: its name, its storage method, its size
 * and counters, and its cached fields. Every value is set once in the constructor and only read
 * afterwards, and only code in this package can build one, since the constructor is
 * package-private.
 */
package com.tibco.tibrv.config;

/**
 * A subject held by the cache, with its storage method (0 replace, 1 merge), its counters and its
 * cached fields.
 */
public final class CachedSubject {
    private String subject;
    private int storageMethod;
    private int messageSize;
    private int updatesApplied;
    private int initialValuesServed;
    private CachedField[] fields;

    CachedSubject(String subject, int storageMethod, int messageSize, int updatesApplied,
            int initialValuesServed, CachedField[] fields) {
        this.subject = subject;
        this.storageMethod = storageMethod;
        this.messageSize = messageSize;
        this.updatesApplied = updatesApplied;
        this.initialValuesServed = initialValuesServed;
        this.fields = fields;
    }

    public String getSubject() {
        return subject;
    }

    public int getStorageMethod() {
        return storageMethod;
    }

    public int getMessageSize() {
        return messageSize;
    }

    public int getUpdatesApplied() {
        return updatesApplied;
    }

    public int getInitialValuesServed() {
        return initialValuesServed;
    }

    /**
     * Returns the stored array itself, not a copy, so a change to its elements is seen by every
     * holder of this object.
     */
    public CachedField[] getFields() {
        return fields;
    }
}
