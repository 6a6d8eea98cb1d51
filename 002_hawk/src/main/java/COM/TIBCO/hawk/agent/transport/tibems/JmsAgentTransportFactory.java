/*
 * Supplies the agent services for an EMS-based agent. Only getTransport returns an EMS-specific
 * object. The event manager transport, AMI service container, remote access server,
 * duplicate-agent check and repository transports come from the RV packages. Each getter creates a
 * new instance per call, and the factory holds no state.
 */
package COM.TIBCO.hawk.agent.transport.tibems;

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

public class JmsAgentTransportFactory implements AgentTransportFactory {

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getTransport()
     */
    public AgentTransport getTransport() {
        // The returned transport connects to EMS only if the agent arguments passed to its
        // initTransports include EMS parameters; without them only the RV setup runs.
        return new JmsAgentTransport();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getAgentEventManagerTransport()
     */
    public AgentEventManagerTransport getAgentEventManagerTransport() {        
        // Comes from the RV package, as do the AMI container, remote access server and
        // duplicate-agent check returned below.
        return new RVAgentEventManagerTransport();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getAmiServiceContainer()
     */
    public AmiServiceContainer getAmiServiceContainer() {
        return new AmiRVServiceContainer();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getRemoteAccessService()
     */
    public RemoteAccessService getRemoteAccessService() {
        return new RemoteAccessServer();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getDuplicateAgentCheckService()
     */
    public DuplicateAgentCheckService getDuplicateAgentCheckService() {
        return new RVDuplicateAgentCheckService();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getRepoTransport()
     */
    public RepoTransport getRepoTransport() {
        // Repository traffic also uses RV-package transports, both here for the server side and in
        // getRepoClientTransport for the client side.
        return new RVRepoTransport();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getRepoClientTransport()
     */
    public RepoClientTransport getRepoClientTransport() {
        return new RVRepoClientTransport();
    }

}
