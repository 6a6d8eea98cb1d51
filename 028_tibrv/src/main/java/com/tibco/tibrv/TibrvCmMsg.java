/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Reads the certified delivery data of a message.
 */
public class TibrvCmMsg
{
    /**
     * Only static accessors; never instantiated.
     */
    private TibrvCmMsg()
    {
    }

    /**
     * The name of the certified transport that sent the message, or null.
     */
    public static String	getSender(TibrvMsg msg) throws TibrvException
    {
	return msg.cmSender;
    }

    /**
     * The sequence number of the message on its subject from its sender, or 0.
     */
    public static long		getSequence(TibrvMsg msg) throws TibrvException
    {
	return msg.cmSequence;
    }
}
