/*
 * Reads the live state of an rvd component by submitting named page requests through the parent
 * daemon's request handler and walking the PageParser results row by row. Client transports and
 * services are built from token maps, then filled in by further per-row detail requests. The
 * daemon version string from the parent's component information chooses which request variant is
 * sent and whether subscriptions come from a separate request or from the detail page itself.
 * Subject maps and the port map are refused unless the daemon reports itself managed. Most methods
 * log a ConfigurationException through debug and rethrow it.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * Transport level representation of the rvd component. Offers
 * methods to retrieve and update its state.
 * 
 */
final class RvdFacade extends Debuggable {

	/**
	 * Parent daemon.
	 */
    DaemonFacade parent;

    /**
     * Constructor.
     * 
     * @param p Parent component.
     */
    RvdFacade(DaemonFacade p) {
    	// Every fetch reaches the daemon through parent.requestHandler and reads its version or
    	// managed flag from parent, so parent must be set before any method here is called.
    	parent = p;
    }

	/**
	 * Fetches client transport information.
	 * 
	 * @return An array of client transports.
	 */
    ClientTransport[] getClientTransports() throws ConfigurationException {
        // One "Clients" request lists every client; each row's port and index then drive a second
        // request for that client's details.
        List list = new LinkedList();
    	try {
    		Map tokens;
    		Map info;
			PageParser pp = parent.requestHandler.submitRequest("Clients", null); // no extra params needed
			PageParser pp2;
			// The code always calls nextPattern before reading tokens from a parser;
			// retrieveNextTokens returns null once the rows of the current pattern run out, which
			// ends the loop.
			pp.nextPattern();
			ClientTransport ct;
	        while ((tokens = pp.retrieveNextTokens()) != null) {
	        	int service = -1;
	        	// A missing or non-numeric service token leaves service at -1 instead of failing
	        	// the whole listing. For example, "abc" yields -1, while "7500" yields 7500.
	        	try { service = Integer.parseInt((String) tokens.get("service")); }
        		catch (NumberFormatException nfe) { /* do nothing */ }
	        	ct = new ClientTransport((String) tokens.get("description"),
	        			(String) tokens.get("user"), service,
	        			(String) tokens.get("identifier"));
	        	Map params = new HashMap();
	        	// PORT and INDEX together select the single client whose detail page is requested.
	        	params.put("PORT", tokens.get("port"));
	        	params.put("INDEX", tokens.get("index"));
	        	// Versions are compared as strings, newest first. For example, "7.4.1" is below
	        	// "7.5" but at least "7.3", so variant 2 is sent; "8.0.1" sends variant 4.
	        	if (parent.getComponentInformation().getVersion().compareTo("8.0") >= 0)
	        		pp2 = parent.requestHandler.submitRequest("Client Information 4", params);
	        	else if (parent.getComponentInformation().getVersion().compareTo("7.5") >= 0)
	        		pp2 = parent.requestHandler.submitRequest("Client Information 3", params);
	        	else if (parent.getComponentInformation().getVersion().compareTo("7.3") >= 0)
	        		pp2 = parent.requestHandler.submitRequest("Client Information 2", params);
	        	else
	        		pp2 = parent.requestHandler.submitRequest("Client Information 1", params);
	        	pp2.nextPattern();
	        	// continue if rvd-client is not found
	        	if ((info = pp2.retrieveNextTokens()) == null) {
	        		// A client whose detail page has no row is left out of the result, so the
	        		// array can be shorter than the Clients listing.
	        		continue;
	        	}
	        	// set details
	        	ct.setDetails((String) info.get("description"),
	        			(String) info.get("user"),
	        			(String) info.get("service"),
	        			(String) info.get("host"),
	        			(String) info.get("port"),
	        			(String) info.get("pid"),
	        			(String) info.get("serialNumber"),
	        			(String) info.get("expiration"),
	        			(String) info.get("identifier"),
	        			(String) info.get("version"),
	        			(String) info.get("subscriptions"));
	        	// From 7.3 on, subscriptions come from a separate per-client request; older
	        	// daemons list the subjects as a second pattern on the same detail page.
	        	if (parent.getComponentInformation().getVersion().compareTo("7.3") >= 0) {
		        	String[] subscriptions = getSubscriptions((String) tokens.get("port"), (String) tokens.get("index"));
		        	for (int i=0; i<subscriptions.length; i++) {
		        		ct.addSubscription(subscriptions[i]);
		        	}
	        	}
	        	else {
		        	// The second pattern on pp2 holds one row per subscribed subject.
		        	pp2.nextPattern();
		        	Map tk;
		        	while ((tk = pp2.retrieveNextTokens()) != null) {
		        		ct.getSubscriptionList().add((String) tk.get("subject"));
		        	}
	        	}
	        	list.add(ct);
	        }
	        // The zero-length array only supplies the element type; the result is empty when no
	        // client rows were returned.
	        return (ClientTransport[]) list.toArray(new ClientTransport[0]);
    	} catch (ConfigurationException ce) {
    		// The failure is logged through Debuggable and rethrown, so callers still see it.
    		debug(ce);
    		throw ce;
    	}
    }
    
