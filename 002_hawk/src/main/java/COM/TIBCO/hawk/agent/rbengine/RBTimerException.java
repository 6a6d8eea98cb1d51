package COM.TIBCO.hawk.agent.rbengine;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Wrapper class to throw any exceptions in the creation
 * of a timer
 */
class RBTimerException extends Exception
{
    public static String CNAME = RBTimerException.class.getName();
    /**
     * Null when built from a message alone. It is not registered as the standard cause, so chained
     * output from Throwable does not include it.
     */
    public Throwable internal;

    RBTimerException(String s)
    {
	super(s);
    }

    RBTimerException(Throwable t)
    {
	// The message is the nested exception's toString, so toString below repeats that text after ",
	// internal:".
	super(t.toString());
	this.internal = t;
    }

    RBTimerException(String s, Throwable t)
    {
	super(s);
	this.internal = t;
    }

    /**
     * Overridden to get the internal nested
     * timer exception.
     */
    public String toString()
    {
	String s = super.toString();
	if(internal != null)
	{
	    return s + ", internal:" + internal.toString();
	}
	else return s;
    }

    /**
     * Overridden so we can print the stack traces of
     * both this exception and the internal nested one.
     */
    public void printStackTrace()
    {
	super.printStackTrace();
	// Prints two separate traces, this one first, because the nested exception is not a standard
	// cause.
	if(internal != null) internal.printStackTrace();
    }

    /**
     * Overridden so we can print the stack traces of
     * this exception and the internal nested one.
     */
    public void printStackTrace(PrintStream s)
    {
	super.printStackTrace(s);
	if(internal != null) internal.printStackTrace(s);
    }
	
    /**
     * Overridden so we can print the stack traces of
     * this exception and the internal nested one.
     */
    public void printStackTrace(PrintWriter w)
    {
	super.printStackTrace(w);
	if(internal != null) internal.printStackTrace(w);
    }
}
