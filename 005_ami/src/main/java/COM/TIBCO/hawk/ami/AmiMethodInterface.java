package COM.TIBCO.hawk.ami;

/**
 * AmiMethodInterface
 *
 * An AmiMethodInterface defines the basic underlying
 * implementation requirements for providing callable method
 * descriptions and implementations as contained and executed by
 * the local AMI and its AmiTransports.
 *
 * The interface defines the properties and methods to provide
 * access to the particular method implementation including
 * its name, description, starting method, and return prototype.
 *
 * @see AmiMethod
 */
public interface AmiMethodInterface {
    
    /**
     * setSession()
     *
     * This method sets the AmiSession for this AmiMethod.
     *
     * @param session The AmiSession to set.
     * @throws AmiException If session cannot be set.
     */
    public void setSession(AmiSession session)
        throws AmiException;
    
    /**
     * getSession()
     *
     * This method returns the AmiSession for this AmiMethod.
     *
     * @return The AmiSession for this AmiMethod.
     */
    public AmiSession getSession();
    
    /**
     * setIndexName()
     *
     * Used to set a single index name that should be used for selecting
     * the index value of type list parameters.
     *
     * @param indexName The name to be used to select the index value
     *                  of parameters of type list.
     * @see #getName()
     */
    public void setIndexName(String indexName);
    
    /**
     * setIndexName()
     *
     * Used to set the index names to be used for selecting
     * the index values of type list parameters.
     *
     * @param indexName The names to be used to select the index values.
     * @see #getName()
     */
    public void setIndexName(String[] indexName);
    
    /**
     * Can be used to obtain the name of this AmiMethod.
     *
     * @return The name of this AmiMethod.
     */
    public String getName();
    
    /**
     * Can be used to obtain the help string describing this AmiMethod.
     *
     * @return A help string describing this AmiMethod.
     */
    public String getHelp();
    
    /**
     * Can be used to obtain the type of this AmiMethod.
     *
     * @return The type of this AmiMethod.
     */
    public AmiMethodType getType();
    
    /**
     * Can be used to obtain the Timeout value of this method.
     *
     * @return The timeout value of this AmiMethod.
     */
    public int getTimeout();
    
    /**
     * Returns the names of the parameters used as index of the results.
     *
     * @return An array of AmiParameter names, or null.
     */
    public String[] getIndexName();
    
    /**
     * May return null when the method takes no arguments, as the built-in get methods do.
     */
    public AmiParameterList getArguments();
    /**
     * Describes the names and types of the results. onInvoke should return parameters with the
     * same names.
     */
    public AmiParameterList getReturns();
    
    /**
     * For an asynchronous method this is called on each onData pass. A null result there sends
     * nothing, and a thrown exception is sent back as an error reply.
     */
    public AmiParameterList onInvoke(AmiParameterList args)
        throws Exception;
    
}
