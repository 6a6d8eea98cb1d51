package COM.TIBCO.hawk.ami;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvTimer;

import java.util.Enumeration;

/**
 * Dispatches incoming Rendezvous method-invocation messages by their NAME field to the built-in
 * handlers or to a registered user method.
 */
class AmiRvDataCallback implements TibrvMsgCallback {

    private AmiSession m_ami;
    private int m_globalContext;
    private AmiMethodContextList m_asyncContextList;

    /**
     * A null session is rejected with code 3 before any field is set.
     */
    protected AmiRvDataCallback(AmiSession ami)
	throws AmiException {
	if( ami == null ) {
	    throw new AmiException(3,
				   "Invalid AmiSession object (null)");
	}
	m_ami = ami;
	m_globalContext = 0;
	m_asyncContextList = ami.getAsyncContextList();
    }

/**
 * Every exception is caught and logged here, so a bad message never propagates into the Rendezvous
 * dispatch thread.
 */
public void onMsg( TibrvListener listener, TibrvMsg msg )
	{
		AmiTraceInterface trace = m_ami.getTrace();

	try {
	    // check or start threads
	    _checkAndStartAmiThreads();
	    Object msgField = null;
	    Integer context = null;

	    // Full message dumps are logged only when both trace bits are on.
	    if ( trace.isLevelOn(0x10 | 8) ) {
		trace.log(8,
			  Thread.currentThread().getName() + ": METHOD INVOCATION RV_MSG="+msg.toString() );
	    }
	    m_globalContext++;
	    // CONTEXT is used only when it is an Integer. Otherwise null is passed to the handlers.
	    msgField = msg.get("CONTEXT");
	    if( msgField instanceof Integer )
		context = (Integer)msgField;
	    // Grab the msg NAME from the TibrvMsg and determine if it is
	    // one that we handle or not.
	    msgField = msg.get("NAME");
	    // If the NAME field does not exist in the
	    // message, then we have inappropriately been
	    // called for this TibrvMsg.
	    if (!((msgField != null) && (msgField instanceof String))) {
		trace.logError("Received an illegal method invocation! " +
			       "Message ignored: " +
			       msg);
		return;
	    }

	    String mName = (String)msgField;
	    if (mName.equals("_describeMethods")) {
		_sendMethodDescMsg(msg);
	    } else if(mName.equals("_heartbeat")) {
		_sendHeartBeatMsg(msg);
	    } else if(mName.equals("_startRepeatingMethod") ||
		      mName.equals("_stopRepeatingMethod")) {
		// Repeating methods are not supported; the request is ignored
		return;
	    } else if(mName.equals("_startAsyncMethod")) {
		// start async timer
		if( !m_ami.asyncTimerIsOn ) {
		    m_ami.asyncTimerIsOn = true;
		    m_ami.m_asyncTimer = new TibrvTimer( m_ami.getRvQueue(), 
							 new AmiRvTimerCallback( m_ami, ASYNC_TIMER_INTERVAL), (double) ASYNC_TIMER_INTERVAL, null);
		}
		_startAsyncMethod(msg, context);
	    } else if(mName.equals("_stopAsyncMethod")) {
		_stopAsyncMethod(msg, context);
	    } else {
		// A user defined method.
		_invokeUserMethod(mName, msg, context);
	    }
	}
	catch(AmiException ae) {
	    trace.logError("Caught AmiException : [" +
			   ae.getMessage() +
			   "]");
	    trace.logDebug( ae );

	}
	catch(TibrvException re) {
	    trace.logError("Caught TibrvException: [" + re.getMessage() + "]");
	    trace.logDebug( re );
	}
	catch(Exception e) {
	    trace.logError("Caught Exception: [" + e.getMessage() + "]");
	    trace.logDebug(e);
	}
	return;
    }

