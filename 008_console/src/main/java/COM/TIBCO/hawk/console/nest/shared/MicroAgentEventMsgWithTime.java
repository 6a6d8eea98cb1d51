/*
 * Adds two long timestamps, one for the previous micro agent event and one for this event, to a
 * micro agent event message.
 */
package COM.TIBCO.hawk.console.nest.shared;

public class MicroAgentEventMsgWithTime extends MicroAgentEventMsg {

    private static final long serialVersionUID = 1L;
    
    private long lastMAEventTime;
    private long thisMAEventTime;

    public MicroAgentEventMsgWithTime(AgentInstanceID aiid, int type,
                                      MicroAgentStatus[] table,
                                      MicroAgentStatus mas,
                                      long lastMAEventTime,
                                      long thisMAEventTime) {
        super(aiid, type, table, mas);
        this.lastMAEventTime = lastMAEventTime;
        this.thisMAEventTime = thisMAEventTime;
        // The inherited checks run again here, but the timestamps are never checked, so any long
        // value, including zero or a negative one, is accepted.
        checkParams();
    }
    
    public long getLastMAEventTime(){
        return lastMAEventTime;
    }

    public long getThisMAEventTime(){
        return thisMAEventTime;
    }

}
