package com.tibco.tibrv;

/**
 * Receives the ticks of a timer.
 */
public interface TibrvTimerCallback
{
    void	onTimer(TibrvTimer timer);
}
