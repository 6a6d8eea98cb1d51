/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues dispatched together: each dispatch takes the next event of the queue with the
 * highest priority that has one.
 */
public class TibrvQueueGroup
{
    private final List<TibrvQueue>	queues = new ArrayList<TibrvQueue>();
    private volatile boolean		destroyed;

    public TibrvQueueGroup() throws TibrvException
    {
    }

    public void		add(TibrvQueue queue) throws TibrvException
    {
	// The two locks are taken one after the other, never nested, in the same order as remove.
	// Queue.post copies its groups under the queue lock and signals them after releasing it.
	synchronized (queue)
	{
	    queue.groups.add(this);
	}
	synchronized (this)
	{
	    queues.add(queue);
	    notifyAll();
	}
    }

    public void		remove(TibrvQueue queue)
    {
	synchronized (queue)
	{
	    queue.groups.remove(this);
	}
	synchronized (this)
	{
	    queues.remove(queue);
	}
    }

    synchronized void	signal()
    {
	notifyAll();
    }

    public boolean	timedDispatch(double timeout) throws TibrvException, InterruptedException
    {
	long end = System.currentTimeMillis() + (long) (timeout * 1000);
	while (true)
	{
	    TibrvQueue next = null;
	    synchronized (this)
	    {
		if (destroyed)
		    throw new TibrvException(TibrvStatus.INVALID_QUEUE);
		// The comparison is strictly greater, so among queues of equal priority the one added
		// first wins. Example: priorities 1, 3, 3 with events pick the first queue with priority
		// 3.
		for (TibrvQueue q : queues)
		    if (q.hasEvents() && (next == null || q.getPriority() > next.getPriority()))
			next = q;
		if (next == null)
		{
		    long wait = end - System.currentTimeMillis();
		    if (timeout >= 0 && wait <= 0)
			return false;
		    // A negative timeout waits with 0, which is forever, until signal, add or destroy
		    // wakes it. The deadline is computed once, so repeated wakeups do not extend it.
		    wait(timeout < 0 ? 0 : wait);
		    continue;
		}
	    }
	    // poll can return false when another thread took the event after hasEvents was checked;
	    // the loop then searches again.
	    if (next.poll())
		return true;
	}
    }

    public void		dispatch() throws TibrvException, InterruptedException
    {
	timedDispatch(-1);
    }

    public boolean	poll() throws TibrvException, InterruptedException
    {
	return timedDispatch(0);
    }

    public synchronized void	destroy()
    {
	// Waiting dispatchers wake up and throw INVALID_QUEUE. The queues themselves are left
	// untouched.
	destroyed = true;
	notifyAll();
    }

    public boolean	isValid()
    {
	return !destroyed;
    }
}
