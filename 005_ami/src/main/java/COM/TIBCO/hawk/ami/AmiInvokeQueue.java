package COM.TIBCO.hawk.ami;

import java.util.Vector;

/**
 * AmiInvokeQueue class
 *
 * An AmiInvokeQueue is used to manage a threadsafe invocation queue
 * of AmiMethodContext objects.  Each of these contexts contain all the
 * information required to invoke a single local AmiMethod.
 */
public class AmiInvokeQueue extends Vector
{

    /**
     * Used only to reach the trace object for logging.
     */
    private AmiSession m_ami;

    /**
     * Constructor
     *
     * The default constructor for the AmiInvokeQueue
     *
     * Creates a new AmiInvokeQueue
     *
     * @param ami The AmiSession.
     */
    public AmiInvokeQueue(AmiSession ami)
    {
         m_ami = ami;
    }

    /**
     * enqueue()
     *
     * Used to enqueue an AmiMethodContext for invocation.
     *
     * @param context The AmiMethodContext to be used for AmiMethod invocation
     */
    public synchronized void enqueue(AmiMethodContext context)
    {
        // Synchronized on the queue itself, which is the monitor dequeue waits on. The notify() at
        // the end wakes one waiting worker, which is enough because exactly one element was added.
        AmiTraceInterface trace = m_ami.getTrace();

        // always add the new method context to the end of the vector
        addElement(context);

        if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
        {
            trace.log(AmiTraceInterface.AMI_DEBUG,
            Thread.currentThread().getName() + ": ENQUEUE   QUEUE SIZE={" + size() + "}");
        }

        // notify waiting AMI worker threads
        notify();
    }

    /**
     * dequeue()
     *
     * Used to dequeue an AmiMethodContext for invocation, waiting until one is available.
     *
     * @throws InterruptedException If the thread is interrupted.
     * @return An AmiMethodContext to be invoked by this thread
     */
    public synchronized AmiMethodContext dequeue() throws InterruptedException
    {

        AmiMethodContext   context = null;
        AmiTraceInterface         trace = m_ami.getTrace();

        // Thread.interrupted also clears the flag, so an interrupt that arrived before the call is
        // reported once instead of being lost.
        if (Thread.interrupted ()) throw new InterruptedException ();

        // If a null element was queued, it is removed and skipped, and the thread waits for the
        // next element.
        while (context == null)
        {
            // wait for new messages to come in
            while (isEmpty()) wait ();

            // pull the first (oldest) element off the vector
            context = (AmiMethodContext) elementAt(0);
            // Elements are added at the end and taken from index 0, so contexts are served in
            // arrival order. Removing index 0 shifts every remaining element.
            removeElementAt(0);

            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
            {
                trace.log(AmiTraceInterface.AMI_DEBUG,
                Thread.currentThread().getName() + ": DEQUEUE   CONTEXT={" +
                context.getContext() + "}" + " QUEUE SIZE={" + size() + "}");
            }
        }

        return context;
    }
}
