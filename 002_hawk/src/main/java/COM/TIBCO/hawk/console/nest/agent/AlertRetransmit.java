package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventExtendedMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Resends stored alert messages to the requester named by context. Each alert goes out in extended
 * form and, on the TIBRV transport, then also as the plain message.
 */
class AlertRetransmit implements Runnable {

    public static String CNAME = AlertRetransmit.class.getName();
    public static boolean DEBUG = false;

    private long[] _ids ;
    private AgentEventManagerTransport t;
    private Object context;
    private Object _rbLock;
    private Hashtable _alerts;


    AlertRetransmit(long[] ids, AgentEventManagerTransport transport, Object context, 
    Hashtable alerts, Object rbLock)
    {
        _ids = ids;

        t = transport;

        this.context = context;
        _alerts = alerts;
        _rbLock = rbLock;
    }

    public void run()  
    {
        try 
        {
            // ids must not be null. An empty array selects every stored alert.
            if ( _ids.length == 0) 
            //no ids given: retransmit all current alerts
            {
                Thread.yield(); //give up my time slice first
                // While this holds the lock, onRBEvent blocks, so new rulebase events wait until
                // all resends finish.
                synchronized(_rbLock) { //synchronized so no one can modify
                    Enumeration e = _alerts.elements();

                    while(e.hasMoreElements()) {
                        // Every value was stored by onRBEvent as a RuleBaseEventMsg.
                        RuleBaseEventMsg msg = (RuleBaseEventMsg)e.nextElement();

                        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_01, 
                        "AlertRetransmit sending RuleBaseEventMsg to " + context + " Msg=" + msg);
                        t.sendRBEMsg(new RuleBaseEventExtendedMsg(msg), context);
                        if (t.getTransport() == Transport.TIBRV)
                            t.sendRBEMsg(msg, context); //also send the plain message
                        Thread.yield(); 
                    }
                }
            }
            else
            //this clause retransmits only the requested alerts
            {

                Thread.yield();
                synchronized(_rbLock) {
                    for(int i = 0; i < _ids.length; i++) {
                        // Ids that were cleared or never stored are skipped without notice.
                        RuleBaseEventMsg msg = (RuleBaseEventMsg)_alerts.get(new Long(_ids[i]));

                        if (msg != null) {
                            if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_02, 
                                "AlertRetransmit  sending RuleBaseEventMsg to " + context + " Msg=" + msg);
                            t.sendRBEMsg(new RuleBaseEventExtendedMsg(msg), context);
                            if (t.getTransport() == Transport.TIBRV)
                                t.sendRBEMsg(msg, context); //also send the plain message
                            Thread.yield(); 
                        }
                    }
                }
            }
        }
        catch (Exception ioe) {
            Log.exception(CNAME, MsgId.MSG_ID_02,
                "An error while retransmitting alert. " + ioe);
            Log.exception(CNAME, MsgId.MSG_ID_02, ioe);
            //drop the alert all together here
        }
    }
}
