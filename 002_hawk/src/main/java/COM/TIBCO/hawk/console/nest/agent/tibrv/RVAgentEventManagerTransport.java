/*
 * Publishes Hawk agent events over Rendezvous and answers agent-initial and alert-retransmit
 * requests. `initialize` must be called first. It derives every subject from the agent ID, creates
 * the queue, starts a thread running `run` to dispatch it, and creates two listeners on that
 * queue. Agent-initial requests are answered through the event manager and `sendAgentInitialMsg`
 * to the request's reply subject. Retransmit requests hand their alert ids to the event manager.
 * Each send method serializes its message, sets the subject and sends it on the primary transport.
 * Rulebase and microagent event messages also carry the time of the current and previous event of
 * their kind.
 */
package COM.TIBCO.hawk.console.nest.agent.tibrv;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.console.nest.agent.AgentEventManager;
import COM.TIBCO.hawk.console.nest.agent.AgentEventManagerTransport;
import COM.TIBCO.hawk.console.nest.agent.Transport;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventExtendedMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;

import java.util.Vector;

public class RVAgentEventManagerTransport implements Runnable,AgentEventManagerTransport
{
    private RVAgentTransports _transport;
    private TibrvQueue _q;
    private TibrvListener _aiListener;
    private TibrvListener _raListener;
    
    private String _maSubject;
    /**
     * `_rbSubject50` receives extended rulebase events; `_rbSubject` receives all others.
     */
    private String _rbSubject, _rbSubject50;
    
    /**
     * Both times start at construction, so the first event of each kind reports the construction
     * time as its previous event time.
     */
    private long _lastRBEventTime = System.currentTimeMillis();
    private long _lastMAEventTime = System.currentTimeMillis();

    AgentEventManager aem;    
    AgentStaticInfo _asi;
    
    public RVAgentEventManagerTransport () {
    }

    /**
     * Dispatches the listener queue until an error ends the thread.
     */
    public void run() 
    {
        // `dispatch` blocks until an event is queued and then runs its callback. The loop ends
        // only on an exception, which is logged; after that, neither listener's callbacks run
        // again.
        try {
            while (true)
                _q.dispatch();
        }
        catch (InterruptedException ie)
        {
            Log.error(AgentEventManager.CNAME,MsgId.MSG_ID_03,"AgentEventManager dispatch thread was interrupted: "+ie.toString());
        }
        catch (TibrvException tre)
        {
            Log.error(AgentEventManager.CNAME,MsgId.MSG_ID_03,"AgentEventManager dispatch thread caught exception: "+tre.toString());
        }
        catch (Throwable t) {
            Log.error(AgentEventManager.CNAME,MsgId.MSG_ID_03,"AgentEventManager dispatch thread caught exception: "+t.toString());
        }
    }
    
