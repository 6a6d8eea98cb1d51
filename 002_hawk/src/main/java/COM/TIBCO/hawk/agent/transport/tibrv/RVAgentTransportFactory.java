package COM.TIBCO.hawk.agent.transport.tibrv;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AgentTransportFactory;
import COM.TIBCO.hawk.agent.AmiServiceContainer;
import COM.TIBCO.hawk.agent.DuplicateAgentCheckService;
import COM.TIBCO.hawk.agent.mafactories.tibrv.AmiRVServiceContainer;
import COM.TIBCO.hawk.agent.repositoryma.RepoTransport;
import COM.TIBCO.hawk.agent.repositoryma.tibrv.RVRepoTransport;
import COM.TIBCO.hawk.agent.source.RepoClientTransport;
import COM.TIBCO.hawk.agent.source.tibrv.RVRepoClientTransport;
import COM.TIBCO.hawk.console.nest.agent.AgentEventManagerTransport;
import COM.TIBCO.hawk.console.nest.agent.RemoteAccessService;
import COM.TIBCO.hawk.console.nest.agent.tibrv.RVAgentEventManagerTransport;
import COM.TIBCO.hawk.console.nest.agent.tibrv.RVDuplicateAgentCheckService;
import COM.TIBCO.hawk.console.nest.agent.tibrv.RemoteAccessServer;

/**
 * Implements the <code>AgentTransportFactory</code>
 *
 */
public class RVAgentTransportFactory implements AgentTransportFactory{ 
	
	/**
	 * @return an Agent Event Manager object
	 */
	@Override
	public AgentEventManagerTransport getAgentEventManagerTransport(){
		// Each factory method returns a new instance on every call, so callers that need one
		// shared object must keep the first one they get.
		return new RVAgentEventManagerTransport();
	}
	
	/**
	 * @return AMI service container object
	 */
	@Override
	public AmiServiceContainer getAmiServiceContainer(){
		return new AmiRVServiceContainer();
	}
	
	/**
	 * @return a Hawk Agent Remote Access Service instance
	 */
	@Override
	public RemoteAccessService getRemoteAccessService(){
		return new RemoteAccessServer();
	}
	
	/**
	 * @return a Hawk Agent Duplicate Agent Check Service instance
	 */
	@Override
	public DuplicateAgentCheckService getDuplicateAgentCheckService(){
		return new RVDuplicateAgentCheckService();
	}

	/**
	 * @return the agent transports
	 */
	@Override
	public AgentTransport getTransport(){
		// Returns a new RVAgentTransports; it creates no transports until initTransports is called
		// on it.
		return new RVAgentTransports();
	}
    
	/**
	 * @return repository transports
	 */
	@Override
	public RepoTransport getRepoTransport(){
		// Repository and storage client transports are supplied as separate objects from the agent
		// transports.
		return new RVRepoTransport(); 
	}
    
	/**
	 * @return the agent storage client transports
	 */
	@Override
	public RepoClientTransport getRepoClientTransport(){
		// Every object this factory builds is a Rendezvous-based implementation of the matching
		// agent interface.
		return new RVRepoClientTransport();
	}
}
