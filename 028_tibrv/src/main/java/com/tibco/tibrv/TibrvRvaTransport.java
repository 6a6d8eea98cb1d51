/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * A transport through the daemon at host:port, on the daemon's own service (its port
 * number). The tunnel mode is kept; the connection is the same either way.
 */
public class TibrvRvaTransport extends TibrvNetTransport
{
    /**
     * Stored only; nothing here reads it.
     */
    private final int	tunnelMode;

    public TibrvRvaTransport(String host, int port, int tunnelMode) throws TibrvException
    {
	// An empty service string is passed to the daemon connection.
	super(host, port, "");
	this.tunnelMode = tunnelMode;
    }

    public String	getHost()
    {
	return host;
    }

    public int		getPort()
    {
	return port;
    }

    public String	toString()
    {
	return "TibrvRvaTransport[host=" + host + ",port=" + port + "]";
    }
}