    /**
     * Replies with the description of all registered methods.
     */
    private void _sendMethodDescMsg(TibrvMsg msg)
	throws TibrvException {
	AmiTraceInterface trace = m_ami.getTrace();
	AmiRvMsgBuilder msgBuilder = m_ami._getRvMsgBuilder();
	AmiMethodList methodList = m_ami._getMethodList();
	TibrvMsg reply = null;

	reply = msgBuilder.newMethodDescMsg(methodList);

	if ( trace.isLevelOn(0x10 | 8) ) {
	    trace.log(8,
		      Thread.currentThread().getName() + ": METHOD DESCRIPTION RV_MSG="+ reply.toString() );
	}
	else if( trace.isLevelOn(16) ) {
	    trace.log(16,
		      Thread.currentThread().getName() + ": METHOD DESCRIPTION APP_NAME={" +
		      m_ami.getName() +"}" );
	}

	// The reply is addressed to the requester's reply subject.
	reply.setSendSubject(msg.getReplySubject());
	m_ami.send(reply);
    }

    /**
     * Replies to a heartbeat request.
     */
    private void _sendHeartBeatMsg(TibrvMsg heartbeatRequest)
	throws TibrvException {
	AmiTraceInterface trace = m_ami.getTrace();
	AmiRvMsgBuilder msgBuilder = m_ami._getRvMsgBuilder();
	TibrvMsg reply = null;

	// The reply is built from the request itself.
	reply = msgBuilder.newHeartbeatMsg(heartbeatRequest);

	if ( trace.isLevelOn(0x10 | 8) ) {
	    trace.log(8,
		      Thread.currentThread().getName() + ": HEARTBEAT REPLY RV_MSG="+reply.toString() );
	}
	else if( trace.isLevelOn(16) ) {
	    trace.log(16,
		      Thread.currentThread().getName() + ": HEARTBEAT REPLY APP_NAME={" +
		      m_ami.getName() +"}" );
	}

	// The reply is addressed to the requester's reply subject.
	reply.setSendSubject(heartbeatRequest.getReplySubject());
	m_ami.send(reply);
    }

