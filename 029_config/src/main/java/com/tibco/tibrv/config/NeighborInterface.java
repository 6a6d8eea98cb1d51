package com.tibco.tibrv.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The NeighborInterface class represents a remote-peer network interface.
 * The class provides several mechanisms for monitoring the state of cluster
 * network connectivity.
 */
public class NeighborInterface {
    /**
     * The default local-host configuration value.
     */
    public static final String DEFAULT_LOCAL_HOST = "<local_host>";
    /**
     * The default remote-port configuration value.
     */
    public static final int DEFAULT_PORT = 7501;
    /**
     * The default cost configuration value.
     */
    public static final int DEFAULT_COST = 1;

    /**
     * A constant that identifies an unspecified constraint.
     */
    static final int NOT_APPLICABLE = -1;

    /**
     * A constant used as a value for an interface type(ACCEPT_ANY, PASSIVE,
     * ACTIVE, or SEEK_ANY).
     */
    public static final int ACCEPT_ANY = 0;
    /**
     * A constant used as a value for an interface type(ACCEPT_ANY, PASSIVE,
     * ACTIVE, or SEEK_ANY).
     */
    public static final int PASSIVE = 1;
    /**
     * A constant used as a value for an interface type (ACCEPT_ANY, PASSIVE,
     * ACTIVE, or SEEK_ANY)
     */
    public static final int ACTIVE = 2;
    /**
     * A constant used as a value for an interface type(ACCEPT_ANY, PASSIVE,
     * ACTIVE, or SEEK_ANY).
     */
    public static final int SEEK_ANY = 3;

    Router parent;

    // one of ACCEPT_ANY, PASSIVE, ACTIVE or SEEK_ANY
    private int type;

    private String id;

    private String localHost;

    // NOT_APPLICABLE when not set
    private int localPort;

    private String neighborHost;

    // NOT_APPLICABLE when not set
    private int neighborPort;

    private String neighborName;

    // NOT_APPLICABLE when not set
    private int cost;

    // null when unknown
    private Boolean withCompression;

    private boolean withEncryption;

    // Specify the certificate of the peer, if not null.
    private String neighborCertificate;

    /**
     * Retrieves the router parent (ancestor) corresponding to this interface.
     * 
     * @return the router parent (ancestor)
     */
    public Router getRouter() {
        return parent;
    }

    /**
     * Retrieves the interface type for the local interface (ACCEPT_ANY, 
     * PASSIVE, ACTIVE, or SEEK_ANY).
     * 
     * @return the interface type
     */
    public int getType() {
        return type;
    }

    /**
     * Retrieves the identity string for the neighbor. The ID maps to the
     * configured name of the neighbor and its network interface.
     * 
     * @return the neighbor ID
     */
    public String getId() {
        return id;
    }

    /**
     * Retrieves the local host value.
     * 
     * @return the local host. Possibly null.
     */
    public String getLocalHost() {
        return localHost;
    }

    /**
     * Retrieves the local port value.
     * 
     * @return the local port
     */
    public int getLocalPort() {
        return localPort;
    }

    /**
     * Retrieves the remote host value.
     * 
     * @return the remote host. Possibly null.
     */
    public String getNeighborHost() {
        return neighborHost;
    }

    /**
     * Retrieves the remote port value.
     * 
     * @return the remote port
     */
    public int getNeighborPort() {
        return neighborPort;
    }

    /**
     * Retrieves the remote name value.
     * 
     * @return the remote name. Possibly null.
     */
    public String getNeighborName() {
        return neighborName;
    }

    /**
     * Retrieves the route cost for the neighbor.
     * 
     * @return the route cost
     */
    public int getCost() {
        return cost;
    }

    /**
     * Retrieves whether the <b>compressed</b> connection type is in use.
     * 
     * @return whether connection is compressed
     */
    public boolean isCompressed() {
        // Null compression is only tolerated on daemons older than 7.2, which raise
        // UnsupportedOperationException; on 7.2 or later, or when the version lookup succeeds as
        // newer, the unboxing below throws NullPointerException.
        if(withCompression==null) {
            try {
                // Versions are compared as strings, so for example "10.1" sorts before "7.2" and
                // counts as older.
                if("7.2".compareTo(parent.parent.parent.getComponentInformation().getVersion()) > 0) {
                    throw new UnsupportedOperationException(
                            "This operation is not supported by this version of the component.");
                }
            }
            catch(ConfigurationException e) {
                throw new UnsupportedOperationException("This operation is not supported because the version of the component cannot be determined.");
            }
        }
        return withCompression.booleanValue();
    }

