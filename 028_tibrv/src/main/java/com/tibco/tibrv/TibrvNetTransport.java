/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.io.IOException;
import java.net.InetAddress;

import stubs.tibrvd.RvdClient;

/**
 * A transport connected to a daemon over TCP. When the connection is lost the transport says
 * so by the advisory RVD.DISCONNECTED, tries again each second, and says RVD.CONNECTED when
 * it is back.
 */
abstract class TibrvNetTransport extends TibrvTransport implements RvdClient.Receiver
{
    /**
     * Kept for reconnecting: reconnect opens new connections with these same three values.
     */
    final String		host;
    final int			port;
    final String		service;
    private final String	session;
    /**
     * Null while the daemon is disconnected. It is volatile so post and destroy, which take no
     * lock, see the client that the reconnect thread installs.
     */
    private volatile RvdClient	client;

    TibrvNetTransport(String host, int port, String service) throws TibrvException
    {
	if (!Tibrv.isValid())
	    throw new TibrvException(TibrvStatus.NOT_INITIALIZED);
	this.host = (host == null || host.length() == 0) ? InetAddress.getLoopbackAddress().getHostAddress() : host;
	this.port = port;
	this.service = service;
	try
	{
	    client = new RvdClient(this.host, port, service, this, false);
	}
	catch (IOException e)
	{
	    // The superclass constructor has already registered this object's id. The object is never
	    // returned when the connection fails, so the id is released before throwing.
	    TibrvImpl.release(id);
	    throw new TibrvException("Could not connect to daemon at " + this.host + ":" + port,
				     TibrvStatus.DAEMON_NOT_CONNECTED, e);
	}
	// Read once from the first connection. Inbox names keep this prefix after a reconnect, so
	// inboxes made earlier still match the subjects that reconnect re-subscribes.
	session = client.getSession();
    }

    String		inboxPrefix()
    {
	// For example, with id 26 the prefix is the session followed by "1a".
	return session + Integer.toHexString(id);
    }

    void		post(TibrvMsg msg) throws TibrvException
    {
	// Read into a local once, so a disconnect that clears the field between the null check and the
	// publish cannot cause a NullPointerException.
	RvdClient c = client;
	if (c == null)
	    throw new TibrvException(TibrvStatus.DAEMON_NOT_CONNECTED);
	try
	{
	    c.publish(msg.getSendSubject(), msg.getReplySubject(), msg.getAsBytes());
	}
	catch (IOException e)
	{
	    throw new TibrvException("Lost the daemon", TibrvStatus.DAEMON_NOT_CONNECTED, e);
	}
    }

    /**
     * Synchronized against the reconnect block, so a subject added during a reconnect is either in
     * subjects() or sent to the new client. An IOException is ignored; the subject stays counted
     * in the base class.
     */
    synchronized void	subscribe(String subject)
    {
	try
	{
	    if (client != null)
		client.subscribe(subject);
	}
	catch (IOException e)
	{
	}
    }

    synchronized void	unsubscribe(String subject)
    {
	try
	{
	    if (client != null)
		client.unsubscribe(subject);
	}
	catch (IOException e)
	{
	}
    }

    public void		onMessage(String subject, String reply, byte[] body)
    {
	deliver(subject, body);
    }

    public void		onDisconnect()
    {
	// Cleared first, so sends fail at once with DAEMON_NOT_CONNECTED instead of writing to the
	// dead connection.
	client = null;
	if (destroyed)
	    return;
	advise("WARN", "RVD.DISCONNECTED");
	Thread t = new Thread("TibrvTransport reconnect " + host + ":" + port)
	{
	    public void run()
	    {
		reconnect();
	    }
	};
	// A daemon thread, so a pending retry does not keep the JVM running.
	t.setDaemon(true);
	t.start();
    }

    private void	reconnect()
    {
	// Retries once a second until a connection opens or the transport is destroyed. A failed
	// attempt loops again, and an interrupt ends the retries.
	while (!destroyed)
	{
	    try
	    {
		Thread.sleep(1000);
		RvdClient c = new RvdClient(host, port, service, this, false);
		synchronized (this)
		{
		    for (String s : subjects())
			c.subscribe(s);
		    client = c;
		}
		// destroy may have run during the connect and found client null, so the new connection is
		// closed here.
		if (destroyed)
		    c.close();
		else
		    advise("INFO", "RVD.CONNECTED");
		return;
	    }
	    catch (IOException e)
	    {
	    }
	    catch (InterruptedException e)
	    {
		return;
	    }
	}
    }

    public void		destroy()
    {
	// The base destroy sets destroyed first, so a disconnect raised by close does not start a
	// reconnect.
	super.destroy();
	RvdClient c = client;
	if (c != null)
	    c.close();
    }
}
