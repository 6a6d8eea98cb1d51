package COM.TIBCO.hawk.config.rbengine.rulebase.util;

/**
 * An alert message sent at high level.
 */
public class AlertHigh extends AlertMessage
{
    public AlertHigh( String msg )
    {
        super( msg );
    }

    public String toString()
    {
        // The level name wraps the message, so the level shows in the text.
        return "AlertHigh{" + getMessage() + "}";
    }
}
