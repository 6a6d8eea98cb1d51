package COM.TIBCO.hawk.utilities.misc;

import java.util.Hashtable;
import java.util.Map;

/**
 * Defines helper methods to store Transport-specific connection properties
 * used to establish a Hawk TIBCO Rendezvous (TIB/RV), TIB/AS or TIBCO EMS
 * connection.
 *
 */
public class ConfigHelper
  {
  /**
   * Method to store connection properties for the TIB/AS transport,
   * followed by all of the given additional properties.
   * <br>
   *
   * @param  config        Map receiving the connection properties.
   * @param  hawkDomain    Application context to which client connects.
   * @param  asSessionArgs Tibco AS session parameters.
   * @param  otherProps    Additional properties copied into config.
   */
  public static void setASTransportProps(Map    config,
                                          String hawkDomain,
                                          Object asSessionArgs,
                                          Map    otherProps  )
    {                                        
    // The transport properties are stored first, so any of the same keys in otherProps overwrite
    // them.
    ConfigHelper.setASTransportProps(config, hawkDomain, asSessionArgs);
    // Throws NullPointerException if otherProps is null.
    config.putAll(otherProps);
    }

  /**
   * Method to store connection properties for the TIB/AS transport.
   * <br>
   *<p>
   * asSessionArgs must contain the following attributes:
   * <ul>
   * <li><b>asSessionArgs[0]</b> - listen URL; a null value is stored as an empty string.</li>
   * <li><b>asSessionArgs[1]</b> - discover URL, such as:
   *     <blockquote>tcpd:address=host<b>:</b>port:</blockquote></li>
   * </ul>
   *
   * @param  config        Map receiving the connection properties.
   * @param  hawkDomain    Application context to which client connects.
   * @param  asSessionArgs Tibco AS session parameters.
   */
  private static void setASTransportProps(Map    config,
                                          String hawkDomain,
                                          Object asSessionArgs)
    {
    config.put(HawkConstants.HAWK_TRANSPORT,     HawkConstants.HAWK_TRANSPORT_TIBAS);
    config.put(HawkConstants.HAWK_DOMAIN,        hawkDomain);
    // asSessionArgs must be an Object[] of at least two elements, or the cast or the index throws.
    config.put(HawkConstants.PROP_AS_LISTEN_URL,      (((Object[])asSessionArgs)[0] == null ? "" : 
                                      ((Object[])asSessionArgs)[0]));
    // A null discover URL is stored as it is; if config is a Hashtable, a null value throws.
    config.put(HawkConstants.PROP_AS_DISCOVER_URL,    ((Object[])asSessionArgs)[1]);
    }

  /**
   * Method to store connection properties for the TIBCO Rendezvous (RV) transport.
   * <br>
   *<p>
   * rvSessionArgs <b>must</b> contain:
   * <ul>
   * <li><b>rvSessionArgs[0]</b> - service</li>
   * <li><b>rvSessionArgs[1]</b> - network</li>
   * <li><b>rvSessionArgs[2]</b> - daemon</li>
   *</ul>
   *
   * @param  config        Map receiving the connection properties.
   * @param  hawkDomain    Application context to which client connects.
   * @param  rvSessionArgs Tibco RV session parameters.
   */
  public static void setRVTransportProps(Map    config,
                                         String hawkDomain,
                                         Object rvSessionArgs)
    {
    config.put(HawkConstants.HAWK_TRANSPORT, HawkConstants.HAWK_TRANSPORT_TIBRV);
    config.put(HawkConstants.HAWK_DOMAIN,    hawkDomain);
    // rvSessionArgs must be an Object[] with at least three elements.
    config.put(HawkConstants.RV_SERVICE,     ((Object[])rvSessionArgs)[0]);
    config.put(HawkConstants.RV_NETWORK,     ((Object[])rvSessionArgs)[1]);
    config.put(HawkConstants.RV_DAEMON,      ((Object[])rvSessionArgs)[2]);  
    }

  /**
   * Method to store connection properties for the TIBCO EMS transport.
   * <br>
   *<p>
   * emsTransport <b>must</b> contain:
   * <ul>
   * <li><b>emsTransport[0]</b> - URL</li>
   * <li><b>emsTransport[1]</b> - user name (optional)</li>
   * <li><b>emsTransport[2]</b> - password (optional)</li>
   *</ul>
   * @param  config         Generic config for this transport.
   * @param  hawkDomain     Application context to which client connects.
   * @param  sslEnvironment SSL params.
   * @param  emsTransport   Tibco EMS session parameters.
   */
  public static void setEMSTransportProps(Map     config,
                                          String  hawkDomain,
                                          Hashtable sslEnvironment,
                                          Object emsTransport)
    {
    // Unlike the RV and AS setters, a null domain is skipped rather than stored.
    if (hawkDomain != null)
      config.put(HawkConstants.HAWK_DOMAIN, hawkDomain);
    config.put(HawkConstants.HAWK_TRANSPORT, HawkConstants.HAWK_TRANSPORT_TIBEMS);
    config.put(HawkConstants.HAWK_EMS_URL,     ((Object[])emsTransport)[0]);
    // User name and password are optional, so they are stored only when the array is long enough
    // to hold them.
    if (((Object[])emsTransport).length > 1)
      config.put(HawkConstants.HAWK_EMS_USERNAME,   ((Object[])emsTransport)[1]);
    if (((Object[])emsTransport).length > 2)
      config.put(HawkConstants.HAWK_EMS_PWD,    ((Object[])emsTransport)[2]);
    if (sslEnvironment != null)
      config.put(HawkConstants.HAWK_SSL_PARAMS,      sslEnvironment);
    }

  /**
   * Method to store connection properties for TIB RV's Fault Tolerance/Failover.
   * <br>
   *<p>
   * ftSessionArgs <b>must</b> contain:
   * <ul>
   * <li><b>ftSessionArgs[0]</b> - service</li>
   * <li><b>ftSessionArgs[1]</b> - network</li>
   * <li><b>ftSessionArgs[2]</b> - daemon</li>
   *</ul>
   * @param  config         Map of properties used to establish a connection with Hawk Agent.
   * @param  ftSessionArgs  Tibco RV fault tolerance session parameters.
   */
  public static void setRVFTProps(Map      config,
                                  Object[] ftSessionArgs)
    {
    // ftSessionArgs must have at least three elements; a missing one throws
    // ArrayIndexOutOfBoundsException.
    config.put(HawkConstants.RV_FT_SERVICE,   ftSessionArgs[0]);
    config.put(HawkConstants.RV_FT_NETWORK,   ftSessionArgs[1]);
    config.put(HawkConstants.RV_FT_DAEMON,    ftSessionArgs[2]);
    }
  }
