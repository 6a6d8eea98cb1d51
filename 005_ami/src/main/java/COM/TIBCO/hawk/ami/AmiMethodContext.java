package COM.TIBCO.hawk.ami;

/**
 * AmiMethodContext class
 *
 * An AmiMethodContext contains all the information required
 * to invoke a local AmiMethod implementation.  A request
 * is constructed with a reference to its targeted AmiSession.
 *
 * This object contains the necessary control information
 * for the targeted AmiSession and the AmiMethod invocation
 * to communicate back to the target client upon completion
 * of the method.
 *
 * During execution this AmiMethodContext may also hold other parameters
 * related to the invoked method such as arguments
 * and references to the method itself.
 *
 * @see AmiSession
 * @see AmiMethodInterface
 * @see AmiMethod
 * @see AmiMethodContextList
 * @see AmiInvokeQueue
 */
public class AmiMethodContext {

    /**
     * m_ami
     *
     * @memdesc The AmiSession this AmiMethodContext is bound to.
     */
    private AmiSession m_ami;

    /**
     * m_methodName
     *
     * @memdesc The Method name this AmiMethodContext is bound to.
     */
    private String m_methodName;

    /**
     * m_method
     *
     * @memdesc The AmiMethodInterface this AmiMethodContext is bound to.
     */
    private AmiMethodInterface m_method;

    /**
     * m_methodMsg
     *
     * @memdesc The Object containing the unparsed representation of the
     *          original received Ami Message. This is of variable type
     *          from transport to transport.
     */
    private Object m_methodMsg;

    /**
     * m_context
     *
     * @memdesc This AmiMethodContext instance's Ami request context. 
     */
    private Integer m_context;

    /**
     * m_duration
     *
     * @memdesc An Integer containing the context lifetime in milliseconds
     */
    private Integer m_duration;

    /**
     * m_replySubject
     *
     * @memdesc The AmiMethodContext's reply subject.
     */
    private String m_replySubject;

    /**
     * m_arguments
     *
     * @memdesc The arguments passed to the AmiMethod on invocation.
     */
    private AmiParameterList m_arguments;

    /**
     * Null for contexts built with the three-argument constructor.
     */
    public AmiMethodInterface getMethod()
    {
        return m_method;
    }

    /**
     * Lifetime in milliseconds. Null when built with the three-argument constructor.
     */
    public Integer getDuration()
    {
        return m_duration;
    }

    public void setDuration(Integer duration)
    {
        m_duration = duration;
    }

    /**
     * Null until _setArguments is called, because both constructors start with no arguments.
     */
    public AmiParameterList getArguments() {
        return m_arguments;
    }

    public String getReplySubject()
    {
        return m_replySubject;
    }

    public Integer getContext()
    {
        return m_context;
    }

