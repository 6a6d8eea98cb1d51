/*
 * AgentManager calls initialize with its config map, then getMicroAgentServer, and later shutdown.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.talon.MicroAgentServer;

import java.util.Map;

public interface AgentManagerTransport
{
    public void initialize(Map config) throws ConsoleInitializationException;
    
    public MicroAgentServer getMicroAgentServer();
    
    public void shutdown();
}
