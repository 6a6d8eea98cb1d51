/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Thrown by Rendezvous calls; error holds the status code, internal an underlying cause.
 */
public class TibrvException extends Exception
{
    public int		error;
    /**
     * Set only by the three-argument constructor, which also passes it to Exception as the cause.
     */
    public Throwable	internal;

    public TibrvException(int error)
    {
	super(TibrvStatus.getText(error));
	this.error = error;
    }

    public TibrvException(String message, int error)
    {
	super(message);
	this.error = error;
    }

    public TibrvException(String message, int error, Throwable internal)
    {
	super(message, internal);
	this.error = error;
	this.internal = internal;
    }
}
