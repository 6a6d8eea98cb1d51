package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * Agent rule base event class.
 */
public class RuleBaseEventMsg implements Serializable
{
	// Serialization ID
	static final long		serialVersionUID	= -2801735511647589169L;

	private AgentInstanceID	aiid;
	private int				type;
	private RuleBaseStatus[]	table;
	private RuleBaseStatus	rb;
	private int				rbeState;
	private Alert			alert;
	private Clear			clear;
    
    public static final int RB_ADDED = 1;
    public static final int RB_REMOVED = 2;
    public static final int ALERT = 3;
    public static final int CLEAR = 4;
    
    /**
     * Get the AgentInstanceID which publised this RuleBaseEventMsg
     * */
    public AgentInstanceID getAgentInstanceID() {
        return aiid;
    }

    /**
     * Get the type of this RuleBaseEventMsg.   This can be one of the
     * following values:  RuleBaseEventMsg.RB_ADDED  RuleBaseEventMsg.RB_REMOVED
     *                    RuleBaseEventMsg.ALERT     RuleBaseEventMsg.CLEAR
     * */
    public int getType() {
        return type;
    }

    /**
     * Get the RuleBaseStatus array representing the complete list of RuleBases
     * in the Agent that published this message.
     *
     * */
    public RuleBaseStatus[] getRuleBaseStatusTable() {
        return table;
    }

    /**
     * Get the Rulebase associated with this event.
     *
     * */
    public RuleBaseStatus getRuleBaseStatus() {
        return rb;
    }

    /**
     * Get the rule base engine state associated with this event.
     * */
    public int getRuleBaseEngineState() {
        return rbeState;
    }

    /**
     * Get the Alert associated with this event.   This only applies to
     * ALERT event types.
     *
     * */
    public Alert getAlert() {
        return alert;
    }

    /**
     * Get the Clear associated with this event.   This only applies to
     * CLEAR event types.
     *
     * */
    public Clear getClear() {
        return clear;
    }

    public int hashCode() {
        // aiid and rb are non-null after checkParams. alert, clear and the table are left out of
        // the hash.
        return (aiid.hashCode() ^ rb.hashCode()) + type;
    }

    public boolean equals(Object obj) {
        if (obj instanceof RuleBaseEventMsg == false) return false;

        RuleBaseEventMsg ro = (RuleBaseEventMsg)obj;

        if (aiid.equals(ro.aiid) == false) return false;
        if (type != ro.type) return false;

        if (table.length != ro.table.length) return false;
        for (int i=0; i<table.length; i++) {
            if (table[i].equals(ro.table[i]) == false) return false;
        }
        if (rb.equals(ro.rb) == false) return false;

        if (rbeState != ro.rbeState) return false;
        // alert and clear may be null, so each is compared null-safely.
        if (alert != null) {
            if (alert.equals(ro.alert) == false) return false;
        } else if (ro.alert != null) return false;
        
        if (clear != null) {
            if (clear.equals(ro.clear) == false) return false;
        } else if (ro.clear != null) return false;

        return true;
    }

    public RuleBaseEventMsg(AgentInstanceID aiid,
                            int type,
                            RuleBaseStatus[] table,
                            RuleBaseStatus rb,
                            int rbeState,
                            Alert alert,
                            Clear clear) {
        this.aiid = aiid;
        this.type = type;
        this.table = table;
        this.rb = rb;
        this.rbeState = rbeState;
        this.alert = alert;
        this.clear = clear;
        
        checkParams();
    }

    /**
     * Validates the message fields; subclasses may override this.
     */
    protected void checkParams() {
        // check Params.
        if ((type == RB_ADDED)||(type == RB_REMOVED)) {
            if ( (alert != null) || (clear != null) ){
                
                throw new IllegalArgumentException("Both alert and clear must be null for msg type RB_ADDED or RB_REMOVED ");
            }
        } else if (type == ALERT){
            if (clear != null){
                throw new IllegalArgumentException("clear must be null for msg type ALERT");
            }
            if (alert == null){
                throw new IllegalArgumentException("alert must be not be null for msg type ALERT");
            }
        } else if (type == CLEAR){
            if (alert != null){
                throw new IllegalArgumentException("alert must be null for msg type CLEAR");
            }
            if (clear == null){
                throw new IllegalArgumentException("clear must be not be null for msg type CLEAR");
            }
        } else {
            throw new IllegalArgumentException("Unknown msg type:"+type);
        }
        
        // The null checks run after the type checks, so an unknown type is reported before a null
        // table.
        if (table == null)
            throw new IllegalArgumentException("table may not be null");
        if (rb == null)
            throw new IllegalArgumentException("rb may not be null");
        if (aiid == null)
            throw new IllegalArgumentException("aiid may not be null");
    }
}
