package COM.TIBCO.hawk.agent.nest;

import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentException;

/**
 * A microagent that answers its synchronous methods itself, given the whole
 * MethodInvocation, instead of having them called by reflection.
 */
public interface DynamicMicroAgent {

    /**
     * @param mi the method invocation to perform.
     * @return the result of the method.
     */
    public Object invokeMethod(MethodInvocation mi) throws MicroAgentException;
}
