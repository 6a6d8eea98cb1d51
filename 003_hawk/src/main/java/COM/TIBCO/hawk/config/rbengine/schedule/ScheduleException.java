package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;

/**
 * Exception thrown by the schedule classes
 * this may also encapsulates an Exception.
 */
public class ScheduleException extends RBEConfigObjectException
{
    /**
     * Construct an Exception for the schedule classes
     *
     * @param s detailed information of the Exception
     */
    public ScheduleException( String s )
    {
        super( s );
    }

    /**
     * Encapsulate an exception within the ScheduleException
     *
     * @param e the Exception to be encapsulated
     */
    public ScheduleException( Exception e )
    {
        // Lets a lower-level exception pass out as a ScheduleException, so callers need to handle
        // only one type.
        super( e );
    }
}
