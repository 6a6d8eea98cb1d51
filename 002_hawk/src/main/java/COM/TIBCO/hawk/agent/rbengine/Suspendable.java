package COM.TIBCO.hawk.agent.rbengine;

/**
 * An object that can be suspended, for a reason and a timeout given to
 * 'suspend(String, long)', and turned back on with 'resume()'.
 */
interface Suspendable {
    /**
     * The meaning and unit of 'timeout' are left to each implementation.
     */
    public void suspend(String reason, long timeout);

    public void resume();
}
