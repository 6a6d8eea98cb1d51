package COM.TIBCO.hawk.ami;

/**
 * AMI Object Thread to invoke Requests
 */
public class AmiMethodInvokerThread extends Thread
{
	private AmiSession m_ami;
	private int m_id;

	/**
	 * Create a new invoker thread
	 * @param ami the ami interface.
	 * @param id the invoker id.
	 */
	public AmiMethodInvokerThread(AmiSession ami,int id)
	{
		m_ami = ami;
		m_id = id;
		this.setName("AMI Worker " + id);
	}

	/**
	 * Looping Request invoker
	 */
	public void run()
	{
		AmiTraceInterface trace = m_ami.getTrace();
		AmiInvokeQueue queue = m_ami.getInvokeQueue();

		try
		{
			// Loop until interrupted, an exception occurs, or this worker exceeds the thread limit
			while (m_id <= m_ami.getMaxThreads())
			{
				// The mask 0x10 | 8 is 24, so this trace fires when either level bit is on; the
				// message itself is logged at level 8.
				if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
				{
					trace.log(AmiTraceInterface.AMI_DEBUG, this.getName() + ": BLOCKED  ");
				}

				// Blocks until a request is queued; an interrupt here ends the loop through the
				// InterruptedException handler.
				AmiMethodContext invoker = queue.dequeue();

				/// pass the invoker to the transport to process.
				m_ami.getTransport().invoke(invoker);
			}
		}
		catch (InterruptedException e)
		{
			// Thread signaled us the quit.
			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
			{
				trace.log(AmiTraceInterface.AMI_DEBUG, this.getName() + ": INTERRUPTED. TERMINATING.");
			}
		}
		catch (Throwable t)
		{
			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
			{
				trace.log(AmiTraceInterface.AMI_DEBUG, this.getName() + ": EXCEPTION" + " STACK TRACE=", t);
			}
			else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI))
			{
				trace.log(AmiTraceInterface.AMI_AMI, this.getName() + ": EXCEPTION" + " DESCRIPTION={" + t.getMessage() + "}");
			}
			// ThreadDeath is rethrown so Thread.stop still ends the thread; every other Throwable
			// ends the worker quietly after logging.
			if (t instanceof ThreadDeath)
				throw (ThreadDeath) t;
		}
		finally
		{
			// Thread is about to die...
			if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
			{
				trace.log(AmiTraceInterface.AMI_DEBUG, this.getName() + ": TERMINATED");
			}
		}
	}
}
