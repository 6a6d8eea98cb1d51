package com.tibco.hawk.monitoring.common;

/** The <code>MonitoringException</code> is thrown by the MonitoringManagement API
 * and the MonitoringConfiguration API.
 */
public class MonitoringException extends Exception 
{
    /**
     * Creates a default <code>MonitoringException</code>
     */
    public MonitoringException() {
        // Gives getError a non-null message when no reason is supplied.
        super("Unknown Exception");
    }

    /** Creates a <code>MonitoringException</code> with a specified
     * reason that caused the exception. 
     * @param mtx The textual reason describing the error */
    public MonitoringException(String mtx) {
        super(mtx);
    }

    /** Creates MonitoringException with the specified 
     * Exception, as the cause.
     * @param e Exception that caused the MonitoringException. */
    public MonitoringException(Exception e) {
        // Keeps the wrapped exception as the cause, so its stack trace is kept.
        super(e);
    }

    /**
     * Returns the error message string of this
     * <code>MonitoringException</code> instance.
     * @return    the error message string of this
     *            <code>MonitoringException</code> instance.
     */
    public String getError() {
        // Same text as getMessage.
        return super.getMessage();
    }

}
