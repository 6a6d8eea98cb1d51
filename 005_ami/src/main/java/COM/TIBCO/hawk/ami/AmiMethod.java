package COM.TIBCO.hawk.ami;

/**
 * AmiMethod class
 *
 * An AmiMethod is the basic unit of the AMI framework.
 *
 * An AmiMethod extends the AmiMethodInterface to provide
 * light-weight  implementation of a method invocation that
 * may be scheduled by the AMI framework on any AmiTransport
 * configured with the underlying agent.  This method is most
 * often used to provide access functionality and information
 * to the underlying client(s) that access this microagent.
 * For example, a Method may be implemented to return information
 * about a business process supported by the agent.
 *
 * Additionally, this class implements the Comparable interface
 * to provide the ability to compare two methods to each other.
 *
 * @see AmiMethodInterface
 */
public abstract class AmiMethod implements AmiMethodInterface, Comparable {

    /**
     * m_ami
     *
     * The AmiSession this AmiMethod is associated with.
     */
    protected AmiSession m_ami;

    /** 
     * m_methodName
     *
     * The name of this AmiMethod
     */
    protected String m_methodName;

    /**
     * m_methodHelp
     *
     * Help string describing this method and it's purpose.
     */
    protected String m_methodHelp;

    /**
     * m_methodType
     *
     * The type of this AmiMethod.
     */
    protected AmiMethodType m_methodType;

    /**
     * @memdesc An array of parameter names used as index into an AmiParameterList; specifies which only a subset of an AmiParameterList is to be sent 
     */
    protected String[] m_indexName;

    /**
     * @memdesc The microagent method timeout value 
     */
    protected int m_Timeout;
    

    /**
     * Constructor
     *
     * The default constructor for the AmiMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     */
    public AmiMethod(String          name,
                     String          help,
                     AmiMethodType   type) {

        // With no timeout given, METHOD_TIMEOUT (10000 ms) is used.
        _init(name, help, type, AmiConstants.METHOD_TIMEOUT, null);
    }
    
    /**
     * Constructor
     *
     * The default constructor for the AmiMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param timeout            The timeout in milliseconds for this method
     */
    public AmiMethod(String          name,
                     String          help,
                     AmiMethodType   type,
                     int             timeout) {

        _init(name, help, type, timeout, null);
    }
    
    /**
     * Constructor
     *
     * The default constructor for the AmiMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param indexName          The name of the AmiParameter in the AmiParameterList to use as an index
     *                           into a table of values.
     */
    public AmiMethod(String          name,
                     String          help,
                     AmiMethodType   type,
                     String          indexName) {

        // A null indexName gives a one-element array holding null, not a null array.
        String[] idxNames  = new String[1];
        idxNames[0] = indexName;
        _init(name, help, type, AmiConstants.METHOD_TIMEOUT, idxNames);
    }
    
    /**
     * Constructor
     *
     * The default constructor for the AmiMethod.
     *
     * This method sets the method name, help, type and parameter index
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param timeout            The timeout in milliseconds for this method
     * @param indexName          The name of the AmiParameter in the AmiParameterList to use as an index
     *                           into a table of values.
     */
    public AmiMethod(String          name,
                     String          help,
                     AmiMethodType   type,
                     int             timeout,
                     String          indexName) {

        String[] idxNames  = new String[1];
        idxNames[0] = indexName;
        _init(name, help, type, timeout, idxNames);
    }
    
    /**
     * Constructor
     *
     * The default constructor for the AmiMethod.
     *
     * This method sets the method name, help, type and parameter index list.
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param indexName          An array of AmiParameter names used to index into the AmiParameterList
     *                           to use as an index into a table of values.
     *
     * @see #setIndexName(String[])
     */
    public AmiMethod(String          name,
                     String          help,
                     AmiMethodType   type,
                     String[]        indexName) {

        _init(name, help, type, AmiConstants.METHOD_TIMEOUT, indexName);
    }

    /**
     * Constructor
     *
     * The default constructor for the AmiMethod.
     *
     * This method sets the method name, help, type and parameter index list.
     *
     * @param name               The name of this Method.
     * @param help               The help string shown in methodInfo responses.
     * @param type               The AmiMethodType of this Method.
     * @param timeout            The timeout in milliseconds for this method
     * @param indexName          An array of AmiParameter names used to index into the AmiParameterList
     *                           to use as an index into a table of values.
     *
     * @see #setIndexName(String[])
     */
    public AmiMethod(String          name,
                     String          help,
                     AmiMethodType   type,
                     int             timeout,
                     String[]        indexName) {

        _init(name, help, type, timeout, indexName);
    }
    
    /**
     * setSession()
     *
     * Used to bind this AmiMethod to the specified AmiSession.
     *
     * @param session The AmiSession to bind this AmiMethod to.
     *
     * @throws AmiException If this AmiMethod is already bound to a session.
     */
    public final void setSession(AmiSession session)
        throws AmiException {

        // Make sure this method is not bound to a session
        if (m_ami != null) {
            // A method can be bound only once. A second call throws even when it passes the same
            // session. Binding to null leaves the method unbound, so a later call still succeeds.
            throw new AmiException(AmiErrors.AMI_INVALID_OPERATION_ERR, 
                                   "AmiMethod [" + m_methodName + "] is already managed by AmiSession [" + m_ami.getName() + "]");
        }

        // set the AmiSession
        m_ami = session;
    }

    /**
     * setIndexName
     *
     * Used to set a single index name that should be used for selecting
     * the index value of type list parameters.
     *
     * @param indexName The name to be used to select the index value
     *                  of parameters of type list.
     * @see #getName()
     */
    public void setIndexName(String indexName)
    {
        // Replaces any index names set earlier.
        m_indexName = new String[1];
        m_indexName[0] = indexName;
    }