    /**
     * <p>Receives requests that arrive on the "_startAsyncMethod"
     * subject. Starts the asynchronous user method and adds its
     * context to the list of active asynchronous methods, or updates
     * the duration of an already active one.
     * </p>
     */
    private void _startAsyncMethod(TibrvMsg msg, Integer inContext) throws AmiException, Exception {
	AmiTraceInterface trace = m_ami.getTrace();
	AmiRvMsgParser msgParser = m_ami._getRvMsgParser();
	AmiRvMsgBuilder msgBuilder = m_ami._getRvMsgBuilder();
	AmiMethodInterface method = null;
	AmiAsyncMethodInterface methodAsync = null;
	String methodName = null;
	TibrvMsg methodMsg = null;
	TibrvMsg argsMsg = null;
	TibrvMsg retMsg = null;
	AmiParameterList args = null;
	Integer duration = null;
	AmiMethodContext methodContext = null;
	String replySubject = null;
	Integer context = inContext;
	AmiMethodContext tmpContext = null;
	AmiMethodContext currContext = null;
	java.util.Enumeration iterator = null;
	boolean isFound = false;

	// check async method validation
	msgParser.checkAsyncMethod(msg);

	// checkAsyncMethod runs first so that these casts and nested lookups see a message already
	// validated by the parser.
	TibrvMsg tmpMsg = (TibrvMsg)msg.get("ARGUMENTS");
	duration = (Integer)tmpMsg.get("DURATION");
	replySubject = (String)tmpMsg.get("REPLY_SUBJECT");
	methodMsg = (TibrvMsg)tmpMsg.get("METHOD");
	methodName = (String)methodMsg.get("NAME");
	method = m_ami.getMethod(methodName);

	if( method == null || !(method instanceof AmiAsyncMethodInterface) ) {
	    // Throw exception
	    throw new AmiException( 5002,
				    "Requested method is not asynchronous");
	}
  	methodAsync = (AmiAsyncMethodInterface)method;
	// The context used from here on comes from the METHOD sub-message, replacing the one read from
	// the outer message.
	context = (Integer)methodMsg.get("CONTEXT");
	argsMsg = (TibrvMsg)methodMsg.get("ARGUMENTS");

	if ( trace.isLevelOn(0x10 | 8) ) {
	    trace.log(8,
		      Thread.currentThread().getName() +": START ASYNC METHOD" +
		      " METHOD={" + method.getName() +
		      "} CONTEXT={" + context +
		      "} PARAMETERS=" + argsMsg.toString() );
	}
	else if ( trace.isLevelOn(16)) {
	    trace.log(16,
		      Thread.currentThread().getName() +": START ASYNC METHOD" +
		      " METHOD={" + method.getName() +
		      "} CONTEXT={" + context + "}" );
	}

	// Built only to look up an active entry, matched as AmiMethodContext.equals defines for a
	// context and reply subject pair.
	tmpContext = new AmiMethodContext( m_ami, context, replySubject );
	iterator = m_asyncContextList.elements();
	while( iterator.hasMoreElements() ) {
	    currContext = (AmiMethodContext)iterator.nextElement();
	    // A repeated start for a context that is already active only refreshes its duration.
	    // onStart is not called again and no reply is sent.
	    if( currContext.equals( tmpContext ) ) {
		currContext.setDuration( duration );
		isFound = true;
		break;
	    }
	}
	if( !isFound ) {
	    args = msgParser.newParamListFromRvMsg(method, argsMsg);
	    methodContext = new AmiMethodContext( m_ami, methodName, methodAsync, methodMsg, context,  duration,  replySubject );
	    methodContext._setArguments(args);
        try {
            methodAsync.onStart(methodContext,args);
            retMsg = msgBuilder.newMethodInvokeReplyMsg(methodContext, null);
            // The acknowledgement goes to the request's own reply subject. The REPLY_SUBJECT
            // argument is kept in the context for later asynchronous data.
            retMsg.setSendSubject(msg.getReplySubject());
	        methodContext._getSession().send(retMsg);
        } catch(Exception caughtException) {
            if ( trace.isLevelOn(0x10 | 8) ) {
                trace.log(8,
                		  Thread.currentThread().getName() + ": FAILED   " +
                           " METHOD={" + method.getName() +
                           "} CONTEXT={" + context +
                           "} STACK TRACE=", caughtException );
            }
            else if( trace.isLevelOn(16) ) {
                trace.log(16,
                		    Thread.currentThread().getName() + ": FAILED   " +
            	           " METHOD={" + method.getName() +
            	           "} CONTEXT={" + context +
            	           "} EXCEPTION={" + caughtException.getMessage() + "}" );
            }

            _userMethodErrorReply(msg.getReplySubject(),method,context,caughtException);
            return;
            
          }
	    // The context is listed as active only after onStart and the success reply both complete.
	    // On any failure an error reply is sent instead and the method is not tracked.
	    m_asyncContextList.addElement(methodContext);
	}
    }
    
