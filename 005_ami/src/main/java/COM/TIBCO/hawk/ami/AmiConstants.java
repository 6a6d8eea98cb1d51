package COM.TIBCO.hawk.ami;

/**
 * AmiConstants
 *
 * Defines all of the predefined finals used internally by AMI and available to
 * the developer for use as constants.
 *
 * These constants cover method and alert type, as well as defining AMI operating constants.
 * 
 * @see AmiMethodType
 * @see AmiAlertType
 */
public final class AmiConstants {
    
    public final static String VERSION = "5.0.0";
    /**
     * Method and alert types are shared constant instances. AmiAlertType.fromString hands out the
     * alert instances defined here.
     */
    public final static AmiMethodType METHOD_TYPE_INFO       = new AmiMethodType("INFO");
    public final static AmiMethodType METHOD_TYPE_ACTION     = new AmiMethodType("ACTION");
    public final static AmiMethodType METHOD_TYPE_ACTION_INFO = new AmiMethodType("ACTION_INFO");
    
    public final static AmiAlertType ALERT_TYPE_INFO         = new AmiAlertType("INFO");
    public final static AmiAlertType ALERT_TYPE_WARNING      = new AmiAlertType("WARNING");
    public final static AmiAlertType ALERT_TYPE_ERROR        = new AmiAlertType("ERROR");

    /**
     * Used whenever an AmiMethod is built without a timeout or with one of zero or below.
     */
    public final static int METHOD_TIMEOUT                  = 10000;        // in milliseconds or 10 seconds
}
