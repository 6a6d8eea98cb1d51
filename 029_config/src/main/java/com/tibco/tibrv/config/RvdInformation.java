package com.tibco.tibrv.config;

/**
 * The RvdInformation is a subclass of the {@link ComponentInformation}
 * class. This specialization is dedicated to represent a rvd-component
 * accordingly. 
 *
 */
public class RvdInformation extends ComponentInformation {

	/*
	 * Helper constant in case of errors turning into N/A values.
	 */
	private final static int UNKNOWN = -1;
	
    /**
     * Keys in the shared tube map; they must not clash with keys used by ComponentInformation.
     */
    private final static String USERNAME = "username";

    private final static String CLIENT_PORT = "clientPort";

    private final static String IPC_PATHNAME = "ipcPathname";

    private final static String NETWORK_SERVICES = "networkServices";

    RvdInformation(String name,
    		String context,
    		String host,
    		String ip,
    		String port,
    		String pid,
    		String username,
    		String clientPort,
    		String ipcPathname,
    		String networkServices,
    		String daemonVersion,
    		String managed,
    		String startTime) {
    	super(name, context, host, ip, port, pid, daemonVersion, managed, startTime);
	    // create and add specialized fields to RvdInformation
		tube.put(USERNAME, username);
		try {
			// The literal "N/A", like any other non-numeric port, becomes -1.
			if ("N/A".equals(clientPort)) tube.put(CLIENT_PORT, new Integer(UNKNOWN));
			else tube.put(CLIENT_PORT, new Integer(clientPort));
		} catch (NumberFormatException nfe) { tube.put(CLIENT_PORT, new Integer(UNKNOWN)); }
		// convert N/A strings
		if (ipcPathname == null) tube.put(IPC_PATHNAME, "N/A");
		else tube.put(IPC_PATHNAME, ipcPathname);
		try {
			// A NumberFormatException on a conversion stores -1 for that key only.
			if (networkServices != null) tube.put(NETWORK_SERVICES, new Integer(networkServices));
			else tube.put(NETWORK_SERVICES, new Integer(UNKNOWN));
		} catch (NumberFormatException nfe) { tube.put(NETWORK_SERVICES, new Integer(UNKNOWN)); }
    }
    /**
     * Provides the owner of this RVD component.
     * 
     * @return Owner user name of this RVD component.
     */
    public String getUsername() {
        return (String) tube.get(USERNAME);
    }

    /**
     * Provides the TCP port number of the client transport.
     * 
     * @return TCP port number of the client transport, -1 if the
     * 		corresponding field is N/A.
     */
    public int getClientPort() {
    	// The port is always stored at construction, -1 if it could not be parsed.
    	return ((Integer) tube.get(CLIENT_PORT)).intValue();
    }
    
    /**
     * Provides the pathname of the local Unix Domain Socket used as
     * an IPC transport.
     * 
     * @return A pathname of the IPC file, "N/A" if the corresponding
     * 		field is missing.
     */
    public String getIPCPathname() {
        return (String) tube.get(IPC_PATHNAME);
    }

    /**
     * Provides the number of currently supported services of this
     * RVD representation.
     * 
     * @return Number of services provided by this RVD component,
     * 		-1 if the corresponding field is missing.
     */
    public int getNetworkServicesCount() {
    	// The count is always stored at construction, -1 if it could not be parsed.
    	return ((Integer) tube.get(NETWORK_SERVICES)).intValue();
    }
}
