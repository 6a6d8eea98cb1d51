package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.RegexpWrapper;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/*
 * Transport level representation of the RVRD component. Offers
 * methods to retrieve and update its state.
 * 
 */
class RvrdFacade extends Debuggable {

	/**
	 * Parent deamon.
	 */
    DaemonFacade parent;

    /**
     * Constructor.
     * 
     * @param p Parent component.
     */
    RvrdFacade(DaemonFacade p) {
	    parent = p;
    }

    /**
     * Provides access to a RVRD representation.
     * 
     * @param routerName RVRD name.
     * @return RVRD representation.
     */
    Router getRouter(String routerName) throws ConfigurationException {
    	// Router names are compared exactly and case-sensitively; the first match wins.
    	Router[] ra = fetchRouters();
    	if (ra == null) throw new ConfigurationException("No router found.");
    	int length = ra.length;
    	for (int i=0; i<length; i++) {
    		// match given router name
    		if (ra[i].getName().equals(routerName)) {
    			return ra[i];
    		}
    	}
    	throw new ConfigurationException("The requested router does not exist.");
    }
    
    /**
     * Get available RVRD list.
     * 
     * @return List of RVRDs available.
     */
    Router[] getRouters() throws ConfigurationException {
    	Router[] ra = fetchRouters();
    	if (ra == null) throw new ConfigurationException("No router found.");
    	return ra;
    }

    /**
     * Adds a new RVRD to the configuration.
     * 
     * @param routerName Router name.
     * @return Router stub representation.
     */
    Router addRouter(String routerName) throws ConfigurationException {
    	Router r = new Router(this, routerName);
    	// The router is written to the daemon at once, so a failed request throws and no stub is
    	// returned.
    	storeName(r);
    	return r;
    }

    /**
     * Adds a new Border RVRD to the configuration.
     * 
     * @param routerName Router name.
     * @return BorderRouter stub representation.
     */
    BorderRouter addBorderRouter(String routerName) throws ConfigurationException {
    	BorderRouter br = new BorderRouter(this, routerName);
    	storeName(br);
    	return br;
    }

    /**
     * Gets the Border Router of this RVRD.
     * 
     * @return BorderRouter stub representation.
     */
    BorderRouter getBorderRouter() throws ConfigurationException {
    	BorderRouter br;
    	Router[] routers = fetchRouters();
    	// A border router is reported only when it is the sole configured router; with two or more
    	// routers this returns null.
    	if (routers == null || routers.length != 1)
    		// no border router exists
    		return null;
    	// found border router
    	if (routers[0] instanceof BorderRouter) {
    		br = (BorderRouter) routers[0];
    	} else {
    		br = null;
    	}
    	return br;
    }

    /**
     * Adds a list of routers to the configuration.
     * 
     * @param routerNames List of routers names to add.
     * @return Array of added routers.
     */
    Router[] addRouters(String[] routerNames) throws ConfigurationException {
    	Router r[] = new Router[routerNames.length];
    	// Routers are stored one request at a time; a failure part way through leaves the earlier
    	// names added on the daemon.
    	for (int i=0, length=routerNames.length; i<length; i++) {
    		r[i] = new Router(this, routerNames[i]);
        	storeName(r[i]);
    	}
    	return r;
    }

    /**
     * Removes the given rvrd from the configuration.
     * 
     * @param routerName Name of the router to remove from configuration.
     */
    void removeRouter(String routerName) throws ConfigurationException {
    	deleteRouter(routerName);
    }

    /**
     * Removes given rvrds from the configuration.
     * 
     * @param routerNames Array of router names to remove from config.
     */
    void removeRouters(String[] routerNames) throws ConfigurationException {
    	deleteRouters(routerNames);
    }

    /*
     * Stores the added router name to the configuration immediately.
     */
    private void storeName(Router r) throws ConfigurationException {
        Map params = new HashMap();
        params.put("router_name", r.getName());
        if (r instanceof BorderRouter) {
        	// The padded labels are sent to the daemon exactly as written.
        	params.put("type", " Add Border Router ");
        } else {
            params.put("type", " Add Router ");
        }
        try {
			DaemonFacade.checkForErrors(parent.requestHandler
					.submitRequest("Add Router", params));
        } catch (ConfigurationException ce) {
			parent.debug(ce);
			throw ce;
		}
    }
    
    /*
     * Helper to fetch rvrd list.
     */
	private Router[] fetchRouters() throws ConfigurationException {
		try {
			PageParser pp = parent.requestHandler
					.submitRequest("Routers Configuration", null); // no extra
																	// params
																	// needed
			pp.nextPattern();
			// deliver all of remaining tokens
			Map[] rsm = pp.retrieveAllTokens();
			if (rsm == null || rsm.length <= 0) {
				return new Router[0];
			} else {
				Router[] ra = new Router[rsm.length];
				// These are declared outside the loop, so a parse failure keeps the previous
				// router's counts and a missing flag keeps the previous flag.
				String name = null, temp = null;
				int interfaces = 0, neighbors = 0;
				for (int i = 0, length = rsm.length; i < length; i++) {
					// retrieve parameters for this rvrd
					try {
						name = (String) rsm[i].get("routerName");
						// check for Border Router flag
						temp = (String) rsm[i].get("flag");
						// The flag is read before the counts, so a bad count never hides the
						// border flag of this row.
						interfaces = Integer.parseInt((String) rsm[i].get("localNetworkInterfaceCount"));
						neighbors = Integer.parseInt((String) rsm[i].get("neighborInterfaceCount"));
					} catch (NumberFormatException nfe) {
						// convert unknowns
					}
					// A flag of "(" marks a border router.
					if ("(".equals(temp)) {
						ra[i] = new BorderRouter(this, name, interfaces, neighbors);
					} else {
						ra[i] = new Router(this, name, interfaces, neighbors);
					}
				}
				return ra;
			}
		} catch (ConfigurationException ce) {
			debug(ce);
			throw ce;
		}
	}
	
