package com.tibco.tibrv.config;

import java.util.HashMap;
import java.util.Map;

/**
 * One of the four certificate slots of a daemon. Its uses are a bit mask: 1 HTTPS, 2 routers to
 * routers, 4 daemon to clients.
 */
public class CertificateSlot {

    SecurityFacade parent;
    private int index;
    private int uses;
    private String pathname;
    private String text;

    /**
     * The index is not checked against the four slots here.
     */
    CertificateSlot(SecurityFacade parent, int index, int uses, String pathname, String text) {
        this.parent = parent;
        this.index = index;
        this.uses = uses;
        this.pathname = pathname;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Bits add up: 5 means HTTPS and daemon to clients (1 + 4).
     */
    public int getUses() {
        return uses;
    }

    /**
     * The file the certificate was loaded from, or null.
     */
    public String getPathname() {
        return pathname;
    }

    /**
     * The certificate in PEM form, or null when the slot is empty.
     */
    public String getText() {
        return text;
    }

    /**
     * Loads the certificate and its private key from a file the daemon can read.
     */
    public CertificateSlot setFromFile(String pathname, String password) throws ConfigurationException {
        Map params = new HashMap();
        params.put("pathname", pathname);
        // Local state changes only after the daemon accepted; on error the old value stays.
        store(params, password);
        // Only the field for the source used is updated.
        this.pathname = pathname;
        return this;
    }

    /**
     * Loads the certificate and its private key from PEM text.
     */
    public CertificateSlot setFromText(String text, String password) throws ConfigurationException {
        Map params = new HashMap();
        params.put("text", text);
        store(params, password);
        this.text = text;
        return this;
    }

    private void store(Map params, String password) throws ConfigurationException {
        // The slot index is sent as decimal text.
        params.put("SLOT", String.valueOf(index));
        // A null password is sent as an empty string.
        params.put("password", password == null ? "" : password);
        try {
            DaemonFacade.checkForErrors(parent.parent.requestHandler.submitRequest("Set Certificate", params));
        } catch (ConfigurationException e) {
            parent.debug(e);
            throw e;
        }
    }
}
