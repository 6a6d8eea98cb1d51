package COM.TIBCO.hawk.console.configuration;

/**
 * Thrown when a HawkConfigObject cannot be read, written or built.
 * It carries only a message.
 */
public class HawkConfigObjectException extends Exception
{
    /**
     * Carries only a message. No cause can be attached.
     */
    public HawkConfigObjectException(String s)
    {
        super(s);
    }
}
