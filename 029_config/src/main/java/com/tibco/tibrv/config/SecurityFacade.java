/*
 * Reads and changes the security settings of a daemon: the administrator login, certificate slots
 * with their uses, and the valid use bits. Every reader submits "Security Configuration" and calls
 * nextPattern to reach its section. The administrator is in the first section, the valid uses in
 * the second and the slot rows in the third, so these readers depend on that order. useCredentials
 * only changes the login the parent's request handler attaches to requests. setCredentials changes
 * the login on the daemon first and then switches to it. printXml turns each slot's use bits into
 * named uses.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;

import java.io.PrintWriter;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * Transport level representation of the security functions of a daemon:
 * administrator login and certificate slots.
 * 
 */
class SecurityFacade extends Debuggable {

	/**
	 * Parent daemon.
	 */
    DaemonFacade parent;

    SecurityFacade(DaemonFacade p) {
        parent = p;
    }

    /**
     * Returns the administrator name, or an empty string when no administrator is set.
     */
    String getAdministratorUserName() throws ConfigurationException {
        // The first section must give a row; when it does not, the page is not the expected one
        // and FatalConfigurationException is thrown.
        PageParser pp = parent.requestHandler.submitRequest("Security Configuration", null);
        pp.nextPattern();
        Map tokens = pp.retrieveNextTokens();
        if (tokens == null)
            throw new FatalConfigurationException("The answer from the component is not valid.");
        return (String) tokens.get("administrator");
    }

    /**
     * Sends the given login with every following request; a null username sends none.
     */
    void useCredentials(String username, String password) throws ConfigurationException {
        if (username == null) {
            parent.requestHandler.useCredentials(null);
        } else {
            // A null password is sent as an empty one, converted to the char array that
            // PasswordAuthentication takes.
            parent.requestHandler.useCredentials(new PasswordAuthentication(username,
                    (password == null ? "" : password).toCharArray()));
        }
    }

    /**
     * Stores the administrator login on the daemon, then uses it for the following requests so
     * the session goes on. Null values remove the administrator.
     */
    void setCredentials(String username, String password) throws ConfigurationException {
        Map params = new HashMap();
        // Null values are sent as empty strings, and the same password is sent as both pass1 and
        // pass2.
        params.put("user", username == null ? "" : username);
        params.put("pass1", password == null ? "" : password);
        params.put("pass2", password == null ? "" : password);
        try {
            DaemonFacade.checkForErrors(parent.requestHandler.submitRequest("Set Administrator", params));
        } catch (ConfigurationException e) {
            debug(e);
            throw e;
        }
        // The client switches only after checkForErrors accepts the answer, so a rejected change
        // leaves the old login in use.
        useCredentials(username, password);
    }

    /**
     * Matches on each slot's own index, not its array position; when no slot matches,
     * ConfigurationException is thrown.
     */
    CertificateSlot getCertificateSlot(int index) throws ConfigurationException {
        CertificateSlot[] slots = getCertificateSlots();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].getIndex() == index)
                return slots[i];
        }
        throw new ConfigurationException("The requested certificate slot does not exist.");
    }

    /**
     * Returns the slots in page order; empty pathname and text become null.
     */
    CertificateSlot[] getCertificateSlots() throws ConfigurationException {
        List list = new LinkedList();
        PageParser pp = parent.requestHandler.submitRequest("Security Configuration", null);
        pp.nextPattern();
        pp.nextPattern();
        pp.nextPattern();
        Map tokens;
        while ((tokens = pp.retrieveNextTokens()) != null) {
            try {
                // A non-numeric or missing index or uses value aborts the whole read with
                // FatalConfigurationException, since parseInt(null) also throws
                // NumberFormatException.
                int index = Integer.parseInt((String) tokens.get("index"));
                int uses = Integer.parseInt((String) tokens.get("uses"));
                String pathname = (String) tokens.get("pathname");
                String text = (String) tokens.get("text");
                list.add(new CertificateSlot(this, index, uses,
                        pathname == null || pathname.length() == 0 ? null : pathname,
                        text == null || text.length() == 0 ? null : text));
            } catch (NumberFormatException e) {
                throw new FatalConfigurationException("The answer from the component is not valid.");
            }
        }
        return (CertificateSlot[]) list.toArray(new CertificateSlot[0]);
    }

    void setCertificateUses(int forHttps, int forRouters, int forDaemon) throws ConfigurationException {
        Map params = new HashMap();
        // Each slot number is sent as decimal text under its own parameter; the values are not
        // checked here, and a rejection is reported through checkForErrors.
        params.put("https", String.valueOf(forHttps));
        params.put("routers", String.valueOf(forRouters));
        params.put("daemon", String.valueOf(forDaemon));
        try {
            DaemonFacade.checkForErrors(parent.requestHandler.submitRequest("Set Certificate Uses", params));
        } catch (ConfigurationException e) {
            debug(e);
            throw e;
        }
    }

    int getValidUses() throws ConfigurationException {
        PageParser pp = parent.requestHandler.submitRequest("Security Configuration", null);
        pp.nextPattern();
        // Two nextPattern calls reach the section holding validUses; a missing row or non-numeric
        // value is fatal.
        pp.nextPattern();
        Map tokens = pp.retrieveNextTokens();
        if (tokens == null)
            throw new FatalConfigurationException("The answer from the component is not valid.");
        try {
            return Integer.parseInt((String) tokens.get("validUses"));
        } catch (NumberFormatException e) {
            throw new FatalConfigurationException("The answer from the component is not valid.");
        }
    }

    /*
     * Writes the certificate uses; certificates and passwords themselves are not written.
     */
    void printXml(PrintWriter writer, boolean configuration) throws ConfigurationException {
        if (!configuration) {
            writer.print("<security />");
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<security-parameters>");
        CertificateSlot[] slots = getCertificateSlots();
        String[] uses = { "HTTPS", "ROUTERS_TO_ROUTERS", "DAEMON_TO_CLIENTS" };
        for (int i = 0; i < slots.length; i++) {
            // Slots with no uses are left out of the output entirely.
            if (slots[i].getUses() == 0)
                continue;
            sb.append("<certificate index=\"").append(slots[i].getIndex()).append("\">");
            for (int u = 0; u < uses.length; u++) {
                // Bit u of the use mask selects uses[u], so bit 0 is HTTPS, bit 1 routers to
                // routers and bit 2 daemon to clients; for example, uses 5 (binary 101) writes
                // HTTPS and DAEMON_TO_CLIENTS.
                if ((slots[i].getUses() & (1 << u)) != 0)
                    sb.append("<use for=\"").append(uses[u]).append("\" />");
            }
            sb.append("</certificate>");
        }
        sb.append("</security-parameters>");
        writer.print(sb);
    }
}
