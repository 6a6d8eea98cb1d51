package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * Agent micro agent event class.
 */
public class MicroAgentEventMsg implements Serializable
{
	// Serialization ID
	static final long		serialVersionUID	= -5177262717346115407L;

	private AgentInstanceID	aiid;
	private int				type;
	private MicroAgentStatus[]	table;
	private MicroAgentStatus	mas;
    
    /**
     * Used to indicate a Micro agent has been sucessfully added
     *          */
     public static final int MA_ADDED = 1;
     
    /**
     * Used to indicate a Micro agent has been sucessfully removed
     *          */
      public static final int MA_REMOVED = 2;

    /**
     * Get the AgentInstanceID which publised this MicroAgentEventMsg
     * */
    public AgentInstanceID getAgentInstanceID() {
        return aiid;
    }

    /**
     * Get the type of this MicroAgentEventMsg.   This can be one of the
     * following values:  MicroAgentEventMsg.MA_ADDED or MicroAgentEventMsg.MA_REMOVED
     * */
    public int getType() {
        return type;
    }

    /**
     * Get the MicroAgentStatus array representing the complete list of MicroAgents
     *
     * */
    public MicroAgentStatus[] getMicroAgentStatusTable() {
        return table;
    }

    /**
     * Get the individual MicroAgent referenced in the event.
     *
     * */
    public MicroAgentStatus getMicroAgentStatus() {
        return mas;
    }

    /**
     * mas and aiid are non-null after construction, so this cannot throw. The table is left out of
     * the hash but compared in equals.
     */
    public int hashCode() {
        return (mas.hashCode() ^ (aiid.hashCode())) + type;
    }

    public boolean equals(Object obj) {
        if (obj instanceof MicroAgentEventMsg == false) return false;

        MicroAgentEventMsg mo = (MicroAgentEventMsg)obj;

        if (aiid.equals(mo.aiid) == false) return false;
        if (type != mo.type) return false;
        if (mas.equals(mo.mas) == false) return false;

        // Tables are compared element by element and in order. A different order makes two
        // messages unequal.
        if (table.length != mo.table.length) return false;
        for (int i=0; i<table.length; i++) {
            if (table[i].equals(mo.table[i]) == false) return false;
        }
        return true;
    }

    public MicroAgentEventMsg(AgentInstanceID aiid,
                            int type,
                            MicroAgentStatus[] table,
                            MicroAgentStatus mas) {
        this.aiid = aiid;
        this.type = type;
        this.table = table;
        this.mas = mas;
        
        checkParams();
    }

    /**
     * Called from the constructor, after the fields are assigned. A subclass override can read
     * subclass fields only after they are set.
     */
    protected void checkParams() {
        // check Params.
        if ( (type != MA_ADDED) &&
             (type != MA_REMOVED)
             ) {
            throw new IllegalArgumentException("type must be either MA_ADDED or MA_REMOVED");
        }
        if (table == null)
            throw new IllegalArgumentException("table must not be null");
        if (mas == null)
            throw new IllegalArgumentException("mas must not be null");
        if (aiid == null)
            throw new IllegalArgumentException("aiid must not be null");
    }
}
