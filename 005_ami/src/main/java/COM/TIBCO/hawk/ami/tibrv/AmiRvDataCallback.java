package COM.TIBCO.hawk.ami.tibrv;

import COM.TIBCO.hawk.ami.AmiAsyncMethodInterface;
import COM.TIBCO.hawk.ami.AmiErrors;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiInvokeQueue;
import COM.TIBCO.hawk.ami.AmiMethodContext;
import COM.TIBCO.hawk.ami.AmiMethodContextList;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiMethodInvokerThread;
import COM.TIBCO.hawk.ami.AmiMethodList;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTraceInterface;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;

import java.util.Enumeration;

/**
 * AmiRvDataCallback is a MessageCallback method that receives callbacks for
 * incoming request messages to AmiObject objects.
 */

class AmiRvDataCallback implements TibrvMsgCallback {

    // GENERAL DATA MEMBERS
    AmiRvSessionTransport transport;

    // PRIVATE DATA MEMBERS
    private AmiSession m_ami;
    private int m_globalContext; // FOR DEBUG PURPOSES

    // NEW ASYNC METHOD DATA MEMBERS
    private AmiMethodContextList m_asyncContextList;
    private final int ASYNC_TIMER_INTERVAL = 60;

    
    /**
     * AmiRvDataCallback constructor
     * 
     * @param ami
     *            reference containing all relevant AMI state data
     */
    protected AmiRvDataCallback(AmiSession ami) throws AmiException {
        if (ami == null) {
            // A null session is rejected here because every later step reads the transport, trace
            // and lists from it.
            throw new AmiException(3, 
                                   "Invalid AmiSession object (null)");
        }
        m_ami = ami;

        // The session transport must be an AmiRvSessionTransport, or this cast throws
        // ClassCastException during construction.
        transport = (AmiRvSessionTransport)m_ami.getTransport();

        m_globalContext = 0;
        // The async context list is shared with the session, not owned by this callback. Additions
        // and removals here are seen by anyone else holding it.
        m_asyncContextList = ami.getAsyncContextList();
    } // End Constructor - AmiRvDataCallback()

    
    /**
     * Receives a message and takes the appropriate method invocation action
     * based on the message type received.
     * 
     * @param listener
     *            the listener that will handle this method invocation message
     * 
     * @param msg
     *            the method invocation message to deal with
     */
    public void onMsg(TibrvListener listener, TibrvMsg msg) {
        AmiTraceInterface trace = m_ami.getTrace();

        try {
            // Runs on every incoming message, so invoker threads that died are restarted before
            // any new work is queued for them.
            _checkAndStartAmiThreads();

            Object msgField = null;

            // Must be outside the NAME check so error handling will be complete
            // when no name exists
            Integer context = null; 

            // This AMI_TRACE_GENERAL operation will dump the message out :(
            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                                |
                                AmiTraceInterface.AMI_DEBUG)) {
                trace.log(AmiTraceInterface.AMI_DEBUG,
                          Thread.currentThread().getName() 
                          + ": METHOD INVOCATION RV_MSG=" + msg.toString() );
            }

            // TRACE ONLY - Don't use globalContext in synchronization
            m_globalContext++;

            msgField = msg.get("CONTEXT");
            // A CONTEXT field of any other type leaves context null rather than failing the
            // message.
            if (msgField instanceof Integer) {
                context = (Integer)msgField;
            }

