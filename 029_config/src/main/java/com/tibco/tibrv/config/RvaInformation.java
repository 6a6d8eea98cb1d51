/*
 * Holds summary figures about one RVA instance, passing host, port, name and version parts to
 * ComponentInformation and storing the RVA-specific values in the inherited tube map under private
 * string keys. The constructor converts each raw string once, into Integer or Boolean objects, and
 * the getters read them back with casts that depend on those types.
 */
package com.tibco.tibrv.config;

/**
The <code>RvaInformation</code> class provides summary information on a
RVA instance.
*/
public class RvaInformation extends ComponentInformation {
    
    private static final String CLIENT_PORT = "clientPort";
    private static final String HTTP_TUNNEL = "httpTunnel";
    private static final String STATE = "state";
    private static final String TOTAL_CLIENTS = "totalClients";
    private static final String DIRECT_CLIENTS = "directClients";
    private static final String TUNNEL_CLIENTS = "tunnelClients";
    
    RvaInformation (
        String host,
            String port,
            String name,
            String major,
            String minor,
            String update,
            String clientPort,
            String httpTunnel,
            String state,
            String totalClients,
            String directClients,
            String tunnelClients) {
        
        super(
            host,
            port,
            name,
            major,
            minor,
            update,
            null, null, null);
        
            // A non-numeric value is stored as -1 for its own key only.
            tube.put(CLIENT_PORT, number(clientPort));
            // Matches by prefix, so a status such as "enabled (port 8080)" gives true, while null
            // or any other text gives false.
            tube.put(HTTP_TUNNEL, httpTunnel != null ? new Boolean(httpTunnel.startsWith("enabled")) : Boolean.FALSE);
            // Stores 1 only for the exact string "running"; null, "idle" or any other value gives
            // 0, which getState returns.
            tube.put(STATE, new Integer("running".equals(state) ? 1 : 0));
            tube.put(TOTAL_CLIENTS, number(totalClients));
            tube.put(DIRECT_CLIENTS, number(directClients));
            tube.put(TUNNEL_CLIENTS, number(tunnelClients));
        
    }                                   
    
    /**
     * new Integer(null) also throws NumberFormatException, so a missing value maps to -1 just as
     * "abc" does, while "42" gives 42.
     */
    private static Integer number(String value) {
        try {
            return new Integer(value);
        }
        catch (NumberFormatException e) {
            return new Integer(-1);
        }
    }
    
    /**
     * The cast cannot meet a null, because the constructor stores a value under every key the
     * getters read.
     */
    public int getClientPort () {
        return ((Integer) tube.get(CLIENT_PORT)).intValue();
    }
    
    public boolean httpTunnelIsEnabled () {
        return ((Boolean) tube.get(HTTP_TUNNEL)).booleanValue();
    }
    
    public int getState () {
        return ((Integer) tube.get(STATE)).intValue();
    }
    
    public int getTotalClients () {
        return ((Integer) tube.get(TOTAL_CLIENTS)).intValue();
    }
    
    public int getTunnelClients () {
        return ((Integer) tube.get(TUNNEL_CLIENTS)).intValue();
    }
    
}
