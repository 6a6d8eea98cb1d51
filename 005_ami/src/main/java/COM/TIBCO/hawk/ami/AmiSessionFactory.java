/*
 * Builds AmiSession objects and the transport objects they delegate to, choosing by the
 * "hawk_transport" entry of a configuration map. getAmiSession normalizes that entry, writes it
 * back into the map and calls the matching AmiSession constructor, which in turn calls
 * getTransport to load the transport class by name through reflection. One shared factory instance
 * is created lazily.
 */
package COM.TIBCO.hawk.ami;

import java.util.Map;

public class AmiSessionFactory {
	private static AmiSessionFactory _factory;
	
	/**
	 * Synchronized so that concurrent first calls create only one factory.
	 */
	public static synchronized AmiSessionFactory getInstance() {
		if (_factory == null) {
			_factory = new AmiSessionFactory();
		}
		return _factory;
	}
	
	public AmiSession getAmiSession(Map config, String amiSessionName, String amiSessionDisplay,
			String amiSessionHelp) 
	throws AmiException {
		try {
			String transport = (String)config.get("hawk_transport");
			if (transport == null) {
				transport = "tibas";
			}
			else {
				// Any value other than "tibas" or "tibrv" falls back to "tibas" rather than
				// failing.
				if (!transport.equals("tibas") && !transport.equals("tibrv")) {
					transport = "tibas";
				}
			}
			// Written back so the AmiSession constructor and getTransport both see the normalized
			// value.
			config.put("hawk_transport", transport);
			if (transport.equals("tibas")) {
				return new AmiSession(config, amiSessionName, amiSessionDisplay, amiSessionHelp);
			}
			else if (transport.equals("tibrv")) {
				String rvService = (String) config.get("rv_service");
				String rvNetwork = (String) config.get("rv_network");
				String rvDaemon = (String) config.get("rv_daemon");
				Object rvTransport = config.get("rv_transport");
				Object rvQueue = config.get("rv_queue");
				Object amiTraceInterface = config.get("ami_trace");
				// A ready transport object takes precedence over the service, network and daemon
				// entries.
				if (rvTransport != null) {
					return new AmiSession(rvTransport, rvQueue, amiSessionName, amiSessionDisplay, amiSessionHelp, (AmiTraceInterface)amiTraceInterface);
				}
				else {
					return new AmiSession(rvService, rvNetwork, rvDaemon, rvQueue, amiSessionName, amiSessionDisplay, amiSessionHelp, (AmiTraceInterface)amiTraceInterface);
				}
			}
			else {
				throw new AmiException(4,"Invalid hawk_transport : "+transport);
			}
		}
		catch (Exception e) {
			// Every failure, including those from the constructors, is rewrapped with code 4,
			// keeping only its message.
			throw new AmiException(4,"Error while initializing AmiSession: "+e.getMessage());
		}
	}
	
	AmiSessionTransport getTransport(Map config) {
		try {
			String transport = (String)config.get("hawk_transport");
			// Here a missing entry selects Rendezvous, whereas getAmiSession defaults to "tibas".
			if (transport == null) {		
				transport = "tibrv";
			}
			Class cls = null;
			if (transport.equals("tibrv")) {
				cls = Class.forName("COM.TIBCO.hawk.ami.tibrv.AmiRvSessionTransport");
			}
			else if (transport.equals("tibas")) {
				cls = Class.forName("COM.TIBCO.hawk.ami.tibas.AmiASSessionTransport");
			}
			else {
				throw new RuntimeException("hawk_transport not recognized: "+transport);
			}
			// The instance comes back uninitialized; AmiSession calls init on it afterwards.
			return (AmiSessionTransport)
			cls.newInstance();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);	
		}
	}
}
