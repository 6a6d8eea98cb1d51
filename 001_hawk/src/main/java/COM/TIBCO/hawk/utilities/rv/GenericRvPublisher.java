package COM.TIBCO.hawk.utilities.rv;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.Strtok;

import com.tibco.tibrv.TibrvCmReviewCallback;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * A generic publisher for various Rendezvous communication type:
  * normal, Certified Message, or Distributed Queue.
  *
  */
public class GenericRvPublisher implements TibrvCmReviewCallback {

  /**
   * Discipline codes; the same values are declared in GenericRvSubscriber, so the two sets must
   * stay equal.
   */
  public final static int RV_RV = 0;
  public final static int RV_CM = 1;
  public final static int RV_DQ = 2;

  /**
   * Slot indexes into each row built by reviewLedger(); slots 0 to 3 are set before the ledger
   * review, slots 4 to 7 by onLedgerMsg().
   */
  public final static int PUB_SUBJECT = 0;//Subject 
  public final static int PUB_APP_CMNAME = 1;//local Cert name 
  public final static int PUB_TIMESTAMP = 2; //timestamp last messages sent 
  public final static int PUB_MSG_COUNT = 3;//#msg published since the creation of this publisher object
  public final static int PUB_TOTAL_MSGS = 4;//seqno totally published so far 
  public final static int PUB_LAST_SENT = 5;//last msg sent so far
  public final static int PUB_TOTAL_SIZE = 6; //total sie of msgs publisedh so far
  public final static int PUB_LISTENER_INFO = 7; //List of Vector elements that defines the listeners

  /**
   * Slot indexes into each Object[] held in the PUB_LISTENER_INFO vector.
   */
  public final static int PUB_LISTENER_CMNAME = 0;
  public final static int PUB_LISTENER_LAST_CONFIRMED = 1;
  public final static int PUB_LISTENER_UNACK = 2;

  private TibrvTransport transport = null;

  private TibrvQueue queue = null;

  private int discipline = -1;

  private String subject = null;

  private long count = 0;                 //Publisher message counter. Used only by CM.

  private long timestamp = 0;    //Time the most recent message sent. Used only by CM

  private AmiTraceInterface logger;

  /**
   * Every CM publisher ever built is added here and never removed, so reviewLedger() reports on
   * all of them for the life of the class.
   */
  private static Vector cmPublisher = new Vector();

  private static Hashtable handleTable = new Hashtable(10);

  private Vector listenerList = null; //Only used by CM

/************** ********************* C'tors *************************** *****************/

  /**
   * Constructor. Creates a simple publisher.
   */
  public GenericRvPublisher(TibrvTransport t, TibrvQueue q,
                            AmiTraceInterface log,
                            int d)
      throws TibrvException {
    // Calls the private void method of the same name, not another constructor; the actual setup
    // happens there.
    GenericRvPublisher(t, q, log, d, null, null);
  }

  /**
   * Constructor. Creates a DQ/CM publisher with its default send subject.
   */
  public GenericRvPublisher(TibrvTransport t, TibrvQueue q,
                            AmiTraceInterface log,
                            int d,
                            String subj)
      throws TibrvException {
    GenericRvPublisher(t, q, log, d, subj, null);
  }

  /**
   * Constructor. Creates a CM publisher that tracks the listes confirmation
   * status based on a comma separated list of listener names a given
   * send_subject.
   */
  public GenericRvPublisher(TibrvTransport t, TibrvQueue q,
                            AmiTraceInterface log,
                            int d,
                            String subj,
                            String listeners)
      throws TibrvException {
    GenericRvPublisher(t, q, log, d, subj, listeners);
  }

  /**
   * A plain method that shares the class name, used as the common setup for all constructors.
   * Every check runs before any field is assigned, so a rejected argument leaves no field set.
   */
  private void GenericRvPublisher(TibrvTransport t, TibrvQueue q,
                                  AmiTraceInterface log,
                                  int d,
                                  String subj,
                                  String listeners)
      throws TibrvException {
    if (d == RV_CM) {
      if (! (t instanceof TibrvCmTransport))
          throw new IllegalArgumentException(
              "The transport has to be an instance of TibrvCmTransport " +
              "if the discipline is RV_CM.");
      if (subj == null)
          throw new IllegalArgumentException("Subject can not be null if the discipline is RV_CM.");
      //
      //Set up the listeners that this publisher wants to monitor.
      //If this is not a CM publisher, the listeners object must be null
      //
      if ( (listeners != null) && (listeners.length() > 0) ) {
        listenerList = new Vector();
        Strtok st = new Strtok(listeners);
        String token = null;
        while ( (token = st.strtok(",")) != null) {
          token = token.trim();
          if (token.length() > 0) {
            listenerList.addElement(token);
            ((TibrvCmTransport) t).addListener(token, subj);
          }
        }
      }
      // Only CM publishers are registered, because reviewLedger() casts each one's transport to
      // TibrvCmTransport.
      cmPublisher.addElement(this);
    }
    else if (listeners != null)
        throw new IllegalArgumentException(
            "Listener list must be null if the discipline is not RV_CM.");
    this.transport = t;
    this.queue = q;
    this.logger = log;
    this.discipline = d;
    this.subject = subj;
  }

/************** ********************* Publish *************************** *****************/

