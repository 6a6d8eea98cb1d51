package COM.TIBCO.hawk.ami;

// 
// Class AmiMethod setMaxThreads
//
class AmiSetMaxThreadsMethod extends AmiMaxThreadsMethod
{
	/**
	 * Stores the name of the method.
	 */
	public static final String NAME = "setMaxThreads"; 
	/**
	 * Stores the help of the method.
	 */
	public static final String HELP = "Sets the maximum number of threads for this session";
	
	/**
	 * Constructs the setMaxThreads method for the specified AMI session.
	 *
	 * @param ami The AMI session for this method.
	 */
	protected AmiSetMaxThreadsMethod(AmiSession ami)
	{
		super(ami, NAME, HELP, AmiConstants.METHOD_TYPE_ACTION);
	}
	
	/**
	 * Method name key.
	 * @return null; this method has no index.
	 */
	public String[] getIndexName()
	{
		return (null);
	}

	/**
	 * Returns a list of arguments for this method.
	 *
	 * @return The list of arguments for this method.
	 */
	public AmiParameterList getArguments()
	{
		AmiParameterList rets = new AmiParameterList();
		AmiParameter maxThreads = null;

		// These choices match the range setMaxThreads accepts (1 to MAX_MAX_THREADS). Update both
		// together.
		int[] threadsChoice = new int[]{1,2,3,4,5,6,7,8,9};
		maxThreads = new AmiParameter("Maximum Threads",
									 "The maximum number of AMI invocation handling thread",
									 1);
		maxThreads.setLegalChoices(threadsChoice);
		
		rets.addElement(maxThreads);
		return rets;
	}

	/**
	 * Returns a list of return values produced by this method.
	 *
	 * @return The list of return values produced by this method.
	 */
	public AmiParameterList getReturns()
	{
		AmiParameterList rets = this.getMaxThreadsParameterList();
		
		return (rets);
	}

	/**
	 * When AMI client invokes this AMI method, this method dispatches the
	 * method to invoke the method.
	 *
	 * @param args List of arguments that apply to this method.
	 * @return The return values from calling this method.
	 * @throws AmiException General invocation failure.
	 */
	public AmiParameterList onInvoke(AmiParameterList args) throws AmiException
	{
		AmiParameterList rets = null;
		
		// The first argument must be an Integer. An out-of-range value fails with error 4 from
		// setMaxThreads.
		Integer n =  (Integer)((AmiParameter)args.elementAt(0)).getValue();
		
		m_ami.setMaxThreads(n.intValue());

		rets = this.getInvocationReturns();
		
		return (rets);
	}
}
