/*
 * Connects an AMI session to TIBCO Rendezvous so that it can be discovered, receive method
 * invocations and send replies, alerts and stop notices. init must run first. It takes the queue
 * and transport from a config map or creates them, builds the message parser and builder, and
 * listens for daemon-connect advisories. announce then creates the discovery and invocation
 * listeners and publishes a cached announcement, which re_announce and the discovery callback
 * resend. invoke runs a method and replies on the request's reply subject. stop sends a stop
 * notice and tears down the listeners, the timer, any dispatcher and a self-created queue.
 */
package COM.TIBCO.hawk.ami.tibrv;

import COM.TIBCO.hawk.ami.AmiAlertType;
import COM.TIBCO.hawk.ami.AmiErrors;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodContext;
import COM.TIBCO.hawk.ami.AmiMethodContextList;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiSessionTransport;
import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTransport;

import java.util.Map;

/**
 *   AmiRvSessionTransport is the TIBCO Rendezvous implementation of
 *   AmiSessionTransport.  It is used by AmiSession to hide the details
 *   of TIBCO Hawk communication from AMI users.
 */
public class AmiRvSessionTransport
        implements AmiSessionTransport {
    /**
     * Carries every send and listener; taken from the config key "rv_transport" or created in init
     * from service, network and daemon.
     */
    private TibrvTransport m_rvTransport;
    /**
     * All listeners and the async timer deliver their callbacks on this queue; it comes from
     * "rv_queue" or is created in init when that entry is absent or invalid.
     */
    private TibrvQueue m_rvQueue;
    /**
     * Built lazily by getAnnounceMsg and then shared by announce, re_announce and the discovery
     * callback; stop clears it so the next announce rebuilds it with the new inbox subject.
     */
    private TibrvMsg m_announceMsg;
    /**
     * Non-null only when init created its own queue; stop reads this to decide whether the queue
     * is destroyed too.
     */
    private TibrvDispatcher m_dispatcher;
    private AmiRvMsgParser m_msgParser;
    private AmiRvMsgBuilder m_msgBuilder;
    private TibrvListener m_discoveryListener;
    /**
     * Listens on an inbox created in announce; that inbox subject goes into the announcement,
     * alert and stop messages so peers can address this session.
     */
    private TibrvListener m_invocationListener;
    private TibrvListener m_connectListener;
    private AmiMethodContextList m_asyncContextList;
    /**
     * Lets startTimer create at most one timer until stop clears it.
     */
    private boolean asyncTimerIsOn;
    TibrvTimer m_asyncTimer;
    private final int ASYNC_TIMER_INTERVAL = 60;

    /**
     * Set by init; nearly every method reads its trace or name, so init has to run before them.
     */
    AmiSession session;

    /**
     * The cast means any argument other than a TibrvMsg fails with ClassCastException; invoke and
     * the discovery callback send through here.
     */
    public void send(java.lang.Object msg) throws TibrvException {
        // cast into TibrvMsg
        m_rvTransport.send((com.tibco.tibrv.TibrvMsg) msg);
    }

    /**
     * The alert carries the type name, text, id and this session's inbox subject, so it reads
     * m_invocationListener and relies on announce having created it.
     */
    public void sendUnsolicitedMsg(AmiAlertType type, String text, Integer id)
    throws AmiException {
        try {
            // create new message
            TibrvMsg alertMsg =
                m_msgBuilder.newAlertMsg(type.toString(),
                                         text,
                                         id,
                                         m_invocationListener.getSubject());

            // A _LOCAL subject stays on the local Rendezvous daemon and is not forwarded to other
            // hosts.
            alertMsg.setSendSubject("_LOCAL._HAWK.AMI.INFO");

            // TIBCO Rendezvous API sending to local TIBCO Rendezvous daemon
            m_rvTransport.send(alertMsg);
        } catch (TibrvException re) {
            // Rendezvous failures reach callers only as AmiException with code AMI_RV_ERR and the
            // Rendezvous message appended.
            throw new AmiException(AmiErrors.AMI_RV_ERR,
                                   "Unable to send alert due to TIBCO Rendezvous error: " +
                                   re.getMessage());
        }
    }

    /**
     * Order matters: the stop notice needs the invocation inbox subject, so it is sent before any
     * listener is destroyed.
     */
    public void stop()
    throws AmiException {
        AmiTraceInterface trace = session.getTrace();
        // Checks for a null trace before logging at level 24.
        if ((trace != null) &&
                (trace.isLevelOn(24))) {
            trace.log(AmiTraceInterface.AMI_DEBUG,
                      "Stopping AMI RV transport.");
        }

        // The stop notice is sent only when announce created the invocation listener. A send
        // failure throws before any teardown, so every listener, the timer and the queue stay as
        // they were.
        if (m_invocationListener != null) try {
            // create new message
            TibrvMsg stopMsg = m_msgBuilder.newStopMsg(m_invocationListener.getSubject(), true);

            stopMsg.setSendSubject("_LOCAL._HAWK.AMI.STOP");

            // TIBCO Rendezvous API sending to local TIBCO Rendezvous daemon
            m_rvTransport.send(stopMsg);
        } catch (TibrvException re) {
            throw new AmiException(AmiErrors.AMI_RV_ERR,
                                   "Unable to send stop message due to TIBCO Rendezvous error: " +
                                   re.getMessage());
        }

        // destroy all TIBCO Rendezvous listener
        if (m_discoveryListener != null) {
            // Each listener is destroyed and then nulled, so a second stop or a later announce
            // sees empty fields.
            m_discoveryListener.destroy();
            m_discoveryListener = null;
        }

        if (m_invocationListener != null) {
            m_invocationListener.destroy();
            m_invocationListener = null;
        }

        if (m_connectListener != null) {
            m_connectListener.destroy();
            m_connectListener = null;
	}

        // set announce msg to null
        m_announceMsg = null;

        // destroy timer
        if (m_asyncTimer != null) {
            m_asyncTimer.destroy();
            m_asyncTimer = null;
            // Clearing the flag lets startTimer create a fresh timer after a later restart.
            asyncTimerIsOn = false;
	}

        // destroy dispatcher
        boolean ownQueue = (m_dispatcher != null);
        // ownQueue is taken before the dispatcher is nulled, because the dispatcher is the only
        // record that init created the queue.
        if (m_dispatcher != null) {
            m_dispatcher.destroy();
            m_dispatcher = null;
        }

        // destroy queue
        if (m_rvQueue != null && ownQueue) {
            // Only a queue created in init is destroyed here; a queue from the map stays.
            m_rvQueue.destroy();
            m_rvQueue = null;
        }

        // With the flag false, a later connect advisory reaching re_announce sends nothing.
        session.setAnnounced(false);
    }

    /**
      * Send out an method reply message with the returned values of a
      * method invocation request.  This function is used by the method
      * implementations:
      * <pre>
      *    AmiSession session;
      *    session.sendData(context, returnParamList);
      * </pre>
      *
      * @param context the context of the method invocation
      * @param data the AmiParameterList representing the return values
      * @exception AmiException if the reply message cannot be constructed
      *            properly or can not be sent to the other side.
      **/
    public final void sendData(AmiMethodContext context,
                               AmiParameterList data)
    throws AmiException {
        AmiTraceInterface trace = session.getTrace();
        AmiRvMsgBuilder msgBuilder = getRvMsgBuilder();
        TibrvMsg replyMsg = null;
        try {
            // send to single (AMI) caller
            replyMsg = msgBuilder.newMethodInvokeReplyMsg(context, data);

            // The reply goes to the subject taken from the original request, not to a fixed
            // subject.
            replyMsg.setSendSubject(context.getReplySubject());

            // Sends through the context's own session rather than this transport's field.
            context.getSession().send(replyMsg);
        } catch (Exception re) {
            // Any exception, including one from building the reply, becomes an AmiException that
            // names the reply subject.
            String errText = "Sending msg on subject[" + context.getReplySubject() +
                             "] failed because: " + re.getMessage();
            throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
        }
    }

    /**
      * Send out an method error reply message for a method invocation
      * request.
      *
      * @param context the context of the method invocation
      * @param error the error string indicating reasons of failure
      * @exception AmiException if the reply message cannot be constructed
      *            properly or can not be sent to the other side.
      **/
    public final void sendError(AmiMethodContext context,
                                String error)
    throws AmiException {
        AmiTraceInterface trace = session.getTrace();
        AmiRvMsgBuilder msgBuilder = getRvMsgBuilder();
        TibrvMsg replyMsg = null;
        // The error reply needs only the context id, unlike sendData, which passes the whole
        // context to the builder.
        Integer ctx = context.getContext();
        try {
            // send to single (AMI) caller
            replyMsg = msgBuilder.newMethodErrorReplyMsg(ctx, error);

            replyMsg.setSendSubject(context.getReplySubject());

            context.getSession().send(replyMsg);
        } catch (Exception re) {
            String errText = "Sending msg on subject[" + context.getReplySubject() +
                             "] failed because: " + re.getMessage();
            throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
        }
    }

    /**
      * AmiSession uses this method to re-announce itself to other TIBCO Rendezvous
      * applications for discovery purpose.  If the session has been announced,
      * this function sends out the announcement message on Rendezvous subject
      * "_LOCAL._HAWK.AMI.START".
      *
      * @exception TibrvException if an error occurs when sending the announcement
      **/
    public void re_announce()
    throws TibrvException {
        // Does nothing until announce has succeeded or after stop, so a connect advisory that
        // arrives before announcing sends no message.
        if (session.getAnnounced()) {
            // Returns the cached message when one exists and builds it only the first time.
            m_announceMsg = getAnnounceMsg();
            // The subject is set again on each resend because the discovery callback overwrites it
            // on the same shared message with a requester's reply subject.
            m_announceMsg.setSendSubject("_LOCAL._HAWK.AMI.START");
            m_rvTransport.send(m_announceMsg);

            AmiTraceInterface trace = session.getTrace();
            // Level 24 logs the whole message; otherwise the AMI_AMI level logs only the session
            // name.
            if (trace.isLevelOn(24)) {
                session.getTrace().log(AmiTraceInterface.AMI_DEBUG,
                                       Thread.currentThread().getName() +
                                       ": RE_ANNOUNCING SESSION RVMSG=" +
                                       m_announceMsg.toString());
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                session.getTrace().log(AmiTraceInterface.AMI_AMI,
                                       Thread.currentThread().getName() +
                                       ": RE_ANNOUNCING SESSION APP_NAME={" +
                                       session.getName() + "}");
            }
        }
    }

    /**
      * AmiSession uses this method to announce itself to other TIBCO Rendezvous
      * applications for discovery purpose.  This function creates the discovery
      * and invocation listeners and sends out a message on Rendezvous subject
      * "_LOCAL._HAWK.AMI.START".
      *
      * @exception AmiException if an error occurs when sending the announcement
      **/
    public void announce()
    throws AmiException {
        // Both listeners are created before the announcement is built, because getAnnounceMsg
        // reads the invocation listener's inbox subject. Discovery requests arrive on the fixed
        // subject, and invocations on the fresh inbox.
        try {
            // listen on discovery subject
            m_discoveryListener =
                new TibrvListener(m_rvQueue,
                                  new AmiDiscoveryReplyCallback(session),
                                  m_rvTransport,
                                  "_LOCAL._HAWK.AMI.DISCOVERY",
                                  null);
            // listen on invocation subject
            m_invocationListener =
                new TibrvListener(m_rvQueue,
                                  new AmiRvDataCallback(session),
                                  m_rvTransport,
                                  m_rvTransport.createInbox(),
                                  null);

            // announce itself
            m_announceMsg = getAnnounceMsg();
            // Peers listening on this subject learn the session's name, help and inbox subject.
            m_announceMsg.setSendSubject("_LOCAL._HAWK.AMI.START");

            m_rvTransport.send(m_announceMsg);

            AmiTraceInterface trace = session.getTrace();
            if (trace.isLevelOn(24)) {
                session.getTrace().log(AmiTraceInterface.AMI_DEBUG,
                                       Thread.currentThread().getName() +
                                       ": ANNOUNCING SESSION RVMSG=" +
                                       m_announceMsg.toString());
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                session.getTrace().log(AmiTraceInterface.AMI_AMI,
                                       Thread.currentThread().getName() +
                                       ": ANNOUNCING SESSION APP_NAME={" +
                                       session.getName() + "}");
            }
            // Reached only after the send succeeds, so re_announce stays inactive when announcing
            // fails.
            session.setAnnounced(true);
        } catch (TibrvException re) {
            // The failure is logged with a stack trace at level 24, or with only its message at
            // the AMI_AMI level, before being rethrown.
            AmiTraceInterface trace = session.getTrace();
            if (trace.isLevelOn(24)) {
                session.getTrace().log(AmiTraceInterface.AMI_DEBUG,
                                       Thread.currentThread().getName() +
                                       ": SESSION ANNOUNCE FAILED APP_NAME={" +
                                       session.getName() +
                                       "} EXCEPTION=",
                                       re);
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                session.getTrace().log(AmiTraceInterface.AMI_AMI,
                                       Thread.currentThread().getName() +
                                       ": SESSION ANNOUNCE FAILED APP_NAME={" +
                                       session.getName() +
                                       "} EXCEPTION={" + re.getMessage() +
                                       "}");
            }

            String errText = "Unable to send AMI announcement message. " +
                             re.getMessage();
            throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
        }
    }

    /**
       * For internal use only.
       **/
    protected AmiRvMsgBuilder getRvMsgBuilder() {
        return m_msgBuilder;
    }

    /**
       * For internal use only.
       **/
    protected AmiRvMsgParser getRvMsgParser() {
        return m_msgParser;
    }

    /**
     * Reads the config keys "rv_queue", "rv_transport", "rv_service", "rv_network" and
     * "rv_daemon". Values are cast directly, so an entry of the wrong type throws
     * ClassCastException.
     */
    public void init(AmiSession session, Map m) throws AmiException{
        this.session = session;

        AmiTraceInterface trace = session.getTrace();
        if ((trace != null) &&
                (trace.isLevelOn(24))) {
            trace.log(AmiTraceInterface.AMI_DEBUG,
                      "Initializing AMI RV transport with Config = " + m);
        }

        // A missing entry and an invalid queue are handled alike: both lead to a new queue below.
        m_rvQueue = (TibrvQueue)m.get("rv_queue");

        // if Queue is not provided or not valid, create one with its own dispatcher
        if ((m_rvQueue == null) || (!m_rvQueue.isValid()) ) {
            // A newly created queue gets its own dispatcher thread; without one, no listener or
            // timer callback on that queue would ever run. A queue from the map is assumed to be
            // dispatched by its provider.
            try {
                TibrvProxy.open();
                m_rvQueue = new TibrvQueue();
                m_dispatcher = new TibrvDispatcher("AMI RvQueue Dispatcher",m_rvQueue);
            } catch (TibrvException e) {
                if (trace.isLevelOn(24)) {
                    trace.log(AmiTraceInterface.AMI_DEBUG, e);
                }
                throw new AmiException(AmiErrors.AMI_RV_ERR,
                                       "Cannot create a TibrvQueue. " +
                                       e.getMessage());
            }
        }

        // If Transport is not provided, create one from service, network and daemon
        m_rvTransport = (TibrvTransport) m.get("rv_transport");
        // Only when no transport is supplied are the three strings read; any of them may be null,
        // which Rendezvous treats as its default.
        if (m_rvTransport == null) {
            String service = (String) m.get("rv_service");
            String network = (String) m.get("rv_network");
            String daemon  = (String) m.get("rv_daemon");
            try {
                // create TIBCO Rendezvous transport
                m_rvTransport = new TibrvRvdTransport(service, network, daemon, "LICENSE_TICKET_PLACEHOLDER");
            } catch (TibrvException e) {
                if (trace.isLevelOn(24)) {
                    trace.log(AmiTraceInterface.AMI_DEBUG, e);
                }
                throw new AmiException(AmiErrors.AMI_RV_ERR,
                                       "Failed to create TibrvRvdTransport:" +
                                       e.getMessage());
            }
        }

        m_asyncContextList = new AmiMethodContextList();

        // These resets let init run again after stop and start from a clean state.
        m_announceMsg = null;
        asyncTimerIsOn = false;
        m_asyncTimer = null;

        // The parser and builder are bound to this session; the builder backs every message this
        // class sends.
        m_msgParser = new AmiRvMsgParser(this.session);
        m_msgBuilder = new AmiRvMsgBuilder(this.session);

        // The connect listener is created here rather than in announce, so it exists from init on;
        // the daemon-connected advisory it receives makes the callback call re_announce.
        try {
            // listen on connect subject
            m_connectListener = new TibrvListener(m_rvQueue, new AmiConnectCallback(this.session),
                                                   m_rvTransport,"_RV.INFO.SYSTEM.RVD.CONNECTED", null);
        } catch (TibrvException re) {
            if (trace.isLevelOn(24)) {
                session.getTrace().log(AmiTraceInterface.AMI_DEBUG,
                                       Thread.currentThread().getName() +
                                       ": SESSION INIT FAILED APP_NAME={" +
                                       session.getName() +
                                       "} EXCEPTION=",
                                       re);
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                trace.log(AmiTraceInterface.AMI_AMI,
                                       Thread.currentThread().getName() +
                                       ": SESSION INIT FAILED APP_NAME={" +
                                       session.getName() +
                                       "} EXCEPTION={" + re.getMessage() +
                                       "}");
            }

            String errText = "Unable to create tibrv listener. " +
                             re.getMessage();
            throw new AmiException(AmiErrors.AMI_RV_ERR, errText);
        }
    }

    /**
     * The queue is returned typed as Object, so callers must cast it to TibrvQueue; after stop
     * destroys a self-created queue this is null.
     */
    public java.lang.Object getQueue(){
        return m_rvQueue;
    }

    /**
      * Starts the timer that checks async method durations, once.
      **/
    public void startTimer() {
        // The flag is set before the timer is created, so after a failed creation later calls do
        // not try again until stop clears it.
        if (!asyncTimerIsOn) {
            asyncTimerIsOn = true;
            try {
                // The timer fires every 60 seconds and the callback is given the same 60, so each
                // tick takes exactly the elapsed seconds off a context's duration.
                m_asyncTimer = new TibrvTimer(m_rvQueue, new AmiRvTimerCallback(session, 60), 60.0, null);
            } catch (AmiException e) {
                e.printStackTrace();
            } catch (TibrvException e) {
                e.printStackTrace();
            }
        }
    }

    /**
      * For internal use only.
      **/
    class AmiConnectCallback
    implements com.tibco.tibrv.TibrvMsgCallback {
        AmiSession m_ami;

        protected AmiConnectCallback(AmiSession ami) {
            m_ami = ami;
        }

        public void onMsg(TibrvListener listener,
                          TibrvMsg msg) {
            AmiTraceInterface m_trace = m_ami.getTrace();
            try {
                // Rendezvous advisories carry their name in the ADV_NAME field, and only
                // "RVD.CONNECTED" causes a resend.
                Object connectMsg = msg.get("ADV_NAME");

                // A missing or non-string field means the message is ignored.
                if ((connectMsg == null) || !(connectMsg instanceof String)) {
                    return;
                }

                if (((String) connectMsg).equals("RVD.CONNECTED")) {
                    re_announce();
                }

            } catch (TibrvException re) {
                // Failures are only logged here; nothing is rethrown from the dispatcher thread.
                if (m_trace.isLevelOn(24)) {
                    m_trace.log(AmiTraceInterface.AMI_DEBUG,
                                Thread.currentThread().getName() +
                                ": SESSION RE-ANNOUNCE FAILED APP_NAME={" +
                                m_ami.getName() +
                                "} EXCEPTION=",
                                re);
                } else if (m_trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                    m_trace.log(AmiTraceInterface.AMI_AMI,
                                Thread.currentThread().getName() +
                                ": SESSION RE-ANNOUNCE FAILED APP_NAME={" +
                                m_ami.getName() +
                                "} EXCEPTION={" + re.getMessage() +
                                "}");
                }
                String errText = "Unable to re-send AMI announcement message. " +
                                 re.getMessage();
            }
        }
    }

    /**
      * For internal use only.
      **/
    class AmiDiscoveryReplyCallback
    implements com.tibco.tibrv.TibrvMsgCallback {
        AmiSession m_ami;

        protected AmiDiscoveryReplyCallback(AmiSession ami) {
            m_ami = ami;
        }

        public void onMsg(TibrvListener listener,
                          com.tibco.tibrv.TibrvMsg msg) {
            AmiTraceInterface trace = m_ami.getTrace();
            TibrvMsg announceMsg = null;
            try {
                // This is the same cached object that announce and re_announce use; its send
                // subject is overwritten with the requester's reply subject so the reply goes only
                // to that requester.
                announceMsg = getAnnounceMsg();
                announceMsg.setSendSubject(msg.getReplySubject());
                send(announceMsg);
            } catch (TibrvException re) {
                if (trace.isLevelOn(24)) {
                    trace.log(AmiTraceInterface.AMI_DEBUG,
                              Thread.currentThread().getName() +
                              ": EXCEPTION" +
                              " AMI ERROR={m_ami.send() failed sending AMI discovery reply." +
                              "} STACK TRACE=",
                              re);
                } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                    trace.log(AmiTraceInterface.AMI_AMI,
                              Thread.currentThread().getName() +
                              ": EXCEPTION" +
                              " AMI ERROR={m_ami.send() failed sending AMI discovery reply." +
                              "} EXCEPTION={" + re.getMessage() +
                              "}");
                }
                if (announceMsg == null) {
                    return;
                }
            }

            // Level 24 logs the whole reply message; otherwise the AMI_AMI level logs only the
            // session name.
            if (trace.isLevelOn(24)) {
                trace.log(AmiTraceInterface.AMI_DEBUG,
                          Thread.currentThread().getName() +
                          ": DESCOVERY REPLY RVMSG=" +
                          announceMsg.toString());
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                trace.log(AmiTraceInterface.AMI_AMI,
                          Thread.currentThread().getName() +
                          ": DESCOVERY REPLY APP_NAME={" +
                          m_ami.getName() + "}");
            }
        }
    }

    /**
     *  checkMethodSpec
     *  parse the specification of non-async method and makes sure it's OK.
     */
    public void checkMethodSpec(AmiMethodInterface inMethod)
    throws AmiException {
        // Validation is left to the message builder, and any AmiException it throws passes
        // straight to the caller.
        m_msgBuilder.checkMethodSpec(inMethod);
    }

    /**
      * This method is invoked when Hawk AMI receives a method invocation
      * request.  In addition to calling the method's onInvoke() this method
      * gets the return parameter list and sends out the message to reply
      * to that request.
      *
      *  @param invoker the context object containing the method to invoke
      *                 and the parameters
      */
    public Object invoke(AmiMethodContext invoker) {

        // invoke always returns null; results and failures go back only as reply messages.
        AmiTraceInterface trace = session.getTrace();
        AmiMethodInterface method = null;
        AmiParameterList argList = null;
        AmiParameterList retList = null;
        TibrvMsg retMsg = null;
        Integer context = null;
        String replySubject = null;

        if (trace.isLevelOn(24)) {
    trace.log(AmiTraceInterface.AMI_DEBUG, "AmiRvSessionTransport, invoke() "+
    session.getName() + ": STARTED  ");
        }
        // Method, arguments, context id and reply subject are all read from the invocation context
        // before the method runs.
        method = invoker.getMethod();
        argList = invoker.getArguments();
        context = invoker.getContext();
        replySubject = invoker.getReplySubject();
        if (trace.isLevelOn(24)) {
            trace.log(AmiTraceInterface.AMI_DEBUG,
                      session.getName() + ": INVOKING " +
                      " METHOD={" +
                      method.getName() +
                      " (java" + method.getClass() + ")" +
                      "}" +
                      " CONTEXT={" +
                      context +
                      "}" +
                      " PARAMETERS=" +
                      invoker._getMethodMsg().toString());
        } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
            trace.log(AmiTraceInterface.AMI_AMI,
                      session.getName() + ": INVOKING " +
                      " METHOD={" +
                      method.getName() +
                      " (java" + method.getClass() + ")" +
                      "}" +
                      " CONTEXT={" +
                      context +
                      "}");
        }

        // Any exception from onInvoke, from building the reply or from sending it is turned into
        // an error reply below instead of escaping.
        try { // call method's onInvoke to get returning parameter list
            retList = method.onInvoke(argList);

            // build the return message
            retMsg = m_msgBuilder.newMethodInvokeReplyMsg(invoker, retList);

            // The reply subject comes from the request, so each caller receives its own answer.
            retMsg.setSendSubject(replySubject);

            // reply the invocation request
            send(retMsg);

        } catch (Exception caughtException) {
            if (trace.isLevelOn(24)) {
                trace.log(AmiTraceInterface.AMI_DEBUG,
                          session.getName() + ": FAILED   " +
                          " METHOD={" +
                          method.getName() +
                          "}" +
                          " CONTEXT={" +
                          context +
                          "}" +
                          " STACK TRACE=",
                          caughtException);
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                trace.log(AmiTraceInterface.AMI_AMI,
                          session.getName() + ": FAILED   " +
                          " METHOD={" +
                          method.getName() +
                          "}" +
                          " CONTEXT={" +
                          context +
                          "}" +
                          " EXCEPTION={" +
                          caughtException.getMessage() +
                          "}");
            }
            // Any exception, even one raised after a successful onInvoke, is reported to the
            // caller as an error reply.
            _userMethodErrorReply(invoker, method, context, caughtException);
            return null;
        }

        if (trace.isLevelOn(24)) {
            trace.log(AmiTraceInterface.AMI_DEBUG,
                      session.getName() + ": INVOKE SUCCESSFUL " +
                      " METHOD={" +
                      method.getName() +
                      "}" +
                      " RETURNS=" +
                      retMsg.toString());

        } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
            trace.log(AmiTraceInterface.AMI_AMI,
                      session.getName() + ": INVOKE SUCCESSFUL " +
                      " METHOD={" +
                      method.getName() +
                      "}" +
                      " CONTEXT={" +
                      context +
                      "}");
        }
        return null;
    }

    /**
      * For internal use only.
      **/
    private void _userMethodErrorReply(AmiMethodContext invoker,
                                       AmiMethodInterface method,
                                       Integer context,
                                       Exception ex) {
        // Send failures are logged rather than thrown, so invoke never fails because an error
        // reply could not be delivered.
        AmiTraceInterface trace = session.getTrace();
        AmiRvMsgBuilder msgBuilder = getRvMsgBuilder();

        try { // build the return message
            // The exception's message is passed as-is and may be null when the exception has none.
            TibrvMsg errMsg = msgBuilder.newMethodErrorReplyMsg(context, ex.getMessage());

            errMsg.setSendSubject(invoker.getReplySubject());
            if ( trace.isLevelOn( 24 ) ) {
                trace.log (AmiTraceInterface.AMI_DEBUG, " RETURNED ERROR MSG=" + errMsg);
            }
            // reply the invocation request
            invoker.getSession().send(errMsg);
        } catch (Exception re) { // catch any errors from sending back a reply
            if (trace.isLevelOn(24)) {
                trace.log(AmiTraceInterface.AMI_DEBUG,
                          session.getName() + ": EXCEPTION" +
                          " METHOD={" +
                          method.getName() +
                          "}" +
                          " CONTEXT={" +
                          context +
                          "}" +
                          " AMI ERROR={TibrvTransport.send() failed sending AMI error reply." +
                          "} STACK TRACE=",
                          re);
            } else if (trace.isLevelOn(AmiTraceInterface.AMI_AMI)) {
                trace.log(AmiTraceInterface.AMI_AMI,
                          session.getName() + ": EXCEPTION" +
                          " METHOD={" +
                          method.getName() +
                          "}" +
                          " CONTEXT={" +
                          context +
                          "}" +
                          " AMI ERROR={TibrvTransport.send() failed sending AMI error reply." +
                          "} EXCEPTION={" + re.getMessage() +
                          "}");
            }
        }
    }

    /**
     * Same steps as sendData, but exceptions propagate unwrapped and the built reply is returned
     * to the caller.
     */
    public TibrvMsg sendMessage(AmiMethodContext currContext,
                                AmiParameterList resultParamList)
    throws Exception {

        TibrvMsg replyMsg =
            m_msgBuilder.newMethodInvokeReplyMsg(currContext, resultParamList);
        replyMsg.setSendSubject(currContext.getReplySubject());

        currContext.getSession().send(replyMsg);

        return replyMsg;
    }

    /**
     * Same steps as _userMethodErrorReply, but failures are thrown to the caller instead of
     * logged.
     */
    public void sendErrorMsg(AmiMethodContext invoker, Integer context, Exception ex)
    throws Exception {
        TibrvMsg errMsg =
            m_msgBuilder.newMethodErrorReplyMsg(context, ex.getMessage());

        errMsg.setSendSubject(invoker.getReplySubject());

        // reply the invocation request
        invoker.getSession().send(errMsg);
    }

    private TibrvMsg getAnnounceMsg()
    throws TibrvException {
        // Built once and cached until stop clears it; building reads the invocation listener's
        // subject, so it must follow that listener's creation in announce.
        if (m_announceMsg == null) {
            m_announceMsg = m_msgBuilder.newAnnounceMsg(session.getName(),
                                                      session.getHelp(),
                                                      m_invocationListener.getSubject(),
                                                      "5.0.0");
        }
        return m_announceMsg;
    }
}
