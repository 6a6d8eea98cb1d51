package COM.TIBCO.hawk.ami;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvTimer;

import java.util.Enumeration;

class AmiRvDataCallback implements TibrvMsgCallback {

    protected AmiRvDataCallback(AmiSession ami) throws AmiException {
        if (ami == null)
            throw new AmiException(3,
                "Invalid AmiSession object (null)");
        m_ami = ami;
        m_globalContext = 0;
        m_asyncContextList = ami.getAsyncContextList();
    }

    /*
     * Callback function for methods from the user interface. This generic
     * callback handles the built-in method description and heartbeat
     * requests, the asynchronous start and stop requests, and all
     * user-defined method invocations.
     * <p>
     * @param listener Message event listener for invoking this callback.
     * @param msg Message containing the event.
     */
    public void onMsg(TibrvListener listener, TibrvMsg msg) {

        // Checks to see if it needs to be more threads started up for 
        // command invocations.
        AmiTraceInterface trace = m_ami.getTrace();
        // Every failure is caught and logged here, so no exception reaches the Rendezvous
        // dispatcher. A bad request therefore costs only that one message and sends no reply
        // unless a handler sends one itself.
        try {
            // The worker pool is checked before dispatch, so threads that have died are restarted
            // before user methods are put on the invoke queue.
            _checkAndStartAmiThreads();
            String method = null;
            Integer ctx = null;

            // Trace this method invocation
            if (trace.isLevelOn(0x10 | 8)) {
                trace.log(8, 
                    Thread.currentThread().getName() + ": " + 
                    "METHOD INVOCATION RV_MSG=" + msg.toString());
            }

            // Increment the callback global context counter 
            m_globalContext++;

            // Retrieve the method context ID
            Object retval = msg.get("CONTEXT");
            // CONTEXT is optional. Any non-Integer value leaves ctx null, and that null is passed
            // on to the handlers.
            if (retval instanceof Integer) {
                Integer tmp_c = (Integer)retval;
                ctx = tmp_c;
            }

            // Find the method name from the message and compare
            // with the built-in reserved method name.
            retval = msg.get("NAME");
            // A missing or non-String NAME is logged as an illegal invocation and dropped without
            // a reply.
            if (retval != null && retval instanceof String) {
                       method = (String) retval;
                       if (method.equals("_describeMethods")) {
                       _sendMethodDescMsg(msg);
                } else if (method.equals("_heartbeat")) 
                    _sendHeartBeatMsg(msg);
                else if (method.equals("_startRepeatingMethod") || 
                         method.equals("_stopRepeatingMethod")) {
                    // Repeating method requests are ignored
                    ;
                } else if (method.equals("_startAsyncMethod")) {
                    // The async timer is created once, on the first start request, with
                    // ASYNC_TIMER_INTERVAL of 60 as both the callback interval and the timer
                    // interval. The flag is set before the timer is built, so if the TibrvTimer
                    // constructor throws, the flag stays true and no timer is created on later
                    // requests.
                    if (m_ami.asyncTimerIsOn == false) {
                        m_ami.asyncTimerIsOn = true;
                        m_ami.m_asyncTimer = new TibrvTimer(m_ami.getRvQueue(), 
                            new AmiRvTimerCallback(m_ami, ASYNC_TIMER_INTERVAL), 
                            ((double)ASYNC_TIMER_INTERVAL), null);
                    }
                    // The outer ctx is passed on but not used by the start handler, which reads
                    // its own context from the nested METHOD message.
                    _startAsyncMethod(msg, ctx);
                } else if (method.equals("_stopAsyncMethod")) {
                    _stopAsyncMethod(msg, ctx);
                } else {
                    // Any name that is not reserved is treated as a user method. Unknown names
                    // fail in _invokeUserMethod with code 5002.
                    _invokeUserMethod(method, msg, ctx);
                }
            } else {
                trace.logError("Received an illegal method invocation!" +
                    " Message ignored: " + msg);
            }
        } catch (AmiException amiEx) {
            trace.logError("Caught AmiException : [" + amiEx.getMessage() 
                               + "]");
            trace.logDebug(amiEx);
        } catch (TibrvException tibEx) {
            trace.logError("Caught TibrvException: [" + tibEx.getMessage()
                               + "]");
            trace.logDebug(tibEx);
        } catch (Exception ex) {
            trace.logError("Caught Exception: [" + ex.getMessage()
                               + "]");
            trace.logDebug(ex);
        }
    }

