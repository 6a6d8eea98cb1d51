package COM.TIBCO.hawk.ami;

/**
 * AmiGetMaxThreadsMethod Class
 *
 * This class can be used as default for getting the maximum AMI 
 * Invocation Handling Threads.  Optionally the user can use the 
 * same format to retrieve the extended value by creating their 
 * own class.
 *
 * @see AmiSession
 * @see AmiMethod
 */
class AmiGetMaxThreadsMethod extends AmiMaxThreadsMethod
{
    /**
     * @memdesc The name of the default get maxThreads method 
     */
    public static final String NAME = "getMaxThreads"; 
    /**
     * @memdesc The help of the default get maxThreads method 
     */
    public static final String HELP = "Gets the maximum number of threads for this session";
    
    /**
     * Constructor
     *
     * The default constructor for the AMI get maxThread method
     *
     * @param ami The AmiSession this method is used by.
     */
    protected AmiGetMaxThreadsMethod(AmiSession ami)
    {
        // Registered as an INFO method named getMaxThreads. It reports the value of the session
        // passed in here.
        super(ami, NAME, HELP, AmiConstants.METHOD_TYPE_INFO); 
    }
    
    ////////////////////////////////////////////////////////
    //
    // Format of the input and return
    // If you want extended information to be sent over the wire,
    // write your own class:
    //    public AmiParameterList getReturns() 
    //
    ////////////////////////////////////////////////////////
    
    /**
     * Get the index name of the Returns 
     *
     * This method returns null as the results are not in table form.
     *
     * @return null
     */
    public String[] getIndexName()
    {
        // A null index means the reply is a single row, not a table.
        return null;
    }

    /**
     * Get the format of the method input parameters
     *
     * This method returns a null AmiParameterList.
     *
     * @return The list of parameters used as input to this method.
     */
    public AmiParameterList getArguments()
    {
        // The method takes no input. Any arguments passed to onInvoke are ignored.
        return null;
    }

    /**
     * AmiGetMaxThreadsMethod returns format of the method return.
     * If any extended info needed to be available, the user must write
     * its own class.
     *
     * @return A list of parameters returned by this method.
     */
    public AmiParameterList getReturns()
    {
        // This only describes the shape of the reply, with a placeholder value. The real count
        // comes from getInvocationReturns.
        return getMaxThreadsParameterList();
    }

    /**
     * Returns the maximum number of threads of the session.
     *
     * @param args The AmiParameterList containing the arguments to this
     *              method.  If this is not null, something is wrong.
     * 
     * @return A list of parameters returned by this method.
     *
     * @throws AmiException thrown by AMI when failure occurred.
     */
    public AmiParameterList onInvoke(AmiParameterList args)
        throws AmiException
    {
        // The arguments are ignored, and the session is read again on every call, so changes to
        // the limit are reported at once.
        return getInvocationReturns();
    }
        
}
