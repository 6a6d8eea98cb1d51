/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A member of a fault tolerance group. Members send heartbeats with their weight every
 * heartbeat interval; a member not heard for the activation interval is gone. Of the live
 * members, the activeGoal ones with the highest weight (then the lowest member name) are
 * active. The member's callback gets, on its queue, PREPARE_TO_ACTIVATE (when a preparation
 * interval is set) and ACTIVATE when it becomes active, DEACTIVATE when it stops being active.
 * A new member decides only once it has listened for the activation interval.
 */
public class TibrvFtMember extends TibrvEvent
{
    public static final int	PREPARE_TO_ACTIVATE = 1;
    public static final int	ACTIVATE = 2;
    public static final int	DEACTIVATE = 3;

    private final TibrvFtMemberCallback	callback;
    private final TibrvTransport	transport;
    private final String		groupName;
    private int				weight;
    private final int			activeGoal;
    private final double		heartbeatInterval;
    private final double		preparationInterval;
    private final double		activationInterval;

    /**
     * A random name that marks this member's heartbeats: heard skips heartbeats carrying it, and
     * decide breaks weight ties by comparing names, the lower name ranking first.
     */
    private final String		member = UUID.randomUUID().toString();
    /**
     * Keyed by member name; each value holds the weight from that member's last heartbeat at [0]
     * and the time it was heard, in milliseconds, at [1]. It is only touched while holding this
     * member's lock.
     */
    private final Map<String, long[]>	peers = new HashMap<String, long[]>();	// weight, last heard
    /**
     * Actions decided but not yet dispatched, guarded by its own lock. Each act adds one and posts
     * this event once, and each fire takes one from the head, so the callback gets them in the
     * order decide chose them.
     */
    private final LinkedList<Integer>	actions = new LinkedList<Integer>();
    /**
     * decide takes no activation step until activationInterval has passed since this time, so a
     * new member first hears the heartbeats already going round.
     */
    private final long			started = System.currentTimeMillis();
    private boolean			active;
    private Object[]			heartbeats;
    private ScheduledFuture<?>		tick;

    public TibrvFtMember(TibrvQueue queue, TibrvFtMemberCallback callback, TibrvTransport transport,
			 String groupName, int weight, int activeGoal, double heartbeatInterval,
			 double preparationInterval, double activationInterval, Object closure)
	throws TibrvException
    {
	if (queue == null || callback == null || transport == null || groupName == null)
	    throw new IllegalArgumentException("Null parameter");
	// For example, heartbeat 1 and activation 3 accept a preparation of 0 or 2 but reject 3;
	// activation 1 is rejected because it must exceed the heartbeat interval.
	if (weight <= 0 || activeGoal <= 0 || heartbeatInterval <= 0 || preparationInterval < 0
	    || activationInterval <= heartbeatInterval
	    || (preparationInterval > 0 && preparationInterval >= activationInterval))
	    throw new TibrvException(TibrvStatus.INVALID_ARG);
	this.queue = queue;
	this.callback = callback;
	this.transport = transport;
	this.groupName = groupName;
	this.weight = weight;
	this.activeGoal = activeGoal;
	this.heartbeatInterval = heartbeatInterval;
	this.preparationInterval = preparationInterval;
	this.activationInterval = activationInterval;
	this.closure = closure;
	// The returned handle is kept so destroy can give it back to removeInbound.
	heartbeats = transport.addInbound(subject(), new TibrvTransport.Inbound()
	{
	    public void onMsg(TibrvMsg msg)
	    {
		heard(msg);
	    }
	});
	this.id = TibrvImpl.register(this);
	// For example, 1.5 seconds gives 1500 ms. Anything under 0.001 seconds casts to 0 and is
	// raised to 1 ms, because scheduleAtFixedRate rejects a period of zero.
	long period = Math.max(1, (long) (heartbeatInterval * 1000));
	tick = TibrvTimer.clock.scheduleAtFixedRate(new Runnable()
	{
	    public void run()
	    {
		// The initial delay is 0, so the first heartbeat goes out at once. Each tick sends before
		// it decides.
		beat(false);
		decide();
	    }
	}, 0, period, TimeUnit.MILLISECONDS);
    }

    private String	subject()
    {
	return "_RVFT.HB." + groupName;
    }

