package COM.TIBCO.hawk.console.nest.shared;

import java.io.Serializable;

/**
 * This message indicates an Agent has "gone away", i.e. Agents can be ungraceful and not send notice when they exit,
 * but you would like to know if they have gone away.
 * This message contains the AgentInstanceID of the agent that has expired.
 */
public class AgentExpiredMsg
implements Serializable
{

  // ****************************************************************
  //  STATIC DATA MEMBERS
  // ****************************************************************
  /**
   * Serialization ID.
   */
  static final long serialVersionUID  = -1633036362111952641L;

  // ****************************************************************
  //  MEMBER DATA
  // ****************************************************************
  /**
   * Identifies the Agent instance that has expired.
   */
   private AgentInstanceID aiid;

  /**
   * Whether the Agent was shut down gracefully.
   */
   private boolean shutdown;

  // ****************************************************************
  //  PUBLIC ACCESSOR METHODS
  // ****************************************************************
  /**
   * Retrieves the agent instance ID.
   *
   * @return Agent instance ID.
   */
  public AgentInstanceID getAgentInstanceID() { return aiid; }

  /**
   * Retrieves whether the Agent was shutdown gracefully or
   * if it just went away.
   *
   * @return shutdown
   */
  public boolean getShutdown() { return shutdown; }

  // ****************************************************************
  //  PUBLIC METHODS
  // ****************************************************************
  /**
   * Hashcode override.
   * Uses the hashCode of the aiid only, so messages for the same Agent InstanceID
   * with different shutdown values share a hash value but are not equal.
   *
   * @return 32-bit hash value
   */
  public int hashCode()  {
    // Consistent with equals: equal messages share an aiid, so they share this hash even though
    // shutdown is left out.
    return aiid.hashCode();
  }

  /**
   * Equality override.
   * Two AgentExpiredMsg objects are equal if both their aiid and shutdown values are equal.
   *
   * @param obj Object to compare with.
   * @return True if objects are equal.
   */
  public boolean equals(Object obj)  {
      // A null argument fails this instanceof test, so equals(null) returns false without a
      // NullPointerException.
      if (!(obj instanceof AgentExpiredMsg)) {
          return false;
      }

      AgentExpiredMsg aem = (AgentExpiredMsg)obj;

      // aiid is non-null from the constructor, and a null aem.aiid is passed in as an argument, so
      // this call cannot throw NullPointerException.
      if (!aiid.equals(aem.aiid)) {
          return false;
      }

      if (shutdown != aem.shutdown) {
          return false;
      }

      return true;
  }

  /**
   * constructor
   * @param aiid
   * @param shutdown
   */
  public AgentExpiredMsg (AgentInstanceID aiid, boolean shutdown){
    this.aiid = aiid;
    this.shutdown = shutdown;
    // The null check runs after the fields are assigned, but the exception means no instance
    // escapes, so hashCode and equals can rely on aiid never being null.
    if (aiid == null) {
      throw new IllegalArgumentException("aiid may not be null");
    }
  }

  /**
   * Return a nicely formatted string representation
   * @return string rep
   */
  public String toString(){
    // Only the aiid is printed, so two unequal messages that differ just in shutdown print the
    // same text.
    return "AgentExpiredMsg [AgentInstanceID=" + aiid + "]";
  }
}
