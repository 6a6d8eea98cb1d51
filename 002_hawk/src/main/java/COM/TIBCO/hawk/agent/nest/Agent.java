package COM.TIBCO.hawk.agent.nest;

/**
 * The agent program that hosts a MicroAgentContainer.
 */
public interface Agent {

    /**
     * @return the agent this program runs as.
     */
    public COM.TIBCO.hawk.talon.Agent getAgent();

    /**
     * @return the container of the agent's microagents.
     */
    public MicroAgentContainer getMicroAgentContainer();
}
