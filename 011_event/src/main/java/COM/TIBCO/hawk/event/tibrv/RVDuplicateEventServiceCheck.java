/*
 * Finds a second event service on the same host using the same data directory by request and reply
 * on a host- and domain-specific subject. init opens the messaging library if needed and sends a
 * request holding its inbox, start time and data directory. It listens on that subject through a
 * queue served by a daemon thread. onMsg answers requests so that only one of two matching
 * instances survives, using start time and then inbox as the tie-break. A reply within the
 * timeout, or _dupFound set by onMsg, makes init throw.
 */
package COM.TIBCO.hawk.event.tibrv;

import COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames;
import COM.TIBCO.hawk.event.DuplicateEventServiceCheck;
import COM.TIBCO.hawk.event.Settings;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.tibrv.BaseTransportErrorCallBack;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;

import java.net.InetAddress;

public class RVDuplicateEventServiceCheck implements TibrvMsgCallback,
    DuplicateEventServiceCheck {
  public static String CNAME = RVDuplicateEventServiceCheck.class.getName();
  private String _inbox;
  private String _dupSubject;
  private long _starttime;
  private String _datadir;
  private String _fqn;
  private boolean _inStartUp;
  private boolean _dupFound;
  private TibrvListener _dupListener;
  /**
   * Wait for a reply to the startup request, in seconds, as sendRequest takes it.
   */
  private final static double TIMEOUT = .5;
  private TibrvRvdTransport _transport;
  private TibrvQueue _q;
  private Thread _t;
  protected static final String HAWK_RV_STR = "RV_LICENSE_TICKET_PLACEHOLDER";

  public RVDuplicateEventServiceCheck() {
  }

  public void init(Settings evtSettings) throws TibrvException {
    String[] rvArgs = null;

    // Primary session args are used first, then the alternate set, else three nulls passed
    // straight to the transport constructor.
    if (evtSettings.getRvSessionArgs() != null)
      rvArgs = evtSettings.getRvSessionArgs();
    else if (evtSettings.getAmiRvSessionArgs() != null)
      rvArgs = evtSettings.getAmiRvSessionArgs();
    else
      rvArgs = new String[] { null, null, null };

    try {
      // The library is opened only when not already valid; the callback class is loaded by
      // reflection, and a load failure is logged and rethrown unchecked.
      if (!Tibrv.isValid()) {
        if (evtSettings.getRvJMSTransportArgs() != null) {
          BaseTransportErrorCallBack errorCallBack = null;

          try {
            errorCallBack = (BaseTransportErrorCallBack) Class.forName(
                "COM.TIBCO.hawk.util.tibems.JmsTransportErrorCallback")
                .newInstance();
          }

          catch (Exception e) {
            Log.exception(CNAME, MsgId.MSG_ID_01, e);

            throw new RuntimeException(e);
          }

          TibrvProxy.open(0, errorCallBack);
        }

        else {
          TibrvProxy.open(2);
        }
      }

      _transport = new TibrvRvdTransport(rvArgs[0], rvArgs[1], rvArgs[2],
          HAWK_RV_STR);
    }

    catch (TibrvException exe) {
      System.out.println("Fatal Error initializing "
          + "duplicate event service check ... exiting");
      exe.printStackTrace();

      System.exit(1);
    }

    _datadir = evtSettings.getDataDir();
    _starttime = System.currentTimeMillis();
    _fqn = getFQN();
    // The subject depends on the host name and domain, so only instances on the same host and
    // domain hear each other.
    _dupSubject = HawkSubjectNames.getDuplicateEventServiceCheckSubject(_fqn,
        evtSettings.getHawkDomain());
    _inbox = _transport.createInbox();
    _dupFound = false;

    TibrvMsg msg = new TibrvMsg();

    msg.add("inbox", _inbox);
    msg.add("start", _starttime);
    msg.add("datadir", _datadir);
    msg.setSendSubject(_dupSubject);

    _q = new TibrvQueue();

    _q.setName("DuplicateCheck msg queue");

    // Local thread that dispatches queue events forever; each error is logged and the loop goes
    // on, and the daemon flag keeps it from holding the JVM open.
    Thread _t = new Thread(new Runnable() {
      public void run() {
        while (true) {
          try {
            _q.dispatch();
          }

          catch (Throwable t) {
            Log.error(CNAME, MsgId.MSG_ID_01,
                "DuplicateEventServiceCheck dispatch thread caught exception: "
                    + t.toString());
            t.printStackTrace();
          }
        }
      }
    }, "DuplicateEventServiceCheck dispatch thread");

    _t.setDaemon(true);
    _t.start();
    // Set before the listener exists so requests arriving during the reply wait use the startup
    // rules in onMsg.
    _inStartUp = true;
    _dupListener = new TibrvListener(_q, this, _transport, _dupSubject, null);

    // A non-null reply means a matching instance answered within the timeout.
    if (_transport.sendRequest(msg, TIMEOUT) != null) {
      throw new IllegalStateException(
          "Duplicate Event Service detected on host = " + _fqn
              + ", Hawk domain = " + evtSettings.getHawkDomain()
              + ", Using the same data directory = "
              + evtSettings.getDataDir());
    }

    // Covers the case where this instance lost the comparison inside onMsg on the dispatch thread
    // while the request was pending.
    if (_dupFound) {
      throw new IllegalStateException(
          "Duplicate Event Service detected on host = " + _fqn
              + ", Hawk domain = " + evtSettings.getHawkDomain()
              + ", Using the same data directory = "
              + evtSettings.getDataDir());
    }

    // From here onMsg replies to every request with the same data directory.
    _inStartUp = false;
  }

  public void onMsg(TibrvListener l, TibrvMsg msg) {
    try {
      // A message without "start" fails unboxing; the exception is caught below and printed.
      long starttime = (Long) msg.get("start");
      String datadir = (String) msg.get("datadir");

      if (_inStartUp){
        if ((starttime == _starttime) && (_datadir.equals(datadir))) {
          String inbox = (String) msg.get("inbox");
          // The same inbox means the request is this instance's own, so comp of 0 is ignored.
          int comp = _inbox.compareTo(inbox);

          if (comp != 0) {
            // Tie on start time: the instance with the larger inbox replies and survives, the
            // smaller one flags itself.
            if (comp > 0){
              _transport.sendReply(new TibrvMsg(), msg);
            }
            else{
              _dupFound = true;
            }
          }
        }
        else if (_datadir.equals(datadir)){
          // Example: this started at 1000 and a peer at 1200. The peer's 1200 > 1000, so this
          // replies and the peer fails. At the peer, 1000 > 1200 is false, so it sets _dupFound.
          if (starttime > _starttime)
            _transport.sendReply(new TibrvMsg(), msg);
          else
            _dupFound = true;
        }
      }
      else if (_datadir.equals(datadir)){
        _transport.sendReply(new TibrvMsg(), msg);
      }
    }
    catch (Exception e){
        e.printStackTrace();
    }
  }

  /**
   * The result feeds the check subject; any exception yields "Unknown".
   */
  public String getFQN() {
    try {
      InetAddress.getLocalHost();
      return InetAddress.getLocalHost().getCanonicalHostName();
    }

    catch (Exception e) {
      return "Unknown";
    }
  }

  public void shutdown() {
    try{
      // Closes the library; a failure is printed, not thrown.
      TibrvProxy.close();
    }
    catch (TibrvException e){
      e.printStackTrace();
    }
  }
}
