package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/**
 * Expects an integer or Integer value.
 *
 */
public class IntegerArgument extends Argument
  {
  /**
   * Constructor with explicit help text.
   */
  public IntegerArgument(String inTitle, String inDefault, String inHelp)
    {
    super("integer", inTitle, inDefault, inHelp);
    }

  /**
   * Constructor with help text determined from resource bundle.
   */
  public IntegerArgument(ResourceBundle inResource, String inTitle, String inDefault, int inHelpID)
    {
    super(inResource, "integer", inTitle, inDefault, inHelpID);
    }

  /**
   * Check whether specified string is a valid representation of an integer type.
   * @return boolean true if specified string is valid; false otherwise.
   */
  public boolean validate(String inValue)
    {
    // Parsing happens only to see whether the Integer constructor throws. Values outside the int
    // range, such as "2147483648", fail as NumberFormatException and so return false.
    boolean bResult = true;
    try
      {
      new Integer(inValue);
      }
    catch (NumberFormatException caughtException)
      {
      bResult = false;
      }
    return bResult;
    }

  /**
   * Create an Integer argument and assign it using the specified string.
   * @return Object of Integer type containing value represented by inValue.
   */
  public Object assign(String inValue)
    {
    // Uses the same parse as validate, so a string that passed validate will not throw here.
    return new Integer(inValue);
    }
  }/*end class*/