    /**
     * setIndexName
     *
     * Used to set a list of index names that should be used for selecting
     * the index value(s) of type list parameters.
     *
     * @param indexName The array name to be used to select the index value
     *                  of parameters of type list.
     * @see #getName()
     */
    public void setIndexName(String[] indexName)
    {
        // The caller's array is stored as is, so later changes to it show through here.
        m_indexName = indexName;
    }

    /**
     * getSession()
     *
     * Can be used to obtain the AmiSession bound to this AmiMethod.
     *
     * @return The AmiSession this object is bound to.
     */
    public final AmiSession getSession() {
        return m_ami;
    }

    /**
     * getName()
     *
     * Can be used to obtain the name of this AmiMethod.
     *
     * @return A name string.
     */
    public final String getName() {
        return m_methodName;
    }

    /**
     * getHelp()
     *
     * Can be used to obtain the help string describing this AmiMethod.
     *
     * @return A help string describing this AmiMethod.
     */
    public final String getHelp() {
        return m_methodHelp;
    }

    /**
     * getType()
     *
     * Can be used to obtain the type of this AmiMethod.
     *
     * @return <B>AmiMethodType</B> type of this AmiMethod.
     */
    public final AmiMethodType getType() {
        return m_methodType;
    }

    /**
     * getTimeout
     *
     * Can be used to obtain the Timeout value of this method.
     *
     * @return integer
     */
    public int getTimeout() {
        return m_Timeout;
    }

    /**
     * equals()
     *
     * Can be used to compare another AmiMethod to this object for equality.
     *
     * @return boolean
     */
    public boolean equals(AmiMethodInterface method) {

        // Equality is decided by name alone. Type, timeout and session are ignored.
        boolean theSame = false;

        if (getName().equals(method.getName())) {
            theSame = true;
        }

        return theSame;
    }

    /**
     * compareTo()
     *
     * Based on the String.compareTo method the AmiMethod's implementation
     * of compareTo is based upon the compareTo() implementation of the
     * method name.
     *
     * @return the value <code>0</code> if this <code>AmiMethod</code>'s
     *          name is equal to the argument <code>AmiMethodInterface</code>'s name; a value less
     *          than <code>0</code> if this <code>AmiMethod</code>'s name is
     *          lexicographically less than the <code>AmiMethodInterface</code>'s name argument
     *          and; a value greater than <code>0</code> if this <code>AmiMethod</code>'s
     *          name is lexicographically greater than the <code>AmiMethodInterface</code>
     *          argument's name.
     */
    public int compareTo(Object otherMethod) {

        String mName;

        // null also fails instanceof, so it gets a ClassCastException, not a NullPointerException.
        if (!(otherMethod instanceof AmiMethodInterface)) {
            throw new ClassCastException("Invalid object");
        }

        mName = ((AmiMethodInterface) otherMethod).getName();
        // Ordering is case sensitive by char value. For example "Zeta" sorts before "alpha"
        // because upper-case letters have lower codes.
        return getName().compareTo(mName);
    }

    /**
     * Get the index name of the Parameter
     *
     * This method returns the index names set for this method, or null if none were set.
     *
     * @return An array of AmiParameter names.
     */
    public String[] getIndexName()
    {
        return m_indexName;
    }
    
    /**
     * Method signature for getArguments()
     *
     * The method to be implemented by any user AMI method.
     *
     * @return An AmiParameterList containing the arguments this method requires.
     */
    public abstract AmiParameterList getArguments();

    /**
     * Method signature for getReturns()
     *
     * The method to be implemented by any user AMI method.
     *
     * @return An AmiParameterList containing the results this AmiMethod returns.
     */
    public abstract AmiParameterList getReturns();

    /**
     * Method signature for user AMI method.
     *
     * The method to be implemented by any user AMI method.
     *
     * @param argList The AmiParameterList containing the parameters passed to the method.
     *
     * @return An AmiParameterList containing the results this AmiMethod returns.
     * @throws Exception Caused by user invocation.
     */
    public abstract AmiParameterList onInvoke(AmiParameterList argList)
        throws Exception;

    /**
     * _init
     *
     * Internal method used to initialize the defaults for this object.
     *
     * @see #AmiMethod(String, String, AmiMethodType, String)
     * @see #AmiMethod(String, String, AmiMethodType, String[])
     * @see #AmiMethod(String, String, AmiMethodType)
     */
    private void _init(String          name,
                       String          help,
                       AmiMethodType   type,
                       int             timeout,
                       String[]        indexName) {

        // A new method always starts unbound so that setSession can bind it.
        m_ami         = null;
        m_methodName  = name;
        m_methodHelp  = help;
        m_methodType  = type;

        // look for invalid timeout values and set to default
        if (timeout > 0)
        {
            // Example: a timeout of 2500 is kept, while 0 or -5 become 10000.
            m_Timeout  = timeout;
        }else{
            m_Timeout  = AmiConstants.METHOD_TIMEOUT;
        }

        // Stored as given and may be null, meaning the results have no index.
        m_indexName   = indexName;
    }

    /**
     * toString()
     *
     * Used to provide an informational String representing this AmiMethod.
     *
     * @return A string representing this AmiMethod.
     */
    public String toString()
    {
        // Example: "AmiMethod [Name=getReleaseVersion, Type=..., Timeout=10000]".
        return "AmiMethod " +
                "[Name="    + m_methodName +
                 ", Type="  + m_methodType +
                 ", Timeout=" + m_Timeout + "]";
    }

}
