/*
 * Under the AS transport, creates one AmiASService from the collection, the transport's resource
 * factory and the agent, and appends it to the collection's list of AMI factories. The service
 * joins any factories already in that list.
 */
package COM.TIBCO.hawk.agent.mafactories.tibas;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.AgentConfig;
import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AmiServiceContainer;
import COM.TIBCO.hawk.agent.HawkAgent;
import COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer;
import COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransports;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

/**
 * Registers the AmiASService of the agent's metaspace with the collection's AMI factory list.
 */
public class AmiASServiceContainer implements AmiServiceContainer
{


  /***********************************************************************
   ** Class Member Variables
   ***********************************************************************/


   public static String CNAME = HawkAgent.class.getName();



  /***********************************************************************
   ** Public Methods
   ***********************************************************************/

  public void init(
                   AgentArgs agentArgs,
                   MicroAgentContainerServer collection,
                   AgentTransport agentTrnsports,
                   AgentConfig agentConfig,
                   Agent tAgent
             ) throws Exception
  {
    // The cast requires the agent to be running with the AS transport set.
    ASAgentTransports agentTransports = (ASAgentTransports) agentTrnsports;
    // The check keeps the transport map lookup and the string building off the path when INFO
    // logging is off. The metaspace name is read under the key as_metaspace_name.
    if (Log.isOn(Log.INFO))
      Log.info(CNAME, MsgId.MSG_ID_04, "Creating AmiASService using metaspace=" +
               agentTransports.getASTransportMap().get("as_metaspace_name"));
    // addElement appends without looking for an existing entry, so each call to init adds one more
    // AmiASService to the list.
    collection.getAmiFactories().addElement(new AmiASService(collection,
                                                             agentTransports.getResourceFactory(), tAgent));
  }

} // AmiASServiceContainer
