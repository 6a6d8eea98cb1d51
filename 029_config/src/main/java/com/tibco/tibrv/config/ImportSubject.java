package com.tibco.tibrv.config;

/**
 * A subject imported into a local network interface, with its import weight.
 */
public class ImportSubject {

    private String subject;
    private int weight;

    /**
     * Held as read; the weight is not range-checked.
     */
    ImportSubject(String subject, int weight) {
        this.subject = subject;
        this.weight = weight;
    }

    public String getSubject() {
        return subject;
    }

    public int getWeight() {
        return weight;
    }
}
