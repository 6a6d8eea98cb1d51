package com.tibco.tibrv;

/**
 * Dispatchable event dispatched by Rendezvous that
 * becomes subscribed to single Rendezvous subject(s).
 */
public class TibrvListener extends TibrvEvent
{
    TibrvTransport	transport;
    String              subject;
    TibrvMsgCallback	callback;

    /** 
     * Creates a new listener.
     *
     *@param subject Subject.
     *@exception IllegalArgumentException if queue, callback,
     * transport or subject is null
     */
    public TibrvListener(
		TibrvQueue		queue,
		TibrvMsgCallback	callback,
		TibrvTransport		transport,
                String 			subject,
		Object			closure)
					throws TibrvException
    {
	if (queue == null)
	{
	    throw new IllegalArgumentException("Queue is null"); 
	}
        if (callback == null)
	{
	    throw new IllegalArgumentException("Callback is null"); 
	}
        if (transport == null)
	{
	    throw new IllegalArgumentException("Transport is null"); 
	}
        if (subject == null)
	{
	    throw new IllegalArgumentException("Subject is null"); 
	}
        
        this.queue = queue;
        this.callback = callback;
        this.transport = transport;
        this.subject = subject;
	this.closure = closure;	

	int status = 0;
	int transport_id = 0;
	// A queue transport is cast to TibrvCmTransport, which works only if TibrvCmQueueTransport is
	// a subclass of it; the listener binds to the underlying transport's id.
	if (transport instanceof TibrvCmQueueTransport
	  || transport instanceof TibrvCmTransport)
	{
	    TibrvCmTransport cm = (TibrvCmTransport) transport;
	    transport_id = cm.getTransport().id;
	}
	else
	{
	    transport_id = transport.id;
	}
	byte b[] = Tibrv.encodeString(subject);
	// The subject is passed with a length of -1 if encoding fails, and the native call reports the
	// resulting error.
	this.id =
	   tibrvEvent_CreateListener(
						queue.id,
						transport_id,
						b,	// subject
						(b == null) ? -1 : b.length);	// subject_len
    }

    /** @exclude */
    TibrvListener(
                TibrvMsgCallback	callback,
                String 			subject,
                TibrvQueue		queue,
                Object			closure)
    {
        this.queue = queue;
        this.callback = callback;
        this.subject = subject;
	this.closure = closure;	
    }

    public void	destroy()
    {
    	super.destroy();
    }
    
    public TibrvTransport	getTransport()
    {
	return transport;
    }
    
    /**
     * Returns a string object representing the subject name that
     * the listener listens to.
     */
    public String			getSubject()
    {
	return subject;
    }

    public String			toString()
    {
	return "TibrvListener[subject="+subject+']';
    }
    
    /**
     * Returns true indicating that this event is a listener.
     */
    public boolean		isListener()
    {
	return true;
    }

    // -------------------------------------------------------------------------
    // Native method
    // -------------------------------------------------------------------------
    
	private native int tibrvEvent_CreateListener(
				int queue_id,
				int transport_id,
				byte[] subject,
				int subject_len) throws TibrvException;

	/** @exclude */
	static native long getDispatchedMsgHandle();

    void		fire()
    {						// this event listener is dispatching
	// A handle of 0 means no message is being dispatched, and the callback is skipped.
	long h = getDispatchedMsgHandle();	// the handle for the native msg
	if (h != 0)
        {
            TibrvMsg msg = TibrvMsg.getMsg( h );
            if ( null != msg ) {
                // The message is linked to this listener before the callback runs, so the callback
                // can reach the event through it.
                msg.setEvent(this);
                callback.onMsg(this, msg);
            }
        }
    }

}
