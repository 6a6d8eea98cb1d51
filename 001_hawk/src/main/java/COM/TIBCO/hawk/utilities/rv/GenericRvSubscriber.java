package COM.TIBCO.hawk.utilities.rv;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.ObjChecker;
import COM.TIBCO.hawk.utilities.misc.Queue;
import COM.TIBCO.hawk.utilities.misc.ThreadTool;

import com.tibco.tibrv.TibrvCmListener;
import com.tibco.tibrv.TibrvCmMsg;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;
import com.tibco.tibrv.TibrvTransport;

import java.lang.reflect.Method;
import java.util.Vector;

/**
  * A generic subscriber for various Rendezvous communication type:
  * normal, Certified Message, or Distributed Queue.
  *
  */
public class GenericRvSubscriber
    implements TibrvMsgCallback, TibrvTimerCallback {

  public final static int RV_RV = 0;
  public final static int RV_CM = 1;
  public final static int RV_DQ = 2;

  private TibrvTransport transport = null;

  private TibrvQueue queue = null;

  private AmiTraceInterface logger;

  private int discipline = -1;

  private String subject = null;

  private String methodName;

  private Object target;

  private Object closureArg;

  /**
   * 0 means no timeout; a positive value restarts the timer after each message.
   */
  private int timeout = 0;                        //listen timeout in seconds. A timeout of 0 means no timeout

  private boolean useSeparateThread = false;  //If true, app msg handler is launched in a separate thread

  /**
   * When true, useSeparateThread is ignored because onMsg() checks serialized first.
   */
  private boolean serialized = false;         //If true, msgs are handled serially (not simutaneously) Note: if true, the "useSeparateThread" flag will be ignored.

  private boolean noAutoConfirm = false;      //If true, msgs have to be confirmed explicitly. (Valid for CM subscriber only.)

  /**
   * CM subscribers are added here and never removed.
   */
  private static Vector cmSubscriber = new Vector();

  private TibrvListener listener = null; //listening to this subject

  private TibrvTimer timer = null;     //Timer handler to check timeout for subscriber only, not for advisory

  private Method m;                                  //The <code>targetMethodName</code> method.

  private Queue msgQueue;

  private Thread msgThread;

  private volatile boolean terminated = false;

/************** ********************* C'tor *************************** *****************/

  /**
   * CThe constructor needs the target class name and method name such that the application
   * program that uses this class will pass an object via the <text>closure</text>.
   * The length "closure" will eventually be sent back to the subscriber such that the subscriber
   * knows where do the message is from.
   * <p>
   * @param targetObject  the target object or class for the <code>targetMethodName</code>
   * @param targetMethodName the method that handle the message that received by the subscriber.
   * @param timeout  listen timeout if there is no message received within the given timeout period
   */
  public GenericRvSubscriber(TibrvTransport t, TibrvQueue q,
                             AmiTraceInterface log,
                             int d,
                             String subj,
                             String targetMethodName,
                             Object targetObject,
                             Object closure,
                             int timeout)
      throws TibrvException, NoSuchMethodException {
    // Delegates to the private setup method with useSeparateThread, serialized and noAutoConfirm
    // all set to false.
    GenericRvSubscriber(t, q, log, d, subj, targetMethodName, targetObject, false, closure,
         false, timeout, false);
  }

  /**
   * The constructor needs the target class name and method name such that the application
   * program that uses this class will pass an object via the <text>closure</text>.
   * The length "closure" will eventually be sent back to the subscriber such that the subscriber
   * knows where do the message is from.
   * <p>
   * @param targetObject  the target object or class for the <code>targetMethodName</code>
   * @param targetMethodName the method that handle the message that received by the subscriber.
   * @param useSeparateThread If this parameter is TRUE, the <code>targetMethodName</code> in the target class
   *                      will be executed as an independent thread.
   * @param timeout  listen timeout if there is no message received within the given timeout period
   */
  public GenericRvSubscriber(TibrvTransport t, TibrvQueue q,
                             AmiTraceInterface log,
                             int d,
                             String subj,
                             String targetMethodName,
                             Object targetObject,
                             boolean useSeparateThread,
                             Object closure,
                             boolean serialized,
                             int timeout,
                             boolean noAutoConfirm)
      throws TibrvException, NoSuchMethodException {
    // Calls the private void method of the same name, which does all the setup.
    GenericRvSubscriber(t, q, log, d, subj, targetMethodName, targetObject, useSeparateThread,
         closure, serialized,
         timeout, noAutoConfirm);
  }

  private void GenericRvSubscriber(TibrvTransport t, TibrvQueue q,
                                   AmiTraceInterface log,
                                   int d,
                                   String subj,
                                   String methodName,
                                   Object target,
                                   boolean useSeparateThread,
                                   Object closureArg,
                                   boolean serialized,
                                   int timeout,
                                   boolean noAutoConfirm)
      throws TibrvException, NoSuchMethodException {
    // noAutoConfirm is allowed only under CM, since only a CM listener can be given explicit
    // confirmation.
    if (d == RV_CM) {
      if (! (t instanceof TibrvCmTransport))
          throw new IllegalArgumentException(
              "The transport has to be an instance of TibrvCmTransport " +
              "if the discipline is RV_CM.");
    }
    else if (noAutoConfirm)
        throw new IllegalArgumentException(
            "NoAutoConfirm can not be true unless the discipline is RV_CM.");
    if (methodName == null)
        throw new IllegalArgumentException("Method name can not be null.");
    if (target == null)
        throw new IllegalArgumentException(
            "Target object/class for the method invocation can not be null.");
    this.transport = t;
    this.queue = q;
    this.logger = log;
    this.discipline = d;
    this.subject = subj;
    this.methodName = methodName;
    this.target = target;
    this.closureArg = closureArg;
    this.useSeparateThread = useSeparateThread;
    this.serialized = serialized;
    this.timeout = timeout;
    this.noAutoConfirm = noAutoConfirm;

    Class cls;

    //
    //cls is the object of the given class that we'd use to invoke
    //"methodName" method.
    //
    if (target instanceof Class)
        cls = (Class) target;
    else cls = target.getClass();
    // The handler must be public and take exactly one RvListenCallbackData; otherwise getMethod
    // throws NoSuchMethodException.
    m = cls.getMethod(methodName, new Class[] {RvListenCallbackData.class});

    this.subject = subj;

    // The listener is created only after every field is set, because getListener() reads
    // discipline, queue, noAutoConfirm and timeout.
    listener = getListener(subj);

    // The queue and thread are created after the listener, so a message that arrives before this
    // point would reach a null msgQueue.
    if (serialized) {
      msgQueue = new Queue(10);
      msgThread = ThreadTool.fork( /*isDaemon=*/true, "serializedMsgHandler",
                                  this, null);
    }

    if (d == RV_CM)cmSubscriber.addElement(this);
  }

  /**
   * Runs on a daemon thread in serialized mode and handles queued messages one at a time, in
   * arrival order.
   */
  public void serializedMsgHandler() {
    while (!terminated) {
      //Sleep until onMsg interrupts this thread for a new queued msg
      try {
        // The long sleep is only a wait; onMsg() wakes the thread with interrupt(). A message
        // enqueued while the thread is already draining is still picked up, because the inner loop
        // runs until the queue is empty.
        Thread.sleep(999999999L);
      }
      catch (InterruptedException e) {}
      RvListenCallbackData d;
      while ( (d = (RvListenCallbackData) msgQueue.dequeue()) != null) {
        try {
          m.invoke(target, new Object[] {d});
        }
        catch (Exception e) {
          logger.log(4, "Callback method " + methodName +
                     " caused an excpetion: " + e);
        }
      }
    }
  }

  /**
   * The timeout of this subscriber.
   */
  //Implemenetation of the interface TibrvTimerCallback
  public void onTimer(TibrvTimer t) {
    // The timer fires once; it is destroyed and cleared so onMsg() does not destroy it a second
    // time.
    t.destroy();
    timer = null;
    // A null listener with a null message is the signal for a timeout.
    onMsg(null, null); //Timeout
  }

/************** ********************* onMsg *************************** *****************/

  /**
   * Callback method.
   * <p>
   * @param l    Listener that received this message, or null on timeout.
   * @param msg  The Tibco message received.
   */
  public void onMsg(TibrvListener l, TibrvMsg msg) {
    RvListenCallbackData d;
    // A timeout builds a callback object with only the closure set, and the timer is not
    // restarted.
    if (l == null && msg == null) //Means timeout
        d = new RvListenCallbackData(closureArg);
    else {
      if (discipline == RV_CM) { //CM message, extract additional infor from msg
        String sender = null;
        long seq = 0;
        // If the sender or sequence cannot be read, the handler still gets the message with a null
        // sender and sequence 0.
        try {
          sender = TibrvCmMsg.getSender(msg);
          seq = TibrvCmMsg.getSequence(msg);
        }
        catch (Exception e) {
          logger.log(4, "Unable to obtain RV CM Message sender and sequence number because of " + e);
        }
        d = new RvListenCallbackData(msg.getSendSubject(),
                                     msg.getReplySubject(), msg, sender, seq,
                                     closureArg);
      }
      else
        //Normal message
                d = new RvListenCallbackData(msg.getSendSubject(),
                                             msg.getReplySubject(), msg,
                                             closureArg);
      if (logger.isLevelOn(RvTransportUtil.sRvTraceCode)) {
        logger.log(RvTransportUtil.sRvTraceCode, "Received Msg: " + msg + "\n");
      }
      // Each message restarts the timeout window, so a timeout fires only after the given number
      // of seconds pass with no message.
      if (timeout > 0) { //Needs to re-set timer for receiving the next msg
        try {
          if (timer != null)timer.destroy();
          timer = new TibrvTimer(queue, this, timeout, this);
        }
        catch (TibrvException e) {
          logger.log(4, "Unable to set up new RV timer because of " + e);
        }
      }
    }
    if (serialized) {
      msgQueue.enqueue(d);
      msgThread.interrupt();
    }
    else
      try {
      if (useSeparateThread)ThreadTool.fork( /*isDaemon=*/true, m, target,
                                            new Object[] {d});
      else {
        m.invoke(target, new Object[] {d});
      }
    }
    catch (Exception e) {
      logger.log(4, "Application Message Handler Callback method " + methodName + " caused an Exception: " + e, e);
      //Catch the exception such that the application program has a chance to
      //recover from it.
    }
  }

  /**
   * With a null subject the field subject is used; if that is null too, a new inbox becomes this
   * subscriber's subject.
   */
  protected TibrvListener getListener(String subj)
      throws TibrvException {
    TibrvListener listener;
    String s = subj;
    if (s == null)s = this.subject;
    if (s == null) {
      s = transport.createInbox();
      this.subject = s;
    }
    if (discipline == RV_CM) {
      TibrvCmListener l = null;
      l = new TibrvCmListener(queue, this, (TibrvCmTransport) transport, s,
                              this);
      // With explicit confirm set, the application must confirm each CM message itself.
      if (noAutoConfirm)l.setExplicitConfirm();
      listener = l;
    }
    else listener = new TibrvListener(queue, this, transport, s, this);
    String  dStr = null;
    switch (discipline) {
      case RV_RV:
        dStr = " on normal RV messages";
        break;
      case RV_CM:
        dStr = " on RV CM messages";
        break;
      case RV_DQ:
        dStr = " on RV DQ messages";
        break;
    }
    if (logger.isLevelOn(RvTransportUtil.sRvTraceCode)) {
      logger.log(RvTransportUtil.sRvTraceCode, "Listening on subject " + this.subject + dStr);
    }
    if (timeout > 0) { //Needs to re-set timer for receiving the next msg
      if (timer != null)timer.destroy();
      timer = new TibrvTimer(queue, this, timeout, this);
    }
    return listener;
  }

  /**
   * Get this subscriber's subject.
   */
  public String getSubject() {
    return subject;
  }

  public Object getClosure() {
    return closureArg;
  }

  /**
   * Destroy the listener and any timer of this subscriber, and end a serialized thread.
   */
  public void terminate() {
    listener.destroy();
    if (timer != null) {
      timer.destroy();
      timer = null;
    }
    terminated = true;
    if (msgThread != null) msgThread.interrupt();
  }

  /**
   * Return a multi-lined string representation of this object.
   */
  public String toString() {
    return ObjChecker.toString(this);
  }
}
