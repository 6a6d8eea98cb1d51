package COM.TIBCO.hawk.utilities.rv;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.utilities.misc.ObjChecker;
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
 * Generic RV Listener engine. Handles discipline
 * specific characteristics. Will pass msg to passed engines invokable object's
 * method.
 */

public class GenericRvSubscriber implements TibrvMsgCallback,
  TibrvTimerCallback
{
  public static final int RV_RV = 0;
  public static final int RV_CM = 1;
  public static final int RV_DQ = 2;
  private TibrvTransport  transport      = null;
  private TibrvQueue      queue          = null;
  private AmiTraceInterface the_logger;
  private int         discipline     = -1;
  private String          subject        = null;

  private String          methodName     = null;
  private Object      target         = null;
  private Object      closureArg     = null;
  private int         timeout        = 0;
  private boolean         useSeparateThread = false;
  private boolean         serialized        = false;
  private boolean         noAutoConfirm     = false;

  private static Vector       cmSubscriber   = new Vector();

  private TibrvListener listener = null;
  private TibrvTimer    timer    = null;

  private Method                    targetMethod        = null;
  private COM.TIBCO.hawk.utilities.misc.Queue           msgQueue = null;
  private Thread                    msgThread           = null;
  private volatile boolean          terminated          = false;
  static Class              rvListenCallbackDataClass = null; 

  /**
   * This class should only be constructed after a valid transport connection
   * has been made and a valid queue is available.
   * NOTE; The closure argument could theoretically be anything. This routine
   *       has been designed to work most easily when receiving from an AMI
   *       aggregator and as such this argument should ultimately be a valid
   *       AMI session. This argument should be externalized to have a more
   *       generic and flexible operation.
   * @param transport an instance of TibrvTransport or TibrvCmTransport
   * @param queue an instance of TibrvQueue
   * @param the_logger a ready-to-use AmiTraceInterface
   * @param discipline an integer specifying which discipline of RV to use. Valid
   *        values are RV_RV or RV_CM.
   * @param subject subject that will be listened to by this engine.
   * @param methodName name of method to invoke when message is received.
   * @param target object or class to invoke method on.
   * @param closureArg an object passed to the application which can be used by application
   *        code to distinguish between different listeners.
   * @param timeout if >0 number of seconds to wait for data on this listener before indicating a timeout to
   *        application method.
   */

  public GenericRvSubscriber(TibrvTransport       transport,
    TibrvQueue       queue,
    AmiTraceInterface the_logger,
    int          discipline,
    String           subject,
    String           methodName,
    Object       target,
    Object       closureArg,
    int              timeout)
    throws TibrvException,
    NoSuchMethodException
  {
    // The private void method of the same name holds the real setup, because a constructor cannot
    // call another constructor by its own name.
    GenericRvSubscriber(transport,
      queue,
      the_logger,
      discipline,
      subject,
      methodName,
      target,
      false,
      closureArg,
      false,
      timeout,
      false);
  }

  /**
   * This class should only be constructed after a valid transport connection
   * has been made and a valid queue is available.
   * NOTE; The closure argument could theoretically be anything. This routine
   *       has been designed to work most easily when receiving from an AMI
   *       aggregator and as such this argument should ultimately be a valid
   *       AMI session. This argument should be externalized to have a more
   *       generic and flexible operation.
   * @param transport an instance of TibrvTransport or TibrvCmTransport
   * @param queue an instance of TibrvQueue
   * @param the_logger a ready-to-use AmiTraceInterface
   * @param discipline an integer specifying which discipline of RV to use. Valid
   *        values are RV_RV or RV_CM.
   * @param subject subject that will be listened to by this engine.
   * @param methodName name of method to invoke when message is received.
   * @param target object or class to invoke method on.
   *@param useSeparateThread if true, application message handler method will be forked
   *       in another thread.
   * @param closureArg an object passed to the application which can be used by application
   *        code to distinguish between different listeners.
   *@param serialized if true the application message handler will be forked as a separate thread,
   *       but only one such thread will operate on all messages received, in a FIFO manner
   *       (first-in,first-out).
   * @param timeout if >0 number of seconds to wait for data on this listener before indicating a timeout to
   *        application method.
   *@param noAutoConfirm if true, the CM listener is set to explicit confirmation. Only allowed for RV_CM.
   */

  public GenericRvSubscriber(TibrvTransport        transport,
    TibrvQueue        queue,
    AmiTraceInterface logger,
    int           discipline,
    String            subject,
    String            methodName,
    Object        target,
    boolean           useSeparateThread,
    Object        closureArg,
    boolean           serialized,
    int               timeout,
    boolean           noAutoConfirm)
throws TibrvException,
    NoSuchMethodException
{
    GenericRvSubscriber(transport,
      queue,
      logger,
      discipline,
      subject,
      methodName,
      target,
      useSeparateThread,
      closureArg,
      serialized,
      timeout,
      noAutoConfirm);
}

/**
 * Checks come before any field is set. Then the handler method is looked up, the listener is
 * created, and the serialized thread is started if needed.
 */
private void GenericRvSubscriber(TibrvTransport        transport,
  TibrvQueue        queue,
  AmiTraceInterface logger,
  int           discipline,
  String            subject,
  String            methodName,
  Object        target,
  boolean           useSeparateThread,
  Object        closureArg,
  boolean           serialized,
  int               timeout,
  boolean           noAutoConfirm)
  throws TibrvException,
  NoSuchMethodException
{
  if (discipline == RV_CM)
  {
    if (!(transport instanceof TibrvCmTransport))
    {
      throw new IllegalArgumentException("The transport has to be an instance of "+
        "TibrvCmTransport if the discipline is RV_CM.");
    }
  }
  else
  {
    if (noAutoConfirm)
    {
      throw new IllegalArgumentException("NoAutoConfirm can not be true unless "+
        "the discipline is RV_CM.");
    }
  }

  if (methodName == null)
  {
    throw new IllegalArgumentException("Method name can not be null.");
  }

  if (target == null)
  {
    throw new IllegalArgumentException("Target object/class for the method "+
      "invocation can not be null.");
  }

  this.transport          = transport;
  this.queue              = queue;
  this.the_logger         = logger;
  this.discipline         = discipline;
  this.subject            = subject;
  this.methodName         = methodName;
  this.target             = target;
  this.closureArg         = closureArg;
  this.useSeparateThread  = useSeparateThread;
  this.serialized         = serialized;
  this.timeout            = timeout;
  this.noAutoConfirm      = noAutoConfirm;

  Class targetClass = null;

  // A Class target means the handler is looked up on that class, and its method is invoked with
  // the Class object as the target.
  if (target instanceof java.lang.Class)
  {
    targetClass = (Class)target;
  }
  else
  {
    targetClass = target.getClass();
  }

  // The handler must be public and take exactly one RvListenCallbackData parameter. Otherwise
  // getMethod throws NoSuchMethodException.
  this.targetMethod = targetClass.getMethod(methodName,
    (rvListenCallbackDataClass != null) ? rvListenCallbackDataClass
      : (rvListenCallbackDataClass = classForName("COM.TIBCO.hawk.utilities.rv.RvListenCallbackData")) );

  // The listener is created only after all fields are set, because getListener reads the
  // discipline, queue, transport, timeout and noAutoConfirm flag.
  this.subject        = subject;
  this.listener       = getListener(subject);

  // A single worker thread is started here. onMsg places messages in this queue and wakes the
  // thread, which handles them in FIFO order.
  if (serialized)
  {
    msgQueue = new COM.TIBCO.hawk.utilities.misc.Queue(10);
    msgThread = ThreadTool.fork(true, "serializedMsgHandler", this, null);
  }

  // Subscribers are kept in a static list and never removed.
  if (discipline == RV_CM)
  {
    cmSubscriber.addElement(this);
  }
}

/**
 * Internally used by object to invoke handlers for messages when 'serialized'
 * has been selected. Users should not invoke this.
 */

public void serializedMsgHandler()
{
  RvListenCallbackData callbackData = null;
  // The thread sleeps until onMsg interrupts it, then handles every queued item. An item queued
  // just after the queue runs empty waits for the next interrupt.
  while(!terminated)
  {
    try
    {
      Thread.sleep(999999999);
    }
    catch(InterruptedException e)
    {}

      while((callbackData = (RvListenCallbackData)msgQueue.dequeue()) != null)
      {
        try
        {
          // An exception from one handler call is logged at level 4, and the loop goes on to the
          // next queued item.
          targetMethod.invoke(target,new Object[] { callbackData });
        }
        catch(Exception e)
        {
          the_logger.log(4,
            "Callback method " + methodName + " caused " +
            "an excpetion: " + e);
        }
      }
    }
}
/**
 * Callback for timer events
 */

public void onTimer(TibrvTimer timer)
{
    // The timer fires only once, so it is destroyed and cleared here. onMsg(null, null) then sends
    // a timeout callback to the handler.
    timer.destroy();
    this.timer = null;
    onMsg(null, null);
}

/**
 * Callback for message onMsg(). Looks for the correct way to handle the message
 * based on the current engines discipline.
 */

public void onMsg(TibrvListener listener, TibrvMsg msg)
{
  RvListenCallbackData callbackArg;
  // A null listener together with a null msg is the timeout signal sent by onTimer.
  if ( (listener == null) && (msg == null) )
  {
        callbackArg = new RvListenCallbackData(this.closureArg);
  }
  else
  {
    if (this.discipline == RV_CM)
    {
      String listeningSubject = null;
      long sequence = 0;
      try
      {
        // If the sender and sequence cannot be read, the error is logged, and the callback still
        // goes out with a null sender and sequence 0.
        listeningSubject = TibrvCmMsg.getSender(msg);
        sequence = TibrvCmMsg.getSequence(msg);
      }
      catch (Exception e)
      {
        the_logger.log(4, "Unable to obtain RV CM Message sender "+
          "and sequence number because of " + e);
      }

      callbackArg = new RvListenCallbackData(msg.getSendSubject(),
        msg.getReplySubject(), msg, listeningSubject, sequence, this.closureArg);
    }
    else
    {
      callbackArg = new RvListenCallbackData(msg.getSendSubject(),
        msg.getReplySubject(), msg, this.closureArg);
    }

    if (the_logger.isLevelOn(RvTransportUtil.sRvTraceCode))
    {
      the_logger.log(RvTransportUtil.sRvTraceCode,"Received Msg: "+ msg + "\n");
    }
    // Each received message restarts the timeout timer. The handler therefore sees a timeout only
    // after `timeout` seconds with no message.
    if(timeout > 0)
    {
      try
      {
        if(timer != null)
        {
          timer.destroy();
        }
        timer = new TibrvTimer(queue, this, timeout, this);
      }
      catch(TibrvException e)
      {
        the_logger.log(4,
          "Unable to set up new RV timer because of " + e);
      }
    }
  }
  // Handler exceptions are caught and logged at level 4 so they do not leave this callback.
  if (serialized)
  {
    msgQueue.enqueue(callbackArg);
    msgThread.interrupt();
  }
  else
  {
    try
    {
      if (useSeparateThread)
      {
        ThreadTool.fork(true,
          targetMethod,
          target,
          new Object[] { callbackArg });
      }
      else
      {
        targetMethod.invoke(target,
          new Object[] { callbackArg });
      }
    }
    catch (Exception e)
    {
      the_logger.log(4,
        "Application Message Handler Callback method " + methodName + " caused " +
        "an Exception: " + e, e);
    }
  }
}

/**
 * Returns a listener object based on the discipline.
 * @param subjectString subject to listen on; if null, the engine's subject or a new inbox is used.
 */

protected TibrvListener getListener(String subjectString)
  throws TibrvException
{
  String subjectObtained = subjectString;
  // Subject precedence is the argument, then the engine's subject, then a new inbox. The inbox
  // name is stored as the engine's subject.
  if (subjectObtained == null )
    subjectObtained = this.subject;
  if (subjectObtained == null)   {
    subjectObtained = this.transport.createInbox();
    this.subject = subjectObtained;
  }

  TibrvListener newListener = null;

  if (discipline == RV_CM)
  {
      TibrvCmListener cmListener =
        new TibrvCmListener (queue,this,(TibrvCmTransport)transport,
        subjectObtained, this);
      // With explicit confirmation, the application must confirm each CM message itself.
      if (noAutoConfirm)
      {
        cmListener.setExplicitConfirm();
      }
      newListener = cmListener;
  }
  else
  {
    newListener = new TibrvListener(queue,this,transport,
      subjectObtained,this);
  }

  String disciplineDescription = null;

  switch (discipline)
  {
    case RV_RV:
      disciplineDescription = " on normal RV messages";
      break;

    case RV_CM:
      disciplineDescription = " on RV CM messages";
      break;

    case RV_DQ:
      disciplineDescription = " on RV DQ messages";
      break;
  }

  if (the_logger.isLevelOn(RvTransportUtil.sRvTraceCode))
  {
    the_logger.log(RvTransportUtil.sRvTraceCode,
      "Listening on subject " + subject + disciplineDescription);
  }

  // This starts the first timeout timer. Any earlier timer is destroyed first so that only one is
  // active.
  if(timeout > 0)
  {
    if(timer != null)
    {
      timer.destroy();
    }
    timer = new TibrvTimer(queue, this, timeout, this);
  }

  return(newListener);
}
/**
 * @return the subject the engine is using.
 */

public String getSubject()
{
     return this.subject;
}
/**
 * @return the Object used as the closure for this transport.
 */

public Object getClosure()
{
     return this.closureArg;
}
/**
 * Destroy the listener.
 */

public void terminate()
{
  // The listener and any timer are destroyed, and a serialized thread is told to end.
  listener.destroy();
  if (timer != null)
  {
    timer.destroy();
    timer = null;
  }
  terminated = true;
  if (msgThread != null)
  {
    msgThread.interrupt();
  }
}

/**
*Overriden toString()
*@returns a String representation of this instance.
*/

public String toString()
{
     return(ObjChecker.toString(this));
}

/**
 * A missing class is turned into NoClassDefFoundError, an Error, so callers do not have to handle
 * a checked exception.
 */
static Class classForName(String arg)
  {
    try
    {
      return(Class.forName(arg));
    }
    catch(ClassNotFoundException e)
    {
      throw(new NoClassDefFoundError(e.getMessage()));
    }
  }
}