    /**
     * Sends a method description message from the user's interface.
     * <p>
     * @param msg [in] Message containing the method description request.
     * @exception TibrvException Thrown if Tibrv send fails.
     */
    private void _sendMethodDescMsg(TibrvMsg msg) throws TibrvException {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgBuilder rvMsgBuilder = m_ami._getRvMsgBuilder();
        AmiMethodList methods = m_ami._getMethodList();

        // Build the method description message
        TibrvMsg reply = null;
        reply = rvMsgBuilder.newMethodDescMsg(methods);

        if (trace.isLevelOn(0x10 | 8)) {
            trace.log(8, 
                Thread.currentThread().getName() + ": " + 
                "METHOD DESCRIPTION RV_MSG=" + reply.toString());
        } else if (trace.isLevelOn(16)) {
            trace.log(16, 
                Thread.currentThread().getName() + ": " + 
                "METHOD DESCRIPTION APP_NAME={" + m_ami.getName() + "}");
        }

        // Publish the reply message
        reply.setSendSubject(msg.getReplySubject());
        // The reply goes to the request's reply subject. If the request has none, the outcome
        // depends on m_ami.send.
        m_ami.send(reply);
    }

    /**
     * Sends a heartbeat reply message from the user's interface.
     * <p>
     * @param msg [in] Message containing the heartbeat request.
     * @exception TibrvException Thrown if Tibrv send fails.
     */
    private void _sendHeartBeatMsg(TibrvMsg msg) throws TibrvException {
        // Setup
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgBuilder rvMsgBuilder = m_ami._getRvMsgBuilder();

        // Build the heartbeat reply message.
        TibrvMsg reply = null;
        reply = rvMsgBuilder.newHeartbeatMsg(msg);

        if (trace.isLevelOn(0x10 | 8)) {
            trace.log(8, 
                Thread.currentThread().getName() + ": " + 
                "HEARTBEAT REPLY RV_MSG=" + reply.toString());
        } else if (trace.isLevelOn(16)) {
            trace.log(16, 
                Thread.currentThread().getName() + ": " + 
                "HEARTBEAT REPLY APP_NAME={" + m_ami.getName() + "}");
        }

        // Publish the reply message
        reply.setSendSubject(msg.getReplySubject());
        m_ami.send(reply);
    }

