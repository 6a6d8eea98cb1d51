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
 * Generic RV Publisher Engine.
 */

public class GenericRvPublisher implements TibrvCmReviewCallback
{
  public static final int RV_RV                             = 0;
  public static final int RV_CM                             = 1;
  public static final int RV_DQ                             = 2;

  public static final int PUB_SUBJECT                       = 0;
  public static final int PUB_APP_CMNAME                    = 1;
  public static final int PUB_TIMESTAMP                     = 2;
  public static final int PUB_MSG_COUNT                     = 3;
  public static final int PUB_TOTAL_MSGS                    = 4;
  public static final int PUB_LAST_SENT                     = 5;
  public static final int PUB_TOTAL_SIZE                    = 6;
  public static final int PUB_LISTENER_INFO                 = 7;

  public static final int PUB_LISTENER_CMNAME               = 0;
  public static final int PUB_LISTENER_LAST_CONFIRMED       = 1;
  public static final int PUB_LISTENER_UNACK                = 2;

  private TibrvTransport  transport = null;
  private TibrvQueue          queue = null;
  private int             discipline = -1;
  private String              subject = null;
  private long                count = 0;
  private long                timestamp = 0;

  private AmiTraceInterface         logger;
  private static Vector       cmPublisher = new Vector();
  private static Hashtable    handleTable = new Hashtable(10);

  private Vector              listenerList = null;

  /**
   * Generic RV Transport Publisher. Note: If the pub discipline
   * is RV_CM, the publisher is registered for ledger review.
   * @param transport an instance of TibrvTransport
   * @param queue an instance of TibrvQueue
   * @param logger a ready-to-use AmiTraceInterface
   * @param discipline an integer specifying which discipline of RV to use. Valid
   *        values are RV_RV, RV_CM or RV_DQ.
   */

  public GenericRvPublisher(TibrvTransport        transport,
    TibrvQueue        queue,
    AmiTraceInterface logger,
    int           discipline)
    throws TibrvException
  {
    // A constructor cannot call another constructor by its own name, so this calls the private
    // void method of the same name, which holds the shared checks and assignments.
    GenericRvPublisher(transport,
      queue,
      logger,
      discipline,
      null,
      null);
  }

  /**
   * Generic RV Transport Publisher. Note: If the pub discipline
   * is RV_CM, the publisher is registered for ledger review.
   * @param transport an instance of TibrvTransport
   * @param queue an instance of TibrvQueue
   * @param logger a ready-to-use AmiTraceInterface
   * @param discipline an integer specifying which discipline of RV to use. Valid
   *        values are RV_RV, RV_CM or RV_DQ.
   * @param subject subject that will be published on in this Engine.
   */

  public GenericRvPublisher(TibrvTransport        transport,
    TibrvQueue        queue,
    AmiTraceInterface logger,
    int           discipline,
    String            subject)
    throws TibrvException
  {
    GenericRvPublisher(transport,
      queue,
      logger,
      discipline,
      subject,
      null);
  }

  /**
   * Generic RV Transport Publisher. Note: If the pub discipline
   * is RV_CM, the publisher is registered for ledger review.
   * @param transport an instance of TibrvTransport or TibrvCmTransport
   * @param queue an instance of TibrvQueue
   * @param logger a ready-to-use AmiTraceInterface
   * @param discipline an integer specifying which discipline of RV to use. Valid
   *        values are RV_RV, RV_CM or RV_DQ.
   * @param subject subject that will be published on in this Engine.
   * @param listeners comma-separated list of certified RV listener names to add
   *        to the transport for the subject. Has to be null if discipline is not RV_CM.
   */

  public GenericRvPublisher(TibrvTransport        transport,
    TibrvQueue        queue,
    AmiTraceInterface logger,
    int           discipline,
    String            subject,
    String            listeners)
    throws TibrvException
  {
    GenericRvPublisher(transport,
      queue,
      logger,
      discipline,
      subject,
      listeners);
  }

  private void GenericRvPublisher(TibrvTransport        transport,
    TibrvQueue        queue,
    AmiTraceInterface logger,
    int           discipline,
    String            subject,
    String            listeners)
    throws TibrvException
  {
    // For RV_CM the transport must be a TibrvCmTransport and the subject must be non-null, because
    // listeners are added for that subject and the ledger is reviewed by it.
    if (discipline == RV_CM)
    {
      if (!(transport instanceof TibrvCmTransport))
      {
        throw new IllegalArgumentException("The transport has to be an instance of "+
          "TibrvCmTransport if the discipline is RV_CM.");
      }

      if (subject == null)
      {
        throw new IllegalArgumentException("Subject can not be null if the discipline is RV_CM.");
      }

      // Names are split on commas and trimmed, and blank entries are skipped. For example, "a, ,b"
      // adds "a" and "b" as listeners for the subject.
      if ((listeners != null) &&
        (listeners.length() > 0))
      {
        listenerList = new Vector();
        Strtok lsnrList = new Strtok(listeners);
        String listener = null;
        while ((listener = lsnrList.strtok(",")) != null)
        {
          listener = listener.trim();
          if (listener.length() > 0)
          {
            listenerList.addElement(listener);
            ((TibrvCmTransport)transport).addListener(listener, subject);
          }
        }
      }
      // Every RV_CM publisher is kept in this static list, so reviewLedger can report on it.
      // Nothing ever removes an entry, so each publisher stays reachable for the life of the
      // class.
      cmPublisher.addElement(this);
    }
    else
    {
      // Only RV_CM accepts listeners. Any non-null list, even an empty string, is rejected for the
      // other disciplines.
      if (listeners != null)
      {
        throw new IllegalArgumentException("Listener list must be null if the " +
          "discipline is not RV_CM.");
      }
    }

    this.transport    = transport;
    this.queue        = queue;
    this.logger       = logger;
    this.discipline   = discipline;
    this.subject      = subject;
  }

