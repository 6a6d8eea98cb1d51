package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/** Defines a command line parameter and the associated rules and operations.
  */  
  
public class Parameter
{
    /** Constant which indicates the absence of an upper limit.
      */
	public static final int ZERO_OR_MORE = -1;
    /** Constant which indicates a minimal requirement of at least one pair of 
	  * of parameter type/value.
      */
	public static final int ONE_OR_MORE = -2;
		
	/** Used to indicate that parameter is required.
	  */	
	public static final boolean REQUIRED = true;
	/** Used to indicate that parameter is optional.
	  */		
	public static final boolean OPTIONAL = false;
	
    /** Returns the primary identifier for the option.
      *
      * @return The primary identifier for the option.
      */
	public String getKey()
	{
		// Assumes at least one ID was supplied; an empty array throws here.
		return mIds[0];
	}
	
    /** Returns the defined identifiers for this parameter. This is in the form
	  * of an array of strings with the first element representing the ID used
	  * as the primary identifier.
      *
      * @return The defined identifiers for this parameter.
      */
	public String[] getIds()
	{
		return mIds;
	}
	
    /** Returns whether the parameter is required.
      *
      * @return Whether the parameter is required.
      */
	public boolean isRequired()
	{
		return mRequired;
	}

	/** Returns the number of times the parameter type accept the same 
	  * combination of parameters.
      *
      * @return The number of times the parameter type accept the same type of 
	  * parameters.
      */
	public int getRepeatCount()
	{
		// A positive value is an exact number of argument sets, zero means no arguments, and
		// negative values are the sentinels above.
		return mRepeatCount;
	}
	
    /** Returns the declared set of arguments associated with this parameter.
      *
      * @return The declared set of arguments associated with this parameter.
      */
	public Argument[] getArgs()
	{
		return mArgs;
	}	

    /** Returns the number of arguments associated with this parameter.
      *
      * @return The number of arguments associated with this parameter.
      */	
	public int getArgCount()
	{
		// A null argument array means no arguments are accepted.
		if (mArgs == null)
			return 0;
		else
			return mArgs.length;
	}
	
	/** Returns results of toString() the output of the primary id.
	  * This is not used for equals.
	  * @return Results of toString() the output of the primary id.
	  */
	public String toString()
	{
		return getKey();
	}
	
	/** Sets the declared set of arguments associated with this parameter.
      *
      * @param inArgs The set of arguments to be associated with this 
	  *	parameter.
      */
	public void setArgs(Argument[] inArgs)
	{
		mArgs = inArgs;
	}

	/** Sets the declared single argument which is associated with this 
	  * parameter. This is a convenience method for the method of the same name
	  * that takes an array.
      *
      * @param inArg The argument to be associated with this parameter.
      */
	public void setArg(Argument inArg)
	{
		// Replaces any earlier arguments; a null argument gives a one-element array holding null,
		// unlike the constructors, which keep null.
		mArgs = new Argument[1];
		mArgs[0] = inArg;
	}
	
	/** Ids to associate with the Parameter, used as tokens on the command line
	  * to select the parameter. The first id is the default.
	  */
	private String[] mIds = null;
	
	/** Indicates whether this parameter REQUIRED by the program. 
	  */
	private boolean mRequired = false;
	
	/** String description of the behavior of this parameter.
	  */	
	private String mHelp = null;
	
	/** Defines whether the defined parameter can be specified more than
	  * once or zero to as many times as allowed.
	  */
	private int mRepeatCount = 0;
	
	/** Describes the arguments which can be associated with
	  * this parameter. A null value indicates that no arguments are
	  * accepted.
	  */
	private Argument[] mArgs = null;
	
	/** Optional ResourceBundle which supports internationalization. */
	private ResourceBundle  mResource = null;
	/** Optional resource ID of help description for the parameter. */
	private int        mHelpID = 0;
	
