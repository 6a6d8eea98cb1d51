package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.utilities.misc.ObjChecker;

import com.tibco.tibrv.TibrvMsg;

/**
  * Object sent to a Subscriber callback method as a wrapper of a TibrvMsg.
  */
public class RvListenCallbackData {

  public String subject = null; //subject listened on
  public String replySubject = null; //reply subject, if any
  public TibrvMsg msg = null; //Actual application message contained in this object
  public String senderName = null; //sender's name
  public long sequenceNumber = 0; //sequence number of the message
  /**
   * Set only by the single-argument constructor; subject and msg are then null.
   */
  public boolean timeout = false; //Whether this is due to timeout
  public Object closure = null; //Closure as a passed-back to the subscriber.

  /**
   * Constructor for CM messages, which carry a sender name and sequence number.
   */
  public RvListenCallbackData(String subj, String replySubj, TibrvMsg msg,
                              String senderName, long sequenceNumber,
                              Object cl) {
    this.subject = subj;
    this.replySubject = replySubj;
    this.msg = msg;
    this.senderName = senderName;
    this.sequenceNumber = sequenceNumber;
    this.closure = cl;
  }

  /**
   * Constructor for plain messages; senderName stays null and sequenceNumber stays 0.
   */
  public RvListenCallbackData(String subj, String replySubj, TibrvMsg msg,
                              Object cl) {
    this.subject = subj;
    this.replySubject = replySubj;
    this.msg = msg;
    this.closure = cl;
  }

  /**
   * Timeout marker; only the closure is carried.
   */
  public RvListenCallbackData(Object cl) {
    this.timeout = true;
    this.closure = cl;
  }

  public String toString() {
    return ObjChecker.toString(this);
  }

}
