package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/**
 * Expects a long or Long value.
 *
 */
public class LongArgument extends Argument
  {

  /**
   * Constructor with explicit help text; the type name passed up is "long".
   */
  public LongArgument(String inTitle, String inDefault, String inHelp)
    {
    super("long", inTitle, inDefault, inHelp);
    }

  /**
   * Constructor with help text looked up from the resource bundle by inHelpID.
   */
  public LongArgument(ResourceBundle inResource, String inTitle, String inDefault, int inHelpID)
    {
    super(inResource, "long", inTitle, inDefault, inHelpID);
    }

  /**
   * Check whether specified string is a valid representation of a long type.
   * @return boolean true if specified string is valid; false otherwise.
   */
  public boolean validate(String inValue)
    {
    // Parsing happens only to see whether the Long constructor throws. A value past the long
    // range, or a decimal such as "1.5", returns false.
    boolean bResult = true;
    try
      {
      new Long(inValue);
      }
    catch (NumberFormatException caughtException)
      {
      bResult = false;
      }
    return bResult;
    }

  /**
   * Create a Long argument and assign it using the specified string.
   * @return Object of Long type containing value represented by inValue.
   */
  public Object assign(String inValue)
    {
    // Uses the same parse as validate, so a string that passed validate will not throw here.
    return new Long(inValue);
    }
  }/*end class*/
