/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Certified delivery over a transport: each message sent carries this transport's name and a
 * sequence number per subject; listeners confirm what they got, and the ledger (kept in
 * memory) tells per subject what was sent and what each listener confirmed.
 */
public class TibrvCmTransport extends TibrvTransport
{
    /**
     * A named transport subscribes to this prefix plus its own name. Listeners send confirmations
     * to the prefix plus the sender's name.
     */
    static final String		CONFIRM_SUBJECT = "_RVCM.CONFIRM.";

    private final TibrvTransport	transport;
    private final String		name;
    private final boolean		requestOld;
    private final String		ledgerName;
    private final boolean		syncLedger;
    /**
     * Keyed by subject in first-use order, which is the order reviewLedger reports. Every access
     * synchronizes on this map.
     */
    private final Map<String, Object[]>	ledger = new LinkedHashMap<String, Object[]>();
    /**
     * This stays null for an unnamed transport, which receives no confirmations and certifies
     * nothing.
     */
    private Object[]			confirmSub;

    // a ledger item: seqno_last_sent, total_msgs, total_size, listener name -> last_confirmed
    private static final int		LAST_SENT = 0;
    private static final int		TOTAL_MSGS = 1;
    private static final int		TOTAL_SIZE = 2;
    private static final int		LISTENERS = 3;

    /**
     * If cmName is null, no confirmation subscription is made, and certify only checks the send
     * subject.
     */
    public TibrvCmTransport(TibrvRvdTransport transport, String cmName, boolean requestOld,
			    String ledgerName, boolean syncLedger) throws TibrvException
    {
	if (transport == null)
	    throw new IllegalArgumentException("Transport is null");
	transport.checkValid();
	this.transport = transport;
	this.name = cmName;
	this.requestOld = requestOld;
	this.ledgerName = ledgerName;
	this.syncLedger = syncLedger;
	if (cmName != null)
	{
	    confirmSub = transport.addInbound(CONFIRM_SUBJECT + cmName, new Inbound()
	    {
		public void onMsg(TibrvMsg msg)
		{
		    confirmed(msg);
		}
	    });
	}
    }

    public TibrvTransport	getTransport()
    {
	return transport;
    }

    public String	getName()
    {
	return name;
    }

    public String	getLedgerName()
    {
	return ledgerName;
    }

    public boolean	getRequestOld()
    {
	return requestOld;
    }

    public boolean	getSyncLedger()
    {
	return syncLedger;
    }

    /**
     * Registers a listener (by its certified name) that the messages on the subject are meant for.
     */
    public void		addListener(String cmName, String subject) throws TibrvException
    {
	// The first registration of a listener starts it at 0, meaning nothing confirmed. Registering
	// it again keeps its confirmed value.
	if (cmName == null || subject == null)
	    throw new IllegalArgumentException("Null parameter");
	checkValid();
	synchronized (ledger)
	{
	    // The ledger item is created here if missing, so the subject is listed by reviewLedger
	    // before any message is sent on it.
	    Map<String, Long> l = listeners(item(subject));
	    if (!l.containsKey(cmName))
		l.put(cmName, Long.valueOf(0));
	}
    }

    /**
     * Hands the ledger item of every subject matching the given one to the callback, until it
     * returns true.
     */
    public void		reviewLedger(TibrvCmReviewCallback callback, String subject, Object closure)
	throws TibrvException
    {
	if (callback == null || subject == null)
	    throw new IllegalArgumentException("Null parameter");
	checkValid();
	// The items are copied under the lock, and the callback runs after it is released. Senders are
	// not blocked by a slow callback, and the values are those at copy time.
	Map<String, TibrvMsg> items = new LinkedHashMap<String, TibrvMsg>();
	synchronized (ledger)
	{
	    for (Map.Entry<String, Object[]> e : ledger.entrySet())
	    {
		// The given subject is the pattern, tested against each ledger subject.
		if (!stubs.tibrvd.RvdClient.matches(subject, e.getKey()))
		    continue;
		Object[] item = e.getValue();
		TibrvMsg msg = new TibrvMsg();
		msg.add("subject", e.getKey());
		msg.add("seqno_last_sent", item[LAST_SENT], TibrvMsg.U64);
		msg.add("total_msgs", item[TOTAL_MSGS], TibrvMsg.U32);
		msg.add("total_size", item[TOTAL_SIZE], TibrvMsg.U64);
		for (Map.Entry<String, Long> l : listeners(item).entrySet())
		{
		    TibrvMsg m = new TibrvMsg();
		    m.add("name", l.getKey());
		    m.add("last_confirmed", l.getValue(), TibrvMsg.U64);
		    msg.add("listener", m);
		}
		items.put(e.getKey(), msg);
	    }
	}
	// Stops at the first callback that returns true, and the remaining items are not delivered.
	for (Map.Entry<String, TibrvMsg> e : items.entrySet())
	    if (callback.onLedgerMsg(this, e.getKey(), e.getValue(), closure))
		return;
    }

