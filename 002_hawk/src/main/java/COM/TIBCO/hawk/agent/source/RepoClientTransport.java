/*
 * Contract through which Repository reaches its remote store: its constructor calls init once,
 * then it asks for name lists and objects by type name such as "RULEBASE".
 */
package COM.TIBCO.hawk.agent.source;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;

public interface RepoClientTransport {
    void init(Repository r, AgentTransport t) throws Exception;
    String[] getInventory(String s, int i)
	throws SourceException;
    /**
     * Repository treats a null result as nothing found, parses a String result as XML, and accepts
     * a Long result only if it matches cacheObject's checksum.
     */
    Object getRBE(String name, String s1, int i,
		  RBEConfigObject cacheObject, long timeout)
	throws SourceException, SourceTimeout;
}