	/**
	 * Fetches service information.
	 * 
	 * @return An array of services.
	 */
    Service[] getServices() throws ConfigurationException {
    	// Each service row triggers several further requests: its detail page, a Clients listing
    	// for its port, its Host List and its Subscription Information.
    	List serviceList = new LinkedList();
    	try {
    		Map tokens;
    		Map info;
    		PageParser pp = parent.requestHandler.submitRequest("Services", null); // no extra params needed
    		pp.nextPattern();
    		Service s;
    		Map params;
    		PageParser pp2, pp3;
    		while ((tokens = pp.retrieveNextTokens()) != null) {
    			// The three counts share one try block, so the first bad token leaves it and all
    			// later counts at their defaults. For example, service "7500" with hosts "x" gives
    			// service 7500, hosts 0, clients 0.
    			int service = -1, hosts = 0, clients = 0;
        		try { 
        			service = Integer.parseInt((String) tokens.get("service"));
        			hosts = Integer.parseInt((String) tokens.get("hosts"));
    	    		clients = Integer.parseInt((String) tokens.get("clients"));
        		}
        		catch (NumberFormatException nfe) { /* do nothing */ }
    			s = new Service(service, (String) tokens.get("network"),
    					hosts, clients);
    			// initialize parser 2 to get service attributes
            	params = new HashMap();
            	// The raw service token is passed as PORT, unparsed.
            	params.put("PORT", tokens.get("service"));
            	if (parent.getComponentInformation().getVersion().compareTo("8.0") >= 0)
            		pp2 = parent.requestHandler.submitRequest("Service Information 2", params);
            	else
            		pp2 = parent.requestHandler.submitRequest("Service Information 1", params);
    			pp2.nextPattern();
            	// As with the client lookup, a service that is no longer found is skipped.
            	if ((info = pp2.retrieveNextTokens()) == null)
            		continue;
            	// set service attribute details
    			s.setDetails((String) info.get("service"),
    					(String) info.get("network"),
    					(String) info.get("reliability"),
    					(String) info.get("creation"),
    					(String) info.get("clients"),
    					(String) info.get("hosts"),
    					(String) info.get("subscriptions"),
    					(String) info.get("commId"));
    			// set inbound and outbound rates
    			pp2.nextPattern();
    			// The sections of pp2 are read in a fixed order: attributes, rates, then totals.
    			// Each nextPattern moves one section forward, so dropping one would read the wrong
    			// fields.
    			info = pp2.retrieveNextTokens();
    			s.setInboundRates((String) info.get("inMessages"),
    					(String) info.get("inBytes"),
    					(String) info.get("inPackets"));
    			s.setOutboundRates((String) info.get("outMessages"),
    					(String) info.get("outBytes"),
    					(String) info.get("outPackets"));
    			Map inboundTotalsTokens, inboundIncomingTokens, outboundTotalsTokens, outboundIncomingTokens;
				// From 8.0 on, the totals page has one section with message and byte counts for
				// both directions, followed by separate incoming and outgoing packet sections.
				// Older pages have separate inbound and outbound totals sections with no
				// bad-packet field, so null is passed for it.
				if (parent.getComponentInformation().getVersion().compareTo("8.0") >= 0) {
        			// set inbound totals
        			pp2.nextPattern();
        			inboundTotalsTokens = pp2.retrieveNextTokens();
        			// set inbound incoming
        			pp2.nextPattern();
        			inboundIncomingTokens = pp2.retrieveNextTokens();
        			s.setInboundTotals((String) inboundTotalsTokens.get("inMessages"),
        					(String) inboundTotalsTokens.get("inBytes"),
        					(String) inboundIncomingTokens.get("packets"),
        					(String) inboundIncomingTokens.get("missed"),
        					(String) inboundIncomingTokens.get("lostMulticast"),
        					(String) inboundIncomingTokens.get("lostPointToPoint"),
        					(String) inboundIncomingTokens.get("suppressedMulticast"),
        					(String) inboundIncomingTokens.get("badPkts"));
        			// set outbound incoming
        			pp2.nextPattern();
        			outboundIncomingTokens = pp2.retrieveNextTokens();
        			// outMessages and outBytes come from the shared totals section read above, not
        			// from the outgoing packet section.
        			s.setOutboundTotals((String) inboundTotalsTokens.get("outMessages"),
        					(String) inboundTotalsTokens.get("outBytes"),
        					(String) outboundIncomingTokens.get("packets"),
        					(String) outboundIncomingTokens.get("retrans"),
        					(String) outboundIncomingTokens.get("lostMulticast"),
        					(String) outboundIncomingTokens.get("lostPointToPoint"),
        					(String) outboundIncomingTokens.get("shedMulticast"),
        					(String) outboundIncomingTokens.get("badRetReqs"));
				}
				else {
        			// set inbound totals
        			pp2.nextPattern();
        			inboundTotalsTokens = pp2.retrieveNextTokens();
        			s.setInboundTotals((String) inboundTotalsTokens.get("messages"),
        					(String) inboundTotalsTokens.get("bytes"),
        					(String) inboundTotalsTokens.get("packets"),
        					(String) inboundTotalsTokens.get("missed"),
        					(String) inboundTotalsTokens.get("lostMulticast"),
        					(String) inboundTotalsTokens.get("lostPointToPoint"),
        					(String) inboundTotalsTokens.get("suppressedMulticast"),
        					null);
        			// set outbound totals
        			pp2.nextPattern();
        			outboundTotalsTokens = pp2.retrieveNextTokens();
        			s.setOutboundTotals((String) outboundTotalsTokens.get("messages"),
        					(String) outboundTotalsTokens.get("bytes"),
        					(String) outboundTotalsTokens.get("packets"),
        					(String) outboundTotalsTokens.get("retrans"),
        					(String) outboundTotalsTokens.get("lostMulticast"),
        					(String) outboundTotalsTokens.get("lostPointToPoint"),
        					(String) outboundTotalsTokens.get("shedMulticast"),
        					null);
				}
            	params = new HashMap();
            	// Unlike the other requests for this service, PORT here comes from the Service
            	// object's port number, converted back to a string.
            	params.put("PORT", String.valueOf(s.getPortNumber()));
            	pp3 = parent.requestHandler.submitRequest("Clients", params);
            	pp3.nextPattern();
            	// fetch related clients
            	ClientTransport c;
            	Map clientTokens;
	        	while ((clientTokens = pp3.retrieveNextTokens()) != null) {
	        		// The client's service number is taken from the enclosing Service rather than
	        		// from the client row.
	        		c = new ClientTransport((String) clientTokens.get("description"),
	        				(String) clientTokens.get("user"),
	        				s.getPortNumber(),
	        				(String) clientTokens.get("identifier"));
	            	params = new HashMap();
	            	params.put("PORT", clientTokens.get("port"));
	            	params.put("INDEX", clientTokens.get("index"));
	            	if (parent.getComponentInformation().getVersion().compareTo("8.0") >= 0)
	            		pp2 = parent.requestHandler.submitRequest("Client Information 4", params);
	            	else if (parent.getComponentInformation().getVersion().compareTo("7.5") >= 0)
	            		pp2 = parent.requestHandler.submitRequest("Client Information 3", params);
	            	else if (parent.getComponentInformation().getVersion().compareTo("7.3") >= 0)
	            		pp2 = parent.requestHandler.submitRequest("Client Information 2", params);
	            	else
	            		pp2 = parent.requestHandler.submitRequest("Client Information 1", params);
		        	pp2.nextPattern();
		        	// continue if rvd-client is not found
		        	if ((info = pp2.retrieveNextTokens()) == null) {
		        		// A client without a detail row is left out of this service's client list;
		        		// the service itself is still added.
		        		continue;
		        	}
		        	// set details
		        	c.setDetails((String) info.get("description"),
		        			(String) info.get("user"),
		        			(String) info.get("service"),
		        			(String) info.get("host"),
		        			(String) info.get("port"),
		        			(String) info.get("pid"),
		        			(String) info.get("serialNumber"),
		        			(String) info.get("expiration"),
		        			(String) info.get("identifier"),
		        			(String) info.get("version"),
		        			(String) info.get("subscriptions"));
		        	if (parent.getComponentInformation().getVersion().compareTo("7.3") >= 0) {
			        	// Same as for the top-level client listing: 7.3 and later fetch
			        	// subscriptions with a dedicated request per client.
			        	String[] subscriptions = getSubscriptions((String) clientTokens.get("port"), (String) clientTokens.get("index"));
			        	for (int i=0; i<subscriptions.length; i++) {
			        		c.addSubscription(subscriptions[i]);
			        	}
		        	}
		        	else {
			        	pp2.nextPattern();
			        	Map tk;
			        	while ((tk = pp2.retrieveNextTokens()) != null) {
			        		c.getSubscriptionList().add((String) tk.get("subject"));
			        	}
		        	}
	            	// add client to service
	        		s.getClientTransportList().add(c);
	        	}
            	// retrieve host list
            	params = new HashMap();
            	params.put("PORT", tokens.get("service"));
            	// Each Host List row becomes one Host attached to this service.
            	pp3 = parent.requestHandler.submitRequest("Host List", params);
            	pp3.nextPattern();
            	// fetch related hosts
            	Host h;
            	Map hostTokens;
	        	while ((hostTokens = pp3.retrieveNextTokens()) != null) {
	        		h = new Host((String) hostTokens.get("httpAddress"),
	        				(String) hostTokens.get("hostname"),
	        				(String) hostTokens.get("ipAddress"),
	        				(String) hostTokens.get("httpPort"),
	        				(String) hostTokens.get("version"),
	        				(String) hostTokens.get("serial"),
	        				(String) hostTokens.get("uptime"));
	        		s.getHostList().add(h);
	        	}
				// retrieve subject info
	        	params = new HashMap();
	        	params.put("PORT", tokens.get("service"));
	        	// These are the service-wide subjects, kept apart from the per-client subscription
	        	// lists filled above.
	        	pp3 = parent.requestHandler.submitRequest("Subscription Information", params);
	        	pp3.nextPattern();
	        	Map subjectTokens;
	        	while ((subjectTokens = pp3.retrieveNextTokens()) != null) {
	        		s.getSubscriptionList().add((String) subjectTokens.get("subject"));
	        	}
    			// A service reaches the result only if its detail page had a row; the continue
    			// above skips it otherwise.
    			serviceList.add(s);
    		}
    		return (Service[]) serviceList.toArray(new Service[0]);
    	} catch (ConfigurationException ce) {
    		debug(ce);
    		throw ce;
    	}
    }
    