    public void initialize(AgentTransport context, AgentEventManager eventManager) throws Exception
    {
        // The transport must be an `RVAgentTransports`, or the cast throws.
        _transport = (RVAgentTransports)context;
        aem = eventManager;
        _asi = aem.getAgentStaticInfo();
        
        _maSubject = HawkSubjectNames.getMAEventSubject4(_asi.getAgentInstanceID().getAgentID());
        _rbSubject = HawkSubjectNames.getRBEventSubject4(_asi.getAgentInstanceID().getAgentID());
        _rbSubject50 = HawkSubjectNames.getRBEventSubject5(_asi.getAgentInstanceID().getAgentID());
        String aisubject = HawkSubjectNames.getAgentInitialSubject(_asi.getAgentInstanceID().getAgentID());
        String rasubject = HawkSubjectNames.getRetransmitAlertsSubject(_asi.getAgentInstanceID().getAgentID());
        
        if (Log.isOn(Log.DEBUG)) {
            Log.debug(RVAgentEventManagerTransport.class.getName(),MsgId.MSG_ID_01,
                      "Sending Agent Initialize message, Transport="+_transport.getPrimaryTibrvTransport()+" InitSubject="+aisubject);
        }
        
        _q = new TibrvQueue();
        // The dispatch thread can start before the listeners exist because it just waits on the
        // empty queue.
        new Thread(this,"AgentEventManager dispatch thread").start();
        
        _aiListener = new TibrvListener(_q,
                                        new TibrvMsgCallback() {
                                            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                                                try {
                                                    // The request body is read as an `AgentInstanceID`,
                                                    // and the reply subject is both the context for the
                                                    // event manager and the subject for the answer. Any
                                                    // error is printed so the callback never throws.
                                                    AgentInitialMsg aim = aem.onAgentInitialRequest(
                                                        HawkSerializerFactory.getInstance().getSerializer().deserializeAgentInstanceID(msg),
                                                        msg.getReplySubject());
                                                    sendAgentInitialMsg(aim, msg.getReplySubject());
                                                }
                                                catch (Throwable e) {
                                                    System.err.println("Unable to process agent initial request: "+e);
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        _transport.getPrimaryTibrvTransport(),
                                        aisubject,
                                        null);
        
        _raListener = new TibrvListener(_q,
                                        new TibrvMsgCallback() {
                                                public void onMsg(TibrvListener listener, TibrvMsg msg) {
                                                        // The request's reply subject is passed along so the
                                                        // event manager can direct its retransmission.
                                                        aem.onAlertRetransRequest(getAlertIDs(msg), msg.getReplySubject());
                                                }                                                
                                        },
                                        _transport.getPrimaryTibrvTransport(),
                                        rasubject,
                                        null);
                
    }

    /**
     * Destroys the queue first and then both listeners.
     */
    public void destroy() {
        _q.destroy();
        _aiListener.destroy();
        _raListener.destroy();
    }

    public void sendAgentInitialMsg(AgentInitialMsg ais, Object context) throws Exception
    {
        TibrvMsg msg = (TibrvMsg)HawkSerializerFactory.getInstance().getSerializer().serializeAgentInitialMsg(ais);
        // The context must be a String subject name, or the cast throws.
        msg.setSendSubject((String)context);
        _transport.send(msg);
    }

    /**
     * Changes to subject computed in HawkSubjectNames() necessitate 
     * changes here.
     */
    public void sendRBEMsg(RuleBaseEventMsg rbEventMsg, Object context) throws Exception
    {
        TibrvMsg msg = (TibrvMsg)HawkSerializerFactory.getInstance().getSerializer().serializeRuleBaseEventMsg(rbEventMsg);
        // Extended messages go to the version 5 subject, all others to the version 4 subject.
        if (rbEventMsg instanceof RuleBaseEventExtendedMsg)
            msg.setSendSubject(_rbSubject50);
        else
            msg.setSendSubject(_rbSubject);
        
        // Carry the time of this and of the previous rulebase event.
        long thisRBEventTime = System.currentTimeMillis();
        // For rulebase events sent at 1000 ms and 1500 ms, the second message carries
        // thisRBEventTime 1500 and lastRBEventTime 1000.
        msg.update("thisRBEventTime", thisRBEventTime);
        msg.update("lastRBEventTime", _lastRBEventTime);
        _lastRBEventTime = thisRBEventTime;
        _transport.send(msg);
    }
    
    /**
     * Changes to subject computed in HawkSubjectNames() necessitate 
     * changes here.
     */
    public void sendMAEventMsg(MicroAgentEventMsg m, Object context) throws Exception
    {
        TibrvMsg msg = (TibrvMsg)HawkSerializerFactory.getInstance().getSerializer().serializeMicroAgentEventMsg(m);
        msg.setSendSubject(_maSubject);
        
        // Carry the time of this and of the previous microagent event.
        long thisMAEventTime = System.currentTimeMillis();
        // Same scheme as rulebase events, but with its own clock, so the two kinds of events do
        // not affect each other's previous time.
        msg.update("thisMAEventTime", thisMAEventTime);
        msg.update("lastMAEventTime", _lastMAEventTime);
        _lastMAEventTime = thisMAEventTime;
        _transport.send(msg);
    }

    /**
     * The subject is derived from the instance's own agent ID. Unlike the other send methods,
     * errors are printed rather than thrown, and the context is ignored.
     */
    public void sendHB(AgentInstanceID aiid, Object context)
    {
        try {
            TibrvMsg msg = (TibrvMsg)HawkSerializerFactory.getInstance().getSerializer().serializeAgentInstanceID(aiid);
            msg.setSendSubject(HawkSubjectNames.getAgentHBSubject4(aiid.getAgentID()));
            _transport.send(msg);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns nothing unless the message has an "id" field. It then collects every field whose
     * value is a `Long`, whatever its name, in field order. For example, fields id=5, id=7 and
     * name="x" give [5, 7]. A Rendezvous error yields an empty array.
     */
    private long[] getAlertIDs(TibrvMsg msg) 
    {
        TibrvMsgField f = null;
        try {
            f = msg.getField("id");
            if (f == null) {
                return new long[0];
            }
            Vector v = new Vector();
            for(int i = 0; i < msg.getNumFields(); i++){
                f = msg.getFieldByIndex(i);
                if (f.data instanceof Long) {
                    v.addElement((Long)f.data);
                }
            }
            long[] ids = new long[v.size()];
            for (int i=0; i < ids.length; i++){
                ids[i]=((Long)v.elementAt(i)).longValue();
            }
            return ids;
        }
        catch (TibrvException te) {
            System.err.println("Unable to extract alert ids from request");
            te.printStackTrace();
            return new long[0];
        }
    }
	/**
	 * Identifies this implementation as the Rendezvous transport.
	 */
	@Override
	public Transport getTransport() {		
		return Transport.TIBRV;
	}
}
