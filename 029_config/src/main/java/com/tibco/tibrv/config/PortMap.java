package com.tibco.tibrv.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The port map of a managed daemon: each service port and the host owning it.
 */
public class PortMap {

    RvdFacade parent;
    private Map entries = new LinkedHashMap();

    PortMap(RvdFacade parent) {
        this.parent = parent;
    }

    /**
     * Returns the entries, service port to owner, in page order.
     */
    public Map getEntries() {
        // A copy is returned, so callers cannot change the stored entries. The copy is a
        // LinkedHashMap, so page order is kept.
        return new LinkedHashMap(entries);
    }

    /*
     * Reads the entries of the port map.
     */
    void fetchEntries() throws ConfigurationException {
        // The map is cleared before the request. If the request fails, the map is left empty
        // rather than holding old entries.
        entries.clear();
        PageParser pp = parent.parent.requestHandler.submitRequest("Port Map", null);
        pp.nextPattern();
        Map tokens;
        while ((tokens = pp.retrieveNextTokens()) != null) {
            // A repeated port keeps its first position in the order but takes the last owner read.
            entries.put(tokens.get("port"), tokens.get("owner"));
        }
    }
}