    /**
     * Initiates an asynchronous method.
     * <p>
     * @param msg [in] Message containing the method invocation.
     * @param ctx [in] the method context
     * @exception AmiException Thrown when the method name is invalid.
     * @exception Exception Thrown if user method throws an exception.
     */
    private void _startAsyncMethod(TibrvMsg msg, Integer ctx) 
        throws AmiException, Exception {
        // Setup
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgParser parser = m_ami._getRvMsgParser();
        AmiRvMsgBuilder builder = m_ami._getRvMsgBuilder();

        AmiMethodInterface amiMethod;
        AmiMethodContext amiCtx, ctxTest;
        AmiParameterList params;
        Integer methodCtx, delta;
        String replyTo;
        TibrvMsg m, methodInvocationMsg, args, reply;
        AmiAsyncMethodInterface amiAsyncMethod;
        String m_name;
        boolean found_it = false;

        Enumeration ctxList;
        
        // Parse and validate the method message
        parser.checkAsyncMethod(msg);
        args = (TibrvMsg)msg.get("ARGUMENTS");

        // Get the intended method name
        delta = (Integer) args.get("DURATION");
        replyTo = (String) args.get("REPLY_SUBJECT");
        m = (TibrvMsg) args.get("METHOD");
        m_name = (String) m.get("NAME");

        // Get the actual method object from the requested name.
        amiMethod = m_ami.getMethod(m_name);
        // A name that is unknown, or not an AmiAsyncMethodInterface, is rejected with code 5002
        // before any context is created.
        if (amiMethod == null || ! (amiMethod instanceof AmiAsyncMethodInterface)) {
            throw new AmiException(5002,
                "Requested method is not asynchronous");
        } else {
            amiAsyncMethod = (AmiAsyncMethodInterface) amiMethod;
        }

        // Get the user-defined context and arguments
        methodCtx = (Integer) m.get("CONTEXT");
        methodInvocationMsg = (TibrvMsg) m.get("ARGUMENTS");

        // Trace this method invocation
        if (trace.isLevelOn(0x10 | 8)) {
            trace.log(8,
                Thread.currentThread().getName() + ": " +
                "START ASYNC METHOD" +
                " METHOD={" + amiMethod.getName() + "}" +
                " CONTEXT={" + methodCtx + "}" +
                " PARAMETERS=" + methodInvocationMsg.toString());
        } else if (trace.isLevelOn(16)) {
            trace.log(16,
                Thread.currentThread().getName() + ": " +
                "START ASYNC METHOD" +
                " METHOD={" + amiMethod.getName() + "}" +
                " CONTEXT={" + methodCtx + "}");
        }

        // Check to see if this method call has already been
        // initiated. If so, then set the execution duration
        // to the new value. If not, then create a new method
        // call context.
        // Create a test context to do the comparison.
        ctxTest = new AmiMethodContext(m_ami, methodCtx, replyTo);
        ctxList = m_asyncContextList.elements();
        while (ctxList.hasMoreElements()) {
            amiCtx = (AmiMethodContext)ctxList.nextElement();
            if (amiCtx.equals(ctxTest)) {
                // Reset the duration of the method
                amiCtx.setDuration(delta);
                found_it = true;
                break;
            }
        }

        // The new context is added to the list only after onStart and the reply send both succeed.
        // A failure sends an error reply and returns, so a context whose start failed is never
        // tracked.
        if (found_it == false) {
            
            // Extract the parameters from the Tibrv message
            params = parser.newParamListFromRvMsg(amiMethod, methodInvocationMsg);
            
            // Build an AmiMethodContext object for the invocation handler.
            amiCtx = new AmiMethodContext(m_ami, m_name, amiAsyncMethod,
                                          m, methodCtx, delta, replyTo);
            amiCtx._setArguments(params);
            
            // Try actually invoking the user-defined asynchronous method
            try {
                // Init the method call
                amiAsyncMethod.onStart(amiCtx, params);
                // Successful! Send back the appropriate reply message
                reply = builder.newMethodInvokeReplyMsg(amiCtx, null);
                // Publish the reply message
                reply.setSendSubject(msg.getReplySubject());
                amiCtx._getSession().send(reply);
            } catch (Exception e) {
                if (trace.isLevelOn(0x10 | 8)) {
                    trace.log(8, 
                              Thread.currentThread().getName() + ": " + 
                              "FAILED   " +
                              " METHOD={" + amiMethod.getName() + "}" +
                              " CONTEXT={" + methodCtx + "}" +
                              " STACK TRACE=", e);
                } else if (trace.isLevelOn(16)) {
                    trace.log(16, 
                              Thread.currentThread().getName() + ": " + 
                              "FAILED   " +
                              " METHOD={" + amiMethod.getName() + "}" +
                              " CONTEXT={" + methodCtx + "}" +
                              " EXCEPTION={" + e.getMessage() + "}");
                }
                // The error reply is addressed to the outer request's reply subject, not to the
                // REPLY_SUBJECT carried in the arguments, which is used only for matching
                // contexts.
                _userMethodErrorReply(msg.getReplySubject(), amiMethod,
                                      methodCtx, e);
                return;
            }
            m_asyncContextList.addElement(amiCtx);
        }
    }

