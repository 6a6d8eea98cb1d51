package com.tibco.tibrv;

/**
 * Receives the messages of a listener.
 */
public interface TibrvMsgCallback
{
    void	onMsg(TibrvListener listener, TibrvMsg msg);
}
