package COM.TIBCO.hawk.agent.rbengine;

/**
 * Callback used by RBTimers when the interval for the
 * timer has elapsed.
 */
interface RBTimerCallback
{
    /**
     * The expected behaviour when this method is called.
     * @param timer the timer which called this method.
     */
    void onTimer(RBTimer timer);
}
