package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * Message saying an agent instance has gone away; equality covers both the instance and the
 * shutdown flag, while the hash covers only the instance.
 */
public class AgentExpiredMsg implements Serializable {
  static final long serialVersionUID = -1633036362111952641L;
  
  private AgentInstanceID aiid;
  private boolean shutdown;

  /**
   * Returns the AgentInstanceID for this AgentExpiredMsg
   * @return Returns the AgentInstanceID for this AgentExpiredMsg
   */
  public AgentInstanceID getAgentInstanceID() {
    return aiid;
  }

  /**
   * Returns true if an agent shutdown was detected, getAgentInstanceID returns the Agent that shutdown.
   * Returns false if the agent did not shutdown gracefully.
   * @return Returns true if an agent shutdown was detected, getAgentInstanceID returns the Agent that shutdown.
   * Returns false if the agent did not shutdown gracefully.
   */
  public boolean getShutdown() {
    return shutdown;
  }

  public int hashCode() {
    // Hashing only aiid keeps the contract, since equal messages always share an aiid; the
    // graceful and non-graceful messages for one instance collide.
    return aiid.hashCode();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof AgentExpiredMsg)) return false;
    AgentExpiredMsg aem = (AgentExpiredMsg)obj;
    if (!aiid.equals(aem.aiid)) return false;
    if (shutdown != aem.shutdown) return false;
    return true;
  }

  public AgentExpiredMsg(AgentInstanceID aiid, boolean shutdown) {
    this.aiid = aiid;
    this.shutdown = shutdown;
    // The fields are assigned before the null check, but a thrown exception discards the object,
    // so a built message never has a null aiid.
    if (aiid == null)
      throw new IllegalArgumentException("aiid may not be null");
  }
}
