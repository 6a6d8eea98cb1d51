/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * A thread that dispatches a queue until it is destroyed, the queue is destroyed or Tibrv is
 * closed.
 */
public class TibrvDispatcher extends Thread
{
    private final TibrvQueue	queue;
    private volatile boolean	destroyed;

    public TibrvDispatcher(TibrvQueue queue)
    {
	this("TibrvDispatcher", queue);
    }

    public TibrvDispatcher(String name, TibrvQueue queue)
    {
	super(name);
	if (queue == null)
	    throw new IllegalArgumentException("Queue is null");
	this.queue = queue;
	// Dispatching starts as soon as the object is constructed.
	start();
    }

    public void		run()
    {
	while (!destroyed && queue.isValid() && Tibrv.isValid())
	{
	    try
	    {
		// The half-second timeout bounds how long it takes to notice destroy(), queue destruction
		// or a close of Tibrv.
		queue.timedDispatch(0.5);
	    }
	    catch (InterruptedException e)
	    {
		return;
	    }
	    catch (TibrvException e)
	    {
		return;
	    }
	    catch (RuntimeException e)
	    {
		// A callback's runtime exception is printed, and dispatching goes on.
		e.printStackTrace();
	    }
	}
    }

    /**
     * Does not interrupt the thread; the loop ends within one dispatch timeout.
     */
    public void		destroy()
    {
	destroyed = true;
    }
}
