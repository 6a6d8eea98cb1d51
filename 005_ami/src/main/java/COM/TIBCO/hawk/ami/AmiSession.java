package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.misc.ConfigHelper;

import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An AMI session. It holds the AMI methods of an application, announces
 * the application through its transport (the one named by the
 * "hawk_transport" configuration entry), and sends data, errors and
 * unsolicited alerts to the clients.
 * <P>
 * To get the name of the session, call getName(). To get the name shown
 * to clients, call getDisplayName(). To get the help text, call getHelp().
 * These values are set when the AmiSession object is instantiated.
 * To get the TIBCO Rendezvous queue, call getRvQueue().
 */  
public class AmiSession  implements AmiEnabledInterface 
{

	/**
	 * The default maximum number of worker threads that can execute AMI 
	 * methods. The default value is "1".
	 */
	public static final int DEFAULT_MAX_THREADS = 1;
	
	/**
	 * The maximum number of worker threads that can execute AMI methods 
	 * that can be added to the thread pool.	 
	 */	
	public static final int MAX_MAX_THREADS = 9;

	/*
	 * Stores the name of the DSO.
	 */
	private String m_amiName;

	/*
	 * Stores the help of this session.
	 */
	private String m_amiHelp;

	/*
	 * Stores the name of the session which appears in the Client tool.
	 */
	private String m_displayName;

	/*
	 * Stores the trace log of this session.
	 */
	private AmiTraceInterface m_trace;

	/*
	 * True if this session has been announced otherwise false.
	 */
	private boolean m_announced;

	/*
	 * The maximum number of worker threads that this session can add to 
	 * its thread pool.
	 */
	private int m_maxThreads;
	
	/*
	 * List of supported methods in this session.
	 */
	private AmiMethodList m_methodList;
		
	/*
	 * Stores the session current invoke queue.
	 */
	private AmiInvokeQueue m_invokeQueue;	
		
	/**
	 * Contexts of asynchronous methods that are still open. stop() calls onStop() on each one and
	 * removes it.
	 */
	private AmiMethodContextList m_asyncContextList;
	
	private boolean asyncTimerIsOn;
	
	/*
	 * List of threads that belong to this session's worker thread pool.
	 */
	private Vector m_amiThreads;
	
	/**
	 * Set true by every constructor that sets up a transport. stop() clears it, so the next
	 * announce() runs transport.init again with the stored config.
	 */
	private boolean isTransportInitialized;
	
	/**
	 * Kept so that announce() can set up the transport again after stop().
	 */
	private Map config;
	
	/**
	 * Chosen by AmiSessionFactory from "hawk_transport". All sends, queue access and method checks
	 * go through it.
	 */
	AmiSessionTransport transport;
	
	/**
	 * Instantiates an AmiSession object given the specified TIBCO Rendezvous
	 * transport and queue objects.
	 *
	 * @param rvTransport The TIBCO Rendezvous transport that this session
	 * uses to announce its availability.
	 * @param rvQueue The TIBCO Rendezvous queue to associate w/ the
	 * session.
	 * @param amiSessionName The name of this AMI session.
	 * @param amiSessionDisplay The name to display for this AMI session.
	 * @param amiSessionHelp The help text for this AMI session.
	 * @throws AmiException The session is invalid.
	 */
	@Deprecated
	public AmiSession(Object rvTransport, Object rvQueue, String amiSessionName,
			String amiSessionDisplay, String amiSessionHelp) throws AmiException {
		// A null trace makes _amiSessionInit create a default AmiTrace.
		this(rvTransport, rvQueue, amiSessionName, amiSessionDisplay, amiSessionHelp, null);
	}
	
	/**
	 * Instantiates an empty AmiSession object, for subclasses that provide
	 * their own transport handling.
	 */
	protected AmiSession() { }
	
	@Deprecated
	public AmiSession(Object rvTransport, Object rvQueue, String amiSessionName,
			String amiSessionDisplay, String amiSessionHelp, AmiTraceInterface trace)
									throws AmiException 
	{			
		// Name validation runs before any transport is created, so a null or empty name fails here
		// with no transport work done.
		_amiSessionInit(amiSessionName, amiSessionDisplay, amiSessionHelp, trace);
		
		Map config = new HashMap();
		config.put("rv_transport", rvTransport);
		config.put("rv_queue", rvQueue);
		// Forces the Rendezvous transport, whatever the caller's own config would say.
		config.put("hawk_transport", "tibrv");
		transport = AmiSessionFactory.getInstance().getTransport(config);
		transport.init(this, config);
		this.config = config;
		isTransportInitialized = true;
	}

