package com.tibco.hawk.mar;

public class MonitorArchiveException extends RuntimeException {

	/**
	 * Holds the underlying cause; the message passed to super is kept separately from it.
	 */
	private Exception e;

	/**
	 * Constructor for MonitorArchiveException when exception from another
	 * exception is raised
	 * 
	 * @param s
	 *            Message describing the error
	 * @param e
	 *            the previous exception that resulted to this exception
	 */
	public MonitorArchiveException(String s, Exception e) {
		super(s);
		this.e = e;
	}

	/**
	 * Returns the error message from the previous exception.
	 */
	public String getActualMessage() {
		// Throws NullPointerException if the wrapped exception was given as null.
		return e.getMessage();
	}

	/**
	 * Prints this trace first and then the wrapped cause's trace, since the cause is not chained
	 * through super.
	 */
	public void printStackTrace() {
		super.printStackTrace();
		e.printStackTrace();
	}
}
