package COM.TIBCO.hawk.config.rbengine.rulebase.util;

/**
 * An alert message sent at low level.
 */
public class AlertLow extends AlertMessage
{
    public AlertLow( String msg )
    {
        super( msg );
    }

    public String toString()
    {
        // The level name wraps the message, so the level shows in the text.
        return "AlertLow{" + getMessage() + "}";
    }
}
