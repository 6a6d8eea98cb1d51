/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * A certified transport whose members share the work of a distributed queue.
 */
public class TibrvCmQueueTransport extends TibrvCmTransport
{
    public TibrvCmQueueTransport(TibrvRvdTransport transport, String cmName) throws TibrvException
    {
	// Named, but with no old-message request, no ledger name and no synchronous ledger.
	super(transport, cmName, false, null, false);
    }
}
