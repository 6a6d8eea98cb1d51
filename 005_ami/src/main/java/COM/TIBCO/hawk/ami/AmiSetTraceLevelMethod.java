package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.exception.HawkException;

//
// Class AmiMethod setTraceLevel
//
class AmiSetTraceLevelMethod extends AmiTraceLevelMethod
{
	/**
	 * Stores the name of the method.
	 */
	public static final String NAME = "setTraceLevel"; 
	
	/**
	 * Stores the help of the method.
	 */
	public static final String HELP = "Sets the trace level settings";
	
	/**
	 * Constructs the setTraceLevel method for the specified trace.
	 *
	 * @param trace		The trace to record the trace level.
	 */
	protected AmiSetTraceLevelMethod(AmiTraceInterface trace)
	{
		super(trace, NAME, HELP, AmiConstants.METHOD_TYPE_ACTION);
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
	 * Returns a list of argument, trace level.
	 *
	 * @return The list of arguments, trace level, for this method.
	 */
	public AmiParameterList getArguments()
	{
		AmiParameterList args = this.getTraceLevelParameterList();
		
		return (args);
	}

	/**
	 * Returns a list of return values.
	 *
	 * @return The list of return values produced by this method.
	 */
	public AmiParameterList getReturns()
	{
		AmiParameterList rets = this.getTraceLevelParameterList();
		
		return (rets);
	}

	/**
	 * When AMI client invokes this AMI method, this method dispatches the
	 * method to invoke the method.
	 *
	 * @param args List of arguments that apply to this method.
	 * @return The return values from calling this method.
	 */
	public AmiParameterList onInvoke(AmiParameterList args) throws AmiException
	{
		AmiParameterList rets = null;
		
		this._checkAndSetTraceCodeParameterList(args);
		
		rets = this.getInvocationReturns();
		
		return (rets);
	}
	
	private void _checkAndSetTraceCodeParameterList(AmiParameterList args) 
		throws AmiException
	{
		int code = 0;
		
		// Each argument controls one trace bit: 1, 2, 4, ...
		for (int i = 0; i < args.size(); i++)
		{
			// Argument i controls bit 2^i. For four arguments the codes are 1, 2, 4, 8, so the
			// argument order must match the trace bit order.
			code = ((code == 0) ? 1 : code * 2);
			this._checkAndSetTraceCode((AmiParameter)args.elementAt(i), code);
		}
	}
	
	private void _checkAndSetTraceCode(AmiParameter param, int code) 
		throws AmiException
	{
		AmiTraceInterface trace = this.m_trace;
		// Each value must be a String; "Current" leaves that bit unchanged.
		String onOrOff = (String)param.getValue();
		int currLevel = 0;
		
		try 
		{
			if (!(onOrOff.equals("Current")))
			{
				currLevel = trace.getLevel();	
				
				if (onOrOff.equals("On"))
				{
					currLevel |= code;	
				}
				else
				{
					// Any value other than "On" or "Current" clears the bit.
					currLevel &= ~code;		
				}
				
				// The level is read and written once per changed argument, not once for the whole
				// list.
				trace.setLevel(currLevel);
			}
		}
		catch (HawkException he)
		{
			// HawkException from the trace is rethrown as AmiException.
			throw new AmiException(he);
		}
	}
}