    /**
     * Retrieves whether the <b>compressed</b> connection type is in use.
     * 
     * @return whether connection is compressed
     * @see #isCompressed()
     */
    public boolean usesCompression() {
        return isCompressed();
    }

    /**
     * Retrieves whether the secure <b>ssl</b> connection type is in use.
     * 
     * @return whether connection is secure
     */
    public boolean isEncrypted() {
        return withEncryption;
    }

    /**
     * Retrieves whether the secure <b>ssl</b> connection type is in use.
     * 
     * @return whether connection is secure
     * @see #isEncrypted()
     */
    public boolean usesEncryption() {
        return isEncrypted();
    }

    /**
     * Retrieves the data buffer backlog for this neighbor interface.
     * 
     * @return the current data buffer backlog
     * @throws ConfigurationException in case of any errors
     */
    public long getBacklog() throws ConfigurationException {
        return fetchBacklog();
    }

    // For internal use only; Do not use// ////////////////////////////////////

    /**
     * Class constructor. Use <code>Router.add***Interface()</code> to create 
     * a new instance of this class.
     * @param parent the parent object
     * @param type the interface type
     * @param localHost the local host
     * @param localPort the local port
     * @param neighborHost the neighbor host
     * @param neighborPort the neighbor port
     * @param neighborName the neighbor router name
     * @param cost the route cost
     * @param withCompression whether the interface uses compression
     * @param withEncryption whether the interface uses encryption
     * @param certificate the certificate for encrypted connection
     * @throws ConfigurationException in case of any errors
     */
    NeighborInterface(Router parent, int type, String localHost,
                      int localPort, String neighborHost, int neighborPort,
                      String neighborName, int cost, Boolean withCompression, boolean withEncryption, String certificate)
                      throws ConfigurationException {
        this.parent = parent;
        this.type = type;
        this.id = null;
        this.localHost = localHost;
        this.localPort = localPort;
        this.neighborHost = neighborHost;
        this.neighborPort = neighborPort;
        this.neighborName = neighborName;
        this.cost = cost;
        this.withCompression = withCompression;
        this.withEncryption = withEncryption;
        this.neighborCertificate = certificate;
        // Creating an interface this way always registers it with the daemon and sets id from the
        // reply.
        store();
    }

    // For internal use only; Do not use// ////////////////////////////////////

    /**
     * Class constructor.
     * @param parent the parent object
     * @param type the interface type
     * @param id the network interface id
     * @param localHost the local host
     * @param localPort the local port
     * @param neighborHost the neighbor host
     * @param neighborPort the neighbor port
     * @param neighborName the neighbor router name
     * @param cost the route cost
     * @param withCompression whether the interface uses compression
     * @param withEncryption whether the interface uses encryption
     */
    NeighborInterface(Router parent, int type, String id, String localHost,
                      int localPort, String neighborHost, int neighborPort,
                      String neighborName, int cost, Boolean withCompression,
                      boolean withEncryption) {
        this.parent = parent;
        this.type = type;
        this.id = id;
        this.localHost = localHost;
        this.localPort = localPort;
        this.neighborHost = neighborHost;
        this.neighborPort = neighborPort;
        this.neighborName = neighborName;
        this.cost = cost;
        this.withCompression = withCompression;
        this.withEncryption = withEncryption;
        // This constructor makes no daemon request; the certificate is never known for interfaces
        // built this way.
        this.neighborCertificate = null;
    }