    private void	beat(boolean quit)
    {
	try
	{
	    TibrvMsg msg = new TibrvMsg();
	    msg.setSendSubject(subject());
	    msg.add("member", member);
	    msg.add("weight", getWeight());
	    msg.add("quit", quit);
	    transport.send(msg);
	}
	catch (TibrvException e)
	{
	    // A failed quit heartbeat is not reported, because it is only sent while the member is
	    // being destroyed.
	    if (!quit)
		TibrvImpl.error(this, e.error, "Fault tolerance heartbeat not sent: " + e.getMessage(), e);
	}
    }

    private void	heard(TibrvMsg msg)
    {
	try
	{
	    String m = (String) msg.get("member");
	    if (member.equals(m))
		return;
	    synchronized (this)
	    {
		// A quit heartbeat drops the peer at once. Any other heartbeat records its weight and the
		// time it was heard.
		if (Boolean.TRUE.equals(msg.get("quit")))
		    peers.remove(m);
		else
		    peers.put(m, new long[] {((Integer) msg.get("weight")).intValue(), System.currentTimeMillis()});
	    }
	    // Only a quit triggers an immediate decision, so a standby can take over without waiting
	    // for the peer to expire. Ordinary heartbeats wait for the next tick.
	    if (Boolean.TRUE.equals(msg.get("quit")))
		decide();
	}
	catch (TibrvException e)
	{
	}
    }

    private synchronized void	decide()
    {
	// Once destroy has set the flag, a tick still running queues no more actions.
	if (destroyed)
	    return;
	long now = System.currentTimeMillis();
	// For example, with an activation interval of 3 s and now = 10000, gone is 7000, so a peer
	// last heard at 6999 is dropped.
	long gone = now - (long) (activationInterval * 1000);
	int ahead = 0;
	for (Iterator<Map.Entry<String, long[]>> i = peers.entrySet().iterator(); i.hasNext(); )
	{
	    Map.Entry<String, long[]> p = i.next();
	    // ahead counts the live peers ranked before this member. For example, with weight 100 and
	    // peers of weight 150, 100 (lower name) and 50, ahead is 2.
	    if (p.getValue()[1] < gone)
		i.remove();
	    else if (p.getValue()[0] > weight || (p.getValue()[0] == weight && p.getKey().compareTo(member) < 0))
		ahead++;
	}
	boolean activate = ahead < activeGoal;
	// With activeGoal 2 and ahead 2, the member stays or becomes inactive; with ahead 1 it
	// activates, but only once started is at least activationInterval old. Deactivation has no
	// such wait.
	if (activate && !active && started <= gone)
	{
	    if (preparationInterval > 0)
		act(PREPARE_TO_ACTIVATE);
	    act(ACTIVATE);
	    active = true;
	}
	else if (!activate && active)
	{
	    act(DEACTIVATE);
	    active = false;
	}
    }

    private void	act(int action)
    {
	synchronized (actions)
	{
	    actions.add(action);
	}
	// Exactly one post is made per queued action, so each fire finds the action it was posted for.
	queue.post(this, 0);
    }

    void		fire()
    {
	Integer action;
	synchronized (actions)
	{
	    // poll returns null when nothing is queued, and fire then does nothing.
	    action = actions.poll();
	}
	if (action != null)
	    callback.onFtAction(this, groupName, action.intValue());
    }

    public synchronized int	getWeight()
    {
	return weight;
    }

    public synchronized void	setWeight(int weight) throws TibrvException
    {
	if (weight <= 0)
	    throw new TibrvException(TibrvStatus.INVALID_ARG);
	// The new weight goes out in the next heartbeat and is used by the next decide.
	this.weight = weight;
    }

    public String	getGroupName()
    {
	return groupName;
    }

    public TibrvTransport	getTransport()
    {
	return transport;
    }

    public int		getActiveGoal()
    {
	return activeGoal;
    }

    public double	getHeartbeatInterval()
    {
	return heartbeatInterval;
    }

    public double	getPreparationInterval()
    {
	return preparationInterval;
    }

    public double	getActivationInterval()
    {
	return activationInterval;
    }

    /**
     * Leaves the group; the other members hear it at once.
     */
    public void		destroy()
    {
	// The check and super.destroy run under the same lock as decide, so a second destroy returns
	// at once and any later decide sees destroyed.
	synchronized (this)
	{
	    if (destroyed)
		return;
	    super.destroy();
	}
	// cancel(false) lets a tick already running finish; its decide returns early because destroyed
	// is already set.
	tick.cancel(false);
	transport.removeInbound(heartbeats);
	// The quit heartbeat goes out last, so peers drop this member at once instead of after their
	// activation interval.
	beat(true);
    }
}
