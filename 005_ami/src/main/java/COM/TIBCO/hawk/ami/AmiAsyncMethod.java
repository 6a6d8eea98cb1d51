package COM.TIBCO.hawk.ami;

import java.util.Enumeration;

/**
 * AmiAsyncMethod class
 *
 * An AmiAsyncMethod is a type of AmiMethod that provides access
 * to an asynchronous or long-running method implementation.
 *
 * An AmiAsyncMethod defines a pair of invocation methods.
 * The first method onStart() handles the call to invoke the
 * method implementation.  The second call onStop() handles
 * the request to stop and return the method result.
 *
 * @see AmiMethod
 * @see AmiMethodInterface
 * @see AmiMethodType
 */
public abstract class AmiAsyncMethod extends AmiMethod
                                     implements AmiAsyncMethodInterface {

    /**
     * Constructor
     *
     * The default constructor for the AmiAsyncMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     */
    public AmiAsyncMethod(String name, String help, AmiMethodType type)
    {
        super(name, help, type);
    }

    /**
     * Constructor
     *
     * The default constructor for the AmiAsyncMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param timeout            The timeout value in milliseconds for this method
     */
    public AmiAsyncMethod(String name, String help, AmiMethodType type, int timeout)
    {
        // A timeout of zero or below is replaced by AmiConstants.METHOD_TIMEOUT (10000 ms) in
        // AmiMethod._init.
        super(name, help, type, timeout);
    }

    /**
     * Constructor
     *
     * The default constructor for the AmiAsyncMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param indexName          The name of the AmiParameter in the AmiParameterList to use as an index
     *                           into a table of values.
     */
    public AmiAsyncMethod(String name, String help, AmiMethodType type, String indexName)
    {
        // The single index name is wrapped in a one-element array by AmiMethod.
        super(name, help, type, indexName);
    }

    /**
     * Constructor
     *
     * The default constructor for the AmiAsyncMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param timeout            The timeout value in milliseconds for this method
     * @param indexName          The name of the AmiParameter in the AmiParameterList to use as an index
     *                           into a table of values.
     */
    public AmiAsyncMethod(String name, String help, AmiMethodType type, int timeout, String indexName)
    {
        super(name, help, type, timeout, indexName);
    }

    /**
     * Constructor
     *
     * The default constructor for the AmiAsyncMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param indexName          An array of AmiParameter names used to index into the AmiParameterList
     *                           to use as an index into a table of values.
     *
     * @see AmiMethod#setIndexName(String[])
     */
    public AmiAsyncMethod(String name, String help, AmiMethodType type, String[] indexName)
    {
        super(name, help, type, indexName);
    }

    /**
     * Constructor
     *
     * The default constructor for the AmiAsyncMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param timeout            The timeout value in milliseconds for this method
     * @param indexName          An array of AmiParameter names used to index into the AmiParameterList
     *                           to use as an index into a table of values.
     *
     * @see AmiMethod#setIndexName(String[])
     */
    public AmiAsyncMethod(String name, String help, AmiMethodType type, int timeout, String[] indexName)
    {
        super(name, help, type, timeout, indexName);
    }

    /**
     * onStart()
     *
     * This method is invoked by the microagent to start the method.
     * The default implementation does nothing.
     *
     * @param invokeContext      The AmiMethodContext for this request.
     * @param argList            The AmiParameterList containing the
     *                           method arguments.
     *
     * @throws Exception If error occurs.
     */
    public void onStart(AmiMethodContext invokeContext, AmiParameterList argList)
        throws Exception 
    { 
    }

    /**
     * onStop()
     *
     * This method is invoked by the microagent to cease currently running invocation.
     * The default implementation does nothing.
     *
     * @param invokeContext      The AmiMethodContext for this request.
     * @param argList            The AmiParameterList containing the
     *                           method arguments.
     *
     * @throws Exception If error occurs.
     */
    public void onStop(AmiMethodContext invokeContext, AmiParameterList argList)
        throws Exception 
    { 
    }

    /**
     * onData()
     *
     * Invokes this method for every asynchronous context of the session that
     * belongs to it and sends the results back to the invoker.
     *
     * @exception AmiException thrown by AMI when failure occurred.
     */
    public void onData() throws AmiException
    {
        Enumeration          e                   = null;
        AmiMethodContext     currContext         = null;
        AmiParameterList     theArgs             = null;
        AmiParameterList     resultParamList     = null;
        Object               replyMsg            = null;
        // The list belongs to the session and holds the contexts of every asynchronous method.
        // That is why each context is filtered by method name below.
        AmiMethodContextList asyncContextList    = getSession().getAsyncContextList();
        AmiTraceInterface    trace               = m_ami.getTrace();  // get the trace object

        // One try covers the whole loop. An exception for any context ends this pass, so the
        // contexts after it get no data in this call. The error reply goes to the context that
        // failed.
        try {

            /*
            * Get Args and invoke user define AMI method for each of the 
            * AmiMethodContext object in the async context list.
            */
            for (e = asyncContextList.elements(); e.hasMoreElements();)
            {
                // Only contexts whose stored method name equals this method's name are served.
                // Others are left for their own method's onData.
                currContext = (AmiMethodContext) e.nextElement();

                // only handle the contexts that belong to this method
                if (currContext._getMethodName().equals(getName()))
                {
                    // The combined mask 0x10 | 8 is tested first, so at most one entry is written
                    // per step: the longer level-8 entry, which includes the received message,
                    // takes precedence over the shorter level-16 entry.
                    if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
                    {
                        trace.log(AmiTraceInterface.AMI_DEBUG,
                            Thread.currentThread().getName() + ": ONDATA    METHOD={" +
                            currContext.getMethod().getName() + "} CONTEXT={" +
                            currContext.getContext() + "} PARAMETERS=" + currContext._getMethodMsg().toString());
                    }else
                        if (trace.isLevelOn(AmiTraceInterface.AMI_AMI))
                        {
                            trace.log(AmiTraceInterface.AMI_AMI,
                            Thread.currentThread().getName() + ": ONDATA    METHOD={" +
                            currContext.getMethod().getName() + "} CONTEXT={" +
                            currContext.getContext() + "}");
                        }

                    // The arguments were stored on the context when it was set up. Every onData
                    // pass reuses them.
                    theArgs             = currContext.getArguments();

                    //
                    // call user AMI method
                    //
                    resultParamList = onInvoke(theArgs);
                    // A null result from onInvoke means nothing is sent to this context in this
                    // pass, and the context stays in the list.
                    if (resultParamList != null)
                    {
                        // The reply is addressed by the context itself. The returned object is
                        // only used for tracing.
                        replyMsg = m_ami.getTransport().sendMessage(currContext, resultParamList);

                        if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
                        {
                            trace.log(AmiTraceInterface.AMI_DEBUG,
                            Thread.currentThread().getName() + ": INVOKED   METHOD={" +
                            currContext.getMethod().getName() + "} RETURNS=" + replyMsg.toString());
                        }else
                            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI))
                            {
                                trace.log(AmiTraceInterface.AMI_AMI,
                                Thread.currentThread().getName() + ": INVOKED   METHOD={" +
                                currContext.getMethod().getName() + "} CONTEXT={" +
                                currContext.getContext() + "}");
                            }

                    }

                } //End if
            }//End for

        } // try
        catch (Exception ex)
        {
            // Printed on every failure, whatever the trace level.
            ex.printStackTrace();

            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
            {
                trace.log(AmiTraceInterface.AMI_DEBUG,
                Thread.currentThread().getName() + ": FAILED   " +
                " METHOD={" + currContext.getMethod().getName() +
                "} CONTEXT={" + currContext.getContext() +
                "} STACK TRACE=", ex);
            }else
                if (trace.isLevelOn(AmiTraceInterface.AMI_AMI))
                {
                    trace.log(AmiTraceInterface.AMI_AMI,
                    Thread.currentThread().getName() + ": FAILED   " +
                    " METHOD={" + currContext.getMethod().getName() +
                    "} CONTEXT={" + currContext.getContext() +
                    "} EXCEPTION={" + ex.getMessage() + "}");

                }

            // send the error reply back to the invoker
            _userMethodErrorReply( currContext, currContext.getMethod(), currContext.getContext(), ex );
        }
    }

    /**
     * _userMethodErrorReply
     *
     * This method sends an Ami error reply message back to the invoker when the user AMI method failed.
     *
     * @param  invoker      The AmiMethodContext of the invoker.
     * @param  method       The AmiMethod interface that was requested.
     * @param  context      The user define context passing in by the invoker.
     * @param  ex           The exception caught while invoking the AMI method.
     *
     */
    private void _userMethodErrorReply(AmiMethodContext  invoker,
                                       AmiMethodInterface method,
                                       Integer           context,
                                       Exception         ex)
    {
        // A failure to send the error reply is only traced and never rethrown, so onData does not
        // throw from this path.
        AmiTraceInterface  trace = m_ami.getTrace();

        try
        {
            // The invoker's context number is passed along so the client can match the error to
            // its request.
            m_ami.getTransport().sendErrorMsg(invoker,
                                              context,
                                              ex);
        }
        catch (Exception re)
        {
            if (trace.isLevelOn(AmiTraceInterface.AMI_AMI | AmiTraceInterface.AMI_DEBUG))
            {
                trace.log(AmiTraceInterface.AMI_DEBUG,
                Thread.currentThread().getName() + ": EXCEPTION" +
                " METHOD={" + method.getName() + "}" +
                " CONTEXT={" + context + "}" +
                " AMI ERROR={" + "Transport.send() failed sending AMI error reply." + "}" +
                " STACK TRACE=", re);
            }else
                if (trace.isLevelOn(AmiTraceInterface.AMI_AMI))
                {
                    trace.log(AmiTraceInterface.AMI_AMI,
                    Thread.currentThread().getName() + ": EXCEPTION" +
                    " METHOD={" + method.getName() + "}" +
                    " CONTEXT={" + context + "}" +
                    " AMI ERROR={" + "Transport.send() failed sending AMI error reply." + "}" +
                    " EXCEPTION={" + re.getMessage() + "}");
                }
        }

    } // end _userMethodErrorReply()

}
