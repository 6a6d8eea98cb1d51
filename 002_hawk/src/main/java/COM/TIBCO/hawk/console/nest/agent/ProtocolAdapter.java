package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AgentTransportFactoryProvider;
import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.agent.rbengine.RBEngineMicroAgent;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MicroAgentServer;

import java.util.TooManyListenersException;

/**
 * This represents a class that is used by the agent to adapt the information
 * that is being tracked into hawk type protocols.
 */
public class ProtocolAdapter
{
    private AgentEventManager _aem;
    private RemoteAccessService _ras;
    private RBEngineMicroAgent _rma;
    private LocalMicroAgentServer _maes;

    /**
     * Constructs a protocol adapter based on the specified agent
     * configuration.
     */
    public ProtocolAdapter(
        AgentConfiguration ac, LocalMicroAgentServer maes, RBEngineMicroAgent
            rma, MicroAgentServer maServer, 
        Agent tAgent, AgentStaticInfo asi, AgentTransport agentTransport
                )
            throws HsException, HsFrameworkException, Exception
    {
        // initialize remote access with the security policy

        String securityPolicy = ac.getSecurityPolicy();

        // The remote access service comes from the factory provider and is initialized with the
        // configured security policy.
        RemoteAccessService raService = AgentTransportFactoryProvider.getInstance(null).getAgentTransportFactory().getRemoteAccessService(); 

        raService.init( agentTransport, maServer, tAgent, securityPolicy );

        _aem = new AgentEventManager(agentTransport, asi);
        try
        {
            // rma may be null. No rulebase events are forwarded then, and stop skips it.
            if(rma != null) {
                _rma = rma;
                _rma.addRBEngineListener(_aem);
            }
        } catch (TooManyListenersException tml) {}

        _maes = maes;
        // maes must not be null here, even though stop checks for null.
        _maes.addMicroAgentEventListener(_aem);
        // Listeners are registered before the transport is initialized and the heartbeat started.
        _aem.initialize();
    }

    /**
     * Stops this protocol adapter.
     */
     public void stop()
     {
          // Listeners are removed before the event manager stops, so no callbacks reach the
          // destroyed transport.
          if(_rma != null)
              _rma.removeRBEngineListener(_aem);
           
          if(_maes != null)
              _maes.removeMicroAgentEventListener(_aem);

          _aem.stop();
      }

     public AgentEventManager getAgentEventManager()
     {
         return _aem;
     }
 }
