package COM.TIBCO.hawk.utilities.resources;

/**
 * Defines the error Codes associated with the COM.TIBCO.hawk.utilities 
 * resource package.
 * These <i>int</i> values are the keys to user-friendly exception strings.
 *
 * @see COM.TIBCO.hawk.utilities.resources
 *
 */

public class ResourceErrors {
    
    // Generic resource messages

    public static final int RESOURCE_FAILURE = 2001;
}
