package com.tibco.tibrv.config;

/**
 * The RvgdInformation is a subclass of the {@link RvrdInformation}
 * class, dedicated to a gateway daemon.
 */
public class RvgdInformation extends RvrdInformation {

    RvgdInformation(String name,
    		String version,
    		String ticket,
    		String hostname,
    		String address,
    		String pid,
    		String username,
    		String clientPort,
    		String ipcPathname,
    		String networkServices,
    		String routingNames,
    		String storeFile,
    		String managed,
    		String control,
    		String inboxPort) {
    	// Every value is passed unchanged to RvrdInformation. No field is added, so all getters
    	// are those of RvrdInformation.
    	super(name, version, ticket, hostname, address, pid, username, clientPort, ipcPathname,
    			networkServices, routingNames, storeFile, managed, control, inboxPort);
    }
}
