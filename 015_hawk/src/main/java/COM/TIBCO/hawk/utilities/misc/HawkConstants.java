/*
 * Holds the string keys and values for the property map that describes a connection to a Hawk
 * agent. ConfigHelper puts HAWK_TRANSPORT with one of the three transport values below, then adds
 * the domain and the keys that transport needs.
 */
package COM.TIBCO.hawk.utilities.misc;

/**
 * HawkConstants defines Hawk-specific configuration property attributes
 * that are common across many Hawk classes.
 *
 * These properties are used to specify properties used to establish
 * a connection to a Hawk Agent.
 *
 */
public class HawkConstants
  {
  // Common Hawk constants
  public static final String HAWK_TRANSPORT             = "hawk_transport";
  /**
   * These three are values stored under HAWK_TRANSPORT, not keys; each ConfigHelper setter writes
   * its own one.
   */
  public static final String HAWK_TRANSPORT_TIBRV       = "tibrv";
  public static final String HAWK_TRANSPORT_TIBAS       = "tibas";
  public static final String HAWK_TRANSPORT_TIBEMS      = "tibems";
  /**
   * ConfigHelper stores a Hashtable under this key, and only when the SSL table passed to it is
   * non-null.
   */
  public static final String HAWK_SSL_PARAMS            = "ssl_params";
  public static final String HAWK_EMS_URL               = "ems_server_url";
  /**
   * The user name and password are put only when the EMS array has more than one or two elements;
   * a one-element array sets just the URL.
   */
  public static final String HAWK_EMS_USERNAME          = "ems_user_name";
  public static final String HAWK_EMS_PWD               = "ems_password";  
  public static final String RV_SERVICE                 = "rv_service";
  public static final String RV_NETWORK                 = "rv_network";
  public static final String RV_DAEMON                  = "rv_daemon";
  public static final String RVA_HOST                   = "rva_host";
  public static final String RVA_PORT                   = "rva_port";
  /**
   * These three keys are filled from a three-element array by ConfigHelper.setRVFTProps.
   */
  public static final String RV_FT_SERVICE              = "ft_service";
  public static final String RV_FT_NETWORK              = "ft_network";
  public static final String RV_FT_DAEMON               = "ft_daemon";
  public static final String PROP_AS_METASPACE_NAME     = "as_metaspace_name";
  /**
   * A null listen URL is stored under this key as an empty string, while the discover URL is
   * stored as given.
   */
  public static final String PROP_AS_LISTEN_URL         = "as_listen_url";
  public static final String PROP_AS_DISCOVER_URL       = "as_discover_url";
  public static final String PROP_TRANSPORT_TIMEOUT     = "transport_timeout";
  public static final String PROP_AS_RECEIVE_BUFFER_SIZE= "as_receive_buffer_size";
  public static final String PROP_AS_VIRTUAL_NODE_COUNT = "as_virtual_node_count";
  public static final String PROP_AS_WORKER_THREAD_COUNT= "as_worker_thread_count";
  public static final String PROP_AS_CONNECTION_RETRY_COUNT = "as_connection_retry_count";
  public static final String PROP_AS_MEMBER_NAME        = "as_member_name";
  public static final String HAWK_AGENT_NAME            = "agent_name";
  /**
   * The EMS setter skips this key when the domain is null; the RV and AS setters always put it.
   */
  public static final String HAWK_DOMAIN                = "hawk_domain";
  public static final String HAWK_AMI_SESSION_ID        = "ami_sessionId";
  public static final String RV_TRANSPORT               = "rv_transport";
  public static final String RV_QUEUE                   = "rv_queue";
  public static final String AMI_TRACE                  = "ami_trace";
  }/*end class*/
