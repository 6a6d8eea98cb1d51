/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Java side of the native layer: the native library calls these methods back for the
 * work behind the natives of Tibrv and TibrvListener. Objects are known to it by int ids,
 * dispatched messages by long handles.
 */
class TibrvImpl
{
    /**
     * Guarded by the class lock.
     */
    private static int			openCount = 0;
    private static String[]		parameters;

    private static final AtomicInteger	nextId = new AtomicInteger(0);
    private static final Map<Integer, Object>	objects = new ConcurrentHashMap<Integer, Object>();
    private static final Map<Integer, TibrvTransport>	listenerTransports = new ConcurrentHashMap<Integer, TibrvTransport>();

    private static final AtomicLong	nextHandle = new AtomicLong(0);
    private static final Map<Long, TibrvMsg>	msgs = new ConcurrentHashMap<Long, TibrvMsg>();
    /**
     * The handle of the message being dispatched on this thread, 0 when none. A one-element array
     * lets fire change it in place.
     */
    private static final ThreadLocal<long[]>	dispatched = new ThreadLocal<long[]>()
    {
	protected long[] initialValue()
	{
	    return new long[1];
	}
    };

    // ---------------------------------------------------------------
    // called from the native library
    // ---------------------------------------------------------------

    static int		initialize()
    {
	return TibrvStatus.OK;
    }

    static synchronized boolean	isOpen()
    {
	return openCount > 0;
    }

    static synchronized int	open()
    {
	openCount++;
	return TibrvStatus.OK;
    }

    /**
     * The service bytes are not used; only a negative length is rejected.
     */
    static int		openEx(byte[] service, int len)
    {
	if (len < 0)
	    return TibrvStatus.INVALID_ARG;
	return open();
    }

    /**
     * Closes once per open; the last close destroys every transport and event left.
     */
    static int		close()
    {
	// Only the close that brings the count to 0 destroys objects, and it does so outside the class
	// lock.
	synchronized (TibrvImpl.class)
	{
	    if (openCount == 0)
		return TibrvStatus.NOT_INITIALIZED;
	    if (--openCount > 0)
		return TibrvStatus.OK;
	}
	// Events go first, so listeners unlisten from their transports before those transports are
	// destroyed.
	for (Object o : objects.values())
	{
	    if (o instanceof TibrvEvent)
		((TibrvEvent) o).destroy();
	}
	for (Object o : objects.values())
	{
	    if (o instanceof TibrvTransport)
		((TibrvTransport) o).destroy();
	    else if (o instanceof TibrvQueue && o != TibrvQueue.defaultQueue)
		((TibrvQueue) o).destroy();
	}
	return TibrvStatus.OK;
    }

    static synchronized int	setParameters(String[] args, int argc)
    {
	parameters = args;
	return TibrvStatus.OK;
    }

    static boolean	isValid(int id, int typemask)
    {
	return objects.containsKey(id);
    }

    static String	getVersion()
    {
	return TibrvId.version;
    }

    /**
     * Subscribes a listener on its transport; returns the listener's event id.
     */
    static int		createListener(TibrvListener listener, int queueId, int transportId,
				       byte[] subject, int subjectLen) throws TibrvException
    {
	if (!isOpen())
	    throw new TibrvException(TibrvStatus.NOT_INITIALIZED);
	Object q = objects.get(queueId);
	if (!(q instanceof TibrvQueue))
	    throw new TibrvException(TibrvStatus.INVALID_QUEUE);
	Object t = objects.get(transportId);
	if (!(t instanceof TibrvTransport))
	    throw new TibrvException(TibrvStatus.INVALID_TRANSPORT);
	if (subject == null || subjectLen <= 0)
	    throw new TibrvException("Invalid subject", TibrvStatus.INVALID_SUBJECT);
	TibrvTransport transport = (TibrvTransport) t;
	// Registered before listen, and mapped to its transport so that release can unlisten it.
	int id = register(listener);
	listenerTransports.put(id, transport);
	transport.listen(Tibrv.decodeString(subject, subjectLen), listener);
	return id;
    }

    static long		getDispatchedMsgHandle()
    {
	return dispatched.get()[0];
    }

    // ---------------------------------------------------------------
    // used by the Java classes
    // ---------------------------------------------------------------

    static int		register(Object o)
    {
	// Ids start at 1, so 0 never names an object.
	int id = nextId.incrementAndGet();
	objects.put(id, o);
	return id;
    }

    static void		release(int id)
    {
	objects.remove(id);
	TibrvTransport t = listenerTransports.remove(id);
	if (t != null)
	    t.unlisten(id);
    }

    static TibrvMsg	getMsg(long handle)
    {
	return msgs.get(handle);
    }

    /** Keeps a message under a new handle until it has been dispatched. */
    static long		hold(TibrvMsg msg)
    {
	// Handles start at 1; 0 means no message.
	long h = nextHandle.incrementAndGet();
	msgs.put(h, msg);
	return h;
    }

    /** Fires an event with the message of the handle (0 for none) as the one being dispatched. */
    static void		fire(TibrvEvent event, long handle)
    {
	// Saved and restored so that a nested dispatch inside a callback leaves the outer handle
	// intact.
	long[] current = dispatched.get();
	long previous = current[0];
	current[0] = handle;
	try
	{
	    if (event.isValid())
		event.fire();
	}
	finally
	{
	    current[0] = previous;
	    // The message is dropped whatever the outcome, so getMsg(handle) finds it only while the
	    // callback runs.
	    if (handle != 0)
		msgs.remove(handle);
	}
    }

    static void		error(Object source, int status, String text, Throwable t)
    {
	// Without an error callback, errors go to standard error.
	TibrvErrorCallback cb = Tibrv.errorCallback;
	if (cb != null)
	    cb.onError(source, status, text, t);
	else
	    System.err.println("TIB/Rendezvous: " + text + (t == null ? "" : ": " + t));
    }
}