    /*
     * NOT IMPLEMENTED
     */
    void printXml(PrintWriter writer) throws ConfigurationException {
    	// does not apply
    }

    /*
     * Return subscription list of the given client.
     */
    private String[] getSubscriptions(String port, String index) throws ConfigurationException {
    	// Sends one request per client, keyed by PORT and INDEX, and returns an empty array when
    	// there are no subject rows.
    	List list = new LinkedList();
    	try {
    		Map params = new HashMap();
        	params.put("PORT", port);
        	params.put("INDEX", index);
        	PageParser pp = parent.requestHandler.submitRequest("Subscription List", params);
        	Map tokens;
        	pp.nextPattern();
        	while ((tokens = pp.retrieveNextTokens()) != null) {
        		list.add((String) tokens.get("subject"));
        	}
        	return (String[]) list.toArray(new String[0]);
    	} catch (ConfigurationException ce) {
    		debug(ce);
    		throw ce;
    	}
    }

	/**
	 * Fetches subject map information.
	 * 
	 * This API does not work on daemons running in unmanaged mode.
	 * 
	 * @return An array of subject maps.
	 * @throws ConfigurationException If this operation was issued in
	 * 		the unmanaged mode.
	 */
    SubjectMap[] getSubjectMaps() throws ConfigurationException {
    	List list = new LinkedList();
    	// The managed flag must equal "yes" exactly. The check runs before any request is sent, so
    	// an unmanaged daemon fails without any page traffic.
    	if (!parent.getComponentInformation().getManaged().equals("yes"))
    		throw new ConfigurationException("Cannot get subject maps from un-managed daemon.");
    	try {
    		Map tokens;
			PageParser pp = parent.requestHandler.submitRequest("SubjectMaps", null); // no extra params needed
			pp.nextPattern();
	        while ((tokens = pp.retrieveNextTokens()) != null) {
	        	short service;
	        	// Unlike clients and services, a bad token here fails the whole call instead of
	        	// defaulting. Short.parseShort also rejects values outside -32768..32767, such as
	        	// "70000".
	        	try { service = Short.parseShort((String) tokens.get("service")); }
        		catch (NumberFormatException nfe) { throw new ConfigurationException("Cannot parse subject map."); }
            	Date last;
	        	// lastUpdate must match the year-month-day hour:minute:second pattern; any other
	        	// layout raises ParseException, which is turned into a ConfigurationException.
	        	try { last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) tokens.get("lastUpdate")); }
        		catch (ParseException pe) { throw new ConfigurationException("Cannot parse subject map."); }
	        	int subscriptions, clientCount;
	        	try {
		        	subscriptions = Integer.parseInt((String) tokens.get("subscriptions"));
		        	clientCount = Integer.parseInt((String) tokens.get("clientCount"));
        		}
        		catch (NumberFormatException nfe) { throw new ConfigurationException("Cannot parse subject map."); }
	        	// fetchEntries runs before the map is listed, so an exception from it aborts the
	        	// call and no partial array is returned.
	        	SubjectMap map = new SubjectMap(this, service, last, subscriptions, clientCount);
	        	map.fetchEntries();
	        	list.add(map);
	        }
    	} catch (ConfigurationException ce) {
    		// Rethrown without the debug logging used by the other fetch methods.
    		throw ce;
    	}
        return (SubjectMap[]) list.toArray(new SubjectMap[0]);
    }
    
	/**
	 * Fetches port map information.
	 * 
	 * This API does not work on daemons running in unmanaged mode.
	 * 
	 * @return A single port map object.
	 * @throws ConfigurationException If this operation was issued in
	 * 		the unmanaged mode.
	 */
    PortMap getPortMap() throws ConfigurationException {
    	// Uses the same managed check as getSubjectMaps, before any request is sent.
    	if (!parent.getComponentInformation().getManaged().equals("yes"))
    		throw new ConfigurationException("Cannot get port map from un-managed daemon.");
    	PortMap pm = new PortMap(this);
    	// Entries are fetched before the PortMap is returned, and any ConfigurationException from
    	// fetchEntries propagates to the caller.
    	pm.fetchEntries();
    	return pm;
    }
}
