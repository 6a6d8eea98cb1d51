package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.utilities.exception.HawkException;

/**
 * This class represents an exception which is thrown when an error occurs
 * in the alert publisher package.  A PublisherException is identified by
 * its error code.
 */
public class PublisherException extends HawkException {
    /**
     * Constructor for a Publisher exception.
     *
     * @param inID	 The id of the error.
     * @param inText The error string.
     */
    public PublisherException(int inID,
                              String inText) {
        //	Construct our base class.

        super(inID, inText);
    }
}
