package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/** Argument which expects a string value to be associated with a particular
  * parameter switch.
  */

public class StringArgument extends Argument
{
    /** Constructs an <code>StringArgument</code> instance.
      *
      * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelp The help description of this argument.
      */
	public StringArgument(String inTitle, String inDefault, String inHelp)
	{
		super("string", inTitle, inDefault, inHelp);
	}
	
    /** Constructs an <code>StringArgument</code> instance.
      *
      * @param inResource An optional ResourceBundle to support internationalizing
      * text.
      * @param inTitle The title for the argument.
      * @param inDefault The default value for the argument.
      * @param inHelpID Resource ID of the help description for this argument.
      */
	public StringArgument(ResourceBundle inResource, String inTitle, String inDefault, int inHelpID)
	{
		super(inResource, "string", inTitle, inDefault, inHelpID);
	}
 
    /** Always returns true.
	  *	
      * @param inValue Ordinarily the value to evaluate. It is not evaluated.
      * @return Always returns true.
      */
	public boolean validate(String inValue)
	{
		// Every string is accepted, including empty strings.
		return true;
	}
	
    /** Returns the argument, <code>inValue</code>, without change.
	  *	
      * @param inValue The value to return.
      * @return The <code>inValue</code>.
      */	
	public Object assign(String inValue)
	{
		// The value is returned as given, with no trimming or conversion.
		return inValue;
	}

}