  public void publish(TibrvMsg msg)
    throws TibrvException
  {
    publish(null, msg);
  }

  /**
   * Publish an RV message. Unless the discipline is RV_RV, a given subject
   * must match the engine's subject.
   * @param subject subject to publish on.
   * @param msg the message to publish.
   */

  public void publish(String subject, TibrvMsg msg)
    throws TibrvException
  {
     // With RV_RV any subject may be given. With RV_CM and RV_DQ, a non-null subject must equal
     // the subject set at construction.
     if (subject != null)
     {
         if(discipline != RV_RV)
         {
             if (!subject.equals(this.subject))
             {
               throw new IllegalArgumentException("Inconsistent subject is not allowed"+
                 " for this discipline.");
             }
         }
     }

     // A null subject falls back to the engine's subject.
     String subjectToSend = (subject == null ? this.subject : subject);
     msg.setSendSubject (subjectToSend);
     transport.send(msg);

     // Only RV_CM sends update the time and count, which reviewLedger reports as PUB_TIMESTAMP and
     // PUB_MSG_COUNT.
     if (discipline == RV_CM)
     {
       timestamp = System.currentTimeMillis();
       count++;
     }

     if (this.logger.isLevelOn(RvTransportUtil.sRvTraceCode))
     {
       this.logger.log(RvTransportUtil.sRvTraceCode,
         "publish on subject:" + subjectToSend + " msg: \n" + msg);
     }
  }

  /**
   * Callback for certfied RV subject ledger receipt.
   */

  public boolean onLedgerMsg(TibrvCmTransport transport,
    String                   subject,
    TibrvMsg                 msg,
    Object                   closure)
  {
    if (this.logger.isLevelOn(RvTransportUtil.sRvTraceCode) &&
      this.logger.isLevelOn(8))
    {
      this.logger.log(RvTransportUtil.sRvTraceCode,
        "onLedgerMsg: subject = " + subject + " msg = \n" + msg);
    }

    // The closure is the Object[8] that reviewLedger passes in. This method fills slots 4 to 7 of
    // it.
    Object[] ledgerInfo = (Object[])closure;

    // Any failure here, such as a missing field or a cast error, is logged at level 4. The entry
    // is then left partly filled rather than the exception being thrown.
    try
    {
      Long totalMsgs = (Long)msg.get("total_msgs");
      Long seqnoLastSent = (Long)msg.get("seqno_last_sent");

      ledgerInfo[PUB_TOTAL_MSGS] = totalMsgs;
      ledgerInfo[PUB_LAST_SENT]  = seqnoLastSent;
      ledgerInfo[PUB_TOTAL_SIZE] = msg.get("total_size");
      int fieldIndex = 1;
      TibrvMsgField msgField;
      Vector data = new Vector();
      ledgerInfo[PUB_LISTENER_INFO] = data;
      // Field instances are numbered from 1, and the loop stops at the first missing "listener"
      // instance.
      while ((msgField = msg.getFieldInstance("listener", fieldIndex++)) != null)
      {
        TibrvMsg listenerInfo = (TibrvMsg)msgField.data;
        String    name = (String)listenerInfo.get("name");
        Long  lastConfirmed = (Long)listenerInfo.get("last_confirmed");
        // The unacknowledged count is last sent minus last confirmed. For example, 120 - 100 gives
        // 20.
        Long  unack = new Long(seqnoLastSent.longValue() - lastConfirmed.longValue());
        data.addElement(new Object[] { name, lastConfirmed, unack });
      }
    }
    catch (Exception e)
    {
      this.logger.log(4,
        "onLedgerMsg failed because of:" + e);
    }
    // Returning false asks the transport to keep delivering further ledger items, if there are
    // any.
    return(false);
  }

  /**
   * Review ledger for all certified RV publisher.
   * @returns effectively an array of Object[8] which contains publisher
   *    info, the Object[] is:
   *    <ul>
   *    <li/>String Publish subject
   *    <li/>String Application certified name
   *    <li/>Long Time stamp
   *    <li/>Long msg count
   *    <li/>Long msg total
   *    <li/>Long last sequence number sent
   *    <li/>Long total outbound bytes
   *    <li/>Vector of listener info </ul></p>.
   *   Note that the listener info is an Object[3] which contains:
   *   <ul>
   *   <li/>String listener name
   *   <li/>Long last sequence number acked
   *   <li/>Long unacked sequence number<br>.
   */

  public final static Object[] reviewLedger()
    throws TibrvException
  {
    // Returns null, not an empty array, when no RV_CM publisher exists.
    int numOfEntries = cmPublisher.size();
    if (numOfEntries == 0)
    {
      return(null);
    }

    Object[] publisherMetrics = new Object[numOfEntries];
    int i = 0;
    GenericRvPublisher publisher = null;
    // Each entry's slots 0 to 3 are filled here, and slots 4 to 7 are filled by onLedgerMsg
    // through the review callback.
    for (Enumeration e = cmPublisher.elements(); e.hasMoreElements();)
    {
      publisher = (GenericRvPublisher)e.nextElement();
      Object[] info = new Object[8];
      info[PUB_SUBJECT] = publisher.subject;
      info[PUB_APP_CMNAME] = ((TibrvCmTransport)publisher.transport).getName();
      info[PUB_TIMESTAMP] = new Long(publisher.timestamp);
      info[PUB_MSG_COUNT] = new Long(publisher.count);

      ((TibrvCmTransport)publisher.transport).reviewLedger(publisher,
        publisher.subject, info);
      publisherMetrics[i++] = info;
    }
    return(publisherMetrics);
  }
}
