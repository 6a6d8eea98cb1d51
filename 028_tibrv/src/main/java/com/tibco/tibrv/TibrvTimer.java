/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * An event placed on its queue every interval (in seconds) until destroyed.
 */
public class TibrvTimer extends TibrvEvent
{
    /**
     * One clock thread serves every timer; it only posts ticks to queues, and callbacks run where
     * the queue is dispatched. It is a daemon thread, so it does not keep the JVM running.
     */
    static final ScheduledExecutorService	clock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
    {
	public Thread newThread(Runnable r)
	{
	    Thread t = new Thread(r, "TibrvTimer clock");
	    t.setDaemon(true);
	    return t;
	}
    });

    TibrvTimerCallback		callback;
    private double		interval;
    private ScheduledFuture<?>	tick;

    public TibrvTimer(TibrvQueue queue, TibrvTimerCallback callback, double interval, Object closure)
	throws TibrvException
    {
	// Null arguments throw IllegalArgumentException, while an invalid queue or interval throws
	// TibrvException; an interval of 0 or -1 is rejected.
	if (queue == null)
	    throw new IllegalArgumentException("Queue is null");
	if (callback == null)
	    throw new IllegalArgumentException("Callback is null");
	if (!queue.isValid())
	    throw new TibrvException(TibrvStatus.INVALID_QUEUE);
	if (interval <= 0)
	    throw new TibrvException("Invalid interval: " + interval, TibrvStatus.INVALID_ARG);
	this.queue = queue;
	this.callback = callback;
	this.closure = closure;
	// Registered before scheduling, so the id is already set when the first tick is posted.
	this.id = TibrvImpl.register(this);
	schedule(interval);
    }

    private synchronized void	schedule(double interval)
    {
	this.interval = interval;
	// cancel(false) stops future ticks without interrupting a post in progress, so one last tick
	// at the old rate can still arrive.
	if (tick != null)
	    tick.cancel(false);
	// Converts to whole milliseconds, at least 1: an interval of 2.5 gives 2500, and 0.0004 rounds
	// down to 0 and is raised to 1. The first tick comes one period after scheduling, not at once.
	long period = Math.max(1, (long) (interval * 1000));
	tick = clock.scheduleAtFixedRate(new Runnable()
	{
	    public void run()
	    {
		queue.post(TibrvTimer.this, 0);
	    }
	}, period, period, TimeUnit.MILLISECONDS);
    }

    public double	getInterval()
    {
	return interval;
    }

    public void		resetInterval(double interval) throws TibrvException
    {
	if (interval <= 0)
	    throw new TibrvException("Invalid interval: " + interval, TibrvStatus.INVALID_ARG);
	// A reset restarts the count from now, so the next tick comes a full new interval later.
	if (!isValid())
	    throw new TibrvException(TibrvStatus.INVALID_EVENT);
	schedule(interval);
    }

    public TibrvTimerCallback	getCallback()
    {
	return callback;
    }

    public boolean	isTimer()
    {
	return true;
    }

    /**
     * Synchronized with schedule, so a reset on another thread cannot schedule a new tick after
     * this cancel.
     */
    public synchronized void	destroy()
    {
	if (tick != null)
	    tick.cancel(false);
	super.destroy();
    }

    void		fire()
    {
	// Passes the timer itself, so the callback can reset or destroy it.
	callback.onTimer(this);
    }
}
