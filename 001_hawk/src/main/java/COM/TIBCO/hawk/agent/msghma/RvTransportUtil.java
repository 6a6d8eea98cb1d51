package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.ami.AmiAlertType;
import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTraceInterface;

import com.tibco.tibrv.Tibrv;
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
 * TIBCO Rv Transport Manamgent Tools:
 * <p>
 * To create or use an RvdTransport, the <code>createRvdTransport()</code>
 * should be used first to avoid the problem when the same connection is
 * dupulicatedly created. (Unless two or more application user ID's are
 * used for the follwing combination of:
 * <code>service network daemon</code>
 * <p>
 * Use the <code>destroyAllTransports()</code> to destroy all avaiable
 * transports.
 */

public class RvTransportUtil implements TibrvMsgCallback {
  static int sRvTraceCode = 0;

  //A Hashtable. Key: [service network daemon] -- value: transport
  private static Hashtable sTransportHolder = new Hashtable();
  private static AmiSession sSession = null;
  private AmiTraceInterface mLogger = null;

  public RvTransportUtil(AmiTraceInterface log) {
    mLogger = log;
  }

  public static void setForwardingAmiSession(AmiSession session) {
    sSession = session;
  }

  public static void setRvTraceCode(int code) {
    sRvTraceCode = code;
  }

  /**
   * A null, blank, or ";" network, and a null or blank service or daemon, all become '' in the
   * key, so for example (null, ";", " 7500 ") gives "'' '' 7500".
   */
  private static String buildTheKey(String service, String network,
                             String daemon) {
    String net = network == null ? "''" : network.trim();
    if (net.equals("") || net.equals(";")) {
      net = new String("''"); //Null object
    }
    String sv = service == null ? "''" : service.trim();
    if (sv.equals("")) {
      sv = new String("''"); //Null object
    }
    String dm = daemon == null ? "''" : daemon.trim();
    if (dm.equals("")) {
      dm = new String("''"); //Null object
    }
    return sv + " " + net + " " + dm;
  }

  /**
   * Create a Rvd transport. Refer to the Rv docs for more information.
   * <p>
   * @param service - port
   * @param network
   * @param daemon
   * @param advisoryTraceLevel - ERROR, WARN, INFO
   * <p>
   * @return (RvdTransport)transport object
   */
  public static TibrvRvdTransport createRvdTransport(AmiTraceInterface
      logger,
      String service,
      String network,
      String daemon,
      String advisoryTraceLevel,
      TibrvQueue q) throws TibrvException {
    return createRvdTransport(logger, service, network, daemon,
                              advisoryTraceLevel, q, null);
  }

  public static TibrvRvdTransport createRvdTransport(AmiTraceInterface
      logger,
      String service,
      String network,
      String daemon,
      String advisoryTraceLevel,
      TibrvQueue q,
      String certOrTicket) throws TibrvException {
    // Transports are shared per key: a second call with the same key returns the cached transport
    // and ignores certOrTicket, the queue and the trace level.
    String key = buildTheKey(service, network, daemon);
    Object closure = (Object) key;
    TibrvRvdTransport tp = (TibrvRvdTransport) sTransportHolder.get(key);

    if (tp == null) {
      if (certOrTicket == null)tp = new TibrvRvdTransport(service, network,
          daemon);
      else
        tp = new TibrvRvdTransport(service, network, daemon, certOrTicket);

      sTransportHolder.put(key, tp);

      //if advisoryTraceLevel is not null, we need to set up the listener for
      //advisory messages.
      if (advisoryTraceLevel != null) {
        RvTransportUtil handler = new RvTransportUtil(logger);
        TibrvQueue bq = q == null ? Tibrv.defaultQueue() : q;
        new TibrvListener(bq, handler, tp,
            "_RV.ERROR.>", closure);
        if (advisoryTraceLevel.equals("WARN") ||
            advisoryTraceLevel.equals("INFO")) {
          new TibrvListener(bq, handler, tp,
              "_RV.WARN.>", closure);
        }
        if (advisoryTraceLevel.equals("INFO")) {
          new TibrvListener(bq, handler, tp,
              "_RV.INFO.>",
              closure);
        }
      }
    }

    return tp;
  }

  /**
   * Registers a transport made elsewhere; it replaces any transport already cached under the same
   * key, without destroying it. A null transport is ignored.
   */
  public static void addRvdTransport(AmiTraceInterface logger,
                                     String service,
                                     String network,
                                     String daemon,
                                     String advisoryTraceLevel,
                                     TibrvRvdTransport transport,
                                     TibrvQueue q) throws TibrvException {
    String key = buildTheKey(service, network, daemon);
    Object closure = (Object) key;
    TibrvRvdTransport tp = transport;
    if (tp == null) {
      return;
    }
    sTransportHolder.put(key, tp);
    //
    //if advisoryTraceLevel is not null, we need to set up the listener for
    //advisory messages.
    //
    if (advisoryTraceLevel != null) {
      RvTransportUtil handler = new RvTransportUtil(logger);
      TibrvQueue bq = q == null ? Tibrv.defaultQueue() : q;
      new TibrvListener(bq, handler, tp,
          "_RV.ERROR.>", closure);

      if (advisoryTraceLevel.equals("WARN") ||
          advisoryTraceLevel.equals("INFO")) {
        new TibrvListener(bq, handler, tp,
            "_RV.WARN.>", closure);
      }
      if (advisoryTraceLevel.equals("INFO")) {
        new TibrvListener(bq, handler, tp,
            "_RV.INFO.>",
            closure);
      }
    }
  }

  /**
   * Destroy all transport created by this class
   */
  public static void destroyAllTransports(AmiTraceInterface logger) {
    TibrvTransport tp;
    // Destroy failures are ignored so one bad transport does not stop the rest from being
    // destroyed.
    for (Enumeration e = sTransportHolder.elements(); e.hasMoreElements(); ) {
      tp = (TibrvTransport) e.nextElement();
      if (tp != null) {
        try {
          tp.destroy();
        }
        catch (Exception err) {}
      }
    }
    // The cache is replaced rather than cleared, so later creates build new transports.
    sTransportHolder = new Hashtable();
  }

  /**
   * meesage handler called by TibrvMsgCallback
   */
  public void onMsg(TibrvListener l, TibrvMsg msg) {
    Object closure = l.getClosure();
    // Defaults for when the message lacks ADV_CLASS or the read throws.
    String advClass = new String("INFO");
    String advSubj = new String("");
    try {
      advClass = (String) msg.get("ADV_CLASS");
      advSubj = msg.getSendSubject();
    }
    catch (Exception e) {}
    String text = new String("Received from RV transport " + closure +
                             " Advisory Message on subject: " + advSubj +
                             " message: " + msg);
    // With a forwarding session set, every advisory is sent as an alert; a class other than ERROR,
    // WARN or INFO gives a null alert type.
    if (sSession != null) {
      if (mLogger.isLevelOn(sRvTraceCode)) {
        mLogger.log(sRvTraceCode, text);
      }
      AmiAlertType t = null;
      if (advClass.equals("ERROR")) {
        t = AmiConstants.ALERT_TYPE_ERROR;
      }
      else if (advClass.equals("WARN")) {
        t = AmiConstants.ALERT_TYPE_WARNING;
      }
      else if (advClass.equals("INFO")) {
        t = AmiConstants.ALERT_TYPE_INFO;
      }
      try {
        sSession.sendUnsolicitedMsg(t, text, new Integer(0));
      }
      catch (Exception e) {
        mLogger.log(AmiTraceInterface.AMI_ERROR,
                    "Failed to send unsolicited message: " + text);
      }
    }
    else {
      // With no session, ERROR and WARN always log at level 0; other advisories log only when the
      // trace level is on.
      if (advClass.equals("ERROR") || advClass.equals("WARN")) {
        mLogger.log(AmiTraceInterface.AMI_ALWAYS, text);
      }
      else if (mLogger.isLevelOn(sRvTraceCode)) {
        mLogger.log(sRvTraceCode, text);
      }
    }
  }
}