    public String toXml() {
        StringBuffer sb = new StringBuffer();
        sb.append("<neighbor type=\"");
        switch(getType()) {
        case NeighborInterface.ACCEPT_ANY:
            sb.append("ACCEPT-ANY");
            break;
        case NeighborInterface.PASSIVE:
            sb.append("PASSIVE");
            break;
        case NeighborInterface.ACTIVE:
            sb.append("ACTIVE");
            break;
        case NeighborInterface.SEEK_ANY:
            sb.append("SEEK-ANY");
            break;
        default:
        }
        sb.append("\"");
        if (getLocalHost() != null &&
                !getLocalHost().equals(NeighborInterface.DEFAULT_LOCAL_HOST)) {
            sb.append(" local-host=\"").append(getLocalHost()).append("\"");
        }
        if (getLocalPort() != NeighborInterface.NOT_APPLICABLE) {
            sb.append(" local-port=\"").append(getLocalPort()).append("\"");
        }
        if (getNeighborPort() != NeighborInterface.NOT_APPLICABLE) {
            sb.append(" remote-port=\"").append(getNeighborPort()).append("\"");
        }
        if (getNeighborHost() != null) {
            sb.append(" remote-host=\"").append(getNeighborHost()).append("\"");
        }
        if (getNeighborName() != null) {
            sb.append(" neighbor-name=\"").append(getNeighborName()).append("\"");
        }
        if (getCost() != NeighborInterface.NOT_APPLICABLE) {
            sb.append(" cost=\"").append(getCost()).append("\"");
        }
        // Compression is written only when known, so isCompressed cannot hit a null here.
        if (withCompression != null) {
            sb.append(" compressed=\"");
            sb.append(isCompressed() ? "yes" : "no").append("\"");
        }
        // encrypted should always be set
        sb.append(" encrypted=\"");
        sb.append(isEncrypted() ? "yes" : "no").append("\">");
        if (isEncrypted()) {
            sb.append("<certificate><PEM-data>");
            // The certificate body is never written out; encrypted neighbors get a placeholder
            // comment instead.
            sb.append("<!-- SECRET -->");
            sb.append("</PEM-data></certificate>");
        }
        sb.append("</neighbor>");
        return sb.toString();
    }

    private void store() throws ConfigurationException {
        // Daemons older than 7.2 take separate request fields.
        if("7.2".compareTo(parent.parent.parent.getComponentInformation().getVersion()) > 0) {
            storeBefore72();
        } else {
            storeAfter72();
        }
    }

