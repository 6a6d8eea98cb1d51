package COM.TIBCO.hawk.agent.nest;

import COM.TIBCO.hawk.talon.MicroAgentException;

/**
 * A microagent that serves the agent itself and is given the container it is
 * added to, before it is registered there.
 */
public interface ServiceMicroAgent {

    /**
     * @param c the container this microagent is being added to.
     */
    public void setMicroAgentContainer(MicroAgentContainer c) throws MicroAgentException;
}
