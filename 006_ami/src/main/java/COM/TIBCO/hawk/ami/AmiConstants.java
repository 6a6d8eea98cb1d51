package COM.TIBCO.hawk.ami;

/**
 * AMI constants
 */
public class AmiConstants
{
    /**
     * Version
     */
    public static final String VERSION = "4.9.1";

    /**
     * Information method type
     */
    public static final AmiMethodType METHOD_TYPE_INFO = new AmiMethodType("INFO");

    /**
     * Action method type
     */
    public static final AmiMethodType METHOD_TYPE_ACTION = new AmiMethodType("ACTION");

    /**
     * Action and information method type
     */
    public static final AmiMethodType METHOD_TYPE_ACTION_INFO = new AmiMethodType("ACTION_INFO");

    /**
     * Information Alert type
     */
    public static final AmiAlertType ALERT_TYPE_INFO = new AmiAlertType("INFO");

    /**
     * Warning Alert type
     */
    public static final AmiAlertType ALERT_TYPE_WARNING = new AmiAlertType("WARNING");

    /**
     * Error Alert type
     */
    public static final AmiAlertType ALERT_TYPE_ERROR = new AmiAlertType("ERROR");

    /**
     * Timeout
     */
    public static final int METHOD_TIMEOUT = 10000;
}
