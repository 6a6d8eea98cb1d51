/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * The transport within this process: messages go to its own listeners only.
 */
public class TibrvProcessTransport extends TibrvTransport
{
    /**
     * Made on first call and shared; destroy() does nothing, so it lasts as long as the process.
     */
    private static TibrvProcessTransport	processTransport;

    private TibrvProcessTransport()
    {
    }

    public static synchronized TibrvProcessTransport	getProcessTransport()
    {
	if (processTransport == null)
	    processTransport = new TibrvProcessTransport();
	return processTransport;
    }

    /**
     * The process transport stays.
     */
    public void		destroy()
    {
    }
}
