package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/** Describes an argument for a {@link Parameter} whose type is <i>double</i>.
  */
public class DoubleArgument extends Argument
{
    /** Constructs an <code>DoubleArgument</code> instance.
      *
      * @param inTitle The title for the argument.
      * @param inDefault The default string value for the argument.
      * @param inHelp The help description of this argument.
      */
	public DoubleArgument(String inTitle, String inDefault, String inHelp)
	{
		super("double", inTitle, inDefault, inHelp);
	}
	
    /** Constructs an <code>DoubleArgument</code> instance.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inTitle The title for the argument.
      * @param inDefault The default string value for the argument.
      * @param inHelpID Resource ID of the help description for this argument.
      */
	public DoubleArgument(ResourceBundle inResource, String inTitle, String inDefault, int inHelpID)
	{
		super(inResource, "double", inTitle, inDefault, inHelpID);
	}
 
    /** Checks whether this is a valid double.
      *
      * @param inValue The value to validate.
      *
      * @return <code>true</code> if this value can be converted into a double
      * and <code>false</code> if not.
      */
	public boolean validate(String inValue)
	{
		// Only a NumberFormatException counts as invalid; a null value throws a different
		// exception and is not caught here.
		boolean bResult = true;
		try
		{
			// The constructed object is discarded; it is built only to see if parsing throws.
			new Double(inValue);
		}
		catch (NumberFormatException e)
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	/** Converts a string representation of a number into a <code>Double</code>
	  * class.
	  *	
      * @param inValue The value in string form to evaluate.
      * @return The associated <code>Double</code> class.
      */	
	public Object assign(String inValue)
	{
		// Assumes the value already passed validate; an invalid value throws NumberFormatException
		// here.
		return new Double(inValue);
	}

}
