/*
 * Supplies the AS-based set of agent services: the event manager transport, the AMI service
 * container, remote access, the duplicate-agent check, the agent transport itself and the
 * repository server and client transports. Each getter builds a fresh object on every call and
 * keeps no state. Two calls to the same getter therefore yield independent instances, and the
 * caller must wire them up and own them.
 */
package COM.TIBCO.hawk.agent.transport.tibas;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.agent.AgentTransportFactory;
import COM.TIBCO.hawk.agent.AmiServiceContainer;
import COM.TIBCO.hawk.agent.DuplicateAgentCheckService;
import COM.TIBCO.hawk.agent.mafactories.tibas.AmiASServiceContainer;
import COM.TIBCO.hawk.agent.repositoryma.RepoTransport;
import COM.TIBCO.hawk.agent.repositoryma.tibas.ASRepoTransport;
import COM.TIBCO.hawk.agent.source.RepoClientTransport;
import COM.TIBCO.hawk.agent.source.tibas.ASRepoClientTransport;
import COM.TIBCO.hawk.console.nest.agent.AgentEventManagerTransport;
import COM.TIBCO.hawk.console.nest.agent.RemoteAccessService;
import COM.TIBCO.hawk.console.nest.agent.tibas.ASAgentEventManagerTransport;
import COM.TIBCO.hawk.console.nest.agent.tibas.ASDuplicateAgentCheckService;
import COM.TIBCO.hawk.console.nest.agent.tibas.ASRemoteAccessServer;

/**
 * Every getter here returns an AS-package implementation, whereas the EMS factory in this document
 * returns RV-package objects for everything except its agent transport.
 */
public class ASAgentTransportFactory implements AgentTransportFactory {

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getAgentEventManagerTransport()
     */
    public AgentEventManagerTransport getAgentEventManagerTransport() {        
        return new ASAgentEventManagerTransport();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getAmiServiceContainer()
     */
    public AmiServiceContainer getAmiServiceContainer() {
        return new AmiASServiceContainer();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getRemoteAccessService()
     */
    public RemoteAccessService getRemoteAccessService() {
        return new ASRemoteAccessServer();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getDuplicateAgentCheckService()
     */
    public DuplicateAgentCheckService getDuplicateAgentCheckService() {
        return new ASDuplicateAgentCheckService();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getTransport()
     */
    public AgentTransport getTransport() {
        // The returned transport starts unconfigured: its configuration map is empty and its
        // resource factory is null until initTransports is called on it.
        return new ASAgentTransports();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getRepoTransport()
     */
    public RepoTransport getRepoTransport() {
        return new ASRepoTransport();
    }

    /* (non-Javadoc)
     * @see COM.TIBCO.hawk.agent.AgentTransportFactory#getRepoClientTransport()
     */
    public RepoClientTransport getRepoClientTransport() {
        return new ASRepoClientTransport();
    }

}
