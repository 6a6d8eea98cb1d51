package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/** Argument which validates the associated value against a list
  * of discrete values.
  */  
public class ListArgument extends Argument
{
	/** The list of valid values. */
	private String[] mValidValues = null;
	/** This indicates whether the validates operation should employ a 
	  * case sensitive approach. */
	private boolean mCaseSensitive = false;

	/** Constructs an <code>ListArgument</code> instance.
      *
      * @param inValueList An array of valid values.
      * @param inCaseSensitive Define whether the validation should be 
	  * case sensitive.
      * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelp The help description of this argument.
      */
	public ListArgument(String[] inValueList, boolean inCaseSensitive,
						String inTitle, String inDefault, String inHelp)
	{
		// Reports its type as "string", so messages and help show it like a plain string argument.
		super("string", inTitle, inDefault, inHelp);
		mValidValues = inValueList;
	    mCaseSensitive = inCaseSensitive;
	}

	/** Constructs an <code>ListArgument</code> instance.
      *
      * @param inValueList An array of valid values.
      * @param inCaseSensitive Define whether the validation should be 
	  * case sensitive.
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelpID Resource ID of the help description for this argument.
      */
	public ListArgument(String[] inValueList, boolean inCaseSensitive, 
						ResourceBundle inResource, String inTitle, 
						String inDefault, int inHelpID)
	{
		super(inResource, "string", inTitle, inDefault, inHelpID);
		mValidValues = inValueList;
	    mCaseSensitive = inCaseSensitive;
	}

	/** Checks whether the value is one of the valid values. If no list of
	  * valid values is defined, every value is accepted.
	  *	
      * @param inValue The value in string form to evaluate.
      * @return <code>true</code> IFF the value matches one of the valid values.
      */	
	public boolean validate(String inValue)
	{
		boolean bResult = true;

		// A null list accepts every value, but an empty list rejects every value because the
		// result starts false.
		if (mValidValues != null)
		{
			bResult = false;
			
			for (int i = 0; i < mValidValues.length; i++)
			{
				// Null entries are skipped and never match.
				if (mValidValues[i] != null)
					{
					if (mCaseSensitive)
						bResult = inValue.equals(mValidValues[i]);
					else
						bResult = inValue.equalsIgnoreCase(mValidValues[i]);
					// Stops at the first match; later entries cannot reset the result to false.
					if (bResult)
						break;
					}
			}
		}
		
		return bResult;
	}
	
	/** Returns the already validated value without change.
	  *	
      * @param inValue The value in string form to evaluate.
      * @return The <code>inValue</code>.
      */	
	public Object assign(String inValue)
	{
		// Returns the value exactly as typed, even when matched case-insensitively, so callers see
		// the user's casing.
		return inValue;
	}

}
