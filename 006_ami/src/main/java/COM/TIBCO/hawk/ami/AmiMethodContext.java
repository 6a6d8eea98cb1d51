package COM.TIBCO.hawk.ami;

/**
 * The AmiMethodContext contains a method invocation context
 */
public class AmiMethodContext
    
{
    private AmiSession    m_ami;
    private String        m_methodName;
    private AmiMethodInterface      m_method;
    private com.tibco.tibrv.TibrvMsg      m_methodMsg;
    private Integer       m_context;
    private Integer       m_duration;
    private String        m_replySubject;
    private AmiParameterList          m_arguments;
    
    /**
     * Get the method object associated with the
     * current method invocation
     */
    public  AmiMethodInterface    getMethod()
    {
        return m_method;
    }
    
    /**
     * Get the execution duration of the method invocation
     */
    public Integer getDuration()
    {
        return m_duration;
    }

    /**
     * Set the execution duration of the method invocation
     */
    public void setDuration(Integer duration)
    {
        m_duration = duration;
    }
    
    /**
     * Get the arguments of the method invocation
     */
    public AmiParameterList   getArguments()
    {
        return m_arguments;
    }
    
    /**
     * Get the reply subject of the method invocation
     */
    public String getReplySubject()
    {
        return m_replySubject;
    }
    
    /**
     * Get the context of the method invocation
     */
    public Integer getContext()
    {
        return m_context;
    }

    /**
     * Check if two contexts are the same
     */    
    public boolean equals(AmiMethodContext context)
    {
        boolean   theSame = false;
        
        if ( context == null ) {
            theSame = false;
        } else if ( (m_replySubject != null) && (context.m_replySubject == null) ) {
            theSame = false;
        } else if ( m_replySubject == null ) {
            // When both reply subjects are null, only the context ids decide.
            theSame = (context.m_replySubject == null) && m_context.equals(context.m_context);
        } else if ( m_replySubject.equals(context.m_replySubject)
             && m_context.equals(context.m_context)) {
            theSame = true;
        } else {
            theSame = false;
        }

        return theSame;
    }

    /**
     * Check if this context is the same as another object
     */
    public boolean equals(Object obj)
    {
        return (obj instanceof AmiMethodContext) && equals((AmiMethodContext) obj);
    }

    /**
     * Returns a hash code for the object. Based on the replySubject and
     * context properties, so that differing Method Contexts generate
     * differing hash key values.
     * <p>
     * In combination with equals, this allows the AmiMethodContext to be
     * used as a key mechanism.
     */
    public int hashCode() {
    	// A null subject concatenates as "null". Subject "A" with context 17 and subject "A1" with
    	// context 7 both hash "A17", and equals still tells them apart. Hash-based collections
    	// compare keys with equals(Object), which delegates to the typed overload above.
    	String hashStr = m_replySubject + m_context;
    	
    	return hashStr.hashCode();
    }

     
    /**
     * Constructor
     */
    protected  AmiMethodContext(  AmiSession    ami
                                , String        methodName
                                , AmiMethodInterface      method
                                , com.tibco.tibrv.TibrvMsg      methodMsg
                                , Integer       context
                                , Integer       duration
                                , String        replySubject)
    {
        // Arguments start null until _setArguments is called.
        _initObject(ami, methodName, method, methodMsg, context, duration, replySubject, null);
    }

    /**
     * Constructor with only a context and a reply subject
     */
    protected  AmiMethodContext(  AmiSession    ami
                                , Integer       context
                                , String        replySubject)
    {
        // Method name, method, message, duration and arguments stay null in this form.
        _initObject(ami, null, null, null, context, null, replySubject, null);
    }

    /**
     * Set method arguments
     */
    protected void  _setArguments(AmiParameterList    args)
    {
        m_arguments = args;
    }
    
    /**
     * Set the reply subject
     */
    protected void  _setReplySubject(String    replySubject)
    {
        m_replySubject = replySubject;
    }
    
    /**
     * Get the session associated with the current method invocation
     */
    protected AmiSession _getSession()
    {
        return m_ami;
    }
    
    /**
     * Get the name of the invoked method
     */
    protected String  _getMethodName()
    {
        return m_methodName;
    }

    /**
     * Get the raw Rv message that generated the current method context.
     * Modifying the fields of this message can result in unpredictable behavior.
     */
    protected com.tibco.tibrv.TibrvMsg   _getMethodMsg()
    {
        // The message object held here is returned, not a copy.
        return m_methodMsg;
    }
    
    private void _initObject( AmiSession    ami
                             , String          methodName
                             , AmiMethodInterface        method
                             , com.tibco.tibrv.TibrvMsg       methodMsg
                             , Integer         context
                             , Integer         duration
                             , String          replySubject
                             , AmiParameterList      args)
    {
        m_ami = ami;
        m_methodName = methodName;
        m_method = method;
        m_methodMsg = methodMsg;
        m_context = context;
        m_duration = duration;
        m_replySubject = replySubject;
        m_arguments = args;
    }
}