  /**
   * Publish the given TibrvMsg to this publisher's default send subject.
   */
  public void publish(TibrvMsg msg)
      throws TibrvException {
    publish(null, msg);
  }

  /**
   * Publish the given TibrvMsg to the given subject. if the discipline is CM or DQ, and
   * the "subject" is not equal to the default subject of this publisher, an
   * IllegalArgumentException will be thrown.
   */
  public void publish(String subject, TibrvMsg msg)
      throws TibrvException {
    // Under CM or DQ the only subject allowed is the one fixed at construction; plain RV may send
    // to any subject.
    if (subject != null && discipline != RV_RV && !subject.equals(this.subject))
        throw new IllegalArgumentException(
            "Inconsistent subject is not allowed for this discipline.");
    String subj = subject == null ? this.subject : subject;
    msg.setSendSubject(subj);
    transport.send(msg);
    // The timestamp and count are updated only after send() returns, so a send that throws is not
    // counted.
    if (discipline == RV_CM) {
      timestamp = System.currentTimeMillis();
      count++;
    }
    if (logger.isLevelOn(RvTransportUtil.sRvTraceCode)) {
      logger.log(RvTransportUtil.sRvTraceCode,
                 "publish on subject:" + subj + " msg: \n" + msg);
    }
  }

  /**
   * Ledger review callback; closure is the row array passed in by reviewLedger(), and its slots 4
   * to 7 are filled here.
   */
  public boolean onLedgerMsg(TibrvCmTransport emitter,
                             String sender,
                             TibrvMsg ledgerMsg, Object closure) {
    if (logger.isLevelOn(RvTransportUtil.sRvTraceCode) && logger.isLevelOn(8)) {
      logger.log(RvTransportUtil.sRvTraceCode, "onLedgerMsg: subject = " + sender + " msg = \n" + ledgerMsg);
    }
    //
    //closure is an array of Objects (see reviewLedger()).
    //Elements in this array:
    //PUB_SUBJECT   = 0;//Subject
    //PUB_APP_CMNAME= 1;//local Cert name
    //PUB_TIMESTAMP = 2;//timestamp last messages sent
    //PUB_MSG_COUNT = 3;//#msg published since the creation of this publisher object
    //PUB_TOTAL_MSGS= 4;//seqno totally published so far
    //PUB_LAST_SENT = 5;//last msg sent so far
    //PUB_TOTAL_SIZE= 6;//total sie of msgs publisedh so far
    //PUB_LISTENER_INFO = 7;//List of Vector elements that defines the listeners
    //
    Object args[] = (Object[]) closure;
    // Any bad or missing field is caught and only logged, which can leave some slots of the row
    // unset.
    try {
      //total_msgs 148
      //total_size 1462
      //seqno_first_held 148
      //seqno_last_sent 148
      //listener RvMsg
      //  name <listener cm name>
      //  last_confirmed 11
      Long total = (Long) ledgerMsg.get("total_msgs");
      Long last_sent = (Long) ledgerMsg.get("seqno_last_sent");
      args[PUB_TOTAL_MSGS] = total;
      args[PUB_LAST_SENT] = last_sent;
      args[PUB_TOTAL_SIZE] = ledgerMsg.get("total_size");
      Vector v = new Vector();
      args[PUB_LISTENER_INFO] = v;
      int i = 1;
      TibrvMsgField f;
      // Field instances are numbered from 1; the loop ends when no further "listener" field is
      // found.
      while (( (f = ledgerMsg.getFieldInstance("listener", i++)) != null)) {
        TibrvMsg m = (TibrvMsg) f.data;
        String s = (String) m.get("name");
        Long last_confirmed = (Long) m.get("last_confirmed");
        // Unacknowledged count is last sent minus last confirmed; for example 148 - 11 = 137.
        Long unack = new Long(last_sent.longValue() - last_confirmed.longValue());
        v.addElement(new Object[] {s, last_confirmed, unack});
      }
    }
    catch (Exception e) {
      logger.log(4, "onLedgerMsg failed because of:" + e);
    }
    // Returning false keeps the review going over every matching ledger entry.
    return false;
  }

  /**
   * Returns one row per CM publisher, or null if there are none; each row's ledger slots come from
   * onLedgerMsg().
   */
  public final static Object[] reviewLedger() throws TibrvException {
    Object[] h = null;
    int n = cmPublisher.size();
    if (n == 0)return null;
    h = new Object[n];
    int i = 0;
    Object[] row = null;
    GenericRvPublisher p;
    for (Enumeration e = cmPublisher.elements(); e.hasMoreElements(); ) {
      p = (GenericRvPublisher) e.nextElement();
      row = new Object[8];
      row[PUB_SUBJECT] = p.subject;
      row[PUB_APP_CMNAME] = ((TibrvCmTransport) p.transport).getName();
      row[PUB_TIMESTAMP] = new Long(p.timestamp);
      row[PUB_MSG_COUNT] = new Long(p.count);
      ( (TibrvCmTransport) p.transport).reviewLedger(p, p.subject, row);
      h[i++] = row;
    }
    return h;
  }

}
