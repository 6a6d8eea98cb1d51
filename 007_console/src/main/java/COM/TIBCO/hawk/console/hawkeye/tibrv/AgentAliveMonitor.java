/*
 * Tracks which agents are alive from the heartbeat messages they publish over Rendezvous. The
 * public init stores the event monitor as listener, creates a queue served by its own dispatch
 * thread, and subscribes on two heartbeat subjects; each message is turned into an AgentInstanceID
 * and passed to processHB. A timer runs checkHeartbeats every 15 seconds to expire silent agents.
 * Both methods are synchronized and share hbtable, one entry per AgentID. Start and stop are
 * reported to the listener as onAgentAlive and onAgentExpired, and shutdown tears down the
 * listeners, queue and timer.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.nest.console.AgentAliveListener;
import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentID;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

class AgentAliveMonitor {

    /**
     * Extra time allowed beyond an agent's heartbeat interval before it expires, as a fraction of
     * that interval: a 60 s interval gets 6 s of grace, so the agent expires after about 66 s
     * without a heartbeat.
     */
    private static final double HB_GRACE_FACTOR = 0.1;
    /**
     * Seconds between expiry checks; the timer takes milliseconds, so it is multiplied by 1000.
     */
    private static final int HB_CHECK_INTERVAL = 15;

    /**
     * Maps AgentID to the HBTableEntry of the instance currently tracked for that agent, so a
     * restarted agent replaces its older entry instead of adding one.
     */
    private Hashtable hbtable = new Hashtable(200);
    /**
     * Scratch list reused by each checkHeartbeats run, so entries are removed only after the table
     * has been enumerated.
     */
    private Vector expiredAgents = new Vector(5);
    private AgentAliveListener agentAliveListener;

    private String domain;
    /**
     * Set once by shutdown and polled by the dispatch thread to decide whether to keep dispatching
     * or exit.
     */
    private boolean shutdown = false;

    private RVAgentEventMonitor rvAgentEventMonitor;
    private TibrvQueue tibrvQueue;
    private TibrvListener hbListener3;
    private TibrvListener hbListener4;
    private Timer heartBeatTimer;

    public AgentAliveMonitor()
    {
    }

    /**
     * The domain and monitor must be stored before the private init runs, because it reads the
     * transport and builds subject names from the domain. The first expiry check runs 15 s after
     * this call.
     */
    public void init( RVAgentEventMonitor rvAgentEventMonitor ) throws Exception
    {
    	this.rvAgentEventMonitor = rvAgentEventMonitor;
    	this.domain = rvAgentEventMonitor.getDomainName();
        agentAliveListener = rvAgentEventMonitor;

        init();

        // set up HB checking interval
        heartBeatTimer = new Timer("RvHeartBeatTimer");

        // The task runs on the timer's own thread, apart from the dispatch thread, which is why
        // checkHeartbeats and processHB are synchronized.
        heartBeatTimer.schedule( new TimerTask() {
            public void run()
            {
                checkHeartbeats();
            }
        }, HB_CHECK_INTERVAL * 1000, HB_CHECK_INTERVAL * 1000 );

    }

    public AgentAliveListener getAgentAliveListener()
    {
        return agentAliveListener;
    }

    public void shutdown()
    {
        try
        {
            // Makes repeated calls do nothing after the first.
            if ( shutdown )
            {
                return;
            }

            // The flag is raised before the queue is destroyed, so when the blocked dispatch call
            // fails the dispatch thread sees shutdown and returns quietly instead of reporting an
            // error.
            shutdown = true;
            this.hbListener3.destroy();
            this.hbListener4.destroy();
            this.tibrvQueue.destroy();
            this.heartBeatTimer.cancel();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports the instance as expired and then as alive again without changing hbtable.
     */
    public void refreshAgent( AgentInstanceID aiid )
    {
        agentStop( aiid );
        agentStart( aiid );
    }

    /**
     * Handles four cases: an unknown agent id, another heartbeat from the tracked instance, an
     * instance that started earlier than the tracked one (warning only), and a newer instance that
     * replaces the tracked one. The event times are 0 for subject-3 heartbeats and whenever the
     * message lacks them.
     */
    public synchronized void processHB( AgentInstanceID aiid, long lastHBEventTime, long thisHBEventTime )
    {
        AgentID aid = aiid.getAgentID();

        HBTableEntry e = ( HBTableEntry ) hbtable.get( aid );

        if ( e == null )
        {
            //// new agent
            
        	// process agent start
        	
            e = new HBTableEntry( aiid, System.currentTimeMillis() );
            // The creation stamp stays in lastHBUpdateTime, while a nonzero sender time replaces
            // the three event times.
            if ( thisHBEventTime != 0 )
            {
            	e.lastHBEventTime = thisHBEventTime;
            	e.lastRBEventTime = thisHBEventTime;
            	e.lastMAEventTime = thisHBEventTime;
            }
            hbtable.put( aid, e );

            agentStart( aiid );
        }
        else if ( aiid.equals( e.aiid ) )
        {
            //// HB from agent that's already there

            if ( e.lastHBUpdateTime == -1 )
            {
                // reactivate this agent
                agentAliveListener.onAgentAlive( aiid );
                // Returning here leaves lastHBUpdateTime at -1.
                return;
            }
            
            e.lastHBUpdateTime = System.currentTimeMillis();            
            
            // Without a sender time, the local clock serves as the last event time.
            if ( lastHBEventTime == 0 )
            {
            	//update the current time as last event time if there is no prior taken heart beat time
            	e.lastHBEventTime = System.currentTimeMillis();
            }
            else
            {
                // Example: stored 1000, message says the previous heartbeat was at 2000; that
                // heartbeat was never processed here, so the agent is reported stopped and started
                // again before 2000 is replaced by the current heartbeat time.
                if (e.lastHBEventTime < lastHBEventTime)
                	//means the event has not been taken, refresh the agent
                    refreshAgent(aiid);
                
            	e.lastHBEventTime = thisHBEventTime;
            }
            
        }
        else if ( aiid.getStartTime() < e.aiid.getStartTime() )
        {
            // an older instance of an agent that is already tracked
            agentAliveListener.onAgentAliveWarning( new Exception( "Duplicate agent detected: " + aiid.toString() ) );
        }
        else
        {
            // A -> B, new agent id
            long time = System.currentTimeMillis();

            // Reached when the new instance started no earlier than the tracked one; the old
            // instance is reported expired before the new one is reported alive.
            hbtable.put( aid, new HBTableEntry( aiid, time ) );

            agentStop( e.aiid );

            agentStart( aiid );
        }
    }

    /**
     * Sets lastHBUpdateTime to -1 on entries with lastState above 1 and isHawk47Agent unset;
     * processHB treats -1 as a signal to announce the agent alive again on its next heartbeat.
     */
    public synchronized void markForInitialRequested()
    {
        Enumeration e = hbtable.elements();

        while ( e.hasMoreElements() )
        {
            HBTableEntry te = ( HBTableEntry ) e.nextElement();

            if ( !te.isHawk47Agent && te.lastState > 1 )
            {
                te.lastHBUpdateTime = -1;
            }
        }
    }

    /**
     * Not synchronized; looks up by AgentID only, so it can return the entry of another instance
     * of the same agent, or null if the agent is untracked.
     */
    public HBTableEntry getHBTableEntry( AgentInstanceID aiid )
    {
        AgentID aid = aiid.getAgentID();

        return ( HBTableEntry ) hbtable.get( aid );
    }

    /**
     * Only flags the entry; removal and the expiry notice happen at the next checkHeartbeats, up
     * to 15 s later. Unknown agents are ignored.
     */
    public void requestAgentRemoval( AgentInstanceID aiid )
    {
        HBTableEntry a = ( HBTableEntry ) hbtable.get( aiid.getAgentID() );

        if ( a != null )
        {
            a.removalRequested = true;
        }
    }

    private synchronized void checkHeartbeats()
    {
        // check for expired agents
        expiredAgents.removeAllElements();

        long now = System.currentTimeMillis();

        Enumeration e = hbtable.elements();
        while ( e.hasMoreElements() )
        {
            // check agent HB
            HBTableEntry te = ( HBTableEntry ) e.nextElement();

            long hbInterval = 1000 * te.aiid.getHBInterval();
            // Example: interval 30 s gives 30000 ms and 3000 ms grace; with the last update at
            // 100000, at now 134000 the elapse is 100000 + 30000 - 131000 = -1000, so the agent
            // expires, while at 132000 it is +1000 and the agent stays.
            double elapse = te.lastHBUpdateTime + hbInterval - ( now - HB_GRACE_FACTOR * hbInterval );
            if ( elapse < 0 || te.removalRequested )
            {
                expiredAgents.addElement( te.aiid );
            }
        }

        // remove agents & call alive agent listener
        for ( int i = 0; i < expiredAgents.size(); i++ )
        {
            // Removal happens in this second pass so the table is not changed while it is being
            // enumerated.
            AgentInstanceID ai = ( AgentInstanceID ) expiredAgents.elementAt( i );
            hbtable.remove( ai.getAgentID() );

            agentStop( ai );
        }
    }


    /**
     * Does nothing while no listener is set.
     */
    private void agentStop( AgentInstanceID aiid )
    {
        if ( agentAliveListener != null )
        {
            agentAliveListener.onAgentExpired( new AgentExpiredMsg( aiid, false ) );
        }
    }

    private void agentStart( AgentInstanceID aiid )
    {
        if ( agentAliveListener != null )
        {
            agentAliveListener.onAgentAlive( aiid );
        }
    }

    /**
     * Starts the dispatch thread before the listeners exist; dispatch blocks until the queue has
     * events, so no heartbeat is missed by this order.
     */
    private void init() throws TibrvException
    {

    	TibrvTransport transport = rvAgentEventMonitor.getNativeTransport();

        tibrvQueue = new TibrvQueue();

        new Thread( new Runnable() {
            public void run()
            {
                // Each dispatch call handles queued heartbeat events; any failure is reported to
                // the listener and the loop continues unless shutdown is set.
                while ( !shutdown )
                {
                    try
                    {
                        tibrvQueue.dispatch();
                    }
                    catch ( InterruptedException ie )
                    {
                        if ( shutdown )
                        {
                            return;
                        }
                        getAgentAliveListener().onAgentAliveWarning( ie );
                        ie.printStackTrace();
                    }
                    catch ( TibrvException tre )
                    {
                        if ( shutdown )
                        {
                            return;
                        }
                        getAgentAliveListener().onAgentAliveError( tre );
                        tre.printStackTrace();
                    }
                    catch ( Throwable t )
                    {
                        // Other throwables are reported even during shutdown; the loop condition
                        // then ends the thread.
                        getAgentAliveListener().onAgentAliveError( t );
                        t.printStackTrace();
                    }
                }
            }
        }, "AgentAliveMonitor dispatch thread" ).start();

        // Subject-3 heartbeats carry only the instance ID, so processHB gets zero times and falls
        // back to the local clock.
        hbListener3 = new TibrvListener( tibrvQueue, new TibrvMsgCallback() {
            @Override
            public void onMsg( TibrvListener listener, TibrvMsg msg )
            {
                AgentInstanceID aiid = null;

                try
                {
                    aiid = HawkSerializerFactory.getInstance().getSerializer().deserializeAgentInstanceID( msg );
                }
                catch ( Exception e )
                {
                    getAgentAliveListener().onAgentAliveError( e );
                    return;
                }

                processHB( aiid, 0, 0 );
            }
        }, transport, HawkSubjectNames.getAgentHBSubject3( domain ), null );

        // Subject-4 heartbeats may also carry lastHBTime and thisHBTime, the sender's times of its
        // previous and current heartbeat.
        hbListener4 = new TibrvListener( tibrvQueue, new TibrvMsgCallback() {
            @Override
            public void onMsg( TibrvListener listener, TibrvMsg msg )
            {
                AgentInstanceID aiid = null;

                try
                {
                    aiid =
                            HawkSerializerFactory.getInstance()
                                    .getSerializer()
                                    .deserializeAgentInstanceID( msg );
                }
                catch ( Exception e )
                {
                    getAgentAliveListener().onAgentAliveError( e );
                    return;
                }
                
                long lastHBEventTime = 0;
                long thisHBEventTime = 0;
                
                // If reading a field throws, both times stay 0 and the heartbeat is handled like a
                // subject-3 one.
                try
                {
                	Long lastHBEventTimeLong = (Long) msg.get("lastHBTime");
                	Long thisHBEventTimeLong = (Long) msg.get("thisHBTime");
                	
                	lastHBEventTime = (lastHBEventTimeLong == null) ? 0 : lastHBEventTimeLong;
                	thisHBEventTime = (thisHBEventTimeLong == null) ? 0 : thisHBEventTimeLong;
				}
                catch (TibrvException te)
                {
                	//Ignore and use default 0
				}

                processHB( aiid, lastHBEventTime, thisHBEventTime );
            }
        }, transport, HawkSubjectNames.getAgentHBSubject4( domain ), null );
    }
}
