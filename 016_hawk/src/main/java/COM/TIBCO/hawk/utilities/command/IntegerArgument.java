package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/** Argument which expects an integer value to be associated with a particular
  * parameter switch.
  */  
public class IntegerArgument extends Argument
{
    /** Constructs an <code>IntegerArgument</code> instance.
      *
      * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelp The help description of this argument.
      */
	public IntegerArgument(String inTitle, String inDefault, String inHelp)
	{
		super("integer", inTitle, inDefault, inHelp);
	}
	
    /** Constructs an <code>IntegerArgument</code> instance.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelpID Resource ID of the help description for this argument.
      */
	public IntegerArgument(ResourceBundle inResource, String inTitle, String inDefault, int inHelpID)
	{
		super(inResource, "integer", inTitle, inDefault, inHelpID);
	}
 

    /** Checks whether the string representation is a valid integer.
	  *	
      * @param inValue The value in string form to evaluate.
      * @return <code>true</code> IFF the value represents a valid integer.
      */	
	public boolean validate(String inValue)
	{
		// Values out of int range, such as "3000000000", fail validation because Integer parsing
		// rejects them.
		boolean bResult = true;

		try
		{
			// The result is thrown away; only whether parsing throws matters.
			new Integer(inValue);
		}
		catch (NumberFormatException e)
		{
			bResult = false;
		}
		
		return bResult;
	}
	
    /** If the value represents a valid integer it converts into an 
	  * <code>Integer</code> class.
	  *	
      * @param inValue The value in string form to evaluate.
      * @return The associated <code>Integer</code> class.
      */	
	public Object assign(String inValue)
	{
		// Unvalidated input throws NumberFormatException instead of returning a value.
		return new Integer(inValue);
	}

}
