/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * A listener on a certified transport: each certified message it gets is confirmed to its
 * sender after the callback returns, unless confirmation is made explicit.
 */
public class TibrvCmListener extends TibrvListener
{
    private volatile boolean	explicitConfirm;

    public TibrvCmListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvCmTransport cmTransport,
			   String subject, Object closure) throws TibrvException
    {
	super(queue, callback, cmTransport, subject, closure);
    }

    public void		setExplicitConfirm() throws TibrvException
    {
	explicitConfirm = true;
    }

    public void		confirmMsg(TibrvMsg msg) throws TibrvException
    {
	((TibrvCmTransport) transport).confirm(msg);
    }

    void		fire()
    {
	// The handle is 0 when no message is being dispatched, and then nothing is confirmed.
	long h = getDispatchedMsgHandle();
	super.fire();
	// Automatic confirmation runs only after the callback has returned. With setExplicitConfirm,
	// the application must call confirmMsg itself.
	if (!explicitConfirm && h != 0)
	{
	    try
	    {
		confirmMsg(TibrvMsg.getMsg(h));
	    }
	    catch (TibrvException e)
	    {
		// fire has no caller to throw to, so a failed confirmation goes to the error callback.
		TibrvImpl.error(this, e.error, e.getMessage(), e);
	    }
	}
    }
}
