/*
 * Represents one subscription to a MicroAgent method and turns the Rendezvous messages for it into
 * SubscriptionHandler calls. Each message must carry a string TYPE field and may carry a RESULT
 * field of serialized bytes; onMsg deserializes the result and dispatches on the type. Any
 * malformed or unsupported message ends the subscription: it is cancelled through the
 * RacSubManager and the handler then gets onTermination. Each instance takes a unique id from a
 * shared counter, and the id together with the subject prefix is what the manager uses to cancel
 * it.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.util.serialize.Serialization;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;

import java.io.IOException;

public class ClientSubscription implements Subscription, TibrvMsgCallback {
    
    private MicroAgentID _mid;
    private MethodSubscription _msub;
    private Object _handback;
    private SubscriptionHandler _h;
    private RacSubManager _subManager;
    
    /**
     * Counter shared by all instances and advanced only inside the synchronized nextSubId.
     */
    private static long _subID = 0;
    private long _csID;
    private String _subPrefix;
    
    /**
     * Post-increment returns the current value: the first subscription gets 0, the next 1.
     */
    private static synchronized long nextSubId() {
        return _subID++;
    }
    
    
    ClientSubscription(MicroAgentID mid, MethodSubscription msub, SubscriptionHandler h,
        Object handback, RacSubManager subManager, String hawkDomain) {
            _mid = mid;
            _msub = msub;
            _h = h;
            _handback = handback;
            _subManager = subManager;
            _csID = nextSubId();
            // The prefix is built from the domain and the agent of the MicroAgentID.
            _subPrefix = HawkSubjectNames.getSubPrefix( hawkDomain, mid.getAgent() );
    }
    
    
    public void onMsg(TibrvListener listener, TibrvMsg msg) {
        
        TibrvMsgField ftype = null;
        TibrvMsgField fresult = null;
        try {
            // getField returns null for an absent field, which the checks below treat as missing
            // type or missing result.
            ftype = msg.getField("TYPE");
            fresult = msg.getField("RESULT");
            
        } catch (TibrvException te) {
            onTermination(new MicroAgentException(
                "Error unpacking data: "+te.toString()));
            return;
        }
        
        String type = null;
        Object result = null;
        if (ftype != null) {
            if (ftype.data instanceof String) {
                type = (String) ftype.data;
                // RESULT is optional; without it the result stays null, which is what hb and
                // onErrorCleared need, while onData or onError then pass null to the handler.
                if (fresult != null ){
                    if (!(fresult.data instanceof byte[])) {
                        onTermination( new MicroAgentException(
                            "Received illegaly formatted message, bad data.") );
                        return;
                    }
                    try {
                        result = Serialization.deserialize((byte[])fresult.data, false);
                    } catch (IOException ioe) {
                        onTermination(new MicroAgentException(
                            "Error unpacking data: "+ioe));
                        return;
                    } catch(java.lang.ClassNotFoundException dnfe) {
                        onTermination(new MicroAgentException(
                            "Error unpacking data: "+dnfe));
                        return;
                    }
                }
            } else {
                onTermination(new MicroAgentException(
                    "Received illegaly formatted message, bad type."));
                return;
            }
        } else {
            onTermination( new MicroAgentException(
                "Received illegaly formatted message, missing type.") );
            return;
        }
        
        // Heartbeats are accepted and ignored; every type not listed terminates the subscription.
        if (type.equals("onData"))
            onData((MicroAgentData) result);
        else if (type.equals("hb")) {
            //do nothing for we are not timing out subscriptions
        }
        else if (type.equals("onError"))
            onError((MicroAgentException) result);
        else if (type.equals("onErrorCleared"))
            onErrorCleared();
        else if (type.equals("onTermination"))
            onTermination((MicroAgentException) result);
        else {
            onTermination(new MicroAgentException(
                "Received illegaly formatted message, unsupported type: "+type));
        }
    }
    
    
    long getID() {
        return _csID;
    }
    
    
    String getSubPrefix() {
        return _subPrefix;
    }
    
    
    /**
     * Cancellation comes before the notification, so the handler is told only after the manager
     * has been asked to cancel the subscription.
     */
    private void onTermination(MicroAgentException mae) {
        cancel(); 
        _h.onTermination(this, mae); // notification
    }
    
    private void onData(MicroAgentData d) { 
        _h.onData(this, d); 
    }
    
    private void onError(MicroAgentException mae) { 
        _h.onError(this, mae); 
    }
    
    private void onErrorCleared() { 
        _h.onErrorCleared(this); 
    }
    
    /**
     * Called both by the handler and internally on termination; each call goes to the manager with
     * this subscription's id and prefix.
     */
    public void cancel() {
        _subManager.cancel( _csID, _subPrefix ); 
    }
    
    public MicroAgentID getMicroAgentID() { 
        return _mid; 
    }
    
    public MethodSubscription getMethodSubscription() { 
        return _msub; 
    }
    
    public Object getHandback() { 
        return _handback; 
    }
}
