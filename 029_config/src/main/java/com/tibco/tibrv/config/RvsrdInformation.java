package com.tibco.tibrv.config;

/**
 * The RvsrdInformation is a subclass of the {@link RvrdInformation}
 * class, dedicated to a secure routing daemon.
 */
public class RvsrdInformation extends RvrdInformation {

    RvsrdInformation(String name,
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
    	// Every value is passed unchanged to RvrdInformation. No field is added here.
    	super(name, version, ticket, hostname, address, pid, username, clientPort, ipcPathname,
    			networkServices, routingNames, storeFile, managed, control, inboxPort);
    }
}
