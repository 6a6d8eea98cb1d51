package com.tibco.tibrv.config;

/**
 * The RvsdInformation is a subclass of the {@link RvdInformation}
 * class, dedicated to a secure daemon: it adds the store file.
 */
public class RvsdInformation extends RvdInformation {

    private final static String STORE_FILE = "storeFile";

    RvsdInformation(String name,
    		String version,
    		String ticket,
    		String hostname,
    		String address,
    		String pid,
    		String username,
    		String clientPort,
    		String ipcPathname,
    		String networkServices,
    		String storeFile,
    		String managed,
    		String control,
    		String inboxPort) {
    	// RvdInformation takes no store file, so it is stored here after the super call.
    	super(name, version, ticket, hostname, address, pid, username, clientPort, ipcPathname,
    			networkServices, managed, control, inboxPort);
	    // Stored even when null, so getStoreFilePath returns whatever was passed.
	    tube.put(STORE_FILE, storeFile);
    }

    /**
     * Provides the pathname of the store file of this secure daemon.
     */
    public String getStoreFilePath() {
        return (String) tube.get(STORE_FILE);
    }
}
