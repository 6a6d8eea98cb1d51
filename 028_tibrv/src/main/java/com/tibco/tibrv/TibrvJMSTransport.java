/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.DeliveryMode;
import jakarta.jms.JMSException;
import jakarta.jms.JMSSecurityException;
import jakarta.jms.Message;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.Topic;

import com.tibco.tibjms.TibjmsConnectionFactory;

import stubs.tibrvd.RvdClient;

/**
 * A transport through a JMS server. A subject is the topic of that name (the server's topic
 * wildcards '*' and '>' are those of subjects), a message the bytes of its getAsBytes() in a
 * BytesMessage. The server URL may name several servers separated by ','; the first one that
 * accepts the connection is used.
 * <p>
 * When the connection is lost the error callback is told with the status 907, and a send fails
 * with the status 2 (INVALID_TRANSPORT) until recoverConnection() has connected again; it
 * subscribes the subjects of the listeners anew. Without reconnect emulation a lost connection
 * destroys the transport.
 */
public class TibrvJMSTransport extends TibrvTransport
{
    /** The status of errors of the JMS server or connection. */
    static final int		JMS_ERROR = 907;

    private final String	serverURL;
    private final String	clientId;
    private final String	userName;
    private final String	password;
    private final Hashtable	sslParameters;
    private final boolean	emulateReconnect;
    /**
     * A random name without dashes, distinct for each transport.
     */
    private final String	inbox = UUID.randomUUID().toString().replace("-", "");

    /**
     * Null while not connected. Read without a lock by checkValid and getCurrentConnectedServer.
     */
    private volatile Connection	connection;
    private volatile String	connectedServer;
    private Session		producerSession;
    private MessageProducer	producer;
    /**
     * Separate from the transport lock so that sends don't wait on connect or subscribe. It guards
     * producerSession and producer.
     */
    private final Object	sendLock = new Object();
    /**
     * Guarded by the transport lock.
     */
    private final Map<String, Session>	consumers = new HashMap<String, Session>();

    public TibrvJMSTransport(String serverURL, String clientId, String userName, String password,
			     Hashtable sslParameters, boolean emulateReconnect) throws TibrvException
    {
	this.serverURL = serverURL;
	this.clientId = clientId;
	this.userName = userName;
	this.password = password;
	this.sslParameters = sslParameters;
	this.emulateReconnect = emulateReconnect;
	try
	{
	    if (!Tibrv.isValid())
		throw new TibrvException(TibrvStatus.NOT_INITIALIZED);
	    connect();
	}
	catch (TibrvException | RuntimeException e)
	{
	    // A failed constructor releases the id of this transport.
	    TibrvImpl.release(id);
	    throw e;
	}
    }

    /**
     * Returns the URL of the server this transport is connected to, null while it is not.
     */
    public String	getCurrentConnectedServer()
    {
	return (connection == null) ? null : connectedServer;
    }

    /**
     * Throws INVALID_TRANSPORT if the transport is destroyed or its connection is lost.
     */
    public void		checkValid() throws TibrvException
    {
	super.checkValid();
	if (connection == null)
	    throw new TibrvException("Connection has been terminated", TibrvStatus.INVALID_TRANSPORT);
    }

    /**
     * Drops the current connection, connects again and subscribes the subjects of the
     * listeners anew.
     */
    public synchronized void	recoverConnection() throws TibrvException
    {
	// Only the destroyed check: a lost connection is what recovery is for.
	super.checkValid();
	drop();
	connect();
    }

    public void		destroy()
    {
	super.destroy();
	synchronized (this)
	{
	    drop();
	}
    }

    public String	toString()
    {
	return "TibrvJMSTransport[url=" + serverURL + ",server=" + getCurrentConnectedServer() + "]";
    }

    // ---------------------------------------------------------------

    private synchronized void	connect() throws TibrvException
    {
	TibrvException failure = null;
	// Each comma-separated URL is tried in order after trimming. Example: " a , b " tries a, then
	// b.
	for (StringTokenizer st = new StringTokenizer(serverURL, ","); st.hasMoreTokens(); )
	{
	    String url = st.nextToken().trim();
	    Connection c = null;
	    try
	    {
		c = new TibjmsConnectionFactory(url, clientId, sslParameters).createConnection(userName, password);
		final Connection lost = c;
		// Bound to this connection, so lost() can ignore a late failure of an older one.
		c.setExceptionListener(e -> lost(lost, e));
		Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// No fixed destination; each send names its topic.
		MessageProducer p = s.createProducer(null);
		p.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		c.start();
		synchronized (sendLock)
		{
		    producerSession = s;
		    producer = p;
		}
		connectedServer = url;
		// Set after the producer, because consume needs a connection. Every listened subject is
		// then subscribed again.
		connection = c;
		for (String subject : subjects())
		    consume(subject);
		return;
	    }
	    catch (JMSException e)
	    {
		// Clears a half-made connection, such as one that failed while resubscribing, before the
		// next URL is tried.
		drop();
		close(c);
		failure = (e instanceof JMSSecurityException)
		    ? new TibrvException("Failed to connect to " + url + ": invalid name or password", JMS_ERROR, e)
		    : new TibrvException("Failed to connect to " + url + ": " + e.getMessage(), JMS_ERROR, e);
	    }
	}
	// failure stays null only when the URL has no entry, such as an empty or all-comma string.
	if (failure == null)
	    throw new TibrvException("No server URL: " + serverURL, TibrvStatus.INVALID_ARG);
	throw failure;
    }

