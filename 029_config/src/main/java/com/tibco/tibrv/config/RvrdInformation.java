package com.tibco.tibrv.config;

/**
 * The RvrdInformation is a subclass of the {@link RvdInformation}
 * class. This specialization is dedicated to represent a rvrd-component
 * accordingly. 
 *
 */
public class RvrdInformation extends RvdInformation {

	/*
	 * Helper constant in case of errors turning into N/A values.
	 */
	private final static int UNKNOWN = -1;

	private final static String ROUTING_NAMES = "routingNames";

    private final static String STORE_FILE = "storeFile";

    /**
     * Routing names and store file are added on top of the fields stored by RvdInformation.
     */
    RvrdInformation(String name,
    		String context,
    		String host,
    		String ip,
    		String port,
    		String pid,
    		String username,
    		String clientPort,
    		String ipcPathname,
    		String networkServices,
    		String routingNames,
    		String storeFile,
    		String daemonVersion,
    		String managed,
    		String startTime) {
    	super(name, context, host, ip, port, pid, username, clientPort, ipcPathname,
    			networkServices, daemonVersion, managed, startTime);
	    // create and add specialized fields to RvrdInformation
		try {
			// On a bad or missing count the key is set to UNKNOWN, which getRoutingNamesCount
			// then returns.
			tube.put(ROUTING_NAMES, new Integer(routingNames));
		} catch (NumberFormatException nfe) { tube.put(ROUTING_NAMES, new Integer(UNKNOWN)); }
	    // Stored even when null, with no "N/A" substitution.
	    tube.put(STORE_FILE, storeFile);
    }
    /**
     * Provides the number of currently supported routing names
     * of this RVRD representation.
     * 
     * @return Number of routing names of this RVRD component.
     */
    public int getRoutingNamesCount() {
    	return ((Integer) tube.get(ROUTING_NAMES)).intValue();
    }
    /**
     * Provides the pathname of the StoreFile used to persist subject
     * mapping information during reconnects and restarts.
     * 
     * @return StoreFile pathname.
     */
    public String getStoreFilePath() {
        return (String) tube.get(STORE_FILE);
    }
}
