/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends messages and hands the messages it receives to the listeners whose subjects match
 * ('*' one element, a final '>' the rest). Subclasses say where messages go.
 */
public abstract class TibrvTransport
{
    int				id;
    String			description;
    volatile boolean		destroyed;

    /**
     * Entries are {subject pattern, TibrvListener or Inbound}. Copy-on-write lets deliver iterate
     * while other threads add or remove.
     */
    private final List<Object[]>	subs = new CopyOnWriteArrayList<Object[]>();
    /**
     * Number of entries per pattern: subscribe runs on 0 to 1 and unsubscribe on 1 to 0. Guarded
     * by its own lock.
     */
    private final Map<String, Integer>	patterns = new HashMap<String, Integer>();
    private final AtomicInteger		inboxes = new AtomicInteger(0);

    /** Takes the messages of an internal subscription, on the receiving thread. */
    interface Inbound
    {
	void	onMsg(TibrvMsg msg);
    }

    TibrvTransport()
    {
	id = TibrvImpl.register(this);
    }

    public void		send(TibrvMsg msg) throws TibrvException
    {
	if (msg == null)
	    throw new IllegalArgumentException("Message is null");
	checkValid();
	if (msg.getSendSubject() == null)
	    throw new TibrvException("Message has no send subject", TibrvStatus.INVALID_SUBJECT);
	post(msg);
    }

    /**
     * Sends the message with a new inbox as its reply subject and waits up to timeout seconds
     * (forever if negative) for the first reply; null when none came in time.
     */
    public TibrvMsg	sendRequest(TibrvMsg msg, double timeout) throws TibrvException
    {
	if (msg == null)
	    throw new IllegalArgumentException("Message is null");
	checkValid();
	final LinkedBlockingQueue<TibrvMsg> replies = new LinkedBlockingQueue<TibrvMsg>();
	Object[] sub = addInbound(createInbox(), new Inbound()
	{
	    public void onMsg(TibrvMsg reply)
	    {
		replies.offer(reply);
	    }
	});
	// The caller's reply subject is put back in finally, even when send throws.
	String replySubject = msg.getReplySubject();
	try
	{
	    msg.setReplySubject((String) sub[0]);
	    send(msg);
	    // Negative waits forever; 0 returns at once; 1.5 waits 1500 ms.
	    if (timeout < 0)
		return replies.take();
	    return replies.poll((long) (timeout * 1000), TimeUnit.MILLISECONDS);
	}
	catch (InterruptedException e)
	{
	    // Keeps the interrupt flag for the caller and answers as for a timeout.
	    Thread.currentThread().interrupt();
	    return null;
	}
	finally
	{
	    // The inbox is dropped on every outcome, so replies arriving later match nothing.
	    removeInbound(sub);
	    msg.replySubject = replySubject;
	}
    }

    /**
     * Sends the reply to the reply subject of the request.
     */
    public void		sendReply(TibrvMsg reply, TibrvMsg request) throws TibrvException
    {
	if (reply == null || request == null)
	    throw new IllegalArgumentException("Message is null");
	if (request.getReplySubject() == null)
	    throw new TibrvException("Request has no reply subject", TibrvStatus.INVALID_SUBJECT);
	// Overwrites any send subject the reply already had.
	reply.setSendSubject(request.getReplySubject());
	send(reply);
    }

    /**
     * Returns a subject unique to this transport: _INBOX.&lt;transport&gt;.&lt;n&gt;.
     */
    public String	createInbox() throws TibrvException
    {
	checkValid();
	// The counter is per transport and starts at 1. With prefix "1a1234" the first inbox is
	// "_INBOX.1a1234.1".
	return "_INBOX." + inboxPrefix() + "." + inboxes.incrementAndGet();
    }

    public void		destroy()
    {
	// Set first so checkValid rejects new listens during teardown. Internal subscriptions are
	// dropped without notice.
	destroyed = true;
	for (Object[] s : subs)
	    if (s[1] instanceof TibrvListener)
		((TibrvListener) s[1]).destroy();
	subs.clear();
	TibrvImpl.release(id);
    }

    public boolean	isValid()
    {
	return !destroyed;
    }

    public String	getDescription()
    {
	return description;
    }

    public void		setDescription(String description) throws TibrvException
    {
	this.description = description;
    }

    void		checkValid() throws TibrvException
    {
	if (destroyed)
	    throw new TibrvException(TibrvStatus.INVALID_TRANSPORT);
    }

    // ---------------------------------------------------------------
    // what subclasses provide
    // ---------------------------------------------------------------

