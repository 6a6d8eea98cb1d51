package COM.TIBCO.hawk.config.rbengine.rulebase.util;

/**
 * A notification message, the level below every alert.
 */
public class Notification extends AlertMessage
{
    public Notification( String msg )
    {
        super( msg );
    }

    public String toString()
    {
        // The class name wraps the message, so the kind shows in the text.
        return "Notification{" + getMessage() + "}";
    }
}
