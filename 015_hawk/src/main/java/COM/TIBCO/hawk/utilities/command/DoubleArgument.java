package COM.TIBCO.hawk.utilities.command;

import java.util.ResourceBundle;

/**
* An Argument subclass that accepts double values.
*
*/
public class DoubleArgument extends Argument
  {
  /**
   * Constructor with explicit help text.
   */
  public DoubleArgument(String inTitle, String inDefault, String inHelp)
    {
    super("double", inTitle, inDefault, inHelp);
    }

  /**
   * Constructor with help text determined from resource bundle.
   */
  public DoubleArgument(ResourceBundle inResource, String inTitle, String inDefault, int inHelpID)
    {
    super(inResource, "double", inTitle, inDefault, inHelpID);
    }

  /**
   * Check whether specified string is a valid representation of a double type.
   * @return boolean true if specified string is valid; false otherwise.
   */
  public boolean validate(String inValue)
    {
    // Parsing happens only to see whether the Double constructor throws; the parsed value is
    // discarded. A null inValue raises NullPointerException, which is not caught here.
    boolean bResult = true;
    try
      {
      new Double(inValue);
      }
    catch (NumberFormatException caughtException)
      {
      bResult = false;
      }
    return bResult;
    }

  /**
   * Create a Double argument and assign it using the specified string.
   * @return Object of Double type containing value represented by inValue.
   */
  public Object assign(String inValue)
    {
    // Uses the same parse as validate, so a string that passed validate will not throw here.
    return new Double(inValue);
    }
  }/*end class*/
