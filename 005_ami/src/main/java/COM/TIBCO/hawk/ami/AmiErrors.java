package COM.TIBCO.hawk.ami;

/**
 * AmiErrors
 *
 * Defines the standard AMI error codes.
 *
 * These codes are used throughout the AMI framework
 * when an exception or error occurs.  AmiException objects
 * are set with these codes prior to being thrown or serialized
 * into messages.
 *
 * @see AmiException
 */
public class AmiErrors
{
    /**
     * AMI_INVALID_OPERATION_ERR
     *
     * Exception thrown when a program error occurs.  This
     * error condition implies that the program is in
     * a state that would not be expected during normal
     * operation.
     */
    public final static int AMI_INVALID_OPERATION_ERR = 5001;
    
    /**
     * AMI_METHOD_FORMAT_ERROR
     *
     * Exception thrown when method message is not formatted
     * correctly for processing.  Typically this occurs when
     * parsing a message that came from another AmiEnabled entity.
     */
    public final static int AMI_METHOD_FORMAT_ERR = 5002;
    
    /**
     * AMI_REPLY_ERR
     *
     * Exception thrown when this object received an unexpected method
     * reply message.
     */
    public final static int AMI_REPLY_ERR = 5003;
    
    /**
     * AMI_RV_ERR
     *
     * Exception thrown when a Rendezvous error has occurred.
     */
    public final static int AMI_RV_ERR   = 5004;

    /**
     * Private constructor
     *
     * Make sure this object isn't instantiated
     * as it is not meant to be used this way.
     */
    private AmiErrors()
    {
    }
}
