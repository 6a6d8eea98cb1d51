/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue of events waiting to be dispatched; dispatching runs their callbacks on the
 * dispatching thread, one at a time, in arrival order.
 */
public class TibrvQueue
{
    static TibrvQueue	defaultQueue;

    int				id;
    private String		name = "tibrvQueue";
    private int			priority = 1;
    private volatile boolean	destroyed;
    /**
     * Each entry is {event, Long handle}.
     */
    private final LinkedList<Object[]>	events = new LinkedList<Object[]>();
    /**
     * Groups to wake when an event arrives; guarded by this queue's lock.
     */
    final List<TibrvQueueGroup>	groups = new ArrayList<TibrvQueueGroup>();

    public TibrvQueue() throws TibrvException
    {
	id = TibrvImpl.register(this);
    }

    private TibrvQueue(String name)
    {
	this.name = name;
	id = TibrvImpl.register(this);
    }

    /**
     * Returns the default queue, which is never destroyed.
     */
    public static synchronized TibrvQueue	getDefaultQueue()
    {
	if (defaultQueue == null)
	    defaultQueue = new TibrvQueue("defaultQueue");
	return defaultQueue;
    }

    /** Adds an event to dispatch with the message of the handle (0 for none). */
    void		post(TibrvEvent event, long handle)
    {
	List<TibrvQueueGroup> g;
	// Groups are copied under the lock and signalled outside it. A group holds its own lock while
	// it calls hasEvents here, so taking a group lock inside this one could deadlock.
	synchronized (this)
	{
	    // Events posted after destroy are dropped.
	    if (destroyed)
		return;
	    events.add(new Object[] {event, Long.valueOf(handle)});
	    notifyAll();
	    g = new ArrayList<TibrvQueueGroup>(groups);
	}
	for (TibrvQueueGroup group : g)
	    group.signal();
    }

    /**
     * Dispatches one event, waiting up to timeout seconds for it (forever if negative);
     * false when none came.
     */
    public boolean	timedDispatch(double timeout) throws TibrvException, InterruptedException
    {
	Object[] e;
	synchronized (this)
	{
	    // The timeout is in seconds: 0.5 waits 500 ms, and 0 only checks.
	    long end = System.currentTimeMillis() + (long) (timeout * 1000);
	    while (events.isEmpty())
	    {
		// A waiting dispatcher is woken by destroy's notifyAll and ends with INVALID_QUEUE.
		if (destroyed)
		    throw new TibrvException(TibrvStatus.INVALID_QUEUE);
		long wait = end - System.currentTimeMillis();
		if (timeout >= 0 && wait <= 0)
		    return false;
		// wait(0) has no limit. The loop checks again after each wake, since a wake may come
		// without an event.
		wait(timeout < 0 ? 0 : wait);
	    }
	    e = events.removeFirst();
	}
	// The callback runs outside the lock, so other threads can post while it runs.
	TibrvImpl.fire((TibrvEvent) e[0], ((Long) e[1]).longValue());
	return true;
    }

    /**
     * Dispatches one event, waiting for it.
     */
    public void		dispatch() throws TibrvException, InterruptedException
    {
	timedDispatch(-1);
    }

    /**
     * Dispatches one event if one is waiting.
     */
    public boolean	poll() throws TibrvException
    {
	try
	{
	    return timedDispatch(0);
	}
	catch (InterruptedException e)
	{
	    // poll cannot throw InterruptedException, so the interrupt flag is set again for the
	    // caller.
	    Thread.currentThread().interrupt();
	    return false;
	}
    }

    public synchronized int	getCount() throws TibrvException
    {
	return events.size();
    }

    synchronized boolean	hasEvents()
    {
	return !events.isEmpty();
    }

    public void		destroy()
    {
	// The default queue ignores destroy.
	if (this == defaultQueue)
	    return;
	synchronized (this)
	{
	    destroyed = true;
	    events.clear();
	    notifyAll();
	}
	TibrvImpl.release(id);
	// A copy, since group.remove edits groups.
	for (TibrvQueueGroup group : new ArrayList<TibrvQueueGroup>(groups))
	    group.remove(this);
    }

    public boolean	isValid()
    {
	return !destroyed;
    }

    public boolean	isDefault()
    {
	return this == defaultQueue;
    }

    public String	getName()
    {
	return name;
    }

    public void		setName(String name) throws TibrvException
    {
	this.name = name;
    }

    public int		getPriority()
    {
	return priority;
    }

    public void		setPriority(int priority) throws TibrvException
    {
	this.priority = priority;
    }

    public String	toString()
    {
	return "TibrvQueue[name=" + name + ",priority=" + priority + "]";
    }
}