	/**
	 * Instantiates an AmiSession object given the specified service,
	 * network, daemon, and TIBCO Rendezvous queue objects.
	 *
	 * @param service The TIBCO Rendezvous to use for the underlying
	 * TibrvTransport object. May be null.
	 * @param network The TIBCO Rendezvous network to use for the underlying
	 * TibrvTransport object. May be null.
	 * @param daemon The TIBCO Rendezvous daemon to use for the underlying 
	 * TibrvTransport object. May be null.
	 * @param rvQueue The TIBCO Rendezvous queue to associate w/ the
	 * session.
	 * @param amiSessionName The name of this AMI session.
	 * @param amiSessionDisplay The name to display for this AMI session.
	 * @param amiSessionHelp The help text for this AMI session.
	 * @throws AmiException The session is invalid.
	 */
	@Deprecated
	public AmiSession(String service, String network, String daemon, 
			Object rvQueue, String amiSessionName, String amiSessionDisplay, 
			String amiSessionHelp) throws AmiException 
	{
		this(service,network,daemon,rvQueue,amiSessionName,amiSessionDisplay,
				amiSessionHelp,null);
	}
	
	/**
	 * Used by the factory. The caller's map is changed in place: a missing "hawk_transport"
	 * becomes "tibas", and the trace is taken from "ami_trace".
	 */
	AmiSession(Map config, String amiSessionName, String amiSessionDisplay,
			String amiSessionHelp) throws AmiException {
		if (config.get("hawk_transport") == null) {
			config.put("hawk_transport", "tibas");
		}
		// Unlike the Object-based constructor, the transport is created before the name is
		// checked. An unknown transport name therefore fails with a RuntimeException before any
		// AmiException for a bad name.
		this.transport = AmiSessionFactory.getInstance().getTransport(config);
		_amiSessionInit(amiSessionName, amiSessionDisplay, amiSessionHelp, (AmiTraceInterface)config.get("ami_trace"));
		this.transport.init(this, config);		
		this.config = config;
		isTransportInitialized = true;
	}
	
	/**
	 * Instantiates an AmiSession object given the specified service,
	 * network, daemon, and TIBCO Rendezvous queue objects, with the specified trace log.
	 *
	 * @param service The TIBCO Rendezvous to use for the underlying
	 * TibrvTransport object. May be null.
	 * @param network The TIBCO Rendezvous network to use for the underlying
	 * TibrvTransport object. May be null.
	 * @param daemon The TIBCO Rendezvous daemon to use for the underlying 
	 * TibrvTransport object. May be null.
	 * @param rvQueue The TIBCO Rendezvous queue to associate w/ the
	 * session.
	 * @param amiSessionName The name of this AMI session.
	 * @param amiSessionDisplay The name to display for this AMI session.
	 * @param amiSessionHelp The help text for this AMI session.
	 * @param trace The trace log for the session, optional.
	 * @throws AmiException The session is invalid.
	 */
	@Deprecated
	public AmiSession(String service, String network, String daemon, 
			Object rvQueue, String amiSessionName, String amiSessionDisplay, 
			String amiSessionHelp, AmiTraceInterface trace) throws AmiException 
	{
		HashMap config = new HashMap();
		ConfigHelper.setRVTransportProps(config, null, 
				new String[]{ service, network, daemon });
		config.put("rv_queue", rvQueue);
		
		// getTransport treats a missing "hawk_transport" as "tibrv".
		this.transport = AmiSessionFactory.getInstance().getTransport(config);
		_amiSessionInit(amiSessionName, amiSessionDisplay, amiSessionHelp, trace);
		this.transport.init(this, config);
		this.config = config;
		isTransportInitialized = true;
	}
	
