/*
 * Carries only a message string as a checked exception for loader failures.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.utilities.exception.HawkException;

public class AmiLoaderException
    extends Exception {

    /**
     * The code argument is not stored, and only the message reaches Exception.
     */
    public AmiLoaderException(int code, String error) {
        super(error);
    }

    public AmiLoaderException(HawkException hawkException) {
        super(hawkException.getMessage());
    }
}
