package COM.TIBCO.hawk.ami;

/**
 * An extendable implementation of the AmiAsyncMethodInterface interface.
 * Microagent applications can extend this class to create AMI asynchronous actions. 
 * @see AmiAsyncMethodInterface
 */
public abstract class AmiAsyncMethod 
    extends AmiMethod
    implements AmiAsyncMethodInterface
{
    /**
     * A timeout of zero or less given to any of these constructors is replaced by
     * AmiConstants.METHOD_TIMEOUT in AmiMethod.
     */
    public AmiAsyncMethod(String name, String help
                          , AmiMethodType type)
    {
        super(name, help, type);
    }

    public AmiAsyncMethod(String name, String help
                          , AmiMethodType type 
                          , int timeout)
    {
        super(name, help, type, timeout);
    }

    /**
     * The single index name is wrapped in a one-element array by AmiMethod.
     */
    public AmiAsyncMethod(String name, String help
                          , AmiMethodType type
                          , String indexName)
    {
        super(name, help, type, indexName);
    }

    public AmiAsyncMethod(String name, String help
                          , AmiMethodType type 
                          , int timeout
                          , String indexName)
    {
        super(name, help, type, timeout, indexName);
    }

    public AmiAsyncMethod(String name, String help
                          , AmiMethodType type
                          , String[] indexName)
    {
        super(name, help, type, indexName);
    }

    public AmiAsyncMethod(String name, String help
                          , AmiMethodType type 
                          , int timeout
                          , String[] indexName)
    {
        super(name, help, type, timeout, indexName);
    }


    /** 
     * The method will be invoked by AMI Session before the method is inserted to a AMI Session contest list.
     * Implement and override this method may provide special initialization before
     * the Method is called. For example, some context data may be stored in order to
     * correctly process the requests. 
     * @param context The context when called. 
     * @param args arguments passed into the method
     * @throws Exception any exception thrown by this method will be sent back to calling AMI manager
     */
    public void onStart(AmiMethodContext context, AmiParameterList args)  throws Exception
    { }
    
    /** 
     * The method will be invoked by AMI Session when the method is removed from a AMI Session contest list.
     * Implement and override this method may provide special cleanup before
     * the Method is called. For example, some context data may be stored in order to
     * correctly process the requests. 
     * @param context The context when called. 
     * @param args arguments passed into the method
     * @throws Exception any exception thrown by this method will be sent back to calling AMI manager
     */
    public void onStop(AmiMethodContext context, AmiParameterList args)  throws Exception
    { }

    /** 
     * The method will be invoked by AMI Session when data is recieved.
     * This base onData routine will find all matching method/contexts and call onInvoke, then
     * reply back to the requestee.
     * @throws AmiException
     */
    public void onData() throws AmiException
    {
    	// Every context in the session's async list whose method name equals this method's name is
    	// served on each call, and each gets its own onInvoke with its own arguments.
    	java.util.Enumeration        iterator = null;
    	AmiMethodContext             currContext = null;
        AmiParameterList             theArgs = null;
        AmiParameterList             resultParamList = null;
        com.tibco.tibrv.TibrvMsg    replyMsg = null;
    	AmiMethodContextList   asyncContextList = this.getSession().getAsyncContextList();
    	AmiRvMsgBuilder              msgBuilder = this.m_ami._getRvMsgBuilder();
        AmiTraceInterface           trace = null;

        trace = this.m_ami.getTrace();
        
    	try {
    		for ( iterator = asyncContextList.elements();
    		      iterator.hasMoreElements(); ) {

    			currContext = (AmiMethodContext)iterator.nextElement();
    			
                // Contexts are matched by name only, so all pending invocations of this method
                // share one data event.
                if ( currContext._getMethodName().equals(this.getName()) ) {                
                    // The level 16 + 8 check comes first so the detailed record, which includes
                    // the raw request message, wins over the level 16 summary.
                    if ( trace.isLevelOn(16 + 8) ) {
                        trace.log(8
                             , Thread.currentThread().getName() + ": "
                               + "ONDATA" + "    "
                               + "METHOD" + "={" + currContext.getMethod().getName() + "} "
                               + "CONTEXT" + "={" + currContext.getContext() + "} "
                               + "PARAMETERS" + "=" + currContext._getMethodMsg().toString()
                         );
                    }
                    else  if ( trace.isLevelOn(16) ) {
                        trace.log(16
                                 , Thread.currentThread().getName() + ": "
                                          + "ONDATA" + "    "
                                          + "METHOD" + "={" + currContext.getMethod().getName() + "} "
                                          + "CONTEXT" + "={" + currContext.getContext() + "}"
                        );
                    }

                    theArgs = currContext.getArguments();
                    // An exception here leaves the loop for the catch below, so contexts after the
                    // failing one get no reply on this call.
                    resultParamList = this.onInvoke(theArgs);
                    
                    // A null result sends nothing for this context.
                    if ( resultParamList != null ) {

                        replyMsg = msgBuilder.newMethodInvokeReplyMsg(currContext, resultParamList);
                        // Each reply goes to the reply subject saved in its own context.
                        replyMsg.setSendSubject(currContext.getReplySubject());
                        currContext._getSession().send(replyMsg);                        

                        if ( trace.isLevelOn(16 + 8) ) {
                            trace.log(8
                                 , Thread.currentThread().getName() + ": "
                                   + "INVOKED" + "   "
                                   + "METHOD" + "={" + currContext.getMethod().getName() + "} "
                                   + "RETURNS" + "=" + replyMsg.toString()
                            );    
                        }
                        else if ( trace.isLevelOn(16) ) {
                            trace.log(16
                                     , Thread.currentThread().getName() + ": "
                                              + "INVOKED" + "   "
                                              + "METHOD" + "={" + currContext.getMethod().getName() + "} "
                                              + "CONTEXT" + "={" + currContext.getContext() + "}"
                            );
                        }
                        
                    } 
                } // methods match
        	} // for all methods
        } // try
        catch (Exception exception) {
        	exception.printStackTrace();

            if ( trace.isLevelOn(16 + 8) ) {
                trace.log(8
                		  , Thread.currentThread().getName() + ": "
                          + "FAILED" + "   "
                          + " METHOD" + "={" + currContext.getMethod().getName() + "} "
                          + "CONTEXT" + "={" + currContext.getContext() + "} "
                          + "STACK TRACE" + "="              	  
                 		  , exception
                );
            }
            else if ( trace.isLevelOn(16) )
            {
            	 trace.log(16
            			   , Thread.currentThread().getName() + ": "
                          + "FAILED" + "   "
                          + " METHOD" + "={" + currContext.getMethod().getName() + "} "
                          + "CONTEXT" + "={" + currContext.getContext() + "} "
                          + "EXCEPTION" + "={" + exception.getMessage() + "}"
	 		   );
            }
			
			// Exceptions are not rethrown. Only the context being processed when the exception was
			// raised receives an error reply.
			this._userMethodErrorReply(currContext, currContext.getMethod(), currContext.getContext(), exception);
        }

    }
    
    /** 
     * Exceptions in user method processing are sent back here.
     * @param invoker The AmiMethodContext created when dispatching the method and passed to onInvoke.
     * @param method The method that generated the exception.
     * @param context The asynchronous context ID.
     * @param ex The exception.
     */
    private void _userMethodErrorReply( AmiMethodContext invoker
    		                            , AmiMethodInterface method
                                        , Integer context
                                        , Exception ex )
    {
        AmiTraceInterface           trace = null;
        com.tibco.tibrv.TibrvMsg    errMsg = null;
        AmiRvMsgBuilder              msgBuilder = this.m_ami._getRvMsgBuilder();
       
        trace = this.m_ami.getTrace();

        try {
            
			// The error reply carries only the context id and the exception message.
			errMsg = msgBuilder.newMethodErrorReplyMsg(context, ex.getMessage());
			
			errMsg.setSendSubject(invoker.getReplySubject());
			
			invoker._getSession().send(errMsg);
			
		}
		catch (com.tibco.tibrv.TibrvException re) {
	        // A failed error-reply send is only traced, so the requester gets no answer for this
	        // context.
	        if ( trace.isLevelOn(16 + 8) )
	        {
	            trace.log(8
	        			  , Thread.currentThread().getName() + ": "
                            + "EXCEPTION" + " "
                            + "METHOD" + "={" + method.getName() + "} "
                            + "CONTEXT" + "={" + context + "} "
                            + "AMI ERROR" + "={" + "TibrvTransport.send() failed sending AMI error reply" + "." + "} "
                            + "STACK TRACE" + "="              	  
              	, re
	            );
	        }
	        else if ( trace.isLevelOn(16) )
	        {
	            trace.log(16
					      , Thread.currentThread().getName() + ": "
                          + "EXCEPTION" + " "
                          + "METHOD" + "={" + method.getName() + "} "
                          + "CONTEXT" + "={" + context + "} "
                          + "AMI ERROR" + "={" + "TibrvTransport.send() failed sending AMI error reply" + "." + "} "
                          + "EXCEPTION" + "={" + re.getMessage() + "}"
				  );					
	        }
		}
    }
    
}