    /** Constructs an <code>Parameter</code> instance which supports more than
	  * one key.
      *
      * @param inIds The key array (one or more) associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelp The help description of this parameter.
      * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArgs The arguments associated with the parameter.
      */		
	public Parameter(String[] inIds, boolean inRequired, String inHelp,
					 int inRepeatCount, Argument[] inArgs)
	{
		construct(inIds, inRequired, inHelp, inRepeatCount, inArgs);
	}
	
    /** Constructs an <code>Parameter</code> instance which support one key.
      *
      * @param inId The key associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.  
      * @param inHelp The help description of this parameter.
      * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArgs The arguments associated with the parameter.
      */		
	public Parameter(String inId, boolean inRequired, String inHelp,
					 int inRepeatCount, Argument[] inArgs)
	{
		String[] aIds = new String[1];
		aIds[0] = inId;
		construct(aIds, inRequired, inHelp, inRepeatCount, inArgs);
	}

    /** Constructs an <code>Parameter</code> instance which supports more than
	  * one argument.
      *
      * @param inId The key associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelp The help description of this parameter.
      * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArg The arguments associated with the parameter.
      */	
	public Parameter(String inId, boolean inRequired, String inHelp,
					 int inRepeatCount, Argument inArg)
	{
		// The single-argument constructors turn a null argument into a null array, so getArgCount
		// reports 0 instead of 1.
		String[] aIds = new String[1];
		aIds[0] = inId;
		Argument[] aArgs = (Argument[]) null;
		if (inArg != null)
		{
			aArgs = new Argument[1];
			aArgs[0] = inArg;
		}
		construct(aIds, inRequired, inHelp, inRepeatCount, aArgs);	
	}
	
    /** Constructs an <code>Parameter</code> instance which supports more than
	  * one argument and more than one key.
      *
      * @param inIds The key array (one or more) associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelp The help description of this parameter.
      * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArg The arguments associated with the parameter.
      */	
	public Parameter(String[] inIds, boolean inRequired, String inHelp,
					 int inRepeatCount, Argument inArg)
	{
		Argument[] aArgs = (Argument[]) null;
		if (inArg != null)
		{
			aArgs = new Argument[1];
			aArgs[0] = inArg;
		}
		construct(inIds, inRequired, inHelp, inRepeatCount, aArgs);
	}


	/** Sets the attributes of the <code>Parameter</code> instance created in
	  * one of the Constructor s
      *
      * @param inIds The key associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelp The help description of this parameter.
      * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArgs The arguments associated with the parameter.
      */	
	private void construct(String[] inIds, boolean inRequired, 
						   String inHelp, int inRepeatCount, Argument[] inArgs)
	{
		// Arrays are stored as given, so later changes by the caller show through this parameter.
		mIds = inIds;
		mHelp = inHelp;
		mRequired = inRequired;
		mRepeatCount = inRepeatCount;
		mArgs = inArgs;		
	}
	
	/** Constructs an <code>Parameter</code> instance which supports more than
	  * one argument and more than one key.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inIds The key array (one or more) associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelpID Resource ID of the help description for this parameter.
	  * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArgs The arguments associated with the parameter.
      */
	public Parameter(ResourceBundle inResource, String[] inIds, boolean inRequired, int inHelpID,
					 int inRepeatCount, Argument[] inArgs)
	{
		construct(inResource, inIds, inRequired, inHelpID, inRepeatCount, inArgs);
	}
	
	/** Constructs an <code>Parameter</code> instance which support one key.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inId The key associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelpID Resource ID of the help description for this parameter.
	  * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArgs The arguments associated with the parameter.
      */		
	public Parameter(ResourceBundle inResource, String inId, boolean inRequired, int inHelpID,
					 int inRepeatCount, Argument[] inArgs)
	{
		String[] aIds = new String[1];
		aIds[0] = inId;
		construct(inResource, aIds, inRequired, inHelpID, inRepeatCount, inArgs);
	}
	