    /**
     * Terminates an asynchronous method.
     * <p>
     * @param msg [in] Message containing the method invocation.
     * @param ctx [in] the method context
     * @exception AmiException Thrown when the stop request is invalid.
     * @exception Exception Thrown if user method throws an exception.
     */
    private void _stopAsyncMethod(TibrvMsg msg, Integer ctx) 
        throws AmiException, Exception {
        AmiMethodContext amiCtx, ctxTest;
        TibrvMsg args, reply;
        Enumeration ctxList;
        Integer stopCtx;
        AmiAsyncMethodInterface amiAsyncMethod;

        // Setup
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgParser parser = m_ami._getRvMsgParser();
        AmiRvMsgBuilder builder = m_ami._getRvMsgBuilder();

        // Parse and validate the method message
        parser.checkAsyncMethod(msg);
        args = (TibrvMsg)msg.get("ARGUMENTS");

        // Get the intended method's context
        stopCtx = (Integer) args.get("CONTEXT");
        String replyTo = (String) args.get("REPLY_SUBJECT");

        // A stop request matches on the same pair a start request stored, its CONTEXT and
        // REPLY_SUBJECT arguments. A stop that matches nothing is silently ignored.
        ctxTest = new AmiMethodContext(m_ami, stopCtx, replyTo);
        // Find the appropriate context on the context list
        ctxList = m_asyncContextList.elements();
        // The loop does not break after a match. It keeps using an Enumeration from the list that
        // was just modified, so the behaviour after a removal depends on AmiMethodContextList.
        while (ctxList.hasMoreElements()) {
            amiCtx = (AmiMethodContext)ctxList.nextElement();
            if (amiCtx.equals(ctxTest)) {
                // Extract the asynchronous method object from the context
                amiAsyncMethod = (AmiAsyncMethodInterface)amiCtx.getMethod();

                // Trace this method invocation
                if (trace.isLevelOn(0x10 | 8)) {
                    trace.log(8, 
                              Thread.currentThread().getName() + ": " + 
                              "STOP ASYNC METHOD" +
                              " METHOD={" + amiAsyncMethod.getName() + "}" +
                              " CONTEXT={" + ctx + "}" +
                              " STOP CONTEXT={" + stopCtx);
                } else if (trace.isLevelOn(16)) {
                    trace.log(16, 
                              Thread.currentThread().getName() + ": " + 
                              "STOP ASYNC METHOD" +
                              " METHOD={" + amiAsyncMethod.getName() + "}" +
                              " CONTEXT={" + ctx + "}" +
                              " STOP CONTEXT={" + stopCtx);
                }

                // Remove the context off the list
                m_asyncContextList.removeElement(amiCtx);
                
                // Try actually invoking the user-defined asynchronous method
                try {
                    // Stop the method call
                    amiAsyncMethod.onStop(amiCtx, amiCtx.getArguments());
                    // Successful! Send back the appropriate reply message
                    reply = builder.newMethodInvokeReplyMsg(amiCtx, null);
                    // Publish the reply message
                    reply.setSendSubject(msg.getReplySubject());
                    amiCtx._getSession().send(reply);
                } catch (Exception e) {
                    if (trace.isLevelOn(0x10 | 8)) {
                        trace.log(8, 
                                  Thread.currentThread().getName() + ": " + 
                                  "FAILED   " +
                                  " METHOD={" + amiAsyncMethod.getName() + "}" +
                                  " CONTEXT={" + ctx + "}" +
                                  " STACK TRACE=", e);
                    } else if (trace.isLevelOn(16)) {
                        trace.log(16, 
                                  Thread.currentThread().getName() + ": " + 
                                  "FAILED   " +
                                  " METHOD={" + amiAsyncMethod.getName() + "}" +
                                  " CONTEXT={" + ctx + "}" +
                                  " EXCEPTION={" + e.getMessage() + "}");
                    }
                    // Errors here report the outer request's ctx, not stopCtx.
                    _userMethodErrorReply(msg.getReplySubject(), amiAsyncMethod, ctx, e);
                }
            }
        }
    }

    /**
     * Schedules a method for execution.
     * <p>
     * @param methodName [in] name of the method to be invoked
     * @param msg [in] Message containing the method invocation.
     * @param ctx [in] the method context
     * @exception AmiException Thrown when the method name is invalid
     * @exception TibrvException Thrown when there is the AMI is unable to
     * send a message over Rendezvous.
     */
    private void _invokeUserMethod(String methodName, TibrvMsg msg, Integer ctx) 
        throws AmiException, TibrvException {
        // Setup
        AmiRvMsgParser parser = m_ami._getRvMsgParser();
        AmiInvokeQueue invokeQ = m_ami._getInvokeQueue();
        AmiMethodInterface amiMethod;
        AmiMethodContext amiCtx;
        AmiParameterList params;
        TibrvMsg args;
        // Synchronous invocations carry a duration of 0.
        Integer delta = new Integer(0);

        // Parse and validate the method message
        parser.checkMethodMsg(msg);

        // Get the actual method object from the requested name.
        amiMethod = m_ami.getMethod(methodName);
        // Only null is rejected in practice, because getMethod returns an AmiMethodInterface. The
        // 5002 message text does not describe this case.
        if (amiMethod == null || ! (amiMethod instanceof AmiMethodInterface ))
            throw new AmiException(5002, 
                "Requested method is not defined as asynchronous");

        // Extract the parameters from the Tibrv message
        args = (TibrvMsg)msg.get("ARGUMENTS");
        params = parser.newParamListFromRvMsg(amiMethod, args);

        // Build an AmiMethodContext object for the invocation handler.
        amiCtx = new AmiMethodContext(m_ami, methodName, amiMethod, 
                                      args, ctx, delta, msg.getReplySubject());
        amiCtx._setArguments(params);

        // Puts the AmiMethodContext object on our invocation queue and 
        // let the worker thread get it.
        invokeQ.enqueue(amiCtx);
    }

