/*
 * Lifecycle contract binding a repository microagent to an agent transport, then releasing it.
 */
package COM.TIBCO.hawk.agent.repositoryma;

import COM.TIBCO.hawk.agent.AgentTransport;

public interface RepoTransport {
    public void init(RepositoryMicroAgent repoAgent, AgentTransport trnsport) throws Exception;
    public void destroy();
}
