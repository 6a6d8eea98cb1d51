/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Receives the ticks of a timer.
 */
public interface TibrvTimerCallback
{
    /**
     * Receives the timer itself, so one callback can serve several timers.
     */
    void	onTimer(TibrvTimer timer);
}