    /**
     * <p>Receives requests that arrive on the "_stopAsyncMethod"
     * subject. Removes the async user method from the list of active
     * asynchronous methods and stops it.
     */
    private void _stopAsyncMethod(TibrvMsg msg, Integer context) throws AmiException, Exception {
	AmiTraceInterface trace = m_ami.getTrace();
	AmiRvMsgParser msgParser = m_ami._getRvMsgParser();
	AmiRvMsgBuilder msgBuilder = m_ami._getRvMsgBuilder();
	AmiMethodContext tmpContext = null;
	java.util.Enumeration iterator = null;
	AmiMethodContext currContext = null;
	AmiAsyncMethodInterface methodAsync = null;
	TibrvMsg retMsg = null;

	// check async method validation
	msgParser.checkAsyncMethod(msg);

	// The context to stop is read from ARGUMENTS. The context parameter is used only in trace
	// output and the error reply.
	TibrvMsg tmpMsg = (TibrvMsg)msg.get("ARGUMENTS");
	Integer stopContext = (Integer)tmpMsg.get("CONTEXT");
	String replySubject = (String)tmpMsg.get("REPLY_SUBJECT");
	tmpContext = new AmiMethodContext( m_ami, stopContext, replySubject );
	iterator = m_asyncContextList.elements();
	while( iterator.hasMoreElements() ) {
	    currContext = (AmiMethodContext)iterator.nextElement();
	    if( currContext.equals( tmpContext ) ) {
		methodAsync = (AmiAsyncMethodInterface)currContext.getMethod();
		if ( trace.isLevelOn(0x10 | 8) ) {
		    trace.log(8,
			      Thread.currentThread().getName() +": STOP ASYNC METHOD" +
			      " METHOD={" + methodAsync.getName() +
			      "} CONTEXT={" + context +
			      "} STOP CONTEXT={" + stopContext );
		}
		else if ( trace.isLevelOn(16)) {
		    trace.log(16,
			      Thread.currentThread().getName() +": STOP ASYNC METHOD" +
			      " METHOD={" + methodAsync.getName() +
			      "} CONTEXT={" + context +
			      "} STOP CONTEXT={" + stopContext );
		}
		// Removed before onStop runs, so the entry is gone even if onStop or the reply fails.
		m_asyncContextList.removeElement(currContext);
        // call to onStop method
        try {
            methodAsync.onStop(currContext,currContext.getArguments());
        
	        retMsg = msgBuilder.newMethodInvokeReplyMsg( currContext, null );
	        retMsg.setSendSubject(msg.getReplySubject());
		    currContext._getSession().send(retMsg);
        } catch(Exception caughtException) {
            if ( trace.isLevelOn(0x10 | 8) ) {
                trace.log(8,
                		  Thread.currentThread().getName() + ": FAILED   " +
                           " METHOD={" + methodAsync.getName() +
                           "} CONTEXT={" + context +
            	           "} STACK TRACE=", caughtException );
            }
            else if( trace.isLevelOn(16) ) {
                trace.log(16,
                		    Thread.currentThread().getName() + ": FAILED   " +
            	           " METHOD={" + methodAsync.getName() +
            	           "} CONTEXT={" + context +
            	           "} EXCEPTION={" + caughtException.getMessage() + "}" );
            }
            // A failed onStop is reported with the caller's context, not the stopped one.
            _userMethodErrorReply(msg.getReplySubject(), methodAsync, context, caughtException);
      }
	}
    }
}

    /**
     * Receives requests that arrive on subject
     * "_serviceName.methodName". Builds the method context for the
     * user method and queues it for invocation by an AMI thread.
     * @raise AmiException
     * @raise TibrvException
     */
    private void _invokeUserMethod(String methodName, TibrvMsg msg, Integer context)
	throws AmiException, TibrvException {
	m_ami.getTrace();
	AmiRvMsgParser msgParser = m_ami._getRvMsgParser();
	m_ami._getRvMsgBuilder();
	AmiInvokeQueue queue = m_ami._getInvokeQueue();
	AmiMethodInterface method = null;
	TibrvMsg argMsg = null;
	AmiParameterList argList = null;
	AmiMethodContext mContext = null;
	Integer duration = new Integer( 0 );

	msgParser.checkMethodMsg(msg);
	method = m_ami.getMethod(methodName);
	if( method == null || !(method instanceof AmiMethodInterface) ) {
	    // Throw exception
	    throw new AmiException( 5002,
				    "Requested method is not defined as asynchronous");
	}

	// The user method is not run here. It is queued with a zero duration and run by an AMI invoker
	// thread, which owns the reply.
	argMsg = (TibrvMsg)msg.get("ARGUMENTS");
	argList = msgParser.newParamListFromRvMsg( method, argMsg );
	mContext = new AmiMethodContext( m_ami, methodName, method,
					 argMsg, context,
					 duration, msg.getReplySubject() );
	mContext._setArguments( argList );
	queue.enqueue( mContext );
    }


