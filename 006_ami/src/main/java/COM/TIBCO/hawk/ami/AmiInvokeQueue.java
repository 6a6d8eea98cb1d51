/*
 * Blocking first-in, first-out queue of method invocation contexts for an AmiSession. enqueue
 * appends at the tail and wakes a waiting thread; dequeue blocks while the queue is empty and
 * removes from the head. Both methods are synchronized on the queue itself, which wait and notify
 * require.
 */
package COM.TIBCO.hawk.ami;

class AmiInvokeQueue
    extends java.util.Vector
{
    private AmiSession  m_ami;
    
    protected  AmiInvokeQueue(AmiSession ami)
    {
        super();
        m_ami = ami;
    }

    protected synchronized void enqueue(AmiMethodContext context)
    {
        AmiTraceInterface   trace = m_ami.getTrace();

        this.addElement(context);

        if ( trace.isLevelOn(16 + 8) )
        {
            trace.log(8
                      , Thread.currentThread().getName() + ": "
                      + "ENQUEUE" + "   "
                      + "QUEUE SIZE" + "=" + "{" + this.size() + "}"
            );
        }
        
        // One element was added, so waking a single waiting dequeue call is enough.
        this.notify();
        
    }

    protected synchronized AmiMethodContext dequeue() throws InterruptedException
    { 
    	Thread.currentThread();
    	// Thread.interrupted clears the flag, so an already interrupted caller fails at once
    	// instead of blocking.
    	if (Thread.interrupted())
    	    throw new InterruptedException();

        AmiMethodContext  context = null;
        AmiTraceInterface   trace = m_ami.getTrace();

        // The outer loop repeats if a null element was taken. The inner loop re-tests emptiness
        // after every wakeup before reading the head.
        while ( context == null ) {
            while (this.isEmpty()) {
                this.wait();
            }
        
            context = (AmiMethodContext)this.elementAt(0);
            this.removeElementAt(0);

            if ( trace.isLevelOn(16 + 8) ) { 
                    trace.log(8
                              , Thread.currentThread().getName() + ": "
                              + "DEQUEUE" + "   "
                              + "CONTEXT" + "={" + context.getContext() + "} "
                              + "QUEUE SIZE" +"=" + "{" + this.size() + "}"
                   );
            }
        }
        return context;
    }
}
