package COM.TIBCO.hawk.ami;

/**
 * AMI Privates.
 * <p>
 * This class contains the hidden AMI API elements.
 */
public class AmiPrivates
{
	/**
	 * Embedded RV license ticket.
	 */
	public static final String HAWK_EMBEDDED_RV_LICENSE_TICKET =
		"YOUR_RV_LICENSE_TICKET";

	/**
	 * description of types of a AmiMethods as follows:
	 * <br> ACTION METHOD: perform an action and return result(s)
	 * <br> INFO METHOD: just return value(s) of an object.
	 */ public static final String METHOD_TYPE_INFO        = "INFO";
	 /**
	  * fromString in AmiMethodType matches against these exact strings, case-sensitive.
	  */
	 public static final String METHOD_TYPE_ACTION      = "ACTION";
	 public static final String METHOD_TYPE_ACTION_INFO = "ACTION_INFO";

	/** alert levels */
	public static final String ALERT_TYPE_INFO         = "INFO";
	public static final String ALERT_TYPE_WARNING      = "WARNING";
	public static final String ALERT_TYPE_ERROR        = "ERROR";

	/**
	 * name of default request to describe all methods.
	 */
	public static final String DESCRIBE_METHODS_NAME       = "_describeMethods";

	/**
	 * name of default request to heartbeat
	 */
	public static final String HEARTBEAT_NAME              = "_heartbeat";

	/**
	 * name of default repeated-reply request to start repeating a method
	 */
	public static final String START_REPEATING_METHOD_NAME = "_startRepeatingMethod";

	/**
	 * name of default request to stop replying to a method
	 */
	public static final String STOP_REPEATING_METHOD_NAME  = "_stopRepeatingMethod";

	/**
	 * name of default request to start (long-running) method
	 */
	public static final String START_ASYNC_METHOD_NAME     = "_startAsyncMethod";

	/**
	 * name of default request to cancel (long-running)
	 * method that was started via a call to _startAsyncMethod().
	 */
	public static final String STOP_ASYNC_METHOD_NAME      = "_stopAsyncMethod";

	/**
	 * discovery request subject
	 */
	public static final String DISCOVERY_SUBJECT           = "_HAWK.AMI.DISCOVERY";

	/**
	 * local discovery request subject
	 */
	public static final String LOCAL_DISCOVERY_SUBJECT     = "_LOCAL._HAWK.AMI.DISCOVERY";

	/**
	 * announcement message subject
	 */
	public static final String ANNOUNCEMENT_SUBJECT        = "_HAWK.AMI.START";

	/**
	 * local announcement message subject
	 */
	public static final String LOCAL_ANNOUNCEMENT_SUBJECT  = "_LOCAL._HAWK.AMI.START";

	/**
	 * local asynchronous info message subject
	 */
	public static final String LOCAL_ASYNC_INFO_SUBJECT    = "_LOCAL._HAWK.AMI.INFO";

	/**
	 * global stop message subject
	 */
	public static final String STOP_SUBJECT                = "_HAWK.AMI.STOP";

	/**
	 * local stop message subject
	 */
	public static final String LOCAL_STOP_SUBJECT          = "_LOCAL._HAWK.AMI.STOP";

	/**
	 * rvd connection message subject
	 */
	public static final String CONNECT_SUBJECT             = "_RV.INFO.SYSTEM.RVD.CONNECTED";

}
