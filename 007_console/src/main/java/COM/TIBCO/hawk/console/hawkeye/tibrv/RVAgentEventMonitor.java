/*
 * Tracks agent lifecycle and event traffic for one console over a Rendezvous transport. Every
 * listener here is attached to one private queue that a single background thread dispatches. They
 * cover microagent and rulebase event subjects derived from the Hawk domain, plus inboxes for
 * agent initial replies and retransmitted alerts. An agent-alive notice sent on the intra-process
 * transport makes the monitor request that agent's initial data and record it in a watch table
 * until the reply arrives; a timer thread drops entries older than 60 seconds and asks the
 * AgentAliveMonitor to remove those agents. Timestamped events update that monitor's heartbeat
 * entries and can force an agent refresh when an event was missed.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorTransport;
import COM.TIBCO.hawk.console.nest.console.AbstractAgentEventMonitor;
import COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener;
import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsgWithTime;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsgWithTime;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;
import COM.TIBCO.hawk.util.tibrv.TibrvProxyListener;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

class RVAgentEventMonitor extends AbstractAgentEventMonitor {
    
    /**
     * Passed as both the delay and the period to java.util.Timer.schedule, so it is read as
     * milliseconds and the watch-list check runs every 5 ms; the 60-second expiry test inside the
     * task decides when cleaning actually happens.
     */
    public final static int CHECK_INTERVAL = 5;
    
    /**
     * Stays null until initialize builds it from this class name and the current initial inbox, so
     * each monitor instance gets its own subject; onAgentAlive only warns while it is null.
     */
    public String AGENT_ALIVE_SUBJECT = null;
    public String AGENT_EXPIRED_SUBJECT = null;
    
    /**
     * Monitors liveness of all agents and maintains a registres of the agent statees
     */
    private AgentAliveMonitor agentAliveMonitor;
    
    /**
     * a watch list of agents waiting for their intial data
     */
    @SuppressWarnings("unchecked")
    private Hashtable awaitingInitial = new Hashtable(50);
    
    /**
     * Holds -1 until the first initial request is sent; the timer task does nothing while it is
     * -1, and after each clean it is reset to the current time so the next clean waits another 60
     * seconds.
     */
    private long lastRequestInitialTime = -1;
    
    /**
     * Reference to the transport
     */
    private RVAgentMonitorTransport agentMonitorTransport;
    /**
     * The same native object as agentMonitorTransport.getNativeTransport(), cast once; inboxes,
     * subscriptions and outgoing requests all go through it.
     */
    private TibrvTransport transport;
    
    //Listeners
    private TibrvListener maEventListener4;
    private TibrvListener rbEventListener4;
    private TibrvListener rbEventListener5;
    private TibrvProxyListener aiEventListener;
    private TibrvProxyListener raEventListener;
    private TibrvListener maEventListener3;
    private TibrvListener rbEventListener3;
    private TibrvListener agentAliveListener;
    private TibrvListener agentExpiredListener;
    private TibrvListener aiConnectedListener;
    private TibrvListener aiDisconnectListener;
    private TibrvTimer hbCheckTimer;
    /**
     * Shared by every listener in this class and drained by the single dispatch thread started in
     * initialize, so all callbacks run one at a time on that thread.
     */
    private TibrvQueue tibrvQueue;
    
    private String maSubject4;
    private String rbSubject4;
    private String rbSubject5;
    
    /**
     * Replaced with a fresh inbox whenever the initial listener is recreated, and the alive and
     * expired subjects are rebuilt from its current value.
     */
    private String aiInbox;
    private String raInbox;
    
    //old events
    private String maSubject3;
    private String rbSubject3;
    
    private java.util.Timer initialListTimer;
    
    /**
     * Value stored in awaitingInitial, keyed by the same AgentInstanceID, with the send time in
     * milliseconds used to expire the request after 60 seconds.
     */
    class AwaitingInitialEntry {
        AgentInstanceID aiid;
        long            time;
        
        AwaitingInitialEntry(AgentInstanceID aiid,long time) {
            this.aiid = aiid;
            this.time = time;
        }
    }
    
    public RVAgentEventMonitor() {
    }
    
    public TibrvTransport getNativeTransport() {
        return (TibrvTransport) agentMonitorTransport.getNativeTransport();
    }
    
    /**
     * Initialize the AgentEventMonitor
     */
    public void initialize(AgentMonitor agentMonitor, 
    		AgentMonitorTransport agentMonitorTransport,
    		String hawkDomain,
                           AgentEventMonitorListener listener)
    throws Exception{
        // Repeated calls return at once, so the transport and listeners are set up only once per
        // instance.
        if(getInitialized()) {
            return;
        }
        
        // Runs first because the private initialize() below builds its subjects from the Hawk
        // domain.
        init(hawkDomain,listener);
        this.agentMonitorTransport = (RVAgentMonitorTransport) agentMonitorTransport;
        // The transport must be assigned before initialize(), which creates inboxes and listeners
        // on it.
        this.transport = (TibrvTransport) agentMonitorTransport.getNativeTransport();
        
        setShutdownState(false);
        
        initialize();
        
        // Created after the listeners are subscribed; a failure in its init is only printed, and
        // initialization still completes.
        agentAliveMonitor = new AgentAliveMonitor();
        try {
            agentAliveMonitor.init(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        // Started last, after the alive monitor exists, because cleaning calls
        // agentAliveMonitor.requestAgentRemoval.
        createAwaitingInitialListTimer();
        
        setInitializedState(true);
    }
    public void onAgentAlive(AgentInstanceID aiid) {
        // The subject is built during initialize, so this guard covers calls made before that
        // point.
        if (AGENT_ALIVE_SUBJECT == null) {
        	handleInternalConsoleWarning("AGENT_ALIVE_SUBJECT not set");
            return;
        }

        try {
            // The serialized instance ID goes out on the intra-process transport, where
            // agentAliveListener receives it on the dispatch thread and calls requestInitial.
            TibrvMsg m = (TibrvMsg)HawkSerializerFactory.getInstance().getSerializer()
            												.serializeAgentInstanceID(aiid);
            m.setSendSubject(AGENT_ALIVE_SUBJECT);
            Tibrv.processTransport().send(m);
        }
        catch (Exception e) {
            handleTransportException(e,"Generating onAgentAlive event, ");
        }
    }

    public void onAgentExpired(AgentExpiredMsg msg) {
        if (AGENT_EXPIRED_SUBJECT == null) {
        	handleInternalConsoleWarning("AGENT_EXPIRED_SUBJECT not set");
            return;
        }

        try {
            // Follows the same path as onAgentAlive: the message reaches agentExpiredListener in
            // this process, which passes it to handleAgentExpiredMsg.
            TibrvMsg m = (TibrvMsg)HawkSerializerFactory.getInstance().getSerializer()
            												.serializeAgentExpiredMsg(msg);
            m.setSendSubject(AGENT_EXPIRED_SUBJECT);
            Tibrv.processTransport().send(m);
        }
        catch (Exception e) {
        	e.printStackTrace();
            handleTransportException(e,"Generating onAgentExpired event, ");
        }
    }

    
    /**
     * shutdown the AgentEventMonitor
     */
    public void shutdown() {
        // A second call returns at once, so the timer and listeners are not cancelled or destroyed
        // twice.
        if(shutdown) {
            return;
        }
        
        shutdown = true;
        
        if(agentAliveMonitor != null){
        	agentAliveMonitor.shutdown();
        	// The timer is cancelled only inside this branch, that is, only when initialize got
        	// far enough to create the alive monitor.
        	initialListTimer.cancel();
        }
        
        shutdownListeners();
    }
    
    /*
     * Set up a timeout timer for awaiting initials
     */
    private void createAwaitingInitialListTimer() {
        // java.util.Timer runs the task on its own thread, so awaitingInitial and
        // lastRequestInitialTime are touched by both this thread and the dispatch thread.
        initialListTimer = new java.util.Timer("InitialListTimer");
        
        initialListTimer.schedule(new TimerTask() {
            // Cleans only when a request has been made, at least 60 seconds have passed since the
            // last request or clean, and something is still waiting; for example, a request at
            // time 0 with no reply is cleaned on the first tick after 60000 ms.
            public void run() {
                //do not do anything if no initial has been requested yet
                if(lastRequestInitialTime != -1 && 
                   lastRequestInitialTime + 60 * 1000 < System.currentTimeMillis()  &&
                   awaitingInitial.size() != 0) {
                    cleanAwaitingInitial();
                    lastRequestInitialTime = System.currentTimeMillis();
                }
            }
            
        }, CHECK_INTERVAL, CHECK_INTERVAL);
    }
    
    /**
     * Records the agent as waiting before sending, so a reply handled by handleInitial always
     * finds its entry; a send failure removes the entry again and leaves lastRequestInitialTime
     * unchanged.
     */
    private void requestInitial(AgentInstanceID aiid) {
        long time = System.currentTimeMillis();
        awaitingInitial.put(aiid,new AwaitingInitialEntry(aiid,time));
        
        try {
            //
            //We must use the old AgentInitial msg for compatibility
            //
            TibrvMsg m = toTibrvMsgOld(aiid);
            // The request goes to a subject built from the agent ID, with the reply sent to
            // aiInbox, where aiEventListener receives it.
            m.setSendSubject(HawkSubjectNames.getAgentInitialSubject(aiid.getAgentID()));
            m.setReplySubject(aiInbox);
            
            transport.send(m);
            
            this.lastRequestInitialTime = time;    
        }
        catch(Exception e) {
        	agentEventMonitorListener.onInternalConsoleWarning("Unable to request initial: " + e);
            awaitingInitial.remove(aiid);
        }
    }
    
    private void cleanAwaitingInitial() {
        // Collects nothing in the shown code; removals are done directly inside the loop below.
        Vector<AgentInstanceID> expiredAgents = new Vector<AgentInstanceID>(awaitingInitial.size());
        
         //clone the awaiting initial list
        Hashtable clone = (Hashtable) awaitingInitial.clone();
       
        // Iterates over a snapshot so the dispatch thread can keep adding or removing entries in
        // awaitingInitial while the loop runs.
        AgentInstanceID aiid;
        AwaitingInitialEntry aie;
        long now = System.currentTimeMillis();
       
        Enumeration e = clone.keys();
        while (e.hasMoreElements()) {
            aiid = (AgentInstanceID)e.nextElement();
            
            // Each entry is checked against one now value; an entry sent at 1000 ms is expired
            // once now exceeds 61000 ms.
            aie = (AwaitingInitialEntry)clone.get(aiid);
                        
            //If we dont receive the initial inside the threshold -> die
            if(aie.time + 60 * 1000 < now ) {
                
                // skip if it has already been removed
                if (awaitingInitial.remove(aiid) != null) {
                	// The remove result guards against a reply handled on the dispatch thread
                	// between the clone and this point; only entries this loop actually removed
                	// are reported and handed to requestAgentRemoval.
                	agentEventMonitorListener.onInternalConsoleWarning(
                			"Initial never received for " + aiid);
                	
                    //let agent alive monitor remove this ever more
                    agentAliveMonitor.requestAgentRemoval(aiid);
                }
            }
        }
    }
    
    /**
     * Pre-4.7 agents whose rulebase engine state is not 0 are reported as expired. For newer
     * agents the heartbeat entry is marked as 4.7 and its last update time set to now. Either way,
     * the initial event reaches the listener only if the agent was still in the watch list, so
     * unrequested or already expired initials are dropped.
     */
    public void handleInitial(AgentInitialMsg aim) {
        if(isPre47Agent(aim.getAgentStaticInfo())) {
            // 0 is the started rule base engine state
            if(aim.getRuleBaseEngineState() != 0) {
                //Console 4.7 will consider agents not started as expired!!!
                agentEventMonitorListener.onAgentExpiredEvent(new AgentExpiredMsg(aim.getAgentInstanceID(),false));
            }
        }
        else {
            //mark this one as not being a pre47 agent and last hb update to system time
            AgentInstanceID aiid = aim.getAgentInstanceID();
            HBTableEntry e = agentAliveMonitor.getHBTableEntry(aiid);
            if(e != null){
                e.isHawk47Agent = true;
                e.lastHBUpdateTime = System.currentTimeMillis();
            }
        }
        
        // Keyed by the instance ID from the static info, which must match the key requestInitial
        // stored.
        if (awaitingInitial.remove(aim.getAgentStaticInfo().getAgentInstanceID()) != null) {
            agentEventMonitorListener.onAgentInitialEvent(aim);
        }
    }
    
    /**
     * Compares major then minor version: 3.x and 4.6 count as pre-4.7, while 4.7, 4.8 and 5.0 do
     * not.
     */
    private boolean isPre47Agent(AgentStaticInfo agentStaticInfo) {
       
        if(agentStaticInfo.getMajorVersion() < 4) {
            return true;
        }
        
        if(agentStaticInfo.getMajorVersion() > 4) {
            return false;
        }
        
        if(agentStaticInfo.getMinorVersion() < 7) {
            return true;
        }
        return false;
    }
    
    /**
     * Records the engine state for a known agent. For timestamped messages it also decides whether
     * an event was missed: with a stored lastRBEventTime of 1000 and a message claiming its
     * previous event at 2000 and this one at 3000, an agent still in startup state is refreshed
     * and 3000 is stored.
     */
    void handleRuleBaseEventMsg(RuleBaseEventMsg rbem) {
        AgentInstanceID aiid = rbem.getAgentInstanceID();
        HBTableEntry e = agentAliveMonitor.getHBTableEntry(aiid);
        // Events for agents with no heartbeat entry are ignored here, though the caller still
        // forwards them to the listener.
        if(e != null){
            
            e.lastState = rbem.getRuleBaseEngineState();
            
            if(rbem instanceof RuleBaseEventMsgWithTime) {
                
                boolean needRefresh = false;
                RuleBaseEventMsgWithTime rbemWithTime = 
                        (RuleBaseEventMsgWithTime)rbem;
                
                /*  Even if we receive last rule Event this doesnt mean we need a refresh. 
                    Only if we receive more than the last rule base event regarding this 
                    the scheduler has already fired again. 
                 */
                if(e.lastRBEventTime < rbemWithTime.getLastRBEventTime() && 
                   e.lastRBEventTime != 0 && e.inStartupState()) {
                    // A stored time of 0 means no timed event has been seen yet, so the first
                    // event never triggers a refresh.
                    needRefresh = true;
                }
                
                //remember the event time
                e.lastRBEventTime = rbemWithTime.getThisRBEventTime();
                
                //check for inconsistency
                if(needRefresh) {
                    //Note, we set the updatetime to now, since this is a newer event
                    e.lastHBUpdateTime = System.currentTimeMillis();
                    // The update time is set before the refresh so the heartbeat check treats the
                    // agent as freshly heard from.
                    agentAliveMonitor.refreshAgent(aiid);
                }
            }
        }
    }
    
    /**
     * Used for the oldest rulebase subject, which carries no event times, so only the engine state
     * is recorded.
     */
    void handleRuleBaseEventMsg_State(RuleBaseEventMsg rbem) {
        AgentInstanceID aiid = rbem.getAgentInstanceID();
        HBTableEntry e = agentAliveMonitor.getHBTableEntry(aiid);
        if(e != null){
            e.lastState = rbem.getRuleBaseEngineState();
        }
    }
    
    /**
     * Same missed-event test as for rulebase events, but without the startup-state condition and
     * without touching lastHBUpdateTime; untimed messages are ignored.
     */
    void handleMicroAgentEventMsg(MicroAgentEventMsg maem) {
        if(maem instanceof MicroAgentEventMsgWithTime) {
            MicroAgentEventMsgWithTime maemWT = (MicroAgentEventMsgWithTime)maem;
            
            AgentInstanceID aiid = maem.getAgentInstanceID();
            HBTableEntry e = agentAliveMonitor.getHBTableEntry(aiid);
            if(e != null){
                
                boolean needRefresh = false;
                
                /*  Even if we receive last microagent Event this doesnt mean we need a refresh. 
                    Only if we receive more than the last microagent event regarding this 
                    the scheduler has already fired again. 
                 */
                if(e.lastMAEventTime < maemWT.getLastMAEventTime() && e.lastMAEventTime != 0) {
                    // Example: a stored time of 5000 and a message whose previous event time is
                    // 6000 means the event at 6000 never arrived here, so the agent is refreshed;
                    // then this message's own time is stored.
                    needRefresh = true;
                }
                
                //remember the event time
                e.lastMAEventTime = maemWT.getThisMAEventTime();
                
                //check for inconsistency
                if(needRefresh) { 
                    agentAliveMonitor.refreshAgent(aiid);
                }
            }
        }
    }

    /**
     * An agent that expires while still waiting for its initial is dropped from the watch list
     * silently, because the listener never saw its initial event.
     */
    public void handleAgentExpiredMsg(AgentExpiredMsg agentExpiredMsg) {
        if (awaitingInitial.remove(agentExpiredMsg.getAgentInstanceID()) == null) { 
            // only report agents that were not still awaiting their initial
            agentEventMonitorListener.onAgentExpiredEvent(agentExpiredMsg);
        }
    }
    
    /**
     * Heartbeat entries and agent refresh or removal requests all go through this monitor.
     */
    public AgentAliveMonitor getAgentAliveMonitor() {
        return agentAliveMonitor;
    }
    
    /**
     * Order matters here: subjects and inboxes first, then the dispatch thread and the listeners
     * that share its queue, and the disconnect handlers last.
     */
    private void initialize() throws Exception {

        //set up subjects
        maSubject3 = HawkSubjectNames.getMAEventSubject3(hawkDomain);
        maSubject4 = HawkSubjectNames.getMAEventSubject4(hawkDomain);
        
        rbSubject3 = HawkSubjectNames.getRBEventSubject3(hawkDomain);
        rbSubject4 = HawkSubjectNames.getRBEventSubject4(hawkDomain);
        rbSubject5 = HawkSubjectNames.getRBEventSubject5(hawkDomain);
        
        //create the inboxes
        aiInbox = transport.createInbox();
        // Retransmitted alerts are requested with this inbox as the reply subject, so
        // raEventListener receives them.
        raInbox = transport.createInbox();
        
        // Builds the alive and expired subjects from the first initial inbox; setupAgentListener
        // rebuilds them whenever that inbox changes.
        setAgentEventSubjects(aiInbox);
        
        tibrvQueue = new TibrvQueue();
        // Loops until shutdown is flagged; interruptions and Rendezvous errors end the thread only
        // once shutdown has begun, and any other throwable is reported and the loop goes on.
        new Thread(new Runnable(){
            public void run() {
                while (!getShutdownState()) {
                    try {
                        tibrvQueue.dispatch();
                    }
                    catch (InterruptedException ie) {
                        if (getShutdownState()) return;
                        handleTransportException(ie,
                        "AgentEventMonitor dispatch thread was interrupted");
                        ie.printStackTrace();
                    }
                    catch (TibrvException tre) {
                        if (getShutdownState()) return;
                        tre.printStackTrace();
                        handleTransportException(tre,
                        "AgentEventMonitor dispatch thread caught exception: ");
                    }
                    catch (Throwable t) {
                    	//handle any non-transport generated exceptions
                        handleTransportException(t, "AgentEventMonitor dispatch thread caught exception: ");
                        t.printStackTrace();
                    }
                }
            }
        }, "AgentEventMonitor dispatch thread").start();
        
        //Start listening on the inbox for initial events
        aiEventListener = new TibrvProxyListener(tibrvQueue,new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {   
                AgentInitialMsg aim = null;
                try {
                    aim = HawkSerializerFactory.getInstance().getSerializer().
                        deserializeAgentInitialMsg(msg);
                }
                catch (Exception e) {
                    handleTransportException(e,"Agent initial event listener caught exception: ");
                    return;
                }
                
                handleInitial(aim);
            }
        },transport,aiInbox,null){
            // When getTibrvListener() already returns a listener, a new inbox replaces the subject
            // before super.createListener() builds the new one. The alive and expired listeners
            // are then resubscribed under subjects built from that inbox, which also marks known
            // agents for a new initial request.
            public TibrvProxyListener createListener()  throws TibrvException{
                //modify subject
                if(getTibrvListener() != null) {
                    aiInbox = getTransport().createInbox();
                    setSubject(aiInbox);
                }
                
                aiEventListener = super.createListener();
                
                //re-create the agent alive and expired listeners
                setupAgentListener(aiInbox);
                
                return aiEventListener;
            }
        };
        // This first call also runs setupAgentListener, so the agent alive and expired listeners
        // exist once it returns.
        aiEventListener.createListener();
        
        //Listen to rule alerts on an inbox
        raEventListener = new TibrvProxyListener(tibrvQueue,new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {   
                RuleBaseEventMsg rbem = null;
                try {
                    rbem = HawkSerializerFactory.getInstance().getSerializer().
                        deserializeRuleBaseEventMsg(msg);
                }
                catch (Exception e) {
                    handleTransportException(e,"Retransmitted alert event listener caught exception: ");
                    return;
                }
                onRuleBaseEvent(rbem);
            }
        },transport,raInbox,null){
            // Same inbox replacement as the initial listener, but the inbox only feeds the reply
            // subject used by requestAlerts.
            public TibrvProxyListener createListener()  throws TibrvException{
                //modify subject
                if(getTibrvListener() != null) {
                    raInbox = getTransport().createInbox();
                    setSubject(raInbox);
                }
                
                raEventListener = super.createListener();
                
                return raEventListener;
            }
        };
        raEventListener.createListener();
        
        //set up old alert listener        
        rbEventListener3 = new TibrvListener(tibrvQueue, new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                RuleBaseEventMsg rbem = null;
                try {
                    rbem = HawkSerializerFactory.getInstance().getSerializer()
                    									.deserializeRuleBaseEventMsg(msg);                     
                	// State is recorded inside the try, so a message that fails to deserialize
                	// reaches neither the heartbeat table nor the listener.
                	handleRuleBaseEventMsg_State(rbem);
                }
                catch (Exception e) {
                    handleTransportException(e,"Rulebase event listener caught exception: ");
                    return;
                }
                onRuleBaseEvent(rbem);
            }
        },transport,rbSubject3,null);
        
        rbEventListener4 = new TibrvListener(tibrvQueue, new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                RuleBaseEventMsg rbem = null;
                try {
                    // Messages carrying an is50Agent field are dropped on this subject, with no
                    // state update and no listener event.
                    if(msg.get("is50Agent")!=null) return;
                    
                    rbem = HawkSerializerFactory.getInstance().getSerializer()
                    									.deserializeRuleBaseEventMsg(msg); 
                    handleRuleBaseEventMsg(rbem);
                }
                catch (Exception e) {
                    handleTransportException(e,"Rulebase event listener caught exception: ");
                    return;
                }
                onRuleBaseEvent(rbem);
            }
        },transport,rbSubject4,null);
        
        rbEventListener5 = new TibrvListener(tibrvQueue, new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                RuleBaseEventMsg rbem = null;
                try {
                    rbem = HawkSerializerFactory.getInstance().getSerializer()
                    									.deserializeRuleBaseEventMsg(msg);                     
                    handleRuleBaseEventMsg(rbem);
                }
                catch (Exception e) {
                    handleTransportException(e,"Rulebase event listener caught exception: ");
                    return;
                }
                onRuleBaseEvent(rbem);
            }
        },transport,rbSubject5,null);
        
        // Events on the old microagent subject carry no times and go straight to the listener,
        // with no heartbeat bookkeeping.
        maEventListener3 = new TibrvListener(tibrvQueue, new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                MicroAgentEventMsg maem = null;
                try {
                    maem = HawkSerializerFactory.getInstance().getSerializer()
                    								.deserializeMicroAgentEventMsg(msg);                     
                }
                catch (Exception e) {
                    handleTransportException(e,"Microagent event listener caught exception: ");
                    return;
                }
                onMicroAgentEvent(maem);
            }
        },transport,maSubject3,null);
        
        maEventListener4 = new TibrvListener(tibrvQueue, new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                MicroAgentEventMsg maem = null;
                try {
                    maem = HawkSerializerFactory.getInstance().getSerializer()
                    										.deserializeMicroAgentEventMsg(msg);  
                    // Heartbeat bookkeeping runs before the listener is told; a failure in either
                    // deserializing or that bookkeeping skips the listener call.
                    handleMicroAgentEventMsg(maem);
                }
                catch (Exception e) {
                    handleTransportException(e,"Microagent event listener caught exception: ");
                    return;
                }
                onMicroAgentEvent(maem);
            }
        },transport,maSubject4,null);
        
        setupDisconnectedHandlers();
    }
    
    /**
     * Create the subjects that are used by this client to listen for agent change.
     */
    private void setAgentEventSubjects(String inbox) {
    		AGENT_ALIVE_SUBJECT = RVAgentEventMonitor.class.getName() + ".agent_start." + inbox;
    		AGENT_EXPIRED_SUBJECT = RVAgentEventMonitor.class.getName() + ".agent_stop." + inbox;
    }
    
    private void setupDisconnectedHandlers() throws TibrvException {
        // Only a daemon transport gets these handlers; they subscribe to the Rendezvous daemon
        // CONNECTED and DISCONNECTED advisories.
        if(transport instanceof TibrvRvdTransport) {
            aiConnectedListener = new TibrvListener(tibrvQueue,new TibrvMsgCallback(){
                public void onMsg(TibrvListener listener, TibrvMsg msg) {
                    // A CONNECTED advisory is acted on only after a disconnect was seen, so the
                    // first connect advisory raises no warning or recovery.
                    if(getWasDisconnected()) {
                        setWasDisconnectedState(false);
                        
                        handleInternalConsoleWarning("Console transport reconnected");
                        
                        //inform all registered clients
                        TibrvProxy.onTransportRecovered();
                    }
                }
            },transport,"_RV.INFO.SYSTEM.RVD.CONNECTED",null);

            
            aiDisconnectListener = new TibrvListener(tibrvQueue,new TibrvMsgCallback(){
                public void onMsg(TibrvListener listener, TibrvMsg msg) {
                    // The flag is set first so the next CONNECTED advisory is treated as a
                    // recovery.
                    setWasDisconnectedState(true);
                    
                    //inform all registered clients to enqueue all 
                    //send requests
                    TibrvProxy.onTransportDisconnected();
                    
                    handleInternalConsoleWarning("Console transport disconnected");
                }
            },transport,"_RV.WARN.SYSTEM.RVD.DISCONNECTED",null);
            
        }
    }
    
    /**
     * Synchronized because it replaces both listener fields together with the public subject
     * strings. Both listeners use the intra-process transport, since the onAgentAlive and
     * onAgentExpired notices are sent there.
     */
    private synchronized void setupAgentListener(String inbox)  throws TibrvException {        
        setAgentEventSubjects(inbox);
        
        // A non-null old listener means this is a resubscription, so agents are marked to have
        // their initial requested again.
        if(agentAliveListener != null){
            agentAliveListener.destroy();
            
            //we were reconnected here
            //this mark all agents awaiting initial again (now we will request everything for real)
            getAgentAliveMonitor().markForInitialRequested();
        }
        
        agentAliveListener = new TibrvListener(tibrvQueue,new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {   
                AgentInstanceID aiid = null;
                try {
                    aiid = HawkSerializerFactory.getInstance().getSerializer()
                    							.deserializeAgentInstanceID(msg);                    
                }
                catch (Exception e) {
                    handleTransportException(e,"Agent alive event listener caught exception: ");
                    return;
                }
                // Each alive notice leads to a new initial request; an agent already waiting gets
                // its entry and send time replaced.
                requestInitial(aiid);
            }
        },Tibrv.processTransport(),AGENT_ALIVE_SUBJECT,null);
        
        if(agentExpiredListener != null){
                agentExpiredListener.destroy();
        }

        agentExpiredListener = new TibrvListener(tibrvQueue,new TibrvMsgCallback(){
            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                AgentExpiredMsg aexm = null;
                try {
                    aexm = HawkSerializerFactory.getInstance().getSerializer()
					.deserializeAgentExpiredMsg(msg);                     
                }
                catch (Exception e) {
                    handleTransportException(e,"Agent expired event listener caught exception: ");
                    return;
                }
                
                handleAgentExpiredMsg(aexm);
            }
        },Tibrv.processTransport(),AGENT_EXPIRED_SUBJECT,null);
    }
    
    /**
     * The queue is destroyed last, after every listener attached to it has been destroyed.
     */
    private void shutdownListeners() {
        if (maEventListener3 != null) {
            maEventListener3.destroy();
        }
        
        if (rbEventListener3 != null) {
            rbEventListener3.destroy();
        }

        if (maEventListener4 != null) {
            maEventListener4.destroy();
        }

        if (rbEventListener4 != null) {
            rbEventListener4.destroy();
        }
        
        if (rbEventListener5 != null) {
            rbEventListener5.destroy();
        }


        if (aiEventListener != null) {
            aiEventListener.destroy();
        }
        
        if (raEventListener != null) {
            raEventListener.destroy();
        }
        
        if (aiConnectedListener != null) {
            aiConnectedListener.destroy();
        }
        
        if (aiDisconnectListener != null) {
            aiDisconnectListener.destroy();
        }
        
        if (agentAliveListener != null) {
            agentAliveListener.destroy();
        }
        
        if (agentExpiredListener != null) {
            agentExpiredListener.destroy();
        }
        
        if (hbCheckTimer != null) {
            hbCheckTimer.destroy();
        }
        
        if (tibrvQueue != null) {
            tibrvQueue.destroy();
        }
    }
    
    /**
     * Requests the Microagent to fire off all alert (RuleBaseEventMsg) that
     * have been tagged with one of the alert id's
     * @param aiid agent to ask for the alerts
     * @param ids alert id's to retransmit
     */
    public synchronized void requestAlerts(AgentInstanceID aiid, long[] ids) {
        // The first id is stored under "id" and the rest under "id1", "id2", and so on; ids {7, 9,
        // 12} become id=7, id1=9, id2=12. With null ids the request carries no id fields.
        try {
            TibrvMsg msg = new TibrvMsg();
            if(ids != null)
                for(int i = 0; i < ids.length; i++) {
                    if(i == 0)
                        msg.add("id", ids[i]);
                    else
                        msg.add("id" + i,ids[i]);
                }
            msg.setSendSubject(HawkSubjectNames.getRetransmitAlertsSubject(aiid.getAgentID()));
            msg.setReplySubject(raInbox);
            // A failed send is reported as a console warning only; nothing is retried here.
            transport.send(msg);
        }
        catch (TibrvException te) {
            handleInternalConsoleWarning("Unable to deliver requested alerts: " + te);
        }
    }
    
    /**
     * Builds the old initial-request layout the agent expects: the instance fields nested under
     * "data", with the instance ID's class name beside it.
     */
    private TibrvMsg toTibrvMsgOld(AgentInstanceID aiid) throws Exception {
        
        TibrvMsg dmsg = new TibrvMsg();
        dmsg.add("name", aiid.getName());
        dmsg.add("dns",  aiid.getDns());
        dmsg.add("domain", aiid.getHawkDomain());
        dmsg.add("start", aiid.getStartTime());
        dmsg.add("hb",    aiid.getHBInterval());
                
        TibrvMsg msg = new TibrvMsg();
        msg.add("data", dmsg);
        msg.add("classname", aiid.getClass().getName());
        
        return msg;
    }
}
