package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/** Argument which expects a long value to be associated with a particular
  * parameter switch.
  */  
  
public class LongArgument extends Argument
{
    /** Constructs an <code>LongArgument</code> instance.
      *
	  * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelp The help description of this argument.
      */
	public LongArgument(String inTitle,	String inDefault, String inHelp)
	{
		super("long", inTitle, inDefault, inHelp);
	}
	
    /** Constructs an <code>LongArgument</code> instance.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelpID Resource ID of the help description for this argument.
      */
	public LongArgument(ResourceBundle inResource, String inTitle,
						String inDefault, int inHelpID)
	{
		super(inResource, "long", inTitle, inDefault, inHelpID);
	}
 

    /** Checks whether the string representation is a valid long.
	  *	
      * @param inValue The value in string form to evaluate.
      * @return <code>true</code> IFF the value represents a valid long.
      */	
	public boolean validate(String inValue)
	{
		// Any value within the 64-bit signed range passes; "9223372036854775808" fails.
		boolean bResult = true;
		
		try
		{
			// The result is discarded; only whether parsing throws matters.
			new Long(inValue);
		}
		catch (NumberFormatException e)
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	/** If the value represents a valid long it converts into an 
	  * <code>Long</code> class.
	  *	
      * @param inValue The value in string form to evaluate.
      * @return The associated <code>Long</code> class.
      */	
	public Object assign(String inValue)
	{
		// Expects validated input; otherwise NumberFormatException propagates.
		return new Long(inValue);
	}

}
