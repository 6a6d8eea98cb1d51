/*
 * Holds the session, method name, method, request context and arguments of one method invocation,
 * plus a link to another context, so instances can be chained into a singly linked list. Every
 * value except the link is fixed by the constructor; the link is changed through setNext.
 */
package COM.TIBCO.hawk.ami;

/**
 * AmiInvokeContext class
 *
 * Holds the information of a single method invocation and a link
 * to the next invocation context.
 */
class AmiInvokeContext
{

    AmiSession          m_ami;
    String               m_methodName;
    AmiMethodInterface   m_method;
    Integer              m_context;
    AmiParameterList     m_argList;
    /**
     * Left null by the constructor, so a new context ends its chain until setNext links it.
     */
    AmiInvokeContext    m_next;

    
    /**
     * Constructor
     *
     * The default constructor for the AmiInvokeContext
     */
    protected AmiInvokeContext(AmiSession          ami,
                                String    methodName,
                                AmiMethodInterface method,
                                Integer            context,
                                AmiParameterList   argList)
    {
        m_ami         = ami;
        m_methodName  = methodName;
        m_method      = method;
        m_context     = context;
        m_argList     = argList;
    }
    
    protected AmiSession getSession()
    {
        return m_ami;
    }
    
    protected String getMethodName()
    {
        return m_methodName;
    }
    
    protected AmiMethodInterface getMethod()
    {
        return m_method;
    }
    
    protected Integer getContext()
    {
        return m_context;
    }
    
    protected AmiParameterList getArguments()
    {
        return m_argList;
    }
    
    protected AmiInvokeContext getNext()
    {
        return m_next;
    }
    
    protected void setNext(AmiInvokeContext next)
    {
        // Replaces any existing link, so passing null detaches every context that followed this
        // one.
        m_next = next;
    }
}
