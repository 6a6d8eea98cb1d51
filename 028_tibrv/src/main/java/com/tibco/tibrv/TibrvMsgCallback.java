/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Receives the messages of a listener.
 */
public interface TibrvMsgCallback
{
    /**
     * Gets the listener that received the message and the message itself.
     */
    void	onMsg(TibrvListener listener, TibrvMsg msg);
}
