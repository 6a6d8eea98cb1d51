package COM.TIBCO.hawk.utilities.rv;

import COM.TIBCO.hawk.ami.AmiAlertType;
import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTraceInterface;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvEvent;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class contains most of the utility code that you use to set up or tear down an RV transport, and
 * receive advisory messages.  Our focus here is on common scenarios, allowing you to get up and running
 * quickly and easily.
 */

public class RvTransportUtil
  implements TibrvMsgCallback
{

  /**
   * This value is shared by every publisher, subscriber and advisory callback in this package.
   */
  static int sRvTraceCode = 0;   // Trace code to use for RV activities, defaults to zero.
  private static Hashtable sTransportHolder = new Hashtable();
  private static AmiSession sSession   = null;

  // This is an optional AMI session we can forward messages to, and thus have them show up
  // as AMI unsolicited messages.

  private AmiTraceInterface mLogger  = null;

  /**
   * Constructor used for the advisory message callback.
   *
   * @param logger  A real AmiTraceInterface that we can use for logging.
   */

  public RvTransportUtil(AmiTraceInterface logger)
  {
    mLogger = logger;
  }

  /**
   * The Ami session you pass here will be used as a place to send all incoming RV advisory
   * messages as unsolicited Ami messages.  This will only occur if this parameter is non-null and
   * an advisory level was given when creating or adding a transport.
   *
   */

  public static void setForwardingAmiSession(AmiSession sess)
  {
    sSession = sess;
  }

  /**
   * The trace code passed in here won't be turned on ever unless you enable it somewhere else.  This
   * simply indicates which trace code will be used in our trace facilities.  The default is zero, so
   * you may wish to override it with something else to have better control.
   */

  public static void setRvTraceCode(int traceCode)
  {
    sRvTraceCode = traceCode;
  }

  /**
   * Null, blank, or a lone ";" as the network become ''. For example, (null, " ;", "tcp:7500")
   * gives the key "'' '' tcp:7500".
   */
  private static String buildTheKey(String service, String network, String daemon)
  {
    String networkCpy = network;
    if (networkCpy == null) networkCpy = "''";
    networkCpy = networkCpy.trim();
    if (networkCpy.equals("") || networkCpy.equals(";"))
      networkCpy = new String("''");

    String serviceCpy = service;
    if (serviceCpy == null) serviceCpy = "''";
    serviceCpy = serviceCpy.trim();
    if (serviceCpy.equals("")) serviceCpy = new String("''");

    String daemonCpy  = daemon;
    if (daemonCpy == null) daemonCpy = "''";
    daemonCpy = daemonCpy.trim();
    if (daemonCpy.equals("")) daemonCpy = new String("''");

    return(new StringBuffer().append(serviceCpy).append(" ").append(networkCpy).append(" ").append(daemonCpy).toString());
  }

  /**
   * This method creates an RV transport, or returns the one already created for the same service,
   * network and daemon.  The invoking levels here conform to a logger level, which means that
   * advisories from level "INFO" and up will get invoked if you specify the INFO level.  Specifying "WARN" will only
   * invoke listeners for warnings and error advisories and any other non-null value will only invoke for errors.
   * Specifying null will turn off all advisory callbacks.
   *
   * @param advisoryInvokeLevel  If non-null, then set up an advisory list for either Info, Warns, or Errors.  A null
   *                             indicates you want no messages be listened for and invoked.
   *
   * @param queue                This is the queue that the advisory will be added to.  If you use null, this
   *                             method will choose the default queue for you.
   **/

  public static TibrvRvdTransport createRvdTransport(
    AmiTraceInterface logger,
    String            service,
    String                network,
    String                daemon,
    String            advisoryInvokeLevel,
    TibrvQueue            queue)
    throws TibrvException
  {
    return(createRvdTransport(logger, service, network, daemon, advisoryInvokeLevel, queue, null));
  }

  /**
   * This method creates an RV transport, or returns the one already created for the same service,
   * network and daemon.  The invoking levels here conform to a logger level, which means that
   * advisories from level "INFO" and up will get invoked if you specify the INFO level.  Specifying "WARN" will only
   * invoke listeners for warnings and error advisories and any other non-null value will only invoke for errors.
   * Specifying null will turn off all advisory callbacks.
   *
   * @param advisoryInvokeLevel  If non-null, then set up an advisory list for either Info, Warns, or Errors.  A null
   *                             indicates you want no messages be listened for and invoked.
   *
   * @param queue                This is the queue that the advisory will be added to.  If you use null, this
   *                             method will choose the default queue for you.
   *
   * @param extraParam           Any extra paramters we will ultimately pass through to the TibrvRvdTransport
   **/

  public static TibrvRvdTransport createRvdTransport(
    AmiTraceInterface logger,
    String            service,
    String                network,
    String                daemon,
    String            advisoryInvokeLevel,
    TibrvQueue            queue,
    String            extraParam)
    throws TibrvException
  {
    TibrvRvdTransport rvTransport = null;
    String transportKey = buildTheKey(service,network,daemon);
    final String finalTransportKey = transportKey;
    rvTransport = (TibrvRvdTransport)sTransportHolder.get(transportKey);
    // A transport already stored under the same key is returned as it is. The advisory level and
    // queue of this call are then ignored, and no new advisory listeners are added.
    if ( rvTransport == null) {
      if (extraParam == null)
       rvTransport = new TibrvRvdTransport(service,network,daemon);
      else
     rvTransport = new TibrvRvdTransport(service,network,daemon,extraParam);

      sTransportHolder.put(transportKey,rvTransport);

      // Listeners are added in levels: ERROR always, WARN for "WARN" or "INFO", and INFO only for
      // "INFO". Any other non-null value gets ERROR only.
      if (advisoryInvokeLevel != null)
      {
       RvTransportUtil rvTransportUtil = new RvTransportUtil(logger);
       if (queue == null)
         queue = Tibrv.defaultQueue();

       final TibrvQueue finalQueue = queue;
       final TibrvRvdTransport finalTransport = rvTransport;
       // The transport key is the closure, so the advisory callback can name the transport that
       // sent the advisory.
       new TibrvListener (finalQueue,rvTransportUtil,finalTransport,
                        "_RV.ERROR.>",finalTransportKey);
      if(advisoryInvokeLevel.equals("WARN") ||
         advisoryInvokeLevel.equals("INFO"))
        new TibrvListener (finalQueue,rvTransportUtil,finalTransport,
              "_RV.WARN.>",finalTransportKey);
      if(advisoryInvokeLevel.equals("INFO"))
        new TibrvListener (finalQueue,rvTransportUtil,finalTransport,
              "_RV.INFO.>",finalTransportKey);
      }
    }

    return(rvTransport);
  }


  /**
   * This method adds an existing RV transport to the list of managed transports under the key
   * built from the service, network and daemon.  Nothing is done if the transport is null.
   * @param advisoryInvokeLevel  If non-null, then set up an advisory list for either Info, Warns, or Errors.  A null
   *                             indicates you want no messages be listened for and invoked.
   *
   * @param queue                This is the queue that the advisory will be added to.  If you use null, this
   *                             method will choose the default queue for you.
   **/

  public static void addRvdTransport(AmiTraceInterface logger,
                      String service, String network,
                      String daemon,  String advisoryInvokeLevel,
                      TibrvRvdTransport alreadyExistingRvdTransport,
                      TibrvQueue queue)
                      throws TibrvException
  {

    String transportKey = buildTheKey(service,network,daemon);
    final String finalTransportKey = transportKey;
    final TibrvRvdTransport rvTransport = alreadyExistingRvdTransport;

    if (rvTransport != null) {
      // This replaces any transport already held under the same key, without destroying it.
      // Advisory listeners are added again on every call.
      sTransportHolder.put(transportKey,rvTransport);
      if (advisoryInvokeLevel != null)
      {
       RvTransportUtil rvTransportUtil = new RvTransportUtil(logger);
       if (queue == null)
         queue = Tibrv.defaultQueue();

       final TibrvQueue finalQueue = queue;
       new TibrvListener (finalQueue,rvTransportUtil,rvTransport,
                        "_RV.ERROR.>",finalTransportKey);
      if(advisoryInvokeLevel.equals("WARN") ||
         advisoryInvokeLevel.equals("INFO"))
        new TibrvListener (finalQueue,rvTransportUtil,rvTransport,
              "_RV.WARN.>",finalTransportKey);
      if(advisoryInvokeLevel.equals("INFO"))
        new TibrvListener (finalQueue,rvTransportUtil,rvTransport,
              "_RV.INFO.>",finalTransportKey);
      }
    }
  }


  /**
   * This method tears down all the transports you've set up and clears the list of
   * managed transports.  You may wish to call this method in your overall AMI close method routine.
   **/

  public static void destroyAllTransports(AmiTraceInterface logger)
  {
    //
    // Get rid of all the transports so we can't leak them.
    //

    for (Enumeration transports = sTransportHolder.elements(); transports.hasMoreElements();)
    {
      TibrvTransport rvTransport = (TibrvTransport)transports.nextElement();
      // Destroy failures are ignored so that every transport is still attempted.
      try
      {
        if (rvTransport != null)
          rvTransport.destroy();

      }
      catch (Exception exception) {}

    }
    // The table is replaced rather than cleared. Later create calls therefore build new
    // transports.
    sTransportHolder = new Hashtable();
  }

  /**
   * Callback for RV advisory messages.  The message is logged and, if a forwarding AMI session
   * is set, sent to it as an unsolicited message.
   **/

   
  public void onMsg(TibrvListener listener, TibrvMsg msg)
  {
    Object closure = ((TibrvEvent) listener).getClosure();

    // These defaults are used if reading the fields throws. If ADV_CLASS is simply absent,
    // advClass may be null, and the equals calls below would then throw.
    String advClass = new String("INFO");
    String sendSubject = new String("");
    try
    {
      advClass = (String) msg.get("ADV_CLASS");
      sendSubject = msg.getSendSubject();
    }
    catch(Exception e)
    {
    }

    final String message = new String("Received from RV transport " + closure + " Advisory Message on subject: " +
                      sendSubject + " message: " + msg);

    // When a forwarding session is set, every advisory is sent to it. Without a session, ERROR and
    // WARN are always logged at level 0, and others only when the trace code is on.
    if (sSession != null)
    {
      if (mLogger.isLevelOn(sRvTraceCode))
      {
        mLogger.log(sRvTraceCode, message);
      }

      AmiAlertType alertType = null;
      // Any class other than ERROR, WARN or INFO leaves alertType null.
      if (advClass.equals("ERROR"))
        alertType = AmiConstants.ALERT_TYPE_ERROR;
      else if (advClass.equals("WARN"))
        alertType = AmiConstants.ALERT_TYPE_WARNING;
      else if (advClass.equals("INFO"))
        alertType = AmiConstants.ALERT_TYPE_INFO;

      try
      {
        sSession.sendUnsolicitedMsg(alertType, message, new Integer(0));
      }
      catch (Exception e)
      {
        mLogger.log(4,
          "Failed to send unsolicited message: " + message);
      }
    }
    else if (advClass.equals("ERROR") || advClass.equals("WARN"))
    {
      mLogger.log(0, message);
    }
    else if (mLogger.isLevelOn(sRvTraceCode))
    {
      mLogger.log(sRvTraceCode, message);
    }
  }

}
