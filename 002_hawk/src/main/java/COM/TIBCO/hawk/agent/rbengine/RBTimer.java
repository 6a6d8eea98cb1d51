package COM.TIBCO.hawk.agent.rbengine;

import java.util.Timer;

/**
 * An RBTimer is an object that will asynchronously call
 * an RBTimerCallback after a specified time interval
 * has elapsed.  RBTimer allows tracking of when
 * events happen, which in turn allows for creation
 * of rising/falling alerts on time based events.
 */
class RBTimer
{
    public static String CNAME = RBTimer.class.getName();
    private RBEngine rbe;
    private Timer t;
    private RBTimerCallback callback;
    private double interval;
    private Object closure;

    /**
     * Creates a new RBTimer that will call the specified
     * callback after the specified interval has elapsed.
     *
     * @param rbe the RBEngine under which this timer will operate.
     * @param callback the callback object which will be notified when
     * the specified time interval has elapsed.
     * @param interval the interval since creation time
     * when the callback should occur.
     * @param closure an object to store within this timer.
     * This can be retrieved via getClosure();
     * @throws RBTimerException when the timer creation fails.
     */
    RBTimer(RBEngine rbe, RBTimerCallback callback, double interval, Object closure)
	throws RBTimerException
    {
	try {
	    this.closure = closure;
	    this.interval = interval;
	    this.rbe = rbe;
	    this.callback = callback;
	    // Any exception from timer creation is wrapped, so callers only need to handle
	    // RBTimerException.
	    this.t = rbe.createJavaTimer(this, callback, interval, closure);
	}
	catch(Exception te1)
	{
	    throw new RBTimerException(te1);
	}
    }

    void destroy()
    {
	// Cancels the underlying java.util.Timer. Once cancelled, that Timer cannot schedule again, so
	// a new one is created on reset.
	t.cancel();
    }

    Object getClosure()
    {
	return closure;
    }

    double getInterval()
    {
	return interval;
    }

    void resetInterval(double newInterval) throws RBTimerException
    {
        try {
	    // The new interval is stored first so the replacement timer is created with it. The old
	    // timer is cancelled before the new one exists, so the callback cannot fire from both.
	    this.interval = newInterval;
	    t.cancel();
	    t = rbe.createJavaTimer(this, callback, interval, closure);
	}
	catch(Exception te2)
	{
	    // Only the message text is kept here, so internal stays null, unlike the constructor path.
	    throw new RBTimerException(te2.toString());
	}
    }
}