            msgField = msg.get("NAME");
            // A message without a String NAME cannot be routed, so it is only logged and gets no
            // reply.
            if (msgField != null && msgField instanceof String) {
                String mName = (String)msgField;

                if (mName.equals("_describeMethods")) {
                    _sendMethodDescMsg(msg);
                } else if (mName.equals("_heartbeat")) {
                    _sendHeartBeatMsg(msg);
                } else if (mName.equals("_startRepeatingMethod")
                           || mName.equals("_stopRepeatingMethod")) {
                    // Repeating method requests are ignored
                } else if (mName.equals("_startAsyncMethod")) {
                    // The transport timer is started before the async start is handled, so it runs
                    // even when the start is a duplicate or fails.
                    transport.startTimer();
                    _startAsyncMethod(msg, context);
                } else if (mName.equals("_stopAsyncMethod")) {
                    _stopAsyncMethod(msg, context);
                } else {
                    // Call user API
                    invokeUserMethod(mName, msg, context);
                }
            } else {
                trace.logError("Received an illegal method invocation! "
                               + "Message ignored: " + msg);
            }
        } catch (AmiException ae) {
            trace.logError("Caught AmiException : [" + ae.getMessage() + "]");
            trace.logDebug(ae);
        } catch (TibrvException re) {
            trace.logError("Caught TibrvException: [" + re.getMessage() + "]");
            trace.logDebug(re);
        } catch (Exception e) {
            trace.logError("Caught Exception: [" + e.getMessage() + "]");
            trace.logDebug(e);
        }
    } // End Method - onMsg (TibrvListener, TibrvMsg)



    /**
     * This method sends a reply message to the Ami client with a description
     * of all methods provided by this Ami object. This message should be
     * received by the Ami client in reply to a _describeMethods method
     * message.
     * 
     * @param msg
     *            the method invocation message to be replied to
     */
    private void _sendMethodDescMsg(TibrvMsg msg) throws Exception {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgBuilder msgBuilder = transport.getRvMsgBuilder();
        AmiMethodList methodList = m_ami.getMethodList();
        TibrvMsg reply = null;

        reply = msgBuilder.newMethodDescMsg(methodList);
        
        if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                            | 
                            AmiTraceInterface.AMI_DEBUG))
        {
            trace.log(AmiTraceInterface.AMI_DEBUG,
                      Thread.currentThread().getName() +
                      ": METHOD DESCRIPTION RV_MSG=" + reply.toString());
        } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
            trace.log(AmiTraceInterface.AMI_AMI, 
                      Thread.currentThread().getName() 
                      + ": METHOD DESCRIPTION APP_NAME={" 
                      + m_ami.getName() + "}");
        }

        // The reply goes to the request's reply subject. Without one the send has no destination.
        reply.setSendSubject(msg.getReplySubject());
        m_ami.send(reply);
    } // End Method - _sendMethodDescMsg(TibrvMsg)

    
    /**
     * This method sends a reply message to the Ami client in reply to a
     * _heartbeat method message.
     * 
     * @param heartbeatRequest
     *            the method message of type _heartbeat to be replied to
     */
    private void _sendHeartBeatMsg(TibrvMsg heartbeatRequest) 
        throws Exception
    {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgBuilder msgBuilder = transport.getRvMsgBuilder();
        TibrvMsg reply = null;

        // The heartbeat reply is built from the request itself and sent back to the request's
        // reply subject.
        reply = msgBuilder.newHeartbeatMsg(heartbeatRequest);

        if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                            | 
                            AmiTraceInterface.AMI_DEBUG))
        {
            trace.log(AmiTraceInterface.AMI_DEBUG, 
                      Thread.currentThread().getName() 
                      + ": HEARTBEAT REPLY RV_MSG=" + reply.toString());
        } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
            trace.log(AmiTraceInterface.AMI_AMI, 
                      Thread.currentThread().getName() 
                      + ": HEARTBEAT REPLY APP_NAME={" 
                      + m_ami.getName() + "}");
        }

        reply.setSendSubject(heartbeatRequest.getReplySubject());
        m_ami.send(reply);
    } // End Method - _sendHeartBeatMsg(TibrvMsg)

        
    /**
     * This method responds to a _startAsyncMethod method message.
     * It will first parse the message and if the message is not compliant with
     * Ami messaging, an exception will be thrown. If the message is Ami
     * compliant, it will create a new method context for it unless one already
     * exists. Once its start callback is invoked, an appropriate reply message
     * will be sent.
     * 
     * @param msg
     *            the method message of type _startAsyncMethod
     * 
     * @param inContext
     *            the local context id to pass into the method invocation
     */
    private void _startAsyncMethod(TibrvMsg msg, Integer inContext) 
        throws AmiException, Exception 
    {
        // CONVENIENCE OBJECTS
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgParser msgParser = transport.getRvMsgParser();
        AmiRvMsgBuilder msgBuilder = transport.getRvMsgBuilder();

        // CONVENIENCE VARIABLES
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
        
        // CONVENIENCE OBJECTS FOR SEARCHING GLOBAL CONTEXT LIST
        AmiMethodContext tmpContext = null;
        AmiMethodContext currContext = null;
        Enumeration iterator = null;
        boolean isFound = false;

        // LOCAL VARIABLES
        TibrvMsg tmpMsg = null;

        // Retrieve the arguments to the startAsyncMethod
        msgParser.checkAsyncMethod(msg);
        tmpMsg = (TibrvMsg)msg.get("ARGUMENTS");
        duration = (Integer)tmpMsg.get("DURATION");
        replySubject = (String)tmpMsg.get("REPLY_SUBJECT");
        methodMsg = (TibrvMsg)tmpMsg.get("METHOD");

        methodName = (String)methodMsg.get("NAME");
        method = m_ami.getMethod(methodName);

        // Only methods implementing AmiAsyncMethodInterface can be started this way. Plain methods
        // are rejected with error code 5002.
        if (method == null || !(method instanceof AmiAsyncMethodInterface)) {
            throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
                                   "Requested method is not asynchronous");
        }

        methodAsync = (AmiAsyncMethodInterface)method;

        // The context id inside the nested METHOD message replaces the one read from the outer
        // message. All tracing, duplicate checks and error replies below use this inner value.
        context = (Integer)methodMsg.get("CONTEXT");
        argsMsg = (TibrvMsg)methodMsg.get("ARGUMENTS");

        if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                            |
                            AmiTraceInterface.AMI_DEBUG)) {
            trace.log(AmiTraceInterface.AMI_DEBUG, 
                      Thread.currentThread().getName() 
                      + ": START ASYNC METHOD" 
                      + " METHOD={" + method.getName() 
                      + "} CONTEXT={" + context 
                      + "} PARAMETERS=" + argsMsg.toString());
        } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
            trace.log(AmiTraceInterface.AMI_AMI, 
                      Thread.currentThread().getName() 
                      + ": START ASYNC METHOD" 
                      + " METHOD={" + method.getName() 
                      + "} CONTEXT={" + context + "}");
        }

        // Confirm whether or not this is a duplicate invocation request
        tmpContext = new AmiMethodContext(m_ami, context, replySubject);
        iterator = m_asyncContextList.elements();
        // Looks for a context already registered for the same context id and reply subject; on a
        // match only its duration is updated, so a repeated start request renews an active async
        // method instead of starting a second copy.
        while (iterator.hasMoreElements()) {
            currContext = (AmiMethodContext)iterator.nextElement();
            // Matching relies on AmiMethodContext.equals against a probe built from just the
            // session, context and reply subject, so those fields alone decide whether two start
            // requests count as duplicates.
            if (currContext.equals(tmpContext)) {
                currContext.setDuration(duration);
                isFound = true;
                break;
            }
        }  // end-while (iterator null)

        // Only fire off new context if one was not found
        if (!isFound) {
            // Create a parameter list from the arguments
            args = msgParser.newParamListFromRvMsg(method, argsMsg);

            // Create the context for the method to be started
            methodContext = new AmiMethodContext(m_ami, methodName, methodAsync,
                                             methodMsg, context, duration,
                                             replySubject);
            methodContext._setArguments(args);
        } else {
            // Already created in previous invocation - we can return
            return;
        }

        // onStart runs before the context is added to the list. If it throws, the caller gets an
        // error reply and the context is never registered, so a later _stopAsyncMethod for it
        // finds nothing.
        try {
            methodAsync.onStart(methodContext, args);

            // We received reply message information via user API - reply
            retMsg = msgBuilder.newMethodInvokeReplyMsg(methodContext, null);
            // The success reply is sent to the reply subject of the control message. The
            // REPLY_SUBJECT argument only identifies the context.
            retMsg.setSendSubject(msg.getReplySubject());
            methodContext.getSession().send(retMsg);
        } catch (Exception caughtException) {
            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                                |
                                AmiTraceInterface.AMI_DEBUG)) {
                trace.log(AmiTraceInterface.AMI_DEBUG, 
                          Thread.currentThread().getName() 
                          + ": FAILED   " 
                          + " METHOD={" + method.getName() 
                          + "} CONTEXT={" + context 
                          + "} STACK TRACE=",
                          caughtException);
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                trace.log(AmiTraceInterface.AMI_AMI, 
                          Thread.currentThread().getName() 
                          + ": FAILED   " 
                          + " METHOD={" + method.getName() 
                          + "} CONTEXT={" + context 
                          + "} EXCEPTION={" 
                          + caughtException.getMessage() + "}");
            }

            // Send an error
            _userMethodErrorReply(msg.getReplySubject(), method, context, 
                                  caughtException);
            return;
        }

        // Only add unique contexts to the list
        m_asyncContextList.addElement(methodContext);
    } // End Method - _startAsyncMethod(TibrvMsg, Integer)

    
    /**
     * This method responds to a _stopAsyncMethod method message. It
     * will first parse the message and if the message is not compliant with Ami
     * messaging, an exception will be thrown. If the message is Ami compliant,
     * it will search its list of current context and that search is successful
     * will stop that actif method and remove the context from the list. Once a
     * matching context is found and the onStop() callback completes
     * successfully, an appropriate reply message will be sent.
     */
    private void _stopAsyncMethod(TibrvMsg msg, Integer context) 
        throws AmiException, Exception 
    {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgParser msgParser = transport.getRvMsgParser();
        AmiRvMsgBuilder msgBuilder = transport.getRvMsgBuilder();
        AmiMethodContext tmpContext = null;
        Enumeration iterator = null;
        AmiMethodContext currContext = null;
        AmiAsyncMethodInterface methodAsync = null;
        TibrvMsg retMsg = null;
        TibrvMsg tmpMsg = null;

        // Retrieve the arguments to the stopAsyncMethod
        msgParser.checkAsyncMethod(msg);
        tmpMsg = (TibrvMsg)msg.get("ARGUMENTS");
        Integer stopContext = (Integer)tmpMsg.get("CONTEXT");
        String replySubject = (String)tmpMsg.get("REPLY_SUBJECT");
        
        tmpContext = new AmiMethodContext(m_ami, stopContext, replySubject);

        iterator = m_asyncContextList.elements();
        while (iterator.hasMoreElements()) {
            currContext = (AmiMethodContext)iterator.nextElement();

            // A stop request matches on the context id and reply subject carried in its ARGUMENTS,
            // not on the outer CONTEXT. The outer value appears only in trace and error output.
            if (currContext.equals(tmpContext)) {
                // Stored contexts come only from _startAsyncMethod, so the cast matches the async
                // interface checked at start.
                methodAsync = (AmiAsyncMethodInterface) currContext.getMethod();

                if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                                    |
                                    AmiTraceInterface.AMI_DEBUG)) {
                    trace.log(AmiTraceInterface.AMI_DEBUG, 
                              Thread.currentThread().getName() 
                              + ": STOP ASYNC METHOD" 
                              + " METHOD={" + methodAsync.getName() 
                              + "} CONTEXT={" + context 
                              + "} STOP CONTEXT={" + stopContext);
                } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                    trace.log(AmiTraceInterface.AMI_AMI, 
                              Thread.currentThread().getName() 
                              + ": STOP ASYNC METHOD" 
                              + " METHOD={" + methodAsync.getName() 
                              + "} CONTEXT={" + context 
                              + "} STOP CONTEXT={" + stopContext);
                }
                
                // The context is removed before onStop runs, so it is unregistered even when
                // onStop throws and an error reply is sent instead of the normal reply.
                m_asyncContextList.removeElement(currContext);

                try {
                    methodAsync.onStop(currContext, currContext.getArguments());
                    // We received reply message information via
                    // user API - reply
                    retMsg = msgBuilder.newMethodInvokeReplyMsg(currContext, null);
                    retMsg.setSendSubject(msg.getReplySubject());
                    currContext.getSession().send(retMsg);
                } catch (Exception caughtException) {
                    if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                                        |
                                        AmiTraceInterface.AMI_DEBUG)) {
                        trace.log(AmiTraceInterface.AMI_DEBUG, 
                                  Thread.currentThread().getName() 
                                  + ": FAILED   " 
                                  + " METHOD={" + methodAsync.getName() 
                                  + "} CONTEXT={" + context 
                                  + "} STACK TRACE=",
                                  caughtException);
                    } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                        trace.log(AmiTraceInterface.AMI_AMI, 
                                  Thread.currentThread().getName() 
                                  + ": FAILED   " 
                                  + " METHOD={" + methodAsync.getName() 
                                  + "} CONTEXT={" + context 
                                  + "} EXCEPTION={" 
                                  + caughtException.getMessage() + "}");
                    }
                    // A failed onStop is reported to the requester's reply subject; the context
                    // stays removed.
                    _userMethodErrorReply(msg.getReplySubject(), methodAsync, 
                                          context, caughtException);

                }
            } // end if (found a matching sub-context)
        } // end while (iterator null)
    } // End Method - _stopAsyncMethod (TibrvMsg, Integer)


    /**
     * This method checks to see if the message is valid to submit to the user
     * API for processing. If it is and if the method is defined, its
     * invocation is delegated to the invoker queue for handling.
     * 
     * @param methodName
     *            the name of the method that the message used to invoke the
     *            method
     * 
     * @param msg
     *            the method message for invocation
     * 
     * @param context
     *            the local context id for this method invocation
     */
    private void invokeUserMethod(String methodName, TibrvMsg msg, Integer context)
        throws AmiException, TibrvException 
    {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgParser msgParser = transport.getRvMsgParser();
        AmiRvMsgBuilder msgBuilder = transport.getRvMsgBuilder();
        AmiInvokeQueue queue = m_ami.getInvokeQueue();

        AmiMethodInterface method = null;
        TibrvMsg argMsg = null;
        TibrvMsg retMsg = null;

        AmiParameterList argList = null;
        AmiParameterList retList = null;
        AmiMethodContext mContext = null;
        // Synchronous invocations carry a duration of 0.
        Integer duration = new Integer(0);

        // Verify the integriy of the message
        msgParser.checkMethodMsg(msg);

        method = m_ami.getMethod(methodName);

        if (method == null || !(method instanceof AmiMethodInterface)) {
            throw new AmiException(AmiErrors.AMI_METHOD_FORMAT_ERR,
                                   "Requested method is not defined "
                                   + "as asynchronous");
        }

        argMsg = (TibrvMsg)msg.get("ARGUMENTS");
        argList = msgParser.newParamListFromRvMsg(method, argMsg);

        // The context records the request's own reply subject, which is where the result of the
        // queued call is delivered.
        mContext = new AmiMethodContext(m_ami, methodName, method, argMsg,
                                        context, duration, msg.getReplySubject());

        mContext._setArguments(argList);
        // Execution is handed to the invoker threads through the queue. This method returns
        // without waiting for the result.
        queue.enqueue(mContext);
    } // End Method - invokeUserMethod (String, TibrvMsg, Integer)


    /**
     * This method checks the currently running AMI threads in use and
     * reallocates as necessary to attain the maximum thread concurrency. It
     * will reallocate threads as necessary by expanding or destroying user
     * function threads as necessary.
     */
    private void _checkAndStartAmiThreads() throws Exception {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiMethodInvokerThread currThread = null;
        AmiMethodInvokerThread newThread = null;
        int maxThread = m_ami.getMaxThreads();
        int threadCount = m_ami.getAmiThreads().size();

        if (threadCount < maxThread) {
            // Only reserves capacity. The new threads themselves are added in the loop below.
            m_ami.getAmiThreads().ensureCapacity(maxThread);
        } else if (threadCount == maxThread) {
            // Nothing to do
        } else {
            // When more threads are registered than allowed, at most one is dropped per incoming
            // message, and only the last one, and only if it is null or dead. A live surplus
            // thread is kept, so the count may stay above the maximum.
            int i = threadCount - 1;
            currThread = 
                (AmiMethodInvokerThread)(m_ami.getAmiThreads().elementAt(i));

            if (currThread == null || currThread.isAlive() == false) {
                // GARBAGE COLLECTOR GETS IT LATER
                m_ami.getAmiThreads().setSize(i);
            }
        }

        // Re-read the size because the trim above may have shortened the list.
        threadCount = m_ami.getAmiThreads().size();
        // Slot i holds thread number i + 1. A dead or null slot is replaced in place so numbering
        // stays stable. Slots past the current size are appended, so after this loop at least
        // maxThread threads are registered and running.
        for (int i = 0; i < maxThread; i++) {
            if (i < threadCount) {
                currThread = (AmiMethodInvokerThread)(m_ami.getAmiThreads().elementAt(i));
                if (currThread == null || currThread.isAlive() == false) {

                    if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                                        |
                                        AmiTraceInterface.AMI_DEBUG)) {
                        trace.log(AmiTraceInterface.AMI_DEBUG, 
                                  Thread.currentThread().getName() 
                                  + ": AMITHREAD RESTART" 
                                  + " AMITHREAD={" + (i + 1) 
                                  + "} TOTAL={" + threadCount 
                                  + "} MAXIMUM={" + maxThread + "}");
                    }

                    newThread = new AmiMethodInvokerThread(m_ami, i + 1);
                    m_ami.getAmiThreads().setElementAt(newThread, i);
                    newThread.start();
                } // end-if (thread not running correctly)
            } else {
                if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                                    |
                                    AmiTraceInterface.AMI_DEBUG)) {
                    trace.log(AmiTraceInterface.AMI_DEBUG, 
                              Thread.currentThread().getName() 
                              + ": AMITHREAD CREATE" 
                              + " AMITHREAD={" + (i + 1) 
                              + "} TOTAL={" + threadCount 
                              + "} MAXIMUM={" + maxThread + "}");
                }

                newThread = new AmiMethodInvokerThread(m_ami, i + 1);
                m_ami.getAmiThreads().addElement(newThread);
                newThread.start();
            }
        }
    } // End Method - _checkAndStartAmiThreads()

    
    /**
     * This method transmits an AMI exception message to the user in the event
     * of an unexpected problem internal to Ami.
     * 
     * @param replySubject
     *            the pre-defined subject for transmission to
     * 
     * @param method
     *            pointer to the method that failed
     * 
     * @param context
     *            the local context id for tracing purposes
     * 
     * @param ex
     *            exception encountered at the time of the failure
     */
    private void _userMethodErrorReply(String replySubject, AmiMethodInterface method, 
                                       Integer context, Exception ex) 
    {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgBuilder msgBuilder = transport.getRvMsgBuilder();
        TibrvMsg errMsg = null;

        try {
            // The error reply carries only the context id and the exception message. A null
            // message is passed on unchanged.
            errMsg = msgBuilder.newMethodErrorReplyMsg(context, ex.getMessage());
            errMsg.setSendSubject(replySubject);

            m_ami.send(errMsg);
        } catch (Exception re) {
            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI 
                                |
                                AmiTraceInterface.AMI_DEBUG)) {
                trace.log(AmiTraceInterface.AMI_DEBUG, 
                          Thread.currentThread().getName() 
                          + ": EXCEPTION" 
                          + " METHOD={" + method.getName() 
                          + "} CONTEXT={" + context 
                          + "} AMI ERROR=" 
                          + "{TibrvTransport.send() failed sending AMI error reply." 
                          + "} STACK TRACE=",
                          re);
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                trace.log(AmiTraceInterface.AMI_AMI, 
                          Thread.currentThread().getName() 
                          + ": EXCEPTION" 
                          + " METHOD={" + method.getName() 
                          + "} CONTEXT={" + context 
                          + "} AMI ERROR=" 
                          + "{TibrvTransport.send() failed sending AMI error reply." 
                          + "} EXCEPTION={" + re.getMessage() + "}");
            }
        }
    } // End Method - _userMethodErrorReply (String, AmiMethodInterface, Integer, Exception)
} // End Class - AmiRvDataCallback