	/**
	 * Shared field setup. Error 3 is a null name and 4 an empty one. The display name falls back
	 * to the session name when null or empty. The session starts unannounced with
	 * DEFAULT_MAX_THREADS.
	 */
	private void _amiSessionInit(String amiSessionName, String amiSessionDisplay,
						   String amiSessionHelp, AmiTraceInterface trace)
														throws AmiException 
	{
		// Validate Session name.
		if (amiSessionName == null)
		{
			throw new AmiException(3, 
								   "Invalid session name (null)");
		}
		if (amiSessionName.equals(""))
		{
			throw new AmiException(4, 
								   "Invalid session name (empty string)");
		}
		
		
		m_amiName = amiSessionName;

		m_amiHelp = amiSessionHelp;
		
		m_asyncContextList = new AmiMethodContextList();
		
		// Check if display name is set.
		if ((amiSessionDisplay != null) && (!amiSessionDisplay.equals("")))
		{
			m_displayName = amiSessionDisplay;	
		}
		else
		{
			m_displayName = amiSessionName;
		}

		// Check if trace object is set.
		if (trace == null)
		{
			m_trace = new AmiTrace();
		}
		else
		{
			m_trace = trace;
		}
		
		m_announced = false;
		
		m_maxThreads = DEFAULT_MAX_THREADS;
		
		m_methodList = new AmiMethodList();
		
		asyncTimerIsOn = false;
		
		// The max-thread count is only the initial capacity; the Vector can still grow past it.
		m_amiThreads = new Vector(getMaxThreads());
	}

	@Deprecated
	public AmiSession(TibrvTransport rvTransport, TibrvQueue rvQueue,
			String amiSessionName, String amiSessionDisplay, String amiSessionHelp) 
		throws AmiException {
		this((Object)rvTransport, (Object)rvQueue, amiSessionName, amiSessionDisplay, amiSessionHelp, (AmiTraceInterface)null);
	}
	
	@Deprecated
	public AmiSession(TibrvTransport rvTransport, TibrvQueue rvQueue,
			String amiSessionName, String amiSessionDisplay, String amiSessionHelp, 
			AmiTraceInterface trace) throws AmiException {
		// The Object casts pick the Object-based overload. Without them this call would resolve to
		// this same constructor, which does not compile.
		this((Object)rvTransport,(Object)rvQueue,amiSessionName,amiSessionDisplay,amiSessionHelp,trace);
	}
	
	@Deprecated
	public AmiSession(String service, String network, String daemon, 
			TibrvQueue rvQueue, String amiSessionName, String amiSessionDisplay, 
			String amiSessionHelp) throws AmiException 
	{
		// The casts select the eight-argument Object-queue overload.
		this(service, network, daemon,(Object)rvQueue, amiSessionName, amiSessionDisplay,
				amiSessionHelp,(AmiTraceInterface)null);
	}


	@Deprecated
	public AmiSession(String service, String network, String daemon, 
			TibrvQueue rvQueue, String amiSessionName, String amiSessionDisplay, 
			String amiSessionHelp, AmiTraceInterface trace) throws AmiException 
	{
		this(service, network, daemon,(Object)rvQueue, amiSessionName, 
				amiSessionDisplay, amiSessionHelp,trace);
	}
	
	/**
	 * Retrieves the TibrvQueue associated with this AMI session.
	 *
	 * @return The TIBCO Rendezvous queue associated with this AMI session.
	 */
	public TibrvQueue getRvQueue() 
	{
		// Throws ClassCastException if the transport's queue is not a TibrvQueue.
		return (TibrvQueue)this.transport.getQueue();
	}
	
	/**
	 * Send a message in the transport message format.
	 * */
	public void send(Object msg) throws Exception {
		this.transport.send(msg);
	}
	
	/**
	 * Get the display name for this session. Use this name only for reporting,
	 * <EMP>not</EMP> for naming purposes.
	 *
	 * @return The name to be displayed for this AMI session.
	 */
	public String getDisplayName()
	{
		return (m_displayName);
	}
	
	/**
	 * Add a server method for this session.		
	 *
	 * @param method Server method to add.
	 * @throws AmiException The session has already been announced.
	 */
	public void addMethod(AmiMethodInterface method) throws AmiException 
	{
		// Methods can only be added before announce(), or again after stop() or
		// setAnnounced(false).
		if (m_announced)
		{
			throw new AmiException(AmiErrors.AMI_INVALID_OPERATION_ERR, 
				"Attempt to add a method to an AMI session after it has been announced.");
		}
		// The method is bound to this session before the transport checks it. A method rejected by
		// checkMethodSpec stays bound but is not listed.
		method.setSession(this);
		this.transport.checkMethodSpec(method);
		// Duplicate names are not rejected; getMethod returns the first one added.
		m_methodList.addElement(method);
	}
	
