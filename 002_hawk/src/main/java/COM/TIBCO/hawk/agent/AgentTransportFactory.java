package COM.TIBCO.hawk.agent;

import COM.TIBCO.hawk.agent.repositoryma.RepoTransport;
import COM.TIBCO.hawk.agent.source.RepoClientTransport;
import COM.TIBCO.hawk.console.nest.agent.AgentEventManagerTransport;
import COM.TIBCO.hawk.console.nest.agent.RemoteAccessService;

/**
 * The abstract factory interface for creating different agent transports.
 */
public interface AgentTransportFactory {
    /**
     * Create a <code>DuplicateAgentCheckService</code>
     */
    public DuplicateAgentCheckService getDuplicateAgentCheckService();

	/**
	 * Create a <code>AgentTransport</code>
	 */
	public AgentTransport getTransport();

    /**
     * Create a <code>AmiServiceContainer</code>
     */
    public AmiServiceContainer getAmiServiceContainer();

    /**
     * Create a <code>RemoteAccessService</code>
     */
    public RemoteAccessService getRemoteAccessService();

	/**
	 * Returns the <code>RepoTransport</code> for the
	 * repository-ma
	 */
	public RepoTransport getRepoTransport();

	/**
	 * Returns the <code>RepoClientTransport</code>
	 */
	public RepoClientTransport getRepoClientTransport();

    /**
     * Create a <code>AgentEventManagerTransport</code>
     */
    public AgentEventManagerTransport getAgentEventManagerTransport();
}
