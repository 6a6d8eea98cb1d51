/*
 * Creates the AMI discovery services for the agent's Rendezvous transports and adds each one to
 * the collection's AMI factory vector. It first counts the extra AMI transports. The primary
 * transport then gets a service when its arguments are set or when there are no extra transports.
 * In proxy mode the primary transport gets two services, one on the standard subjects and one on
 * the proxy subjects. Every extra AMI transport then gets its own service. Each AmiTibrvService
 * constructor opens listeners, starts a dispatch thread and sends an announcement request, so
 * every element added here is already running.
 */
package COM.TIBCO.hawk.agent.mafactories.tibrv;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.AgentConfig;
import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AmiServiceContainer;
import COM.TIBCO.hawk.agent.HawkAgent;
import COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvRvdTransport;

import java.util.Enumeration;
import java.util.Vector;

public class AmiRVServiceContainer implements AmiServiceContainer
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
    // The cast requires the agent to have been set up with Rendezvous transports; any other
    // AgentTransport fails here with a ClassCastException.
    RVAgentTransports agentTransports = (RVAgentTransports) agentTrnsports;
     Vector amiFactories = collection.getAmiFactories();
      int    amiNum          = 0;

      if (agentTransports.getAmiTibrvTransports() == null) {
        amiNum = 0;
      } else {
         amiNum = agentTransports.getAmiTibrvTransports().size();
       }
       // Example: with no primary transport arguments and two AMI transports, the primary
       // transport is skipped and two services are created in the loop below. With no arguments
       // and no AMI transports, the primary transport is still used.
       if (agentTransports.getTibrvRvdTransportArgs() != null || amiNum == 0) {
         if (agentArgs.getProxy()) {
           if (Log.isOn(Log.INFO))
             Log.info(CNAME, MsgId.MSG_ID_03, "Creating AmiFactory using proxy session");
           amiFactories.addElement(new AmiTibrvService(collection,
                                                       agentTransports.getTibrvRvdTransport(), tAgent));
           // The true flag makes this second service listen on the _HAWKPROXY subjects.
           amiFactories.addElement(new AmiTibrvService(collection,
                                                       agentTransports.getTibrvRvdTransport(), true, tAgent));
         } else {
           if (Log.isOn(Log.INFO))
             Log.info(CNAME, MsgId.MSG_ID_04, "Creating AmiTibrvService using primary session=" +
                      agentTransports.getTibrvRvdTransport());
           amiFactories.addElement(new AmiTibrvService(collection,
                                                       agentTransports.getTibrvRvdTransport(), tAgent));
         }
      }
      if (amiNum > 0)
      {
        /* create an AmiTibrvService for each additional AMI transport */
        Log.info(CNAME, MsgId.MSG_ID_05, "Creating " + amiNum + " AmiTibrvService instances");
        Enumeration enumeration = agentTransports.getAmiTibrvTransports().elements();
        while (enumeration.hasMoreElements()) {
          Object trt = enumeration.nextElement();
          if (Log.isOn(Log.DEBUG))
            Log.debug(CNAME, MsgId.MSG_ID_04, "Creating AmiTibrvService session= " + trt);
          // Every element of the AMI transport vector must be a TibrvRvdTransport, or this cast
          // throws.
          amiFactories.addElement(new AmiTibrvService(collection,
                                                      (TibrvRvdTransport) trt,
                                                      tAgent));
        }
      }

  }

} // AmiRVServiceContainer
