package COM.TIBCO.hawk.ami;

/***********************************************************
 * This microagent is for getting the trace level. The user
 * has the option to get the extended info by writing their
 * own class to output the extended information. 
 **********************************************************/
class AmiGetTraceLevelMethod extends AmiTraceLevelMethod
{
    /**
     * @memdesc The name of this method
     */
    protected static final String NAME = "getTraceLevel";
    
    /**
     * @memdesc The help string for this method 
     */
    protected static final String HELP = "Gets the trace level settings";

    /**
     * Constructor
     *
     * The default constructor for the AmiGetTraceLevelMethod method
     *
     * @param trace The AmiTraceInterface this method is used by.
     */
    protected AmiGetTraceLevelMethod(AmiTraceInterface trace)
    {
        // Registered as an INFO method named getTraceLevel. It reads from the trace object passed
        // in here.
        super(trace, NAME, HELP, AmiConstants.METHOD_TYPE_INFO); 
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
     * This method returns a null AmiParameterList.
     *
     * @return null
     */
    public AmiParameterList getArguments()
    {
        // The method takes no input. The args passed to onInvoke are ignored.
        return null;
    }

    /**
     * AmiGetTraceLevelMethod returns format of the method return.
     * If any extended info needed to be available, the user must write
     * its own class.
     *
     * @return A list of parameters returned by this method.
     */
    public AmiParameterList getReturns()
    {
        // Describes the shape of the reply only. Values are filled in by getInvocationReturns.
        return getTraceLevelParameterList();
    }

    /**
     * Returns the current trace level settings.
     *
     * @param args The AmiParameterList containing the arguments to this
     *              method.  If this is not null, something is wrong.
     * @return A list of parameters returned by this method.
     */
    public AmiParameterList onInvoke(AmiParameterList args)
        throws AmiException
    {
        AmiParameterList rets = null;

        try
        {
            // Any exception, including runtime ones, becomes an AmiException with AMI_REPLY_ERR.
            // Only the message is kept; the original exception object is not carried over.
            rets = getInvocationReturns();
        }
        catch (Exception e)
        {
            throw new AmiException(AmiErrors.AMI_REPLY_ERR,
                                   e.getMessage());
        }
        
        return rets;
    }
        
}
