package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.exception.HawkException;

/**
 * AmiException
 *
 * AmiException class extends HawkException 
 *
 * This exception was created to help facilitate the separation of the AMI code
 * from the base Hawk code.
 *
 * @see AmiErrors
 */
public class AmiException extends HawkException
{
    /**
     * Constructor
     *
     * A constructor that takes an error code and string.
     *
     * @param errorCode The error code for this message.
     * @param Error A string message describing the error this failure represents.
     */
    public AmiException(int errorCode, String Error)
    {
         // The code is expected to be one of the AmiErrors values, for example AMI_REPLY_ERR
         // (5003).
         super(errorCode, Error);
    }
    
    /**
     * Constructor
     *
     * A constructor that takes a base Hawk Exception.
     *
     * This constructor is used to wrap a HawkExcetion.
     *
     * @param hawkException The base HawkException from which this Exception is based upon.
     */
    public AmiException(HawkException hawkException)
    {
         // Wraps an existing HawkException. What is carried over is decided by HawkException.
         super(hawkException); 
    }
}