    private void storeBefore72() throws ConfigurationException {
        Map args = new HashMap();
        args.put("ROUTER_NAME", parent.getName());

        switch(type) {
        case ACCEPT_ANY:
            args.put("any_neighbor", "");
            args.put("any_port", String.valueOf(localPort));
            args.put("cost", String.valueOf(cost));
            // A null withCompression, here and in the other cases, requests no compression.
            if (Boolean.TRUE.equals(withCompression)) {
                args.put("do_compression", "selected");
            }
            break;
        case PASSIVE:
            args.put("local_port", String.valueOf(localPort));
            args.put("neighbor_name", neighborName);
            args.put("cost", String.valueOf(cost));
            if (Boolean.TRUE.equals(withCompression)) {
                args.put("do_compression", "selected");
            }
            // On older daemons encryption is requested with SSL_required; the certificate is sent
            // only when one is given.
            if (withEncryption) {
                args.put("SSL_required", "selected");
                if (neighborCertificate != null) {
                    args.put("peer_certificate", neighborCertificate);
                }
            }
            args.put("passive", " Add Neighbor Interface ");
            break;
        case ACTIVE:
            args.put("local_port", String.valueOf(localPort));
            args.put("host_name", neighborHost);
            args.put("remote_port", String.valueOf(neighborPort));
            args.put("neighbor_name", neighborName);
            args.put("cost", String.valueOf(cost));
            if (Boolean.TRUE.equals(withCompression)) {
                args.put("do_compression", "selected");
            }
            if (withEncryption) {
                args.put("SSL_required", "selected");
                if (neighborCertificate != null) {
                    args.put("peer_certificate", neighborCertificate);
                }
            }
            args.put("active", " Add Neighbor Interface ");
            break;
        case SEEK_ANY:
            args.put("host_name", neighborHost);
            args.put("remote_port", String.valueOf(neighborPort));
            args.put("cost", String.valueOf(cost));
            if (Boolean.TRUE.equals(withCompression)) {
                args.put("do_compression", "selected");
            }
            args.put("any", " Add Neighbor Interface ");
            break;
        default:
        }
        try {
            PageParser parser = null;
            // Each type reads the interface id from a different place in the reply; if no id is
            // found the reply is checked for errors, and if that passes id stays null.
            if(type == NeighborInterface.ACCEPT_ANY) {
                parser =
                    parent.parent.parent.requestHandler.submitRequest("Add Neighbor Interface (Accept Any)", args);
                parser.nextPattern();
                Map m = null;
                // need to parse out the interface ID
                if((m = parser.retrieveNextTokens()) != null) {
                    id = (String)m.get("interfaceId");
                } else {
                    DaemonFacade.checkForErrors(parser);
                }
            } else if(type == NeighborInterface.SEEK_ANY) {
                parser =
                    parent.parent.parent.requestHandler.submitRequest("Add Neighbor Interface", args);
                // need to parse out the interface ID
                parser.nextPattern();
                Map m = null;
                boolean found = false;
                while((m = parser.retrieveNextTokens()) != null) {
                    // SEEK_ANY rows are matched on the neighbor host, the only identifying value
                    // this type sends.
                    if(neighborHost.equals(m.get("value"))) {
                        found = true;
                        id = (String)m.get("interfaceId");
                        break;
                    }
                }
                if(!found) {
                    parser.nextPattern();
                    DaemonFacade.checkForErrors(parser);
                }
            } else {
                parser =
                    parent.parent.parent.requestHandler.submitRequest("Add Neighbor Interface", args);
                // need to parse out the interface ID
                parser.nextPattern();
                parser.nextPattern();
                Map m = null;
                boolean found = false;
                while((m = parser.retrieveNextTokens()) != null) {
                    if(neighborName.equals(m.get("value"))) {
                        found = true;
                        id = (String)m.get("interfaceId");
                        break;
                    }
                }
                if(!found) {
                    DaemonFacade.checkForErrors(parser);
                }
            }
        } catch(ConfigurationException e) {
            parent.parent.debug(e);
            throw e;
        }
    }

