/*
 * Stores a component's identity and runtime details in the inherited tube map under fixed keys.
 * The first five values are always put, so their getters return whatever the constructor received.
 * The last four are put only when non-null, and their getters throw UnsupportedOperationException
 * when the key is absent. This separates an item that was never supplied from one that was.
 */
package com.tibco.tibrv.config;

public class ComponentInformation extends DataTube {
    private static final String COMPONENT_NAME = "name";
    private static final String VERSION = "version";
    private static final String LICENSE_TICKET = "licenseTicket";
    private static final String HOSTNAME = "hostname";
    private static final String IP_ADDRESS = "ipAddress";
    private static final String PROCESS_ID = "processID";
    private static final String MANAGED = "managed";
    private static final String CONTROL = "controlChannel";
    private static final String INBOX_PORT = "inboxPort";

    /**
     * A null in any of the last four arguments leaves that key out of the tube, which later makes
     * its getter throw. The first five arguments are put without a check.
     */
    ComponentInformation(String name, String version, String ticket, String hostname, String address,
            String processId, String managed, String control, String inboxPort) {
        tube.put(COMPONENT_NAME, name);
        tube.put(VERSION, version);
        tube.put(LICENSE_TICKET, ticket);
        tube.put(HOSTNAME, hostname);
        tube.put(IP_ADDRESS, address);
        if (processId != null) {
            tube.put(PROCESS_ID, processId);
        }
        if (managed != null) {
            tube.put(MANAGED, managed);
        }
        if (control != null) {
            tube.put(CONTROL, control);
        }
        if (inboxPort != null) {
            tube.put(INBOX_PORT, inboxPort);
        }
    }

    public String getName() {
        // The cast relies on the constructor having put only strings under these keys.
        return (String) tube.get(COMPONENT_NAME);
    }

    public String getVersion() {
        return (String) tube.get(VERSION);
    }

    public String getLicenseTicket() {
        return (String) tube.get(LICENSE_TICKET);
    }

    public String getHostname() {
        return (String) tube.get(HOSTNAME);
    }

    public String getIpAddress() {
        return (String) tube.get(IP_ADDRESS);
    }

    /**
     * containsKey decides here rather than a null test, so only a key that was never put triggers
     * the exception.
     */
    public String getProcessID() {
        if (!tube.containsKey(PROCESS_ID)) {
            throw new UnsupportedOperationException("This information is not available with this version of the component.");
        }
        return (String) tube.get(PROCESS_ID);
    }

    public String getManaged() {
        if (!tube.containsKey(MANAGED)) {
            throw new UnsupportedOperationException("This information is not available with this version of the component.");
        }
        return (String) tube.get(MANAGED);
    }

    public String getControlChannel() {
        if (!tube.containsKey(CONTROL)) {
            throw new UnsupportedOperationException("This information is not available with this version of the component.");
        }
        return (String) tube.get(CONTROL);
    }

    public String getInboxPort() {
        if (!tube.containsKey(INBOX_PORT)) {
            throw new UnsupportedOperationException("This information is not available with this version of the component.");
        }
        return (String) tube.get(INBOX_PORT);
    }
}
