package COM.TIBCO.hawk.agent.nest;

import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentException;

/**
 * A microagent with asynchronous methods. For each subscription it sends its
 * data, errors and cleared errors to the given AsyncDataHandler until the
 * subscription is stopped.
 */
public interface AsyncMethodHandler {

    /**
     * Data for msub goes to h until stopAsyncMethodSubscription is called with the same msub.
     */
    public void startAsyncMethodSubscription(MethodSubscription msub, AsyncDataHandler h)
        throws MicroAgentException;

    public void stopAsyncMethodSubscription(MethodSubscription msub)
        throws MicroAgentException;
}
