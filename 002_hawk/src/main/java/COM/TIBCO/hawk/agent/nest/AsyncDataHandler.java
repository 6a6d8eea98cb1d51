package COM.TIBCO.hawk.agent.nest;

import COM.TIBCO.hawk.talon.MicroAgentException;

/**
 * Receives what an asynchronous method subscription produces.
 */
public interface AsyncDataHandler {

    /**
     * @param data new data of the subscription.
     */
    public void onData(Object data);

    /**
     * @param e the error the subscription ran into.
     */
    public void onError(MicroAgentException e);

    /**
     * The error reported last has cleared.
     */
    public void onErrorCleared();
}
