/*
 * Adds the previous and current rule base event timestamps to a rule base event message. The base
 * class rules for type, alert, clear and the required fields still apply.
 */
package COM.TIBCO.hawk.console.nest.shared;

/**
 * Extension of Agent RuleBaseEventMsg that includes timestamp information.
 */
public class RuleBaseEventMsgWithTime extends RuleBaseEventMsg {

    private static final long serialVersionUID = 1L;
    
    private long lastRBEventTime;
    private long thisRBEventTime;

    public RuleBaseEventMsgWithTime(AgentInstanceID aiid, int type,
                                    RuleBaseStatus[] table,
                                    RuleBaseStatus rb,
                                    int rbeState,
                                    Alert alert,
                                    Clear clear,
                                    long lastRBEventTime,
                                    long thisRBEventTime){
        super(aiid, type, table, rb, rbeState, alert, clear);
        // The timestamps are assigned after the inherited constructor has validated the message.
        // They are not checked themselves, so zero or negative values are accepted.
        this.lastRBEventTime = lastRBEventTime;
        this.thisRBEventTime = thisRBEventTime;
    }
    
    public long getLastRBEventTime(){
        return lastRBEventTime;
    }

    public long getThisRBEventTime(){
        return thisRBEventTime;
    }
}
