package COM.TIBCO.hawk.config.rbengine.rulebase.util;

/**
 * An alert message sent at medium level.
 */
public class AlertMedium extends AlertMessage
{
    public AlertMedium( String msg )
    {
        super( msg );
    }

    public String toString()
    {
        // The level name wraps the message, so the level shows in the text.
        return "AlertMedium{" + getMessage() + "}";
    }
}
