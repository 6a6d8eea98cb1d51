package COM.TIBCO.hawk.ami;

/**
 * AmiMaxThreadsMethod Class
 *
 * Base class for the AMI methods dealing with the maximum number of AMI 
 * Invocation Handling Threads.
 *
 * @see AmiSession
 * @see AmiMethod
 */
abstract class AmiMaxThreadsMethod extends AmiMethod implements AmiMethodInterface
{
    /**
     * @memdesc A variable to hold the max threads parameter name 
     */
    protected static final String PARAM_MAXTHREAD    = "Maximum Threads";

    /**
     * @memdesc A variable to hold the max threads parameter help 
     */
    protected static final String PARAM_MAXTHREAD_H  = "The maximum number of AMI invocation handling thread";
    
    /**
     * @memdesc A variable to hold the AmiSession 
     */
    protected AmiSession m_ami;
    
    /**
     * Constructor
     *
     * The default constructor for the AMI get maxThread method
     *
     * @param ami The AmiSession this method is used by.
     * @param methodName The name of the AmiMethod
     * @param help A descriptive help string for method
     * @param type The Ami method type of the AmiMethod.
     */
    protected AmiMaxThreadsMethod(AmiSession ami, String methodName, String help,
                             AmiMethodType type)
    {
        // This m_ami hides AmiMethod.m_ami. This one is set here, while setSession only sets the
        // superclass field, so the two can differ.
        super(methodName, help, type);
        // keep a copy of the ami session so we can return max threads properly.
        m_ami = ami;
    }
    
    /**
     * This method returns AmiParameterList with max threads parameter name
     *
     * @return A list of parameters returned by this method.
     */
    public AmiParameterList getMaxThreadsParameterList()
    {
        AmiParameterList rets = new AmiParameterList();
        
        // The value 1 only gives the return its int type. The real count comes from
        // getInvocationReturns.
        rets.addElement(new AmiParameter(PARAM_MAXTHREAD,
                                         PARAM_MAXTHREAD_H,
                                         1));
        return rets;
    }


    /**
     * Returns the maximum number of threads of the session.
     * 
     * @return A list of parameters returned by this method.
     *
     * @throws AmiException If the value cannot be retrieved.
     */
    public AmiParameterList getInvocationReturns()
        throws AmiException
    {
        AmiParameterList rets = new AmiParameterList();
        
        // Read from the session on each call and not cached.
        rets.addElement(new AmiParameter(PARAM_MAXTHREAD,
                                         m_ami.getMaxThreads()));
        return rets;
    }
        
}
