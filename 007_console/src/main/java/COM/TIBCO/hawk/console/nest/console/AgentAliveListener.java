package COM.TIBCO.hawk.console.nest.console;

import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;

/**
 *  Receives agent alive and expiry notifications.
 */
public interface AgentAliveListener {

  /**
   *  Called when the Agent w/ the specified <code>ID</code> is alive.
   */
  public void onAgentAlive(AgentInstanceID id);

  /**
   *   Called when an Agent has expired.
   */
  public void onAgentExpired(AgentExpiredMsg aem);

   /**
    * Handle Warnings received from Transports
    */
   public void onAgentAliveWarning(Exception e);
   public void onAgentAliveError(Exception e);
   public void onAgentAliveError(Throwable t);

}
