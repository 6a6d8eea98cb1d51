package COM.TIBCO.hawk.utilities.rv;

import COM.TIBCO.hawk.utilities.misc.ObjChecker;

import com.tibco.tibrv.TibrvMsg;

/**
 * This is the callback data for RV listeners driven by GenericRvSubscriber.  GenericRvSubscriber passes
 * it to your handling method.  The handling method's signature must take
 * only this single class as the parameter.
 */

public class RvListenCallbackData
{
  /**
   * The subject on which the message was received.
   */

  public String subject = null;

  /**
   * The reply subject of the received message, if any.
   */

  public String replySubject = null;

  /**
   * The Tibrv message that was received.
   */

  public TibrvMsg msg = null;

  /**
   * If this was sent from a certified RV publisher, that string RV transport name
   * will be sent to you in this field.  Otherwise it will be null.
   */

  public String senderName = null;

  /**
   * If this was sent from a certified RV publisher, that sequence number of said send
   * will be sent to you in this field otherwise it will be 0.
   */

  public long sequenceNumber = 0;

  /**
   * Determines if this data is actually a timeout signal.  Instead of using the msg
   * field, which would be null in that case, you can simply detect it using this.
   * The msg field contents my only be used in non-timeout cases.
   */

  public boolean timeout = false;

  /**
   * The original argument you passed us in the closure of the listen call.
   */

  public Object closure = null;

  /**
   * Used for RV_CM messages, which carry the sender name and sequence number.
   */
  public  RvListenCallbackData (String subject, String replySubject,
                                TibrvMsg msg, String senderName,
                                long sequenceNumber, Object closure)
    {
    this.subject   = subject;
    this.replySubject = replySubject;
    this.msg       = msg;
    this.senderName =  senderName;
    this.sequenceNumber = sequenceNumber;
    this.closure   = closure;
    }

  /**
   * Used for messages that are not certified, so senderName stays null and sequenceNumber stays 0.
   */
  public  RvListenCallbackData (String subject, String replySubject,
                                TibrvMsg msg, Object closure)
    {
    this.subject   = subject;
    this.replySubject = replySubject;
    this.msg       = msg;
    this.closure   = closure;
    }

  /**
   * Used only for the timeout signal. Every field except the closure stays null or 0.
   */
  public  RvListenCallbackData (Object closure)
    {
    this.timeout = true;
    this.closure   = closure;
    }

  /**
   * We implement this here to help with various debugging efforts. But it could be a useful feature
   * for you too.
   * @return a String representation of this object.
   */

  public String toString()
    {
    return(ObjChecker.toString(this));
    }

}