    /** Closes the connection and its consumers, if any. */
    private void	drop()
    {
	Connection c = connection;
	connection = null;
	// Consumer sessions close with their connection, so the map is only cleared.
	consumers.clear();
	if (c != null)
	{
	    try
	    {
		c.setExceptionListener(null);
	    }
	    catch (JMSException e)
	    {
	    }
	    close(c);
	}
    }

    private static void	close(Connection c)
    {
	try
	{
	    if (c != null)
		c.close();
	}
	catch (JMSException e)
	{
	}
    }

    private void	lost(Connection c, JMSException e)
    {
	synchronized (this)
	{
	    // Ignores the failure of a connection that has since been dropped or replaced.
	    if (connection != c)
		return;
	    drop();
	}
	TibrvException terminated = new TibrvException("Connection has been terminated: " + e.getMessage(),
						       TibrvStatus.INVALID_TRANSPORT, e);
	// Destroyed outside the lock, and before the error callback is told.
	if (!emulateReconnect)
	    destroy();
	TibrvImpl.error(this, JMS_ERROR, terminated.getMessage(), terminated);
    }

    private void	consume(final String subject) throws JMSException
    {
	Session s = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	// One session per subject, so unsubscribe closes only that subject's consumer.
	consumers.put(subject, s);
	s.createConsumer(s.createTopic(subject)).setMessageListener(m -> receive(subject, m));
    }

    /**
     * A message on a subject that several subjects listened to match comes to the consumer of
     * each; only the consumer of the least of them hands it to the listeners.
     */
    private void	receive(String pattern, Message m)
    {
	try
	{
	    if (!(m instanceof BytesMessage))
		return;
	    String subject = ((Topic) m.getJMSDestination()).getTopicName();
	    // Example: with listeners on "A.>" and "A.B", a message on A.B reaches both consumers.
	    // "A.>" sorts first, so only its consumer delivers.
	    for (String p : subjects())
		if (p.compareTo(pattern) < 0 && RvdClient.matches(p, subject))
		    return;
	    BytesMessage bm = (BytesMessage) m;
	    byte[] body = new byte[(int) bm.getBodyLength()];
	    bm.readBytes(body);
	    deliver(subject, body);
	}
	catch (JMSException e)
	{
	    TibrvImpl.error(this, JMS_ERROR, "Error in message receipt: " + e.getMessage(), e);
	}
    }

    void		post(TibrvMsg msg) throws TibrvException
    {
	// Serialized outside the send lock.
	byte[] body = msg.getAsBytes();
	synchronized (sendLock)
	{
	    checkValid();
	    try
	    {
		BytesMessage m = producerSession.createBytesMessage();
		m.writeBytes(body);
		producer.send(producerSession.createTopic(msg.getSendSubject()), m);
	    }
	    catch (JMSException e)
	    {
		// An IllegalStateException or an I/O cause counts as a lost connection
		// (INVALID_TRANSPORT); any other failure is JMS_ERROR.
		boolean terminated = connection == null || e instanceof jakarta.jms.IllegalStateException
		    || e.getCause() instanceof IOException;
		throw new TibrvException((terminated ? "Connection has been terminated: " : "Send failed: ")
					 + e.getMessage(), terminated ? TibrvStatus.INVALID_TRANSPORT : JMS_ERROR, e);
	    }
	}
    }

    synchronized void	subscribe(String subject)
    {
	try
	{
	    // While not connected, the next connect subscribes the subject from the listeners'
	    // subjects.
	    if (connection != null)
		consume(subject);
	}
	catch (JMSException e)
	{
	    TibrvImpl.error(this, JMS_ERROR, "Could not listen to " + subject + ": " + e.getMessage(), e);
	}
    }

    synchronized void	unsubscribe(String subject)
    {
	// A subject that is not subscribed has nothing to close.
	Session s = consumers.remove(subject);
	try
	{
	    if (s != null)
		s.close();
	}
	catch (JMSException e)
	{
	}
    }

    String		inboxPrefix()
    {
	return inbox;
    }
}
