/*
 * Subscribes to a Rendezvous subject under one of three disciplines and turns each message into an
 * RvListenCallbackData. That data is passed to a public method found by name on a target object or
 * class. Static per-subject managers let subscribers on the same subject share one listener, which
 * fans each message out to them all. Each subscriber can have a timeout timer: a message restarts
 * it, and expiry calls the target with closure-only data. Delivery runs inline, on a new thread
 * per message, or through a queue drained by one worker thread. terminate undoes registration, the
 * timer and the worker.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generic subscriber (can handle different subscription disciplines, as well as
 * a timeout feature)
 */
public class GenericRvSubscriber implements TibrvMsgCallback,
        TibrvTimerCallback
{
    public static String CNAME = GenericRvSubscriber.class.getName();

    /**
     * Turns on the Log.info traces in onTimer, onMsg, terminate, resetTimer and the managers; some
     * of them call getClosure().hashCode(), so they need a non-null closure.
     */
    public static boolean DEBUG = false;

    public static final int RV_RV = 0; // normal rv subscriber

    public static final int RV_CM = 1; // cert subscriber

    public static final int RV_DQ = 2; // workqueue subscriber

    private TibrvTransport transport = null;

    private TibrvQueue queue = null;

    private AmiTraceInterface logger;

    private int discipline = -1;

    private String subject = null;

    /**
     * Resolved in init to m, a public method taking one RvListenCallbackData, which is invoked on
     * target.
     */
    private String methodName;

    private Object target;

    /**
     * Passed in every callback data, including closure-only data on timeout.
     */
    private Object closureArg;

    /**
     * Timer interval; a value of 0 or less means no timer is created. Managers also use it to
     * order subscribers.
     */
    private int timeout = 0;

    /**
     * In non-serialized mode, each callback is started on a new thread instead of the delivering
     * one.
     */
    private boolean useSeparateThread = false;

    /**
     * Queues callbacks for one worker thread so they run one at a time in arrival order; this
     * takes precedence over useSeparateThread.
     */
    private boolean serialized = false;

    /**
     * Allowed only with RV_CM; it is applied through setExplicitConfirm when a CM listener is
     * created for this subscriber.
     */
    private boolean noAutoConfirm = false;

    private String mHandlerType = null;

    private static Vector cmSubscriber = new Vector();

    /**
     * Per-subject manager this subscriber was added to; terminate removes it from that manager.
     */
    private RvListenerMgr listenerMgr = null;

    private TibrvTimer timer = null;

    private Method m;

    private Queue msgQueue;

    private Thread msgThread;

    /**
     * When true, each timeout re-arms the timer, so the timeout is reported again and again while
     * no message arrives.
     */
    private boolean m_repeatTimeoutTimer = false;

    /**
     * Written by terminate and read by the worker loop on another thread.
     */
    private volatile boolean msgThreadStopped = false;

    /**
     * Constructor for a generic rv subscriber, on a discipline
     * 
     * @param transport
     * @param queue
     * @param logger
     * @param discipline
     * @param subject -
     *            use a temporary subject if it is null
     * @param methodName
     * @param target
     * @param closure
     * @param timeout
     * @param repeatTimeoutTimer
     * @throws TibrvException
     * @throws NoSuchMethodException
     */
    public GenericRvSubscriber(TibrvTransport transport, TibrvQueue queue,
            AmiTraceInterface logger, int discipline, String subject,
            String methodName, Object target, Object closure, int timeout,
            boolean repeatTimeoutTimer) throws TibrvException,
            NoSuchMethodException
    {
        init(transport, queue, logger, discipline, subject, methodName, target,
                false, closure, false, timeout, repeatTimeoutTimer, false);
    }

    /**
     * Constructor for a generic rv subscriber, on a discipline
     * 
     * @param transport
     * @param queue
     * @param logger
     * @param discipline
     * @param subject -
     *            use a temporary subject if it is null
     * @param methodName
     * @param target
     * @param useSeparateThread
     * @param closure
     * @param serialized
     * @param timeout
     * @param repeatTimeoutTimer
     * @param noAutoConfirm
     * @throws TibrvException
     * @throws NoSuchMethodException
     */
    public GenericRvSubscriber(TibrvTransport transport, TibrvQueue queue,
            AmiTraceInterface logger, int discipline, String subject,
            String methodName, Object target, boolean useSeparateThread,
            Object closure, boolean serialized, int timeout,
            boolean repeatTimeoutTimer, boolean noAutoConfirm)
            throws TibrvException, NoSuchMethodException
    {
        init(transport, queue, logger, discipline, subject, methodName, target,
                useSeparateThread, closure, serialized, timeout,
                repeatTimeoutTimer, noAutoConfirm);
    }

    private void init(TibrvTransport transport, TibrvQueue queue,
            AmiTraceInterface logger, int discipline, String subject,
            String methodName, Object target, boolean useSeparateThread,
            Object closureArg, boolean serialized, int timeout,
            boolean repeatTimeoutTimer, boolean noAutoConfirm)
            throws TibrvException, NoSuchMethodException
    {

        // Argument checks run before any field is set or listener is created.
        if (discipline == RV_CM) {
            if (!(transport instanceof TibrvCmTransport))
                throw new IllegalArgumentException(
                        "The transport has to be an instance of TibrvCmTransport if "
                                + "the discipline is RV_CM.");
        }
        else if (noAutoConfirm)
            throw new IllegalArgumentException(
                    "NoAutoConfirm can not be true unless "
                            + "the discipline is RV_CM.");

        if (methodName == null)
            throw new IllegalArgumentException("Method name can not be null.");

        if (target == null)
            throw new IllegalArgumentException(
                    "Target object/class for the method invocation can not be null.");

        this.transport = transport;
        this.queue = queue;
        this.logger = logger;
        this.discipline = discipline;
        this.subject = subject;
        this.methodName = methodName;
        this.target = target;
        this.closureArg = closureArg;
        this.useSeparateThread = useSeparateThread;
        this.serialized = serialized;
        this.timeout = timeout;
        this.noAutoConfirm = noAutoConfirm;
        this.m_repeatTimeoutTimer = repeatTimeoutTimer;

        Class cls;
        // A Class target lets the callback be a static method.
        if (target instanceof Class)
            cls = (Class) target;
        else
            cls = target.getClass();
        // Only public methods are found; NoSuchMethodException reaches the caller before any
        // listener is created.
        m = cls.getMethod(methodName, new Class[] { RvListenCallbackData.class });

        this.subject = subject;
        // A null subject is replaced inside getListener by a new inbox name.
        listenerMgr = getListener(subject);

        // The queue and worker exist only in serialized mode: onMsg fills the queue and
        // serializedMsgHandler drains it.
        if (serialized) {
            msgQueue = new Queue(10);
            msgThread = ThreadTool.fork(true, "serializedMsgHandler", this,
                    null);
        }

        if (discipline == RV_CM)
            cmSubscriber.addElement(this);

        // The first timer is started only when timeout is positive.
        resetTimer(timeout > 0);
    }

    public void setTransport(TibrvTransport transport)
    {
        if (discipline == RV_CM && !(transport instanceof TibrvCmTransport))
            throw new IllegalArgumentException(
                    "The transport has to be an instance of TibrvCmTransport if "
                            + "the discipline is RV_CM.");
        this.transport = transport;
    }

    public void serializedMsgHandler()
    {
        // The long sleep is only a wait. onMsg interrupts the thread after each enqueue, and an
        // interrupt that arrives while the queue is being drained makes the next sleep return at
        // once, so no item is left waiting.
        while (!msgThreadStopped) {
            try {
                Thread.sleep(999999999);
            }
            catch (InterruptedException ignore) {
            }
            RvListenCallbackData d;
            while ((d = (RvListenCallbackData) msgQueue.dequeue()) != null) {
                try {
                    // Failures are logged one message at a time, so one bad callback does not stop
                    // the loop.
                    m.invoke(target, new Object [] { d });
                }
                catch (Exception e) {
                    logger
                            .log(MsgHma.getResourceBundle(),
                                    MsgHma.APP_ID, MsgHma.MSGHMA_CALLBACK_FAILED, false, AmiTraceInterface.AMI_ERROR,
                                    new Object [] { methodName }, e);
                }
            }
        }
    }

    /**
     * This method is called when the listener times out
     */
    public void onTimer(TibrvTimer t)
    {
        if (DEBUG)
            Log.info(CNAME, MsgId.MSG_ID_81,
                    "** onTimer(): this: " + getClosure().hashCode()
                            + " timer: " + timer + "   t:" + t);

        // deliver a null message to call back function, so it knows it's a
        // timeout
        try {
            // onMsg(null, null) takes its timeout branch, which does not touch the timer.
            // Throwables are ignored so the re-arm step below still runs.
            onMsg(null, null);
        }
        catch (Throwable ignore) {
        }

        // if the repeat option is set, the timer is started again so the
        // timeout is reported again
        try {
            // With repeat off, resetTimer(false) destroys the fired timer and leaves none, so the
            // timeout is reported once until a message restarts the timer.
            resetTimer(m_repeatTimeoutTimer);
        }
        catch (Exception e) {
            logger.log(MsgHma.getResourceBundle(),
                    MsgHma.APP_ID, MsgHma.MSGHMA_RV_TIMER_FAILED, false, AmiTraceInterface.AMI_ERROR, null, e);
        }
    }

    public void onMsg(TibrvListener listener, TibrvMsg msg)
    {
        if (DEBUG)
            Log.info(CNAME, MsgId.MSG_ID_84, "** onMsg(): this: "
                    + getClosure().hashCode() + "  timeout:" + timeout
                    + "  msg:" + msg);

        GenericRvSubscriber g = this;
        RvListenCallbackData d;
        // in case of timeout, there is no sender and/or sequence number
        if (listener == null && msg == null) {
            // only provide the closure
            d = new RvListenCallbackData(g.closureArg);

        }
        else {
            // If the CM sender or sequence can't be read, the error is logged and the data carries
            // a null sender and sequence 0.
            if (g.discipline == RV_CM) {
                String sender = null;
                long seq = 0;
                try {
                    sender = TibrvCmMsg.getSender(msg);
                    seq = TibrvCmMsg.getSequence(msg);
                }
                catch (Exception e) {
                    logger
                            .log(MsgHma.getResourceBundle(),
                                    MsgHma.APP_ID, MsgHma.MSGHMA_CM_SEQ_FAILED, false, AmiTraceInterface.AMI_ERROR,
                                    null, e);
                }
                d = new RvListenCallbackData(msg.getSendSubject(), msg
                        .getReplySubject(), msg, sender, seq, g.closureArg);
            }
            else
                d = new RvListenCallbackData(msg.getSendSubject(), msg
                        .getReplySubject(), msg, g.closureArg);

            if (logger.isLevelOn(RvTransportUtil.sRvTraceCode))
                logger.log(RvTransportUtil.sRvTraceCode, "Received Msg: "
                        + msg + "\n");

            // reset timer only if it's a message
            try {
                // Each message restarts the countdown, so the timeout fires only after a full
                // timeout interval passes with no message.
                resetTimer(timeout > 0 && msg != null);
            }
            catch (TibrvException e) {
                logger.log(MsgHma.getResourceBundle(),
                        MsgHma.APP_ID, MsgHma.MSGHMA_RV_TIMER_FAILED, false, AmiTraceInterface.AMI_ERROR, null, e);
            }
        }

        /* send out the msg */
        if (g.serialized) {
            // Serialized mode ignores useSeparateThread; the interrupt wakes the worker.
            g.msgQueue.enqueue(d);
            g.msgThread.interrupt();
        }
        else {
            try {
                // Invocation failures are logged with the method name, and the message is not
                // delivered again.
                if (useSeparateThread)
                    ThreadTool.fork(true, g.m, g.target, new Object [] { d });
                else
                    g.m.invoke(g.target, new Object [] { d });
            }
            catch (Exception e) {
                logger.log(MsgHma.getResourceBundle(),
                        MsgHma.APP_ID, MsgHma.MSGHMA_CALLBACK_FAILED, true, AmiTraceInterface.AMI_ERROR,
                        new Object [] { g.methodName }, e);
            }
        }
    }

    /**
     * Resolves the subject, finds or creates the shared manager for it in the table for this
     * discipline, and adds this subscriber to that manager.
     */
    protected RvListenerMgr getListener(String subject) throws TibrvException
    {
        String subj = (subject == null) ? this.subject : subject;

        if (subj == null) {
            // The new inbox becomes this.subject, so getSubject returns a subject that other code
            // can send to.
            subj = transport.createInbox();
            this.subject = subj;
        }

        RvListenerMgr listenerMgr;

        // CM subscribers use the cmlisteners table, the others the rvlisteners table.
        if (discipline == RV_CM) {
            // A later subscriber on the same subject joins the existing manager and its single
            // Rendezvous listener.
            listenerMgr = (RvListenerMgr) cmlisteners.get(subj);
            if (listenerMgr == null) {
                listenerMgr = new CmListenerMgr(subj);
                cmlisteners.put(subj, listenerMgr);
            }

            listenerMgr.addListener(this);
        }
        else {
            listenerMgr = (RvListenerMgr) rvlisteners.get(subj);
            if (listenerMgr == null) {
                // one listener for a subject
                listenerMgr = new RvListenerMgr(subj);
                rvlisteners.put(subj, listenerMgr);
            }

            listenerMgr.addListener(this);
        }

        // The text is used only in the trace line below.
        String dStr = null;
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
        if (logger.isLevelOn(RvTransportUtil.sRvTraceCode))
            logger.log(RvTransportUtil.sRvTraceCode, "Listening on subject "
                    + this.subject + dStr);

        return listenerMgr;
    }

    public String getSubject()
    {
        return subject;
    }

    public Object getClosure()
    {
        return closureArg;
    }

    /**
     * Destroy this callback and all its resources
     */
    public void terminate()
    {
        if (DEBUG)
            Log.info(CNAME, MsgId.MSG_ID_99, "** terminate(): this: "
                    + getClosure().hashCode() + "  timeout:" + timeout);

        // remove the listener from Manager
        listenerMgr.destroy(this);

        // destroy the timer
        if (timer != null)
            timer.destroy();

        // stop the serialized worker thread
        if (msgThread != null) {
            // The flag is set before the interrupt, so the woken worker finishes draining the
            // queue and then leaves its loop.
            msgThreadStopped = true;
            msgThread.interrupt();
        }
    }

    private long lastResetTime = 0;

    /**
     * Destroys the current timer and, when asked, creates a new one on queue with this as both
     * callback and closure; it is synchronized so concurrent callers cannot both replace timer.
     */
    private synchronized void resetTimer(boolean startNewTimer)
            throws TibrvException
    {
        long now = System.currentTimeMillis();
        if (lastResetTime - now > 1000)
            return;
        lastResetTime = now;

        // Destroying first keeps at most one live timer per subscriber.
        if (timer != null)
            timer.destroy();

        timer = null;

        if (startNewTimer) {
            timer = new TibrvTimer(queue, this, timeout, this);
            if (DEBUG)
                Log.info(CNAME, MsgId.MSG_ID_87, "** resetTimer(): "
                        + "timeout:" + timeout + "  timer:"
                        + timer.hashCode());
        }
    }

    @Override
    public String toString()
    {
        return ObjChecker.toString(this);
    }

    /**
     * Static maps from subject to manager, shared by every subscriber. CM and plain managers are
     * kept apart, so the same subject can have one of each.
     */
    private static Hashtable rvlisteners = new Hashtable();

    private static Hashtable cmlisteners = new Hashtable();

    /**
     * Owns one Rendezvous listener for a subject and passes each message it receives to every
     * registered subscriber, in list order.
     */
    private static class RvListenerMgr implements TibrvMsgCallback
    {
        private Vector listeners = new Vector();

        private TibrvListener listener;

        protected String subject;

        RvListenerMgr(String subject)
        {
            this.subject = subject;
        }

        /**
         * The listener is created on the first add, with that subscriber's queue and transport,
         * and later subscribers share it. Timeout-free subscribers go to the front: adding A
         * (timeout 0), B (timeout 5) and C (timeout 0) gives the order C, A, B.
         */
        void addListener(GenericRvSubscriber callback) throws TibrvException
        {
            if (listener == null)
                listener = createListener(subject, callback);

            if (DEBUG)
                Log.info(CNAME, MsgId.MSG_ID_91, "** addListener():  "
                        + "callback:" + callback);
            if (callback.timeout == 0) {
                // subscribers without a timeout go first
                listeners.add(0, callback);
            }
            else {
                // subscribers with a timeout go last
                listeners.add(callback);
            }
        }

        public void onMsg(TibrvListener l, TibrvMsg msg)
        {
            Enumeration enumeration = listeners.elements();
            while (enumeration.hasMoreElements()) {
                GenericRvSubscriber callback = (GenericRvSubscriber) enumeration
                        .nextElement();
                callback.onMsg(l, msg);
            }
        }

        /**
         * Removing the last subscriber destroys the listener and drops this manager from its
         * table, so a later subscriber on the subject gets a new manager.
         */
        public void destroy(TibrvMsgCallback callback)
        {
            if (DEBUG)
                Log.info(CNAME, MsgId.MSG_ID_92,
                        "** remove(): listeners.size(): " + listeners.size()
                                + "          callback:" + callback);

            listeners.remove(callback);
            if (listeners.size() == 0) {
                listener.destroy();
                listener = null;
                listeners = null;
                // Calls the private destroy of this class; private methods are not overridden, so
                // CmListenerMgr's own destroy is never reached here; this one cleans the table of
                // either kind.
                destroy();
            }
        }

        TibrvListener createListener(String subject, GenericRvSubscriber callback)
                throws TibrvException
        {
            // The manager itself is both callback and closure, so onMsg fans out to the subscriber
            // list.
            return new TibrvListener(callback.queue, this, callback.transport,
                    subject, this);
        }

        private void destroy()
        {
            if (DEBUG)
                Log.info(CNAME, MsgId.MSG_ID_93, "** destroy(): "
                        + "this.subject: " + subject);
            (this instanceof CmListenerMgr ? cmlisteners : rvlisteners).remove(subject);
        }
    }

    /**
     * CM variant: creates a certified listener on the subscriber's CM transport.
     */
    private static class CmListenerMgr extends RvListenerMgr
    {
        CmListenerMgr(String subject)
        {
            super(subject);
        }

        @Override
        TibrvListener createListener(String subject, GenericRvSubscriber callback)
                throws TibrvException
        {
            TibrvCmListener l = null;
            l = new TibrvCmListener(callback.queue, this,
                    (TibrvCmTransport) callback.transport, subject, this);
            // Explicit confirmation follows the noAutoConfirm setting of the subscriber whose add
            // created the listener.
            if (callback.noAutoConfirm)
                l.setExplicitConfirm();
            return l;
        }

        private void destroy()
        {
            cmlisteners.remove(subject);
        }
    }
}