    /** Constructs an <code>Parameter</code> instance which supports more than
	  * one argument.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inId The key associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelpID Resource ID of the help description for this parameter.
	  * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArg The arguments associated with the parameter.
      */	
	public Parameter(ResourceBundle inResource, String inId, boolean inRequired, int inHelpID,
					 int inRepeatCount, Argument inArg)
	{
		String[] aIds = new String[1];
		aIds[0] = inId;
		Argument[] aArgs = (Argument[]) null;
		if (inArg != null)
		{
			aArgs = new Argument[1];
			aArgs[0] = inArg;
		}
		construct(inResource, aIds, inRequired, inHelpID, inRepeatCount, aArgs);	
	}
	
    /** Constructs an <code>Parameter</code> instance which supports more than
	  * one argument and more than one key.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inIds The key array (one or more) associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelpID Resource ID of the help description for this parameter.
	  * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArg The arguments associated with the parameter.
      */	
	public Parameter(ResourceBundle inResource, String[] inIds, boolean inRequired, int inHelpID,
					 int inRepeatCount, Argument inArg)
	{
		Argument[] aArgs = (Argument[]) null;
		if (inArg != null)
		{
			aArgs = new Argument[1];
			aArgs[0] = inArg;
		}
		construct(inResource, inIds, inRequired, inHelpID, inRepeatCount, aArgs);
	}


	/** Sets the attributes of the <code>Parameter</code> instance created in
	  * one of the Constructor s
	  *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inIds The key associated with the parameter.
      * @param inRequired Indicates whether the parameter is required for
      * processing to continue to completion.      
      * @param inHelpID Resource ID of the help description for this parameter.
	  * @param inRepeatCount Indicates whether the parameter can be repeatedly
      * used.
      * @param inArgs The arguments associated with the parameter.
      */	
	private void construct(ResourceBundle inResource, String[] inIds, boolean inRequired,
						   int inHelpID, int inRepeatCount, Argument[] inArgs)
	{
		// Setting a bundle makes getHelp read the resource by ID instead of literal text.
		mResource = inResource;
		mIds = inIds;
		mHelpID = inHelpID;
		mRequired = inRequired;
		mRepeatCount = inRepeatCount;
		mArgs = inArgs;		
	}
	
	
	/** Returns a string describing the use of this parameter.
	  * @return A string describing the use of this parameter.
	  */
	public String getHelp()
	{
		// The lookup key is the help ID as decimal text; a missing key throws from the bundle.
		if (mResource != null)
			return mResource.getString(Integer.toString(mHelpID));
		return mHelp;
	}
	
	/** Returns the identifiers of this parameter joined into one string.
	  * @param inSeparator Token to separate IDs within the ID string.
	  * @return The identifiers of this parameter separated by <code>inSeparator</code>.
	  */
	public String getIdString(String inSeparator)
	{
		// With IDs {"-a","-alpha"} and separator "|" this gives "-a|-alpha"; an empty ID array
		// throws.
		StringBuffer aResult = new StringBuffer(mIds[0]);
		for (int i = 1; i < mIds.length; i++)
		{
			aResult.append(inSeparator).append(mIds[i]);
		}
		return aResult.toString();
	}
	
	/** Indicates whether this object and another share an identifier
	  * (compared case-insensitively).
	  * @param inObject The object to compare.
	  */
	public boolean equals(Object inObject)
	{
		// Any shared ID counts as equal, ignoring case, so "-File" equals a parameter with IDs
		// {"-f","-file"}; this equality is not transitive.
		String[] aIds = (String[]) null;
		boolean  bResult = false;
		
		// A non-Parameter is compared by its toString, so a plain String ID can be matched
		// directly; a null argument throws.
		if (inObject instanceof Parameter)
			aIds = ((Parameter) inObject).getIds();
		else
		{
			aIds = new String[1];
			aIds[0] = inObject.toString();
		}
		
		// hashCode is not overridden, so hash-based collections cannot rely on this equality.
		for (int i = 0; i < mIds.length; i++)
		{
			for (int j = 0; j < aIds.length; j++)
				if (mIds[i].equalsIgnoreCase(aIds[j]))
				{			
					bResult = true;
					return bResult;
				}
		}
		
		return bResult;
	}
}