    /**
     * Makes sure that the designated number of command threads are up 
     * and running
     */
    private void _checkAndStartAmiThreads() throws Exception  {
        AmiMethodInvokerThread worker = null;
        AmiTraceInterface trace = m_ami.getTrace();
        int maxThreads = m_ami.getMaxThreads();
        int numThreads = m_ami.m_amiThreads.size();
       
        // Grows the pool up to getMaxThreads(). If the pool is larger than the maximum, only the
        // last slot is trimmed, and only when its thread is null or dead, so an oversized pool
        // shrinks by at most one per message. For example, with 5 threads, a maximum of 3 and the
        // fifth thread dead, this call leaves 4 slots.
        if (numThreads < maxThreads) {
            // Need to create more threads
            m_ami.m_amiThreads.ensureCapacity(maxThreads);
        } else if (numThreads != maxThreads) {
            int ndx = numThreads - 1;
            Thread trd = (AmiMethodInvokerThread) m_ami.m_amiThreads.elementAt(ndx);
            if (trd == null || trd.isAlive() == false) {
                // Shrink the size of the vector
                m_ami.m_amiThreads.setSize(ndx);
            }
        }
        
        numThreads = m_ami.m_amiThreads.size();
        // Every slot below the maximum is checked on each message. A null or dead thread is
        // replaced in place and keeps its 1-based number, and missing slots are appended. Slots
        // above the maximum that are still alive are never touched here.
        for (int i = 0; i < maxThreads; i++) {
            Thread trd = null;
            if (i < numThreads) {
                trd = (AmiMethodInvokerThread) m_ami.m_amiThreads.
                    elementAt(i);
                if (trd == null || trd.isAlive() == false) {
                    if (trace.isLevelOn(0x10 | 8)) {
                        trace.log(8, 
                                  Thread.currentThread().getName() + ": " + 
                                  "AMITHREAD RESTART" +
                                  " AMITHREAD={" + (i + 1) + "}" +
                                  " TOTAL={" + numThreads + "}" +
                                  " MAXIMUM={" + maxThreads + "}");
                    }
                    worker = new AmiMethodInvokerThread(m_ami, i + 1);
                    m_ami.m_amiThreads.setElementAt(worker, i);
                    worker.start();
                }
            } else {
                if (trace.isLevelOn(0x10 | 8)) {
                    trace.log(8, 
                              Thread.currentThread().getName() + ": " + 
                              "AMITHREAD CREATE" +
                              " AMITHREAD={" + (i + 1) + "}" +
                              " TOTAL={" + numThreads + "}" +
                              " MAXIMUM={" + maxThreads + "}");
                }
                worker = new AmiMethodInvokerThread(m_ami, i + 1);
                m_ami.m_amiThreads.addElement(worker);
                worker.start();
            }
        }
    }

    /**
     * Builds and sends an error reply carrying the exception message. A TibrvException during the
     * send is only traced and never rethrown, so a lost error reply is visible only in the trace.
     * Other exceptions escape to the caller's handler.
     */
    private void _userMethodErrorReply(String replyTo, AmiMethodInterface method, Integer ctx, Exception e) {
        AmiTraceInterface trace = m_ami.getTrace();
        AmiRvMsgBuilder builder = m_ami._getRvMsgBuilder();
        try {
            TibrvMsg errorRv = builder.newMethodErrorReplyMsg(ctx, e.getMessage());
            errorRv.setSendSubject(replyTo);
            m_ami.send(errorRv);
        } catch (TibrvException errorEx) {
            if (trace.isLevelOn(0x10 | 8)) {
                trace.log(8, 
                          Thread.currentThread().getName() + ": " + 
                          "EXCEPTION" +
                          " METHOD={" + method.getName() + "}" +
                          " CONTEXT={" + ctx + "}" +
                          " AMI ERROR={" +
                    "TibrvTransport.send() failed sending AMI error reply." + 
                          "}" + " STACK TRACE=", errorEx);
            } else if (trace.isLevelOn(16)) {
                trace.log(16, 
                          Thread.currentThread().getName() + ": " + 
                          "EXCEPTION" +
                          " METHOD={" + method.getName() + "}" +
                          " CONTEXT={" + ctx + "}" +
                          " AMI ERROR={" +
                    "TibrvTransport.send() failed sending AMI error reply." + 
                          "}" + " EXCEPTION={" + errorEx.getMessage() + "}");
                          
            }
        }
    }

    private AmiSession m_ami;
    /**
     * This counter is incremented for each message but never read in this class, and it is not
     * synchronized.
     */
    private int m_globalContext;
    private AmiMethodContextList m_asyncContextList;
    /**
     * The interval is in seconds, because it is passed to TibrvTimer as a double.
     */
    private final int ASYNC_TIMER_INTERVAL = 60;
}
