package COM.TIBCO.hawk.ami;

/**
 * An extendable implementation of the AmiMethodInterface interface.
 * Users MUST extend this class to create new AMI method definitions.
 * @see AmiMethodInterface
 */
public abstract class AmiMethod implements AmiMethodInterface {
   /**
    * @see AmiMethodInterface#setSession(AmiSession)
    */
   protected AmiSession   m_ami = null;      
   /**
    * @see AmiMethodInterface#getName()
    */
   protected String  m_methodName = null;
   /**
    * @see AmiMethodInterface#getHelp()
    */
   protected String  m_methodHelp = null;
   /**
    * @see AmiMethodInterface#getType()
    */
   protected AmiMethodType  m_methodType = null;   
   /**
    * @see AmiMethodInterface#getIndexName()
    */
   protected java.lang.String[] m_indexName;    
   /**
    * @see AmiMethodInterface#getTimeout()
    */
   protected int m_Timeout;
    
    public AmiMethod(java.lang.String name, java.lang.String help
                     , AmiMethodType type)
    {   
        // With no timeout given, AmiConstants.METHOD_TIMEOUT (10000) is used.
        _init(name, help, type, AmiConstants.METHOD_TIMEOUT, null);
    }

    public AmiMethod(java.lang.String name, java.lang.String help
                        , AmiMethodType type
                        , int timeout)
    {   
        _init(name, help, type, timeout, null);
    }
    
    public AmiMethod(java.lang.String name, java.lang.String help
                        , AmiMethodType type
                        , java.lang.String indexName)
    {   
        // A null name still yields a one-element array holding null.
        java.lang.String[] idxNames = new java.lang.String[1];
        idxNames[0] = indexName;
        _init(name, help, type, AmiConstants.METHOD_TIMEOUT, idxNames);
    }
    
    public AmiMethod(java.lang.String name, java.lang.String help
                        , AmiMethodType type 
                        , int timeout
                        , java.lang.String indexName)
    {   
        java.lang.String[] idxNames = new java.lang.String[1];
        idxNames[0] = indexName;
        _init(name, help, type, timeout, idxNames);
    }
    
    public AmiMethod(java.lang.String name, java.lang.String help
                        , AmiMethodType type
                        , java.lang.String[] indexName)
    {   
        _init(name, help, type, AmiConstants.METHOD_TIMEOUT, indexName);
    }

    public AmiMethod(java.lang.String name, java.lang.String help
                            , AmiMethodType type
                            , int timeout
                            , java.lang.String [] indexName)
    {   
        _init(name, help, type, timeout, indexName);
    }

    /**
     * @see AmiMethodInterface#setSession(AmiSession)
     */
    public final void    setSession(AmiSession ami)
        throws AmiException
    {
        // A method can belong to only one session. A second call throws 5001, even with the same
        // session.
        if ( m_ami != null ) {
            throw new AmiException(5001, "AmiMethod [" + m_methodName + "]" + " is already managed by AmiSession [" + m_ami.getName() + "]" );            
        }
        m_ami = ami;
    }
    
    /**
     * Set the index name
     */
    public void setIndexName(java.lang.String indexName)
    {
        m_indexName = new java.lang.String[1];
        m_indexName[0] = indexName;
    }
    
    /**
     * Set the index name
     */
    public void setIndexName(java.lang.String[] indexName)
    {
        // The array is stored as given, so later changes by the caller show through here.
        m_indexName = indexName;
    }
    
    
    /**
     * @see AmiMethodInterface#getSession
     */
    public final AmiSession getSession()
    {
        return m_ami;
    }
    
    /**
     * @see AmiMethodInterface#getName()
     */
    public final java.lang.String    getName()
    {
        return m_methodName;
    }
    
    /**
     * @see AmiMethodInterface#getHelp()
     */
    public final java.lang.String    getHelp()
    {
        return m_methodHelp;
    }
    
    /**
     * @see AmiMethodInterface#getType()
     */
    public final AmiMethodType    getType()
    {
        return m_methodType;
    }
    
    /**
     * @see AmiMethodInterface#getTimeout()
     */
    public int getTimeout()
    {
        return m_Timeout;
    }
    
    /**
     * @see AmiMethodInterface#equals(AmiMethodInterface)
     */
    public boolean equals(AmiMethodInterface   method)
    {
        boolean   theSame = false;
        
        if ( getName().equals(method.getName()) ) {
            theSame = true;
        }
        else {
            theSame = false;
        }
        
        return theSame;
    }
    
    /**
     * @see AmiMethodInterface#getIndexName
     */
    public java.lang.String[]   getIndexName()
    {
        return m_indexName;
    }
    
	/**
	 * Abstract method that must implement to return arguments passed to the
	 * corresponding AMI method routine.
	 * @see AmiMethodInterface#getReturns
	 */	
	abstract public AmiParameterList getArguments();

	/**
	 * Abstract method that must implement to return the
	 * arguments returned by the corresponding AMI method routine.
	 * @see AmiMethodInterface#getArguments
	 */
	abstract public AmiParameterList getReturns();

	/**
	 * Abstract method that must implement to define the code run
	 * when the AMI method is executed.  A list of parameters is passed
	 * into this method, and it returns a list of parameters back to
	 * the AMI manager.
	 * @see AmiMethodInterface#onInvoke(AmiParameterList)
	 * @param parameter Set of arguments passed into this method
	 * @return List of parameters passed back to the AMI manager
	 * @throws Exception
	 */
	abstract public AmiParameterList onInvoke(AmiParameterList   parameter) 
            throws Exception;
    
	
	
    private void _init(java.lang.String name, java.lang.String help
                             , AmiMethodType type
                             , int timeout
                             , java.lang.String[] indexName)
    {
        // The session starts null so that setSession succeeds exactly once.
        m_ami = null;
        m_methodName = name;
        m_methodHelp = help;
        m_methodType = type;
        // Zero or negative timeouts fall back to the default. For example, 0 or -5 both become
        // 10000.
        if ( timeout > 0 ) {
            m_Timeout = timeout;
        }
        else {
            m_Timeout = AmiConstants.METHOD_TIMEOUT;
        }
		m_indexName = indexName;
    }  
}
