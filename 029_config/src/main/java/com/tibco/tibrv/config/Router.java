package com.tibco.tibrv.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class Router {

    private String name;
    private int maxBacklog;
    private int localNetworkInterfaceCount;
    private int neighborInterfaceCount;
    private Set localNetworkInterfaces;
    private Set neighborInterfaces;
    RvrdFacade parent;

    /**
     * Set the maximum amount of memory to be used for buffering unacknowledged
     * reliable messages (in megabytes).
     */
    public Router setMaxBacklog(int maxBacklog) throws ConfigurationException {
        this.maxBacklog = maxBacklog;
        storeMaxBacklog();
        return this;
    }

    /**
     * Get the name of this router.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the maximum amount of memory to be used for buffering unacknowledged
     * reliable messages (in megabytes).
     */
    public int getMaxBacklog() throws ConfigurationException {
        fetchMaxBacklog();
        return maxBacklog;
    }

    /**
     *  Get local network interfaces for this router.
     */
    public LocalNetworkInterface[] getLocalNetworkInterfaces() throws ConfigurationException {
        fetchLocalNetworkInterfaces();
        return (LocalNetworkInterface[]) localNetworkInterfaces.toArray(new LocalNetworkInterface[0]);
    }

    /**
     *  Get neighbor interfaces for this router.
     */
    public NeighborInterface[] getNeighborInterfaces() throws ConfigurationException {
        fetchNeighborInterfaces();
        return (NeighborInterface[]) neighborInterfaces.toArray(new NeighborInterface[0]);
    }

    /**
     * Add a local network interface to this router.
     *
     * @param localNetworkName Name of the local network.
     * @param service The service port, or -1.
     * @param networkSpecification May be NULL.
     * @param ha Whether the interface is highly available.
     * @param cost Cost of the interface.
     */
    public LocalNetworkInterface addLocalNetworkInterface(String localNetworkName, int service, String networkSpecification, boolean ha, int cost) throws ConfigurationException {
        return new LocalNetworkInterface(this, localNetworkName, service, networkSpecification, ha, cost, true);
    }

    /**
     * Add a local network interface to this router.
     *
     * @param localNetworkName Name of the local network.
     * @param service The service port, or -1.
     * @param networkSpecification May be NULL.
     * @param cost Cost of the interface.
     */
    public LocalNetworkInterface addLocalNetworkInterface(String localNetworkName, int service, String networkSpecification, int cost) throws ConfigurationException {
        return this.addLocalNetworkInterface(localNetworkName, service, networkSpecification, false, cost);
    }

    /**
     * Add an accept-any neighbor interface to this router.
     * With a daemon older than version 7.2, localHost must be NULL.
     *
     * @param cost Cost of the interface.
     */
    public NeighborInterface addAcceptAnyInterface(String localHost, int localPort, int cost, boolean compression) throws ConfigurationException {
        // "7.2".compareTo(version) is a plain lexicographic string comparison, so "7.2" <= "7.10"
        // is false; it orders versions correctly only while each part compared has the same number
        // of digits.
        if ( "7.2".compareTo(parent.parent.getComponentInformation().getVersion()) <= 0 || localHost == null ) {
            // Type code 0 is accept-any; a null localHost is replaced by the "<local_host>"
            // placeholder in addNeighborInterface.
            return this.addNeighborInterface(NeighborInterface.ACCEPT_ANY, localHost, localPort, null, NeighborInterface.NOT_APPLICABLE, null, cost, new Boolean(compression), false, null);
        }
        else {
            throw new UnsupportedOperationException("This operation is not supported by this version of the component.");
        }
    }

    /**
     * Add a passive neighbor interface to this router.
     * With a daemon older than version 7.2, localHost must be NULL. With
     * version 7.2 or later, compression is forced to TRUE when ssl is set.
     * @param remoteRouterName Name of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addPassiveInterface(String localHost, int localPort, String remoteRouterName, int cost, boolean compression, boolean ssl, String localNetworkName) throws ConfigurationException {
        // Before 7.2 a local host cannot be specified and is rejected; from 7.2 on, ssl forces
        // compression to true so the request matches what the daemon reads back.
        if ( "7.2".compareTo(parent.parent.getComponentInformation().getVersion()) > 0 ) {
            if ( localHost != null ) {
                throw new UnsupportedOperationException("This operation is not supported by this version of the component.");
            }
        } else if (ssl) {
            compression = true;
        }
        return this.addNeighborInterface(NeighborInterface.PASSIVE, localHost, localPort, null, NeighborInterface.NOT_APPLICABLE, remoteRouterName, cost, new Boolean(compression), ssl, localNetworkName);
    }

    /**
     * Add an active neighbor interface to this router.
     * With a daemon older than version 7.2, localHost must be NULL. With
     * version 7.2 or later, compression is forced to TRUE when ssl is set.
     * 
     * @param remoteHost Host of the remote router.
     * @param remotePort Port of the remote router.
     * @param remoteRouterName Name of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addActiveInterface(String localHost, int localPort, String remoteHost, int remotePort, String remoteRouterName, int cost, boolean compression, boolean ssl, String localNetworkName) throws ConfigurationException {
        if ( "7.2".compareTo(parent.parent.getComponentInformation().getVersion()) > 0 ) {
            if ( localHost != null ) {
                throw new UnsupportedOperationException("This operation is not supported by this version of the component.");
            }
        } else if (ssl) {
            compression = true;
        }
        return this.addNeighborInterface(NeighborInterface.ACTIVE, localHost, localPort, remoteHost, remotePort, remoteRouterName, cost, new Boolean(compression), ssl, localNetworkName);
    }

    /**
     * Add a seek-any neighbor interface to this router.
     *
     * @param remoteHost Host of the remote router.
     * @param remotePort Port of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addSeekAnyInterface(String remoteHost, int remotePort, int cost, boolean compression) throws ConfigurationException {
        // Seek-any has no local port, so -1 is passed; the type code is 3.
        return this.addNeighborInterface(NeighborInterface.SEEK_ANY, NeighborInterface.NOT_APPLICABLE, remoteHost, remotePort, null, cost, new Boolean(compression), false, null);
    }

    /**
     * Add an accept-any neighbor interface to this router.
     *
     * @param cost Cost of the interface.
     */
    public NeighborInterface addAcceptAnyInterface(int localPort, int cost, boolean compression) throws ConfigurationException {
        return this.addNeighborInterface(NeighborInterface.ACCEPT_ANY, localPort, null, NeighborInterface.NOT_APPLICABLE, null, cost, new Boolean(compression), false, null);
    }

    /**
     * Add an accept-any neighbor interface to this router.
     *
     * @param cost Cost of the interface.
     */
    public NeighborInterface addAcceptAnyInterface(int localPort, int cost) throws ConfigurationException {
        // A null compression leaves the setting unspecified rather than forcing it on or off.
        return this.addNeighborInterface(NeighborInterface.ACCEPT_ANY, localPort, null, NeighborInterface.NOT_APPLICABLE, null, cost, null, false, null);
    }

    /**
     * Add a passive neighbor interface to this router.
     *
     * @param remoteRouterName Name of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addPassiveInterface(int localPort, String remoteRouterName, int cost, boolean compression, boolean ssl, String localNetworkName) throws ConfigurationException {
        return this.addNeighborInterface(NeighborInterface.PASSIVE, localPort, null, NeighborInterface.NOT_APPLICABLE, remoteRouterName, cost, new Boolean(compression), ssl, localNetworkName);
    }

    /**
     * Add a passive neighbor interface to this router.
     *
     * @param remoteRouterName Name of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addPassiveInterface(int localPort, String remoteRouterName, int cost, boolean ssl, String localNetworkName) throws ConfigurationException {
        return this.addNeighborInterface(NeighborInterface.PASSIVE, localPort, null, NeighborInterface.NOT_APPLICABLE, remoteRouterName, cost, null, ssl, localNetworkName);
    }

    /**
     * Add an active neighbor interface to this router.
     * 
     * @param remoteHost Host of the remote router.
     * @param remotePort Port of the remote router.
     * @param remoteRouterName Name of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addActiveInterface(int localPort, String remoteHost, int remotePort, String remoteRouterName, int cost, boolean compression, boolean ssl, String localNetworkName) throws ConfigurationException {
        return this.addNeighborInterface(NeighborInterface.ACTIVE, localPort, remoteHost, remotePort, remoteRouterName, cost, new Boolean(compression), ssl, localNetworkName);
    }

    /**
     * Add an active neighbor interface to this router.
     * 
     * @param remoteHost Host of the remote router.
     * @param remotePort Port of the remote router.
     * @param remoteRouterName Name of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addActiveInterface(int localPort, String remoteHost, int remotePort, String remoteRouterName, int cost, boolean ssl, String localNetworkName) throws ConfigurationException {
        return this.addNeighborInterface(NeighborInterface.ACTIVE, localPort, remoteHost, remotePort, remoteRouterName, cost, null, ssl, localNetworkName);
    }

    /**
     * Add a seek-any neighbor interface to this router.
     *
     * @param remoteHost Host of the remote router.
     * @param remotePort Port of the remote router.
     * @param cost Cost of the interface.
     */
    public NeighborInterface addSeekAnyInterface(String remoteHost, int remotePort, int cost) throws ConfigurationException {
        return this.addNeighborInterface(NeighborInterface.SEEK_ANY, NeighborInterface.NOT_APPLICABLE, remoteHost, remotePort, null, cost, null, false, null);
    }

    /**
     * Reset the maximum backlog to 0 and store it.
     */
    public Router clearMaxBacklog() throws ConfigurationException {
        this.maxBacklog = 0;
        storeMaxBacklog();
        return this;
    }

    /**
     * Remove a local network interface from this router.
     * @param localNetworkName Name of the local network.
     */
    public Router removeLocalNetworkInterface(String localNetworkName) throws ConfigurationException {
        deleteLocalNetworkInterface(localNetworkName);
        return this;
    }

    /**
     * Remove local network interfaces from this router.
     * @param localNetworkNames Names of the local networks.
     */
    public Router removeLocalNetworkInterfaces(String[] localNetworkNames) throws ConfigurationException {
        deleteLocalNetworkInterfaces(localNetworkNames);
        return this;
    }

    /**
     * Remove a neighbor interface from this router.
     * @param interfaceId Id of the neighbor interface.
     */
    public Router removeNeighborInterface(String interfaceId) throws ConfigurationException {
        deleteNeighborInterface(interfaceId);
        return this;
    }

    /**
     * Remove neighbor interfaces from this router.
     * @param interfaceIds Ids of the neighbor interfaces.
     */
    public Router removeNeighborInterfaces(String[] interfaceIds) throws ConfigurationException {
        deleteNeighborInterfaces(interfaceIds);
        return this;
    }

    /**
     * Output XML representation of this element.
     */
    public String toXml() throws ConfigurationException {
        StringBuffer buffer = new StringBuffer();
        // getName and getMaxBacklog are called in order; the backlog is fetched from the daemon at
        // this point, so building the XML makes several requests.
        buffer.append("<router name=\"").append(getName()).append("\" maximum-backlog=\"").append(getMaxBacklog()).append("\">");
        NeighborInterface[] neighborInterfaces = this.getNeighborInterfaces();
        // The getters never return null, so this guard only protects against a change in them.
        int neighborInterfacesLength = neighborInterfaces == null ? 0 : neighborInterfaces.length;
        for ( int n = 0; n < neighborInterfacesLength; n++ )
            buffer.append(neighborInterfaces[n].toXml());
        LocalNetworkInterface[] localNetworkInterfaces = this.getLocalNetworkInterfaces();
        int localNetworkInterfacesLength = localNetworkInterfaces == null ? 0 : localNetworkInterfaces.length;
        for ( int l = 0; l < localNetworkInterfacesLength; l++ )
            buffer.append(localNetworkInterfaces[l].toXml());
        buffer.append("</router>");
        return buffer.toString();
    }

    /**
     * Creates a handle to a router that already exists; nothing is sent to the daemon here.
     */
    Router(RvrdFacade parent, String name) throws ConfigurationException {
        this.parent = parent;
        this.name = name;
    }

    /**
     * The counts are only stored and are not read by the fetch methods, which always reload from
     * the daemon.
     */
    Router(RvrdFacade parent, String name, int localNetworkInterfaceCount, int neighborInterfaceCount) {
        this.parent = parent;
        this.name = name;
        this.localNetworkInterfaceCount = localNetworkInterfaceCount;
        this.neighborInterfaceCount = neighborInterfaceCount;
    }

    private void fetchMaxBacklog() throws ConfigurationException {
        Map params = new HashMap();
        params.put("ROUTER_NAME",this.name);
        try {
            PageParser parser = parent.parent.requestHandler.submitRequest("Router Parameters Configuration", params);

            /* skip to next set of tokens and retrieve them. */
            parser.nextPattern();
            Map tokens = null, cmdTokens = null;
            if ( (tokens = parser.retrieveNextTokens()) != null ) {
                String backlogLimit = (String) tokens.get("backlogLimit");
                try {
                    // A non-numeric backlog limit leaves maxBacklog at its previous value, which
                    // is 0 if it was never fetched or set.
                    this.maxBacklog = Integer.parseInt(backlogLimit);
                } catch ( NumberFormatException e ) {}
            } else
                DaemonFacade.checkForErrors(parser);
        } catch ( ConfigurationException e ) {
            parent.debug(e);
            throw e;
        }
    }

    private void storeMaxBacklog() throws ConfigurationException {
        Map params = new HashMap();
        params.put("ROUTER_NAME",this.name);
        // The limit is always submitted as enabled, so clearing the backlog stores an explicit
        // limit of 0 rather than unchecking the limit.
        params.put("memory_limit","checked");
        params.put("limit_value",String.valueOf(this.maxBacklog));
        
        try {
            PageParser parser = parent.parent.requestHandler.submitRequest("Router Parameters Configuration (Submit)", params);
            DaemonFacade.checkForErrors(parser);
        } catch ( ConfigurationException e ) {
            parent.debug(e);
            throw e;
        }
    }

    private void fetchLocalNetworkInterfaces() throws ConfigurationException {
        // The set is rebuilt on every fetch, so each getter call reflects the daemon's current
        // state rather than earlier additions made through this object.
        this.localNetworkInterfaces = new HashSet();
        Map params = new HashMap();
        params.put("ROUTER_NAME",name);
        try {
            PageParser parser = parent.parent.requestHandler.submitRequest("Local Network Interfaces", params);

            /* skip to next set of tokens and retrieve them. */
            parser.nextPattern();
            Map tokens = null, cmdTokens = null;
            while ( (tokens = parser.retrieveNextTokens()) != null ) {
                try {
                    String localNetworkName = (String) tokens.get("localNetworkName");
                    // An empty service column becomes -1, the same "no service" value callers pass
                    // to addLocalNetworkInterface. A missing service or networkSpecification token
                    // throws NullPointerException, which is not caught here.
                    int service = "".equals(((String) tokens.get("service")).trim()) ? LocalNetworkInterface.UNSPECIFIED : Integer.parseInt(((String) tokens.get("service")).trim());
                    String networkSpecification = null;
                    if ( !"".equals(((String) tokens.get("networkSpecification")).trim()) )
                        networkSpecification = ((String) tokens.get("networkSpecification")).trim();
                    // Only the exact string "yes" sets ha; any other value, including null, reads
                    // as false.
                    boolean ha = "yes".equals((String) tokens.get("ha"));
                    int cost = Integer.parseInt((String) tokens.get("cost"));
                    LocalNetworkInterface localNetworkInterface = new LocalNetworkInterface(this, localNetworkName, service, networkSpecification, ha, cost, false);
                    this.localNetworkInterfaces.add(localNetworkInterface);
                } catch ( NumberFormatException e ) {
                    e.printStackTrace();
                }
            }
        } catch ( ConfigurationException e ) {
            parent.debug(e);
            throw e;
        }
    }

    private void fetchNeighborInterfaces() throws ConfigurationException {
        // Replaced on each fetch for the same reason as the local network set.
        this.neighborInterfaces = new HashSet();
        Map params = new HashMap();
        params.put("ROUTER_NAME",name);
        params.put("INTERFACE_TYPE","A");

        try {
            PageParser parser = parent.parent.requestHandler.submitRequest("Neighbor Interfaces Configuration", params);

            /* skip to next set of tokens and retrieve them. */
            parser.nextPattern();
            Map tokens = null, cmdTokens = null;
            while ( (tokens = parser.retrieveNextTokens()) != null ) {
                try {
                    String interfaceId = (String) tokens.get("interfaceId");
                    String localRouterName = (String) tokens.get("localRouterName");
                    // The local host arrives HTML-escaped, so a value such as "&lt;local_host&gt;"
                    // becomes "<local_host>", the same placeholder used when new interfaces are
                    // created without a host.
                    String localHost = ((String) tokens.get("localHost")).replaceAll("&lt;","<").replaceAll("&gt;",">");
                    String localPort = (String) tokens.get("localPort");

                    String remoteRouterName = (String) tokens.get("remoteRouterName");
                    String remoteHost = (String) tokens.get("remoteHost");
                    String remotePort = (String) tokens.get("remotePort");
                    Boolean compression = null;
                    String strCompression = (String) tokens.get("compression");
                    // Before 7.2 a missing compression token stays null, meaning unspecified; from
                    // 7.2 on it becomes FALSE, so callers see a definite value on newer daemons
                    // only.
                    if ("7.2".compareTo(parent.parent.getComponentInformation().getVersion()) > 0) {
                        compression = strCompression == null ? null : new Boolean("yes".equals(strCompression));
                    } else {
                        compression = strCompression == null ? Boolean.FALSE : new Boolean("yes".equals(strCompression));
                    }
                    String strSsl = (String) tokens.get("ssl");
                    boolean ssl = strSsl == null ? false : "yes".equals(strSsl);

                    // from version 7.2 on, ssl connections are always compressed
                    if (ssl && "7.2".compareTo(parent.parent.getComponentInformation().getVersion()) <= 0)
                        compression = Boolean.TRUE;

                    int cost = Integer.parseInt((String) tokens.get("cost"));

                    // The interface type is not read from the page but inferred from the id and
                    // the "Any" placeholders, so a change in how the daemon renders ids or ports
                    // changes the type chosen here.
                    int neighborType = guessNeighborInterfaceType(interfaceId,localRouterName,localHost,localPort,remoteRouterName,remoteHost,remotePort);
                    switch ( neighborType ) {
                        case NeighborInterface.ACCEPT_ANY : { // accept-any
                            // Accept-any interfaces carry no remote side, so remote host, port and
                            // router name are null or -1, and ssl is always false.
                            this.neighborInterfaces.add(new NeighborInterface(this,neighborType,interfaceId,localHost,Integer.parseInt(localPort),null,NeighborInterface.NOT_APPLICABLE,null,cost,compression,false));
                            break;
                            }
                        case NeighborInterface.SEEK_ANY : { // seek-any
                            // Seek-any has "Any" as its local port, so -1 is used instead of
                            // parsing it.
                            this.neighborInterfaces.add(new NeighborInterface(this,neighborType,interfaceId,localHost,NeighborInterface.NOT_APPLICABLE,remoteHost,Integer.parseInt(remotePort),null,cost,compression,false));
                            break;
                            }
                        case NeighborInterface.ACTIVE : { // active
                            this.neighborInterfaces.add(new NeighborInterface(this,neighborType,interfaceId,localHost,Integer.parseInt(localPort),remoteHost,Integer.parseInt(remotePort),remoteRouterName,cost,compression,ssl));
                            break;
                            }
                        case NeighborInterface.PASSIVE : { // passive
                            // Passive has "Any" as its remote port, so -1 and a null remote host
                            // are used instead of parsing it.
                            this.neighborInterfaces.add(new NeighborInterface(this,neighborType,interfaceId,localHost,Integer.parseInt(localPort),null,NeighborInterface.NOT_APPLICABLE,remoteRouterName,cost,compression,ssl));
                            break;
                            }
                    }
                } catch ( NumberFormatException e ) {
                }
            }
        } catch ( ConfigurationException e ) {
            parent.debug(e);
            throw e;
        }
    }

    /* Type codes: 0 accept-any, 1 passive, 2 active, 3 seek-any. */
    private int guessNeighborInterfaceType(String interfaceId, String localRouterName, String localHost, String localPort, String remoteRouterName, String remoteHost, String remotePort) {
        // Checked in this order: an id ending "-0" or "[0]" is accept-any regardless of ports;
        // otherwise a remote port of "Any" means passive, a local port of "Any" means seek-any,
        // and anything else is active. A null remotePort or localPort throws NullPointerException,
        // which the NumberFormatException handler does not catch.
        if ( interfaceId.endsWith("-0") || interfaceId.endsWith("[0]") )
            return NeighborInterface.ACCEPT_ANY;
        else if ( remotePort.equals("Any") )
            return NeighborInterface.PASSIVE;
        else if ( localPort.equals("Any") )
            return NeighborInterface.SEEK_ANY;
        else
            return NeighborInterface.ACTIVE;
    }

    private NeighborInterface addNeighborInterface(int type, String localHost, int localPort, String remoteHost, int remotePort, String remoteRouterName, int cost, Boolean isC, boolean isEncrypted, String localNetworkName) throws ConfigurationException {
        // A null localHost becomes the "<local_host>" placeholder; the overload below always uses
        // that placeholder.
        return new NeighborInterface(this,type,localHost != null ? localHost : NeighborInterface.DEFAULT_LOCAL_HOST,localPort,remoteHost,remotePort,remoteRouterName,cost,isC,isEncrypted,localNetworkName);
    }

    private NeighborInterface addNeighborInterface(int type, int localPort, String remoteHost, int remotePort, String remoteRouterName, int cost, Boolean isC, boolean isEncrypted, String localNetworkName) throws ConfigurationException {
        return new NeighborInterface(this,type,NeighborInterface.DEFAULT_LOCAL_HOST,localPort,remoteHost,remotePort,remoteRouterName,cost,isC,isEncrypted,localNetworkName);
    }

    private void deleteLocalNetworkInterface(String localNetworkName) throws ConfigurationException {
        deleteLocalNetworkInterfaces(new String[] { localNetworkName });
    }

    private void deleteLocalNetworkInterfaces(String[] localNetworkNames) throws ConfigurationException {
        Map params = new HashMap();
        params.put("ROUTER_NAME",this.name);
        LinkedList localNetworkNamesList = new LinkedList();
        for ( int n = 0; n < localNetworkNames.length; n++ )
            localNetworkNamesList.add(localNetworkNames[n]);
        // The selected names are sent under a key equal to the router name, so the request form
        // lists them as that router's checked entries.
        params.put(this.name,localNetworkNamesList);

        try {
            PageParser parser = parent.parent.requestHandler.submitRequest("Remove Selected Local Network Interface(s)", params);
            DaemonFacade.checkForErrors(parser);
        } catch ( ConfigurationException e ) {
            parent.debug(e);
            throw e;
        }
    }

    private void deleteNeighborInterface(String interfaceId) throws ConfigurationException {
        deleteNeighborInterfaces(new String[] { interfaceId });
    }

    private void deleteNeighborInterfaces(String[] interfaceIds) throws ConfigurationException {
        Map params = new HashMap();
        params.put("ROUTER_NAME",this.name);
        Map internalHash = null;
        LinkedList keyList = new LinkedList();
        for ( int n = 0; n < interfaceIds.length; n++ ) {
            // Each id costs a separate request to look up its key, so removing n interfaces makes
            // n lookups plus one removal request.
            String key = null;
            // Ids with no matching key are dropped without error; if none match, an empty list is
            // still submitted.
            if ( (key = fetchInterfaceKey(interfaceIds[n])) != null )
                keyList.add(key);
        }
        params.put(this.name,keyList);

        try {
            PageParser parser = parent.parent.requestHandler.submitRequest("Remove Selected Neighbor Interface(s)", params);
            DaemonFacade.checkForErrors(parser);
        } catch ( ConfigurationException e ) {
            parent.debug(e);
            throw e;
        }
    }

    private String fetchInterfaceKey(String interfaceId) throws ConfigurationException {
        Map params = new HashMap();
        params.put("ROUTER_NAME",name);
        params.put("INTERFACE_TYPE","A");

        try {
            PageParser parser = parent.parent.requestHandler.submitRequest("Neighbor Interface Key", params);

            /* skip to next set of tokens and retrieve them. */
            parser.nextPattern();
            Map tokens = null, cmdTokens = null;
            while ( (tokens = parser.retrieveNextTokens()) != null ) {
                try {
                    String key = (String) tokens.get("key");
                    String id = (String) tokens.get("id");
                    // A null id throws NullPointerException, which is not caught here; the first
                    // row with a matching id wins.
                    if ( id.equals(interfaceId) )
                        return key;
                } catch ( NumberFormatException e ) {
                }
            }
            // Null means no row matched the id, and the caller then skips that id.
            return null;
        } catch ( ConfigurationException e ) {
            parent.debug(e);
            throw e;
        }
    }
}