    public void		send(TibrvMsg msg) throws TibrvException
    {
	checkValid();
	certify(msg);
	transport.send(msg);
    }

    public TibrvMsg	sendRequest(TibrvMsg msg, double timeout) throws TibrvException
    {
	checkValid();
	certify(msg);
	return transport.sendRequest(msg, timeout);
    }

    public void		sendReply(TibrvMsg reply, TibrvMsg request) throws TibrvException
    {
	checkValid();
	// The reply subject becomes the send subject before certify, which needs a send subject and
	// counts sequence numbers per subject.
	if (request.getReplySubject() != null)
	    reply.setSendSubject(request.getReplySubject());
	certify(reply);
	transport.sendReply(reply, request);
    }

    public String	createInbox() throws TibrvException
    {
	return transport.createInbox();
    }

    public void		destroy()
    {
	if (confirmSub != null)
	    transport.removeInbound(confirmSub);
	super.destroy();
    }

    /**
     * Sequence numbers start at 1 for each subject. For example, two sends on "a.b" carry 1 and 2,
     * and that item's total_msgs becomes 2.
     */
    private void	certify(TibrvMsg msg) throws TibrvException
    {
	if (msg.getSendSubject() == null)
	    throw new TibrvException("Message has no send subject", TibrvStatus.INVALID_SUBJECT);
	if (name == null)
	    return;
	// The size is measured before the sender name and sequence are set on the message.
	int size = msg.getByteSize();
	synchronized (ledger)
	{
	    Object[] item = item(msg.getSendSubject());
	    long seq = (Long) item[LAST_SENT] + 1;
	    item[LAST_SENT] = Long.valueOf(seq);
	    item[TOTAL_MSGS] = Long.valueOf((Long) item[TOTAL_MSGS] + 1);
	    item[TOTAL_SIZE] = Long.valueOf((Long) item[TOTAL_SIZE] + size);
	    msg.cmSender = name;
	    msg.cmSequence = seq;
	}
    }

    /**
     * Creates an empty item on first use. The caller must already hold the ledger lock.
     */
    private Object[]	item(String subject)
    {
	Object[] item = ledger.get(subject);
	if (item == null)
	{
	    item = new Object[] {Long.valueOf(0), Long.valueOf(0), Long.valueOf(0), new LinkedHashMap<String, Long>()};
	    ledger.put(subject, item);
	}
	return item;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long>	listeners(Object[] item)
    {
	return (Map<String, Long>) item[LISTENERS];
    }

    /** A listener confirmed a message: its subject, seqno and listener name. */
    private void	confirmed(TibrvMsg msg)
    {
	try
	{
	    String subject = (String) msg.get("subject");
	    String listener = (String) msg.get("listener");
	    Long seqno = (Long) msg.get("seqno");
	    synchronized (ledger)
	    {
		Map<String, Long> l = listeners(item(subject));
		Long last = l.get(listener);
		if (last == null || last.longValue() < seqno.longValue())
		    l.put(listener, seqno);
	    }
	}
	catch (Exception e)
	{
	    TibrvImpl.error(this, TibrvStatus.INVALID_MSG, "Invalid confirmation " + msg, e);
	}
    }

    /** Sends the confirmation of a certified message received by a listener of this transport. */
    void		confirm(TibrvMsg msg) throws TibrvException
    {
	// Does nothing for a message that was not certified or when this transport has no name.
	// Otherwise the confirmation goes to the sender's confirmation subject and names this
	// transport as the listener.
	if (msg == null || msg.cmSender == null || name == null)
	    return;
	TibrvMsg c = new TibrvMsg();
	c.setSendSubject(CONFIRM_SUBJECT + msg.cmSender);
	c.add("subject", msg.getSendSubject());
	c.add("listener", name);
	c.add("seqno", Long.valueOf(msg.cmSequence));
	transport.send(c);
    }

    public String	toString()
    {
	return "TibrvCmTransport[name=" + name + ",transport=" + transport + "]";
    }
}