    // If the reply subject and context are the same,
    // it implies we are talking about the same context.
    public boolean equals(AmiMethodContext context)
    {
        // Two contexts are equal when both reply subject and context number match. Method,
        // arguments and duration are ignored. A null argument gives false.
        boolean theSame = false;

        if (context == null)
        {
            theSame = false;
        }
        else if( m_replySubject != null && context.m_replySubject == null )
        {
            theSame = false;
        }
        else if ((m_replySubject == null ? context.m_replySubject == null : m_replySubject.equals(context.m_replySubject)) &&
                 m_context.equals(context.m_context))
        {
            theSame = true;
        }

        return theSame;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof AmiMethodContext) && equals((AmiMethodContext) obj);
    }

    public int hashCode()
    {
        // Built from the same two fields as equals, so equal contexts hash alike. Example: subject
        // "reply.a" with context 12 hashes the string "reply.a12", and a null field contributes
        // "null".
        String hashStr = m_replySubject + m_context;

        return hashStr.hashCode();
    }

    /**
     * Constructor
     *
     * The default constructor for the MethodContext object.
     *
     * @param ami The AmiSession.
     * @param methodName The name of the method
     * @param method The AmiMethodInterface
     * @param methodMsg An Object containing the required transport specific
     *                  contexts for message reply processing.
     * @param context The AmiMethodContext of the referenced method request.
     * @param duration The lifetime of this AmiMethodContext in milliseconds.
     * @param replySubject The String containing the subject used to reply to an AmiMethod request.
     *
     */
    public AmiMethodContext(AmiSession          ami,
                            String              methodName,
                            AmiMethodInterface  method,
                            Object              methodMsg,
                            Integer             context,
                            Integer             duration,
                            String              replySubject) {

        // Arguments start as null and are set later through _setArguments.
        _initObject(ami, methodName, method, methodMsg,
                    context, duration, replySubject, null);
    }

    /**
     * Constructor
     *
     * Creates an AmiMethodContext holding only the session, the
     * context and the reply subject.
     *
     * @param ami The AmiSession.
     * @param context The AmiMethodContext of the referenced method request.
     * @param replySubject The String containing the subject used to reply to an AmiMethod request.
     */
    public AmiMethodContext(AmiSession          ami,
                            Integer             context,
                            String              replySubject) {

        // Method name, method, message and duration are all null here. Such a context carries only
        // what is needed to address a reply.
        _initObject(ami, null, null, null,
                    context, null, replySubject, null);
    }

    /**
     * _setArguments()
     *
     * Internal method to set the arguments for future execution.
     *
     * @param args The arguments to be passed to the AmiMethod on invocation.
     */
    public void _setArguments(AmiParameterList args) {

        // Replaces any earlier arguments. The list is stored as passed, not copied.
        m_arguments = args;
    }

    /**
     * _setReplySubject()
     *
     * Internal method used to specify the ReplySubject for the
     * AmiMethodContext.
     *
     * The ReplySubject to be used
     * as the subject to publish the invokation results when
     * the AmiMethodContext is complete.
     *
     * @param replySubject The Subject String to be used to refer to subscription replies.
     */
    protected void _setReplySubject(String replySubject) {
        // Changing the subject also changes equals and hashCode, so a context should not be
        // re-keyed while it sits in a hashed collection.
        m_replySubject = replySubject;
    }

    /**
     * getSession()
     *
     * Returns the AmiSession this AmiMethodContext is bound to.
     *
     * @return The AmiSession of this AmiMethodContext.
     */
    public AmiSession getSession() {
        return m_ami;
    }

    /**
     * _getMethodName()
     *
     * Returns the name of the method this AmiMethodContext is bound to.
     *
     * @return The method name.
     */
    public String _getMethodName() {
        return m_methodName;
    }

    /**
     * _getMethodMsg()
     *
     * Returns the original received message of this AmiMethodContext.
     *
     * @return The Object holding the received message.
     */
    public Object _getMethodMsg() {
        // The type depends on the transport that received the message. Callers must know which
        // transport built this context.
        return m_methodMsg;
    }

    /**
     * _initObject
     * 
     * Used to initialize this object.
     *
     * @param ami The AmiSession
     * @param methodName The name of the method
     * @param method The AmiMethodInterface
     * @param methodMsg The Message received
     * @param context The request context
     * @param duration The lifetime in milliseconds
     * @param replySubject The reply subject
     * @param args The AmiParameterList
     */
    private void _initObject(AmiSession          ami,
                             String              methodName,
                             AmiMethodInterface  method,
                             Object              methodMsg,
                             Integer             context,
                             Integer             duration,
                             String              replySubject,
                             AmiParameterList    args)
    {
        // Set our intial member values
        m_ami            = ami;
        // Every field is overwritten, including with nulls, so this must run only once, at
        // construction.
        m_methodName     = methodName;
        m_method         = method;
        m_methodMsg      = methodMsg;
        m_context        = context;
        m_duration       = duration;
        m_replySubject   = replySubject;
        m_arguments      = args;
    }

}