    /*
     * Deletes configuration.
     */
    private void deleteRouter(String routerName) throws ConfigurationException {
        String[] names = new String[1];
        names[0] = routerName;
        deleteRouters(names);
    }

    /*
     * Deletes configuration.
     */
    private void deleteRouters(String[] routerNames) throws ConfigurationException {
        LinkedList list = new LinkedList();
        Map params = new HashMap();
        for (int i=0, length=routerNames.length; i<length; i++) {
        	list.add(routerNames[i]);
        }
        // All names go out in a single request, so they are removed together or the error is
        // reported once.
        params.put("remove", list);
        try {
			DaemonFacade.checkForErrors(parent.requestHandler
					.submitRequest("Remove Selected Routers", params));
        } catch (ConfigurationException ce) {
			debug(ce);
			throw ce;
		}
    }
    
    // -- LOGGING OPERATIONS -- //
    
	/**
	 * Retrieves the logging parameters and the logging filter of
	 * this daemon.
	 * 
	 * @return LoggingParams object.
	 * @throws ConfigurationException
	 */
    public LoggingParams getLoggingParams() throws ConfigurationException {
        PageParser pp = parent.requestHandler.submitRequest("Daemon Parameters", null);
        Map tokens = null;
        pp.nextPattern();
        // The second pattern holds the logging checkboxes; the first is skipped.
        pp.nextPattern();
        boolean conn = false, interest = false, data = false;
        // With no checkbox row all three flags stay false.
        if ((tokens = pp.retrieveNextTokens()) != null) {
            if ("checked".equals((String) tokens.get("connections"))) {
                conn = true;
            }
            if ("checked".equals((String) tokens.get("subjectInterest"))) {
                interest = true;
            }
            if ("checked".equals((String) tokens.get("subjectData"))) {
                data = true;
            }
        }
        return new LoggingParams(conn, interest, data);
    }
    
	/**
	 * Sets the logging parameters and the logging filter of
	 * this daemon.
	 * 
	 * @param connections Log connection events.
	 * @param subjectInterest Log subject interest events.
	 * @param subjectData Log subject data events.
	 * @throws ConfigurationException
	 */
    void setLoggingParams(boolean connections, boolean subjectInterest, boolean subjectData)
    		throws ConfigurationException {
        Map params = new HashMap();
        // Flags that are off are left out instead of sent as "no", which the page takes as
        // unchecked.
        if (connections) {
        	params.put("conns", "yes");
        }
        if (subjectInterest) {
        	params.put("subs", "yes");
        }
        if (subjectData) {
        	params.put("data", "yes");
        }
        DaemonFacade.checkForErrors(parent.requestHandler.submitRequest("Set Logging", params));
    }    
    
    /*
     * Escape ">" in subjects.
     */
    private String subjectXmlEncoding(String subject) {
    	// Only ">" is escaped; other XML special characters pass through.
    	return RegexpWrapper.replaceAll(subject, ">", "&gt;");
    }

    /*
     * Returns the state of this rvrd.
     */
	private void printXmlState(PrintWriter writer) throws ConfigurationException {
		writer.print("<rvrd />");
	}

    /*
     * Returns the configuration of this rvrd.
     */
	private void printXmlConfiguration(PrintWriter writer)
			throws ConfigurationException {
		StringBuffer sb = new StringBuffer();
		sb.append("<rvrd-parameters>");
		LoggingParams rlp = getLoggingParams();
		sb.append("<logging").append(" connections=\"")
				.append(rlp.connections() ? "yes" : "no")
				.append("\" subject-interest=\"")
				.append(rlp.subjectInterest() ? "yes" : "no")
				.append("\" subject-data=\"")
				.append(rlp.subjectData() ? "yes" : "no").append("\" />");
		Router[] ra = getRouters();
		Router r;
		// getRouters throws rather than returning null, so the null guard only covers the empty
		// case.
		int length = (ra != null) ? ra.length : 0;
		for (int i = 0; i < length; i++) {
			r = ra[i];
			sb.append(r.toXml());
		}
		sb.append("</rvrd-parameters>");
		writer.print(sb);
	}

	/*
	 * Starter.
	 */
	void printXml(PrintWriter writer, boolean configuration)
			throws ConfigurationException {
		if (configuration) {
			printXmlConfiguration(writer);
		} else {
			printXmlState(writer);
		}
    }
}
