/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * A transport through the daemon named by the daemon parameter ("tcp:7474",
 * "tcp:host:7474" or "7474"; none means tcp:7500) on the given service; transports on
 * different services do not hear each other.
 */
public class TibrvRvdTransport extends TibrvNetTransport
{
    private final String	network;
    private final String	daemon;

    public TibrvRvdTransport() throws TibrvException
    {
	this(null, null, null);
    }

    public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException
    {
	// A null or blank service becomes "7500"; the service is trimmed.
	super(hostOf(daemon), portOf(daemon), (service == null || service.trim().length() == 0) ? "7500" : service.trim());
	this.network = network;
	this.daemon = daemon;
    }

    /**
     * The ticket is kept with the transport; the daemon it connects to runs on its own.
     */
    public TibrvRvdTransport(String service, String network, String daemon, String licenseTicket)
	throws TibrvException
    {
	this(service, network, daemon);
    }

    public String	getService()
    {
	return service;
    }

    public String	getNetwork()
    {
	return network;
    }

    public String	getDaemon()
    {
	return daemon;
    }

    static String	hostOf(String daemon)
    {
	if (daemon == null)
	    return null;
	String[] p = daemon.trim().split(":");
	// "tcp:host:7474" and "host:7474" give host. "tcp:7474", "TCP:7474", "7474" and null give
	// null, which then means loopback.
	if (p.length == 3)
	    return p[1];
	if (p.length == 2 && !p[0].equalsIgnoreCase("tcp"))
	    return p[0];
	return null;
    }

    static int		portOf(String daemon) throws TibrvException
    {
	try
	{
	    return stubs.tibrvd.Rvd.portOf(daemon);
	}
	catch (NumberFormatException e)
	{
	    // A port that is not a number ends as INVALID_ARG.
	    throw new TibrvException("Invalid daemon: " + daemon, TibrvStatus.INVALID_ARG);
	}
    }

    public String	toString()
    {
	return "TibrvRvdTransport[service=" + service + ",network=" + network + ",daemon=" + daemon + "]";
    }
}
