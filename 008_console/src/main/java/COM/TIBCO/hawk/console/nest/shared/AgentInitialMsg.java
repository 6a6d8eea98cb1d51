package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * First full snapshot from an agent: microagent and rulebase status tables, rulebase engine state
 * and static info.
 */
public class AgentInitialMsg implements Serializable {
   static final long serialVersionUID = 3768518674626827916L;
   
   private MicroAgentStatus mas[];
   private RuleBaseStatus rbs[];
   private int rbeState;
   private AgentStaticInfo asi;

  /**
   * Returns the Microagent Status objects for this AgentInitialMsg
   * @return Returns the Microagent Status objects for this AgentInitialMsg
   */
  public MicroAgentStatus[] getMicroAgentStatusTable() {
    return mas;
  }

  /**
   * Returns the RuleBase Status objects for this AgentInitialMsg
   * @return Returns the RuleBase Status objects for this AgentInitialMsg
   */
  public RuleBaseStatus[] getRuleBaseStatusTable() {
    return rbs;
  }

  /**
   * Returns the state of RuleBase Engine
   * @return the state of RuleBase Engine
   */
  public int getRuleBaseEngineState() {
    return rbeState;
  }

  /**
   * Returns the Static Agent information for this AgentInitialMsg
   * @return Returns the Static Agent information for this AgentInitialMsg
   */
  public AgentStaticInfo getAgentStaticInfo() {
    return asi;
  }

  /**
   * Returns the AgentInstanceID for this AgentInitialMsg
   * @return Returns the AgentInstanceID for this AgentInitialMsg
   */
  public AgentInstanceID getAgentInstanceID() {
    return asi.getAgentInstanceID();
  }

  public int hashCode() {
    // Hashes on asi alone; equal messages have equal asi, so the hash stays consistent with
    // equals.
    return asi.hashCode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof AgentInitialMsg)) return false;
    AgentInitialMsg aim = (AgentInitialMsg)obj;
    if (rbeState != aim.rbeState) return false;
    if (!asi.equals(aim.asi)) return false;
    // The tables are compared element by element in order, so the same entries in a different
    // order are unequal.
    if (mas.length != aim.mas.length) return false;
    if (rbs.length != aim.rbs.length) return false;
    for (int i = 0;i < mas.length;i++)
      if (!mas[i].equals(aim.mas[i])) return false;
    for (int i = 0;i < rbs.length;i++)
      if (!rbs[i].equals(aim.rbs[i])) return false;
    return true;
  }

  public AgentInitialMsg(MicroAgentStatus mas[], RuleBaseStatus rbs[], int rbeState, AgentStaticInfo asi) {
    // The arrays are stored as passed, and the getters return these same arrays, so changes by the
    // caller or a receiver show up here.
    this.mas = mas;
    this.rbs = rbs;
    this.rbeState = rbeState;
    this.asi = asi;
    checkParams();
  }

  /**
   * Null tables are rejected, but empty ones are allowed and null elements are not checked.
   */
  private void checkParams() {
    if (mas == null) throw new IllegalArgumentException("mas may not be null");
    if (rbs == null) throw new IllegalArgumentException("rbs may not be null");
    if (asi == null) throw new IllegalArgumentException("asi may not be null");
  }

  public String toString() {
    return "AgentInitialMsg [Agent="+asi.getAgentInstanceID()+"]";
  }
}
