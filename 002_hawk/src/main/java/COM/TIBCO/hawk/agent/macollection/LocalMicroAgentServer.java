/*
 * Extends MicroAgentServer with what an agent-local server offers: adding, removing or marking
 * micro agents unreachable, managing event listeners, building MicroAgentID values from a name,
 * info string, timestamp, proxy flag and owning agent, and returning the agent configuration. Only
 * the contract is declared here; implementations supply the behavior.
 */
package COM.TIBCO.hawk.agent.macollection;

import COM.TIBCO.hawk.console.nest.agent.AgentConfiguration;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;

public interface LocalMicroAgentServer extends MicroAgentServer {

   public void addMicroAgent(MicroAgent ma)
     throws MicroAgentException;
   
   public void removeMicroAgent(MicroAgent ma)
     throws MicroAgentException;
   
   public void unreachableMicroAgent(MicroAgent ma)
     throws MicroAgentException;
   
   public void addMicroAgentEventListener(MicroAgentEventListener meListener);
   
   public void removeMicroAgentEventListener(MicroAgentEventListener meListener);

   public MicroAgentID createMicroAgentID(
      String maName, String maInfo, long timestampLong, 
      boolean fProxy, Agent agent );
   
   public AgentConfiguration getAgentConfig();
}