    /**
     * Checks number of threads running. If it is less than
     * max_threads, create an ami thread and start each one.
     * Verify state of all threads, if not alive restart thread. If
     * number of threads is less than max_threads, start new thread
     * and add into vector.
     * @raise Exception
     */
    private void _checkAndStartAmiThreads() throws Exception {
	AmiTraceInterface trace = m_ami.getTrace();
	AmiMethodInvokerThread currThread = null;
	AmiMethodInvokerThread newThread = null;
	int maxThread = m_ami.getMaxThreads();
	int threadCount = m_ami.m_amiThreads.size();

	// only several scenario to handle (may be more)
	// 1. number of ami threads pool is less than maxthreads
	// 2. number of ami threads pool is greater than maxthreads
	// 3. number of ami threads pool is equal to maxthreads

	if( threadCount < maxThread ) {
	    // if vectors of ami threads is smaller than maxthreads
	    // add vector capacity to number of maxthreads
	    m_ami.m_amiThreads.ensureCapacity(maxThread);
	} else if(threadCount != maxThread) {
	    // if validation is not equal between number of
	    // ami threads pool and maxthreads
	    // get the last ami threads and validate
	    int i = threadCount - 1;
	    currThread = (AmiMethodInvokerThread)m_ami.m_amiThreads.elementAt(i);

	    if( currThread == null || !(currThread.isAlive()) ) {
		// if last ami threads is not alive - deactivate/destroy
		// resize ami threads pool
		m_ami.m_amiThreads.setSize(i);
	     }
	}

	// validate ami threads pool for maxthreads
	// and check for is alive
	threadCount = m_ami.m_amiThreads.size();
	// Dead slots below the maximum are replaced in place and missing slots are appended. Thread
	// numbers are 1-based: with a maximum of 3 and one live thread, threads 2 and 3 are created.
	for(int i=0; i<maxThread; i++) {
	    if(i < threadCount) {
		currThread = (AmiMethodInvokerThread)m_ami.m_amiThreads.elementAt(i);

		if ( currThread == null || !(currThread.isAlive()) ) {
		    // if missing ami threads for number of maxthreads,
		    // or if current thread is not alive - deactivate/destroy
		    // if exist
		    // create new ami threads and start it
		    // add ami threads into ami vector
	        if ( trace.isLevelOn(0x10 | 8) ) {
		    trace.log(8,
			      Thread.currentThread().getName() +": AMITHREAD RESTART" +
			      " AMITHREAD={" + (i+1) +
			      "} TOTAL={" + threadCount +
			      "} MAXIMUM={" + maxThread +"}" );
		}
		newThread = new AmiMethodInvokerThread(m_ami, i+1);
		m_ami.m_amiThreads.setElementAt(newThread, i);
		newThread.start();
	       }
	    } else {
		// if not that many ami threads, then
		// create new ami threads and start it
		// add ami threads into ami vector
	        if ( trace.isLevelOn(0x10 | 8) ) {
		    trace.log(8,
			      Thread.currentThread().getName() +": AMITHREAD CREATE" +
			      " AMITHREAD={" + (i+1) +
			      "} TOTAL={" + threadCount +
			      "} MAXIMUM={" + maxThread +"}" );
		}
		newThread = new AmiMethodInvokerThread(m_ami, i+1);
		m_ami.m_amiThreads.addElement(newThread);
		newThread.start();
	    }
	} // for
    }

    /**
     * Sends an error reply for a failed user method invocation.
     */
    private void _userMethodErrorReply(String replySubject, AmiMethodInterface method, Integer context, Exception ex)
    {
	AmiTraceInterface trace = m_ami.getTrace();
	AmiRvMsgBuilder msgBuilder = m_ami._getRvMsgBuilder();

	// A failure to send the error reply is only traced, never rethrown, so the caller's own
	// failure path still ends normally.
	try {
	    TibrvMsg errMsg = msgBuilder.newMethodErrorReplyMsg( context,
								 ex.getMessage() );
	    errMsg.setSendSubject(replySubject);
	    m_ami.send(errMsg);
	    return;
	} catch(TibrvException re) {
            if ( trace.isLevelOn(0x10 | 8) ) {
            trace.log(8,
            	     Thread.currentThread().getName() + ": EXCEPTION" +
                     " METHOD={" + method.getName() +
                     "} CONTEXT={" + context +
                     "} AMI ERROR={TibrvTransport.send() failed sending AMI error reply." +
                     "} STACK TRACE=", re );
            }
            else if( trace.isLevelOn(16) ) {
            trace.log(16,
                      Thread.currentThread().getName() + ": EXCEPTION" +
                      " METHOD={" + method.getName() +
                      "} CONTEXT={" + context +
                      "} AMI ERROR={TibrvTransport.send() failed sending AMI error reply." +
                      "} EXCEPTION={" + re.getMessage() + "}" );
            }
	}
    }

    /**
     * The timer period in seconds, used both by the timer and by its callback.
     */
    private final int ASYNC_TIMER_INTERVAL = 60;  // seconds
}