	/**
	 * Adds a list of methods from the specified AmiEnabledInterface object.
	 *
	 * @param amiEnabled Object that implements the AmiEnabledInterface 
	 * interface.
	 * @throws AmiException Parameter is invalid - error in method.
	 */ 
	public void addMethods(AmiEnabledInterface amiEnabled) throws AmiException 
	{
		if (amiEnabled == null)
		{
			throw new AmiException(3, 
								   "Invalid AmiEnabledInterface object (null)");
		}
		
		if (m_announced)
		{
			throw new AmiException(AmiErrors.AMI_INVALID_OPERATION_ERR, 
				"Attempt to add a method to an AMI session after it has been announced.");
		}
		
		// Bound even when getMethods() returns null. If one addMethod fails partway, the methods
		// added before it stay in the list.
		amiEnabled.setSession(this);
		
		AmiMethodInterface[] methods = amiEnabled.getMethods();
		if (methods != null)
		{
			for (int i = 0; i < methods.length; i++)
			{
				this.addMethod(methods[i]);	
			}
		}
	}
	
	/** 
	 * Sends an unsolicited message from the server to querying client(s).
	 *
	 * @param type The type of alert, of type AmiAlertType.
	 * @param text The alert message.
	 * @param id The alert identifier, an Integer object.
	 * @throws AmiException Session has not been announced.
	 */
	public void sendUnsolicitedMsg(AmiAlertType type,
								   String text,
								   Integer id)
										throws AmiException 
	{
		this.transport.sendUnsolicitedMsg(type, text, id);
	}
	