    private void storeAfter72() throws ConfigurationException {
        Map args = new HashMap();
        args.put("ROUTER_NAME", parent.getName());

        switch(type) {
        case ACCEPT_ANY:
            args.put("any_neighbor", "");
            args.put("local_host_name", localHost);
            args.put("any_port", String.valueOf(localPort));
            args.put("cost", String.valueOf(cost));
            if (Boolean.TRUE.equals(withCompression)) {
                args.put("conn_type", "COMPR");
            } else {
                args.put("conn_type", "NORM");
            }
            break;
        case PASSIVE:
            args.put("local_host_name", localHost);
            args.put("local_port", String.valueOf(localPort));
            args.put("neighbor_name", neighborName);
            args.put("cost", String.valueOf(cost));

            if (Boolean.TRUE.equals(withCompression)) {
                args.put("conn_type", "COMPR");
            }
            // Encryption is checked after compression so SSL overrides COMPR when both are set;
            // NORM is used only when neither is set.
            if (withEncryption) {
                args.put("conn_type", "SSL");
                if(neighborCertificate != null) {
                    args.put("peer_certificate", neighborCertificate);
                }
            }
            if ((!Boolean.TRUE.equals(withCompression)) && (!withEncryption)) {
                args.put("conn_type", "NORM");
            }
            args.put("passive", " Add Neighbor Interface ");
            break;
        case ACTIVE:
            args.put("local_host_name", localHost);
            args.put("local_port", String.valueOf(localPort));
            args.put("host_name", neighborHost);
            args.put("remote_port", String.valueOf(neighborPort));
            args.put("neighbor_name", neighborName);
            args.put("cost", String.valueOf(cost));
            if (Boolean.TRUE.equals(withCompression)) {
                args.put("conn_type", "COMPR");
            }
            if (withEncryption) {
                args.put("conn_type", "SSL");
                if(neighborCertificate != null) {
                    args.put("peer_certificate", neighborCertificate);
                }
            }
            if ((!Boolean.TRUE.equals(withCompression)) && (!withEncryption)) {
                args.put("conn_type", "NORM");
            }
            args.put("active", " Add Neighbor Interface ");
            break;
        case SEEK_ANY:
            args.put("host_name", neighborHost);
            args.put("remote_port", String.valueOf(neighborPort));
            args.put("cost", String.valueOf(cost));
            // SEEK_ANY sends conn_type only when compressed and ignores encryption.
            if (Boolean.TRUE.equals(withCompression)) {
                args.put("conn_type", "COMPR");
            }
            args.put("any", " Add Neighbor Interface ");
            break;
        default:
        }
        try {
            PageParser parser = null;
            if(type == NeighborInterface.ACCEPT_ANY) {
                parser =
                    parent.parent.parent.requestHandler.submitRequest("Add Neighbor Interface (Accept Any)", args);
                parser.nextPattern();
                Map m = null;
                // need to parse out the interface ID
                if((m = parser.retrieveNextTokens()) != null) {
                    id = (String)m.get("interfaceId");
                } else {
                    DaemonFacade.checkForErrors(parser);
                }
            } else if(type == NeighborInterface.SEEK_ANY) {
                parser =
                    parent.parent.parent.requestHandler.submitRequest("Add Neighbor Interface", args);
                // need to parse out the interface ID
                parser.nextPattern();
                Map m = null;
                boolean found = false;
                while((m = parser.retrieveNextTokens()) != null) {
                    if(neighborHost.equals(m.get("value"))) {
                        found = true;
                        id = (String)m.get("interfaceId");
                        break;
                    }
                }
                if(!found) {
                    parser.nextPattern();
                    DaemonFacade.checkForErrors(parser);
                }
            } else {
                parser =
                    parent.parent.parent.requestHandler.submitRequest("Add Neighbor Interface", args);
                // need to parse out the interface ID
                parser.nextPattern();
                parser.nextPattern();
                Map m = null;
                boolean found = false;
                while((m = parser.retrieveNextTokens()) != null) {
                    if(neighborName.equals(m.get("value"))) {
                        found = true;
                        id = (String)m.get("interfaceId");
                        break;
                    }
                }
                if(!found) {
                    DaemonFacade.checkForErrors(parser);
                }
            }
        } catch(ConfigurationException e) {
            parent.parent.debug(e);
            throw e;
        }
    }

    private long fetchBacklog() throws ConfigurationException {
        Map args = new HashMap();
        // Each bracketed single character in the id becomes a colon followed by that character,
        // e.g. "a[1]" becomes "a:1"; a null id throws NullPointerException.
        args.put("NE_INTERFACE_ID", id.replaceAll("\\[([^\\]])\\]", ":$1"));
        double backlog = 0.0;
        try {
            PageParser parser =
                parent.parent.parent.requestHandler.submitRequest("Router Connection Statistics", args);
            parser.nextPattern();
            Map m = null;
            // parse out the backlog, scaled by its unit suffix
            if((m = parser.retrieveNextTokens()) != null) {
                String backlogStr = (String)m.get("backlog");
                // "0" and missing values give a backlog of 0.
                if(backlogStr != null && !"0".equals(backlogStr)) {
                    try {
                        // The last two characters are stripped as the unit suffix, e.g. "3.5MB"
                        // parses as 3.5 and scales to 3670016; an unparseable number leaves 0, and
                        // a string shorter than two characters throws
                        // StringIndexOutOfBoundsException.
                        backlog =
                            Double.parseDouble(backlogStr.substring(0, backlogStr.length()-2));
                    } catch(NumberFormatException e) {
                    }
                    if(backlogStr.charAt(backlogStr.length()-2) == 'G') {
                        backlog *= 1073741824;
                    } else if(backlogStr.charAt(backlogStr.length()-2) == 'M') {
                        backlog *= 1048576;
                    } else if(backlogStr.charAt(backlogStr.length()-2) == 'K') {
                        backlog *= 1024;
                    }
                }
            }
        } catch(ConfigurationException e) {
            parent.parent.debug(e);
            throw e;
        }
        // The cast truncates any fraction of a byte.
        return (long)backlog;
    }
}
