package COM.TIBCO.hawk.utilities.command;

import COM.TIBCO.hawk.utilities.exception.HawkException;

/** Exception thrown when an error occurs during command parsing.
  *
  * @see Command#parse
  */
public class CommandException extends HawkException
{
    /** Constructor.
      */
	public CommandException(int inExceptionId, String inExceptionMessage)
	{
		// Both the numeric ID and the message are passed up unchanged to the base exception.
		super(inExceptionId, inExceptionMessage);
	}   
}
