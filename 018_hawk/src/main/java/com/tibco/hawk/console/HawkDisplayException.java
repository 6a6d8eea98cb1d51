package com.tibco.hawk.console;

/**
 * Thrown when an exception occurs in the display of the Viewers
 */

public class HawkDisplayException
    extends Exception
{
    /**
     * Creates unknown exception type
     */
    public HawkDisplayException()
    {
        // Without an argument the message is "Unknown Exception".
        super("Unknown Exception");
    }

    /**
     * Creates HawkDisplayException
     * @param err exception text
     */
    public HawkDisplayException(String err)
    {
        super(err);
    }

    /**
     * Creates a new HawkDisplayException object from an Exception object
     *
     * @param e - Exception object
     */
    public HawkDisplayException(Exception e)
    {
        super(e);
    }

    /**
     * This returns the same message as getMessage.
     */
    public String getError()
    {
        return (super.getMessage());
    }
}