	/**
	 * Stops the AMI session.
	 * @throws AmiException Failure to stop the session.
	 */
	public void stop() throws AmiException 
	{	
		if (this.m_trace.isLevelOn(24)) {
			m_trace.log(AmiTraceInterface.AMI_DEBUG, "Stopping AMI Session..");
		}
		
		Enumeration iterator = null;
		AmiMethodContext currContext = null;
		AmiAsyncMethodInterface methodAsync = null;
		
		// Call onStop() for any asynchronous methods still in the context list; a copy is walked,
		// since onStop may remove its context from the list.
		iterator = new Vector(m_asyncContextList).elements();
		while (iterator.hasMoreElements())
		{
			currContext = (AmiMethodContext)iterator.nextElement();
			// Every context in the async list is expected to hold an AmiAsyncMethodInterface.
			methodAsync = (AmiAsyncMethodInterface)currContext.getMethod();
			
			try
			{
				methodAsync.onStop(currContext, currContext.getArguments());
			}
			catch (Exception caughtException)
			{
				// The first branch logs the full stack trace, the second only the message. A
				// failing onStop never halts the cleanup loop.
				if (m_trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
				{
					m_trace.log(AmiTraceInterface.AMI_DEBUG,
						Thread.currentThread().getName() + ": FAILED   " + 
						" METHOD={" + methodAsync.getName() +
						"} STACK TRACE=", caughtException);
				}
				else if (m_trace.isLevelOn(AmiTraceInterface.AMI_AMI))
				{
					m_trace.log(AmiTraceInterface.AMI_AMI, 
						Thread.currentThread().getName() + 
						": FAILED   " + " METHOD={" + methodAsync.getName() +
						"} EXCEPTION={" + caughtException.getMessage() + "}");
				}
			}
			m_asyncContextList.removeElement(currContext);
		}
		
		// Interrupt the worker threads, except the current one.
		synchronized (m_invokeQueue != null ? (Object)m_invokeQueue : m_amiThreads)
		{
			iterator = m_amiThreads.elements();
			AmiMethodInvokerThread t = null;
			
			while(iterator.hasMoreElements())
			{
				t = (AmiMethodInvokerThread)(iterator.nextElement());
				
				// A worker thread may be the one calling stop(). Interrupting it would set its own
				// interrupt flag, and joining it would just wait out the timeout.
				if (!(Thread.currentThread().equals(t)))
				{
					t.interrupt();
				}
			}
		}
		
		try
		{
			iterator = m_amiThreads.elements();
			AmiMethodInvokerThread t = null;
		
			while(iterator.hasMoreElements())
			{
				t = (AmiMethodInvokerThread)(iterator.nextElement());
				
				if (!(Thread.currentThread().equals(t)))
				{
					// Waits up to 1 s per thread, so with 9 stuck workers stop() can block for
					// about 9 s.
					t.join(1000);
				}
			}
		}
		catch (InterruptedException caugthException)
		{
			// Restores the interrupt flag. The threads not yet joined are simply dropped with the
			// old list.
			Thread.currentThread().interrupt();
		}
		
		m_amiThreads = null;
		// Threads that did not finish within the join timeout are no longer tracked.
		m_amiThreads = new Vector(getMaxThreads());
		
		// The transport is stopped only after the workers have been interrupted. The invoke queue
		// is then dropped and announce() must set everything up again.
		this.transport.stop();
		m_invokeQueue = null;
		m_announced = false;
		isTransportInitialized = false;
	}

	/**
	 * Sends the AMI client data message.
	 *
	 * @param context The AMI method context for this response.
	 * @param data The result from the AMI method.
	 * @throws AmiException Failure to send the data message.
	 */
	public final void sendData(AmiMethodContext context, AmiParameterList data)
										 throws AmiException 
	{	
		this.transport.sendData(context, data);
	}
	
	/**
	 * Sends the AMI client error. The context and error message are the
	 * two parameters of the error message that is sent to the client.
	 *
	 * @param context The AMI method context for this response.
	 * @param error The error from the AMI method.
	 * @throws AmiException Failure to send the error message.
	 */
	public final void sendError(AmiMethodContext context, String error) 
															throws AmiException 
	{
		this.transport.sendError(context, error);
	}
	
	/**
	 * Sends the AMI announce messages and starts the method dispatching.
	 *
	 * @throws AmiException Failure to send the announce message.
	 */
	public void announce() throws AmiException 
	{
		if (!isTransportInitialized) {
			if (m_trace.isLevelOn(24))
			{
				m_trace.log(AmiTraceInterface.AMI_DEBUG, "Transport is not initialized, Re-initializing Transport with Config=" + config );
			}
			// Exceptions from init propagate unwrapped, not as error 5004.
			this.transport.init(this, config);
		}
		
		try {
			this.transport.announce();
			
			// The invoke queue and the announced flag are set only after the transport announce
			// succeeds. On failure both stay as they were and error 5004 carries the cause's
			// message.
			m_invokeQueue = new AmiInvokeQueue(this);
			m_announced = true;
		}
		catch (Exception re)
		{
			if (m_trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
			{
				m_trace.log(AmiTraceInterface.AMI_DEBUG,
						Thread.currentThread().getName() +
						": SESSION ANNOUNCE FAILED APP_NAME={" + m_amiName +
						"} EXCEPTION=", re);
			}
			else if (m_trace.isLevelOn(AmiTraceInterface.AMI_AMI))
			{
				m_trace.log(AmiTraceInterface.AMI_AMI,
						Thread.currentThread().getName() + 
							": SESSION ANNOUNCE FAILED APP_NAME={" + m_amiName + 
							"} EXCEPTION={" + re.getMessage() + "}");
			}
			
			String errText = "Unable to send AMI announcement message. "
								+ re.getMessage();
								
			throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
		}
	}

	/**
	 * Returns the name of the DSO.
	 *
	 * @return The name of this session.
	 */
	public String getName()
	{
		return (m_amiName);
	}

	/**
	 * Gets the help text for this session.
	 *
	 * @return The help text for this session.
	 */
		public String getHelp()
		{
			return (m_amiHelp);
		}

		/**
		 * Gets the trace log for this session.
		 *
		 * @return The trace log for this session.
		 */
		public AmiTraceInterface getTrace()
		{
			return (m_trace);
		}
					
		/**
		 * Gets the method by indicating its name.
		 * 
		 * @param methodName The name of the method to retrieve from the session
		 * method list.
		 * @return The method with the given name, or null if there is none.
		 * @exception AmiException The method name is null.
		 */
		public AmiMethodInterface getMethod( String methodName )
								throws AmiException
		{
			// Linear search by exact name. Returns null when nothing matches; a null name is error
			// 3.
			AmiMethodInterface method = null;
			
			if (methodName == null)
			{
					throw new AmiException(3, 
								   "Invalid method name (null)");
			}
			
			int i;
			
			for (i = 0; i < m_methodList.size(); i++)
			{
				method = (AmiMethodInterface)m_methodList.elementAt(i);
				if (method.getName().equals(methodName))
				{
					break;
				}
				else
				{
					method = null;
				}
			}
			return method;
		}
		
		/**
		 * Gets the number of threads that can be added to the AMI session
		 * worker thread pool.
		 *
		 * @return The maximum number of threads allowed for this AMI session.
		 */
		public synchronized int getMaxThreads()
		{
			return (m_maxThreads);
		}
		
		/**
		 * Sets the number of threads able to be added to the AMI session thread
		 * pool. The lowest value is 1, the highest MAX_MAX_THREADS.
		 *
		 * @param max The maximum number of threads allowed for this AMI session.
		 * @throws AmiException The number of threads given is out of range.
		 */
		public synchronized void setMaxThreads(int max) throws AmiException 
		{
			// Valid range is 1 to MAX_MAX_THREADS (9); anything else is error 4.
			if (max < 1)
			{
				throw new AmiException(
				   4,
				   "Cannot set maximum number of threads lower than 1");
			}
			
			if (max > MAX_MAX_THREADS)
			{
				throw new AmiException(4,
				"Cannot set maximum number of threads higher than " + MAX_MAX_THREADS);
			}
			
			m_maxThreads = max;
		}

		/**
		 * Returns the methods that get and set the maximum number of threads
		 * of this session.
		 * @exception AmiException Failure to create the methods.
		 */
		public AmiMethodInterface[] getMethods() throws AmiException
		{
			// Passing the session itself to addMethods registers these two thread-limit methods.
			AmiMethodInterface[]  methods = new AmiMethodInterface[2];
			methods[0] = new AmiGetMaxThreadsMethod(this);
			methods[1] = new AmiSetMaxThreadsMethod(this);

			return methods;
		}

		/**
		 * The session is already its own session, so there is nothing to bind.
		 */
		public void setSession(AmiSession ami) throws AmiException
		{
			// Nothing to do: this object is the session itself.
		}

		/**
		 * Adds the version method and four trace methods that share this session's trace object.
		 * It must run before announce(), since addMethod rejects additions afterwards with 5001.
		 */
		public void createCommonMethods(String inName,
	                                   String inVersion,
	                                   String inDate,
	                                   int inMajorVersion,
	                                   int inMinorVersion,
	                                   int inUpdateVersion) throws AmiException
		{
			AmiGetVersionMethod theAmiGetVersionMethod = new AmiGetVersionMethod();
			
			ComponentVersion componentVersion = new ComponentVersion(inName,
                                                                    inVersion,
                                                                    inMajorVersion,
                                                                    inMinorVersion,
                                                                    inUpdateVersion,
                                                                    inDate);
			
			theAmiGetVersionMethod.addComponentVersion(componentVersion);
			addMethod (theAmiGetVersionMethod);
			
			AmiGetTraceLevelMethod theAmiGetTraceLevelMethod = new AmiGetTraceLevelMethod(getTrace());
			
			addMethod (theAmiGetTraceLevelMethod);
			
			AmiSetTraceLevelMethod theAmiSetTraceLevelMethod = new AmiSetTraceLevelMethod(getTrace());
			
			addMethod (theAmiSetTraceLevelMethod);
			
			AmiGetTraceParametersMethod theAmiGetTraceParametersMethod = new AmiGetTraceParametersMethod(getTrace());
			
			addMethod (theAmiGetTraceParametersMethod);
			
			AmiSetTraceParametersMethod theAmiSetTraceParametersMethod = new AmiSetTraceParametersMethod(getTrace());
			
			addMethod (theAmiSetTraceParametersMethod);
		}
		
		/**
		 * Gets the invoke queue for this session.
		 *
		 * @return The invoke queue used by this session.
		 */
		public AmiInvokeQueue getInvokeQueue()
		{
			// Null before the first successful announce() and after stop().
			return (m_invokeQueue);
		}
		
		public AmiMethodList getMethodList()
		{
			return (m_methodList);
		}
		
		public AmiMethodContextList getAsyncContextList()
		{
			return (m_asyncContextList);
		}
		
		/**
		 * Gets the value indicating if this session has announced or not.
		 *
		 * @return True if this session has been announced, otherwise false.
		 */
		public boolean getAnnounced()
		{
		  return (m_announced);
		}

		/**
		 * Sets the value indicating if this session has announced or not.
		 *
		 * @param announced Is this session announced.
		 */
		public synchronized void setAnnounced(boolean announced)
		{
		  // Setting this to false lets addMethod accept methods again.
		  m_announced = announced;
		}
		
		public AmiSessionTransport getTransport() {
			return this.transport;
		}
		
		public Vector getAmiThreads() {
			// The live list. stop() replaces it, so a reference held across stop() points at the
			// old list.
			return m_amiThreads;
		}
}