    /** Puts a message on its way; here it goes to this transport's own listeners. */
    void		post(TibrvMsg msg) throws TibrvException
    {
	// The default loops back: a message reaches only this transport's own subscriptions.
	deliver(msg.getSendSubject(), msg.getAsBytes());
    }

    /** Called when a subject is first listened to on this transport. */
    void		subscribe(String subject)
    {
    }

    /** Called when the last listener of a subject is gone. */
    void		unsubscribe(String subject)
    {
    }

    String		inboxPrefix()
    {
	// Hex id and hex pid joined without a separator: id 26, pid 4660 give "1a1234".
	return Integer.toHexString(id) + Long.toHexString(ProcessHandle.current().pid());
    }

    // ---------------------------------------------------------------
    // listeners
    // ---------------------------------------------------------------

    void		listen(String subject, TibrvListener listener) throws TibrvException
    {
	checkValid();
	add(new Object[] {subject, listener});
    }

    void		unlisten(int eventId)
    {
	// Removes every entry carrying that event id.
	for (Object[] s : subs)
	    if (s[1] instanceof TibrvListener && ((TibrvListener) s[1]).id == eventId)
		remove(s);
    }

    Object[]		addInbound(String subject, Inbound inbound) throws TibrvException
    {
	checkValid();
	// The array is the handle. Array equality is identity, so removeInbound needs this same
	// instance.
	Object[] s = new Object[] {subject, inbound};
	add(s);
	return s;
    }

    void		removeInbound(Object[] sub)
    {
	remove(sub);
    }

    private void	add(Object[] sub)
    {
	subs.add(sub);
	String p = (String) sub[0];
	boolean first;
	synchronized (patterns)
	{
	    Integer n = patterns.get(p);
	    first = (n == null);
	    patterns.put(p, first ? 1 : n + 1);
	}
	// subscribe runs outside the lock, so subclass hooks never hold it.
	if (first)
	    subscribe(p);
    }

    private void	remove(Object[] sub)
    {
	// Removing an absent entry does nothing, so a second removal leaves the counts intact.
	if (!subs.remove(sub))
	    return;
	String p = (String) sub[0];
	boolean last;
	synchronized (patterns)
	{
	    Integer n = patterns.get(p);
	    // A missing count is treated as the last one.
	    last = (n == null || n <= 1);
	    if (last)
		patterns.remove(p);
	    else
		patterns.put(p, n - 1);
	}
	if (last)
	    unsubscribe(p);
    }

    String[]		subjects()
    {
	synchronized (patterns)
	{
	    // A snapshot; later changes do not show in it.
	    return patterns.keySet().toArray(new String[0]);
	}
    }

    /**
     * Hands a received message to every matching listener, each on its own queue with its own
     * copy, and to every matching internal subscription.
     */
    void		deliver(String subject, byte[] body)
    {
	for (Object[] s : subs)
	{
	    if (!stubs.tibrvd.RvdClient.matches((String) s[0], subject))
		continue;
	    try
	    {
		// A new message is decoded for each match, so no two subscribers share an instance.
		TibrvMsg msg = new TibrvMsg(body);
		if (s[1] instanceof TibrvListener)
		{
		    TibrvListener l = (TibrvListener) s[1];
		    // Listeners get the message through their queue. Inbound runs right here on the
		    // receiving thread.
		    l.queue.post(l, TibrvImpl.hold(msg));
		}
		else
		    ((Inbound) s[1]).onMsg(msg);
	    }
	    catch (TibrvException e)
	    {
		// A failure is reported, and the loop goes on to the other subscriptions.
		TibrvImpl.error(this, e.error, e.getMessage(), e);
	    }
	    catch (RuntimeException e)
	    {
		TibrvImpl.error(this, TibrvStatus.OK, "Error in message delivery", e);
	    }
	}
    }

    /** Hands an advisory of this transport to its own listeners. */
    void		advise(String advClass, String advName)
    {
	try
	{
	    TibrvMsg msg = new TibrvMsg();
	    msg.add("ADV_CLASS", advClass);
	    msg.add("ADV_SOURCE", "SYSTEM");
	    msg.add("ADV_NAME", advName);
	    // advise("INFO", "X") sends on "_RV.INFO.SYSTEM.X".
	    msg.setSendSubject("_RV." + advClass + ".SYSTEM." + advName);
	    deliver(msg.getSendSubject(), msg.getAsBytes());
	}
	catch (TibrvException e)
	{
	    TibrvImpl.error(this, e.error, e.getMessage(), e);
	}
    }
}
