package COM.TIBCO.hawk.agent.mafactories.tibrv;

import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.agent.mafactories.AmiMsgFormatError;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AmiMicroAgent represents an AMI application to the agent. The agent
 * communicates with the AMI Application via TibrvMsgs. This class translates
 * the MicroAgent API calls from the agent to an TibrvMsg format that can be
 * sent to the AMI Appliation. Replies and notifications received by the
 * TibrvMicroAgent are passed back to interested parties through the
 * onAmiAsyncXXX methods of MicroAgent/
 */
public class AmiTibrvMicroAgent extends MicroAgent {

    static public String CNAME = AmiTibrvMicroAgent.class.getName();

    static public boolean DEBUG = false;

    // Listener closures identifying whether a message arrived on the
    // data or the control subject.
    private static final Integer ASYNC_METHOD_CONTROL = new Integer(0);

    private static final Integer ASYNC_METHOD_DATA = new Integer(1);

    private static final long MIN_QUIET_TIME = 30000; // 30 seconds

    private static final long MAX_QUIET_TIME = 60000; // 60 seconds

    private static final int ASYNC_DURATION = 900; // 15 minutes, in seconds

    // ASYNC_DURATION less 5 minutes
    private static final long ASYNC_REFRESH_INTERVAL = 600000; // 10 minutes

    // in millisecs

    private String inbox;

    private TibrvListener amdListener; // Subject to listen for

    // asynchronous methods

    private String amdListenerSubject;

    private TibrvListener amcListener; // Subject to listen for

    // asynchronous method
    // control responses

    private String amcListenerSubject;

    private Hashtable asyncDataSubscriptions; // Hashtable of
                                              // Integer(asyncSubContext) ->
                                              // AsyncMethSub

    private int uniqueContext = 1;

    private Object contextLock = new Object();

    private String amiVersion;

    private boolean mode3_0; // True if AMI version

    // is 1.0, 1.1 or 1.2
    protected Hashtable responseTimes; // Map of String (methodName) ->

    // Integer (responseTime in seconds)

    private int getNextContext() { // Threadsafe, Unique

        int tmp;
        synchronized (contextLock) {
            tmp = uniqueContext++;
        } // synchronized
        return tmp;
    }

    private MicroAgentData lastUnsolicitedData = new MicroAgentData(
            getMicroAgentID(), null);

    private Hashtable replyCheck; // Number of replies already type-checked

    // per method; from 2 on, replies are no longer type-checked.
    // key: MethodName
    // value: Integer (1 - one reply checked,

    // 2 - checking done)

    private TibrvMsg hbMsg; // AMI heartbeat request. Contains:

    // NAME=>_heartbeat, ARGUMENTS=>empty
    // message, CONTEXT=>0. Send subject is the AMI inbox.

    private long lastMsgTime = System.currentTimeMillis();

    private Object lastMsgTimeLock = new Object();

    private long getLastMsgTime() {
        long l;
        synchronized (lastMsgTimeLock) {
            l = lastMsgTime;
        }
        return l;
    }

    private void setLastMsgTime(long l) {
        synchronized (lastMsgTimeLock) {
            lastMsgTime = l;
        }
    }

    private boolean pulse = true;

    boolean hasPulse() {
        return pulse;
    }

    private boolean shutdown = false;

    private boolean isShutdown() {
        return shutdown;
    }

    private boolean removed = false;

    boolean isRemoved() {
        return removed;
    }

    TibrvTransport transport;

    /**
     * Constructor for AmiMicroAgent
     *
     * @param descriptor
     *            MicroAgentDescriptor for the AMI Application to be represented
     *            by this AmiMicroAgent
     * @param maid
     *            MicroAgentID for the AMI application
     * @param inbox
     *            Inbox String for the AMI Application
     * @param amiVersion
     *            String representing the specific version of AMI
     * @param transport
     *            TibrvTransport object that TibrvMicroAgent uses to communicate
     *            with AMI Application
     * @param dq
     *            TibrvQueue that object will use to receive TibrvMsgs from AMI
     *            application
     */
    public AmiTibrvMicroAgent(MicroAgentDescriptor descriptor, MicroAgentID maid,
            String inbox, String amiVersion, TibrvTransport transport,
            TibrvQueue dq) throws MicroAgentException, TibrvException {

        super(descriptor, maid);

        this.inbox = inbox;
        this.amiVersion = amiVersion;
        this.transport = transport;
        // A version string of 1.0, 1.1 or 1.2 selects the mode3_0 protocol. A null or any other
        // version uses the 2.x protocol, with separate data and control subjects and timed
        // refreshes.
        if ((amiVersion != null) && (amiVersion.equals("1.0")
                || amiVersion.equals("1.1") || amiVersion.equals("1.2"))) {
            mode3_0 = true;
        } else {
            mode3_0 = false;
        }

        asyncDataSubscriptions = new Hashtable();
        responseTimes = new Hashtable(5);
        replyCheck = new Hashtable(5);

        TibrvMsgCallback callback = new TibrvMsgCallback() {
            public void onMsg(TibrvListener listener, TibrvMsg msg) {
                asyncDataHandler(msg, listener.getClosure());
            } // onMsg
        }; // callback

        // Both listeners share one callback and one queue; the closure object (ASYNC_METHOD_DATA
        // or ASYNC_METHOD_CONTROL) is the only thing that tells their messages apart.
        amdListenerSubject = transport.createInbox();
        amdListener = new TibrvListener(dq, callback, transport,
                amdListenerSubject, ASYNC_METHOD_DATA);

        amcListenerSubject = transport.createInbox();
        amcListener = new TibrvListener(dq, callback, transport,
                amcListenerSubject, ASYNC_METHOD_CONTROL);

        // The heartbeat message is built once and reused; sendHbRequest only changes its reply
        // subject, so concurrent callers share this one message.
        hbMsg = new TibrvMsg();
        hbMsg.add("NAME", "_heartbeat");
        hbMsg.add("ARGUMENTS", new TibrvMsg());
        hbMsg.add("CONTEXT", 0);
        hbMsg.setSendSubject(inbox);

    }

    void sendHbRequest(String replySub) {
        try {
            hbMsg.setReplySubject(replySub);
            transport.send(sign(hbMsg));
        } catch (TibrvException te) {
            Log.error(CNAME, MsgId.MSG_ID_01, "Unable to request ami heartbeat: " + te);
        } // catch
    }

    private long lastHbRequestTime = 0;

    void checkAmi() {

        if (isShutdown()) {
            return;
        }

        long now = System.currentTimeMillis();
        long quietTime = now - getLastMsgTime(); // Time since last AMI

        // message received.
        long timeSinceHbRequest = now - lastHbRequestTime;

        // The first call only records a start time and sends a heartbeat; pulse is not touched
        // until a later call.
        if (lastHbRequestTime == 0) {
            // Haven't checked yet.

            lastHbRequestTime = now;
            // The heartbeat reply goes to the data subject. Any message that arrives, including
            // that reply, updates lastMsgTime before its CONTEXT 0 causes it to be dropped.
            sendHbRequest(amdListenerSubject);

        } else if (quietTime > MIN_QUIET_TIME) {

            // We're over the QUIET_TIME threshold. If we haven't sent a ping
            // since
            // we crossed the threshold, or MAX_QUIET_TIME has elapsed, send a
            // ping.
            // Mark ami is brain-dead if MAX_QUIET_TIME has elapsed since our
            // ping.

            if (quietTime <= timeSinceHbRequest) {
                lastHbRequestTime = now;
                sendHbRequest(amdListenerSubject);
            } else if (timeSinceHbRequest > MAX_QUIET_TIME) {
                pulse = false; // No response. Declare AMI brain dead.
            } // if

        } else {
            pulse = true; // We've heard from AMI recently

        } // if

        // Subscriptions from a 1.x AMI start with DURATION 0 and are never refreshed.
        if (mode3_0) {
            return;
        }

        // Must be version 2 or later, so also check for asynchronous
        // subscriptions
        // that need to be refreshed.

        synchronized (asyncDataSubscriptions) {

            for (Enumeration e = asyncDataSubscriptions.elements(); e
                    .hasMoreElements();) {

                AsyncMethSub ams = (AsyncMethSub) e.nextElement();

                // A subscription is refreshed once more than ASYNC_REFRESH_INTERVAL (10 minutes)
                // has passed since its last refresh. That is before the 900 second DURATION sent
                // with the start message runs out, with about 5 minutes to spare, as long as
                // checkAmi is called often enough.
                if ((now - ams.lastRefreshTime) > ASYNC_REFRESH_INTERVAL) {

                    try {
                        transport.send(sign(ams.refreshMsg));
                    } catch (TibrvException te) {
                        Log.error(CNAME, MsgId.MSG_ID_02, "Unable request ami refresh: " + te);
                    } // catch
                    // The refresh time is advanced even when the send fails, so a failing
                    // transport is retried on the next interval rather than on every check.
                    ams.lastRefreshTime = now;
                } // if

            } // for

        } // synchronized(asyncDataSubscriptions)

    } // checkAmi()

    /**
     * Basic representation of an asynchronous method subscription for AMI.
     * Contains MethodSubscription, context, and Message to be re-sent to
     * refresh the subscription once ASYNC_REFRESH_INTERVAL has elapsed.
     */

    class AsyncMethSub {

        TibrvMsg refreshMsg;

        long lastRefreshTime;

        MethodSubscription m;

        int context;

        AsyncMethSub(TibrvMsg refreshMsg, long lastRefreshTime,
                MethodSubscription m, int context) {
            this.refreshMsg = refreshMsg;
            this.lastRefreshTime = lastRefreshTime;
            this.m = m;
            this.context = context;
        }

    } // AsyncMethSub

    private void asyncDataHandler(TibrvMsg reply, Object closure) {
        // Handles incoming messages from the AMI application, asynchronous
        // method data, and asynchronous method control messages. Incoming data
        // must be received and processed in this single thread of control so
        // that
        // updates and deletes from asyncDataSubscriptions must be serialized,
        // objects from asyncDataSubscrptions are sufficiently immutable, and
        // calls back to the agent MicroAgentClient are in a single thread. That
        // MicroAgentClient may block
        // and that no locks are held during callbacks to the MicroAgentClient.

        if (isShutdown()) {
            return;
        }

        // Any message at all, even one later rejected, counts as a sign of life for checkAmi.
        setLastMsgTime(System.currentTimeMillis());

        TibrvMsg results = null; // Data returned from AMI

        // Get context for identifying subscription. Context==0 is used for
        // heartbeat.

        Integer context = null;
        try {
            context = (Integer) AmiTibrvUtils.getVal("CONTEXT", Integer.class,
                    true, reply, "AMI reply");
        } catch (TibrvException te) {
            Log.error(CNAME, MsgId.MSG_ID_03, "Unable to get CONTEXT field in AMI reply message for "
                            + getMicroAgentID() + ", " + te.toString());
            return;
        } catch (AmiMsgFormatError amfe) {
            Log.error(CNAME, MsgId.MSG_ID_04, amfe.toString());
            return;
        } // catch

        // CONTEXT 0 marks heartbeat replies and synchronous calls; subscription contexts start at
        // 1, so they never collide.
        if (context.intValue() == 0) {
            // These message types are ignored
            return;
        }

        // Is this a data message or a control message?
        // AMI 3.0 applications use different heartbeat mechanism --
        // They do not issue callbacks to _startAsyncMethod/_stopAsyncMethod.

        boolean isData;

        // In mode3_0 the subject does not tell data from control. A reply whose RETURNS holds at
        // least one field counts as data; a missing or empty RETURNS counts as control.
        if (mode3_0) { // AMI 3.0 message
            // Data is delivered in regular async method
            try {
                results = (TibrvMsg) AmiTibrvUtils.getVal("RETURNS",
                        TibrvMsg.class, false, reply, "AMI reply");
            } // try
            catch (Exception ex) {
                // Do nothing
            } // catch
            if (results == null) {
                isData = false;
            } else if (results.getNumFields() > 0) {
                isData = true;
            } else {
                isData = false;
            } // if
        } else { // AMI 2.x message
            // Data is returned in _startAsyncMethod callback;
            // control msgs are returned in _stopAsyncMethod callback
            // and _refreshAsyncTimer callback.

            if (ASYNC_METHOD_CONTROL.equals(closure)) {
                isData = false;
            } else if (ASYNC_METHOD_DATA.equals(closure)) {
                isData = true;
            } else {
                // This shouldn't happen
                Log.error(CNAME, MsgId.MSG_ID_05, "Unknown message type received for "
                                + getMicroAgentID());
                return;
            } // else
        } // if

        // For AGENT 3.0 API, isData is set to true when Reply tibrv
        // message has the Reply message. For control messages, isData is set to
        // false.
        // For AGENT 2.X API, isdata is set based on whether this is a
        // ASYNC_METHOD_DATA message.

        AsyncMethSub ams = (AsyncMethSub) asyncDataSubscriptions.get(context);

        // A control reply for an unknown context, such as one arriving after stopSubscription has
        // removed it, is dropped silently. Only unknown data is logged.
        if (ams == null) {
            if (isData) {
                Log.warning(CNAME, MsgId.MSG_ID_06,
                        "Received asynchronous data message for non-existant subscription in : "
                                + getMicroAgentID());
            }
            return;
        } // if

        // Get error status from the reply Msg
        Boolean error;
        String errorMsg; // Human readable error message
        try {
            error = (Boolean) AmiTibrvUtils.getVal("ERROR", Boolean.class,
                    true, reply, "AMI reply");
            errorMsg = (String) AmiTibrvUtils.getVal("ERROR_MSG", String.class,
                    false, reply, "AMI reply");

            results = (TibrvMsg) AmiTibrvUtils.getVal("RETURNS",
                    TibrvMsg.class, false, reply, "AMI reply");
        } catch (TibrvException te) {
            Log.error(CNAME, MsgId.MSG_ID_07, "Unable to process AMI reply message in: "
                            + getMicroAgentID() + ", " + te.toString());
            onAmiAsyncError(ams.m, new MicroAgentException(
                    "Unable to process AMI reply: " + te.toString()));
            return;
        } catch (AmiMsgFormatError amfe) {
            Log.error(CNAME, MsgId.MSG_ID_08, amfe.toString());
            onAmiAsyncError(ams.m, new MicroAgentException(amfe.toString()));
            return;
        } // catch

        MethodSubscription s = ams.m; // Get MethodSubscription from the
        // context.

        if (error) {
            onAmiAsyncError(s, new MicroAgentException((isData ? "data"
                    : "control")
                    + " error:" + errorMsg));
            // Errors on data messages keep the subscription; only control errors end it.
            if (!isData) {
                // A failed control message should always result in a stopped
                // subscription.
                asyncDataSubscriptions.remove(context);
            } // if
            return;
        } // if

        // Not an error: pass data messages up; control messages are only
        // checked for stray data.

        if (!isData) {
            // Async method control message responses are currently ignored,
            // apart from a check for a non-empty RETURNS field.
            if ((results != null) && (results.getNumFields() > 0)) {
                Log.warning(CNAME, MsgId.MSG_ID_09,
                        "Async method control msg reply contained non-empty RETURN field, "
                                + "Async method may have sent data to incorrect reply-subject");
            } // if
            return;
        } // if

        MethodDescriptor methodDescriptor = findMethodDescriptor(
                getMicroAgentDescriptor(), s.getMethodName());

        try {

            if (DEBUG) {

                Log.debug(CNAME, MsgId.MSG_ID_15, "Subscription: " + s);

                Log.debug(CNAME, MsgId.MSG_ID_16, "Reply: " + reply);

            }

            // Data is handed to the agent on the listener thread, with no lock held.
            onAmiAsyncData(s, getDataFromReply(reply, methodDescriptor));

        } // try
        catch (AmiMsgFormatError amfe) {

            Log.error(CNAME, MsgId.MSG_ID_10, getMicroAgentID() + ":" + amfe.toString());

            onAmiAsyncError(s, new MicroAgentException("AmiMsgFormatError: "
                    + amfe.getMessage()));

        } // catch
        catch (MicroAgentException mae) {

            Log.error(CNAME, MsgId.MSG_ID_11, getMicroAgentID() + ":" + mae.toString());

            onAmiAsyncError(s, mae);

        }

    } // asyncDataHandler()

    /*
     * The removed method is called after the MicroAgent has been removed from
     * the agent. This implementation kills any active asynchronous method
     * subscriptions.
     */
    public void removed() {

        // Calling this a second time has no effect; shutdown itself also returns early once it has
        // run.
        if (isRemoved()) {
            return;
        }

        shutdown();
        removed = true;
    }

    // Stops active subscriptions and destroys the listeners.
    private void shutdown() {

        if (isShutdown()) {
            return;
        } // if

        // Stop any asynchronous method subscriptions that are active.
        synchronized (asyncDataSubscriptions) {

            // A stop message is sent for every context still registered. The entries are not
            // removed, because the listeners are destroyed right afterward and no replies will be
            // processed.
            for (Enumeration e = asyncDataSubscriptions.keys(); e
                    .hasMoreElements();) {

                Integer context = (Integer) e.nextElement();

                try {

                    TibrvMsg args = new TibrvMsg();
                    args.add("REPLY_SUBJECT", amdListenerSubject);
                    args.add("CONTEXT", context);

                    TibrvMsg stopMsg = new TibrvMsg();

                    stopMsg.add("NAME", "_stopAsyncMethod");
                    stopMsg.add("CONTEXT", context);
                    stopMsg.add("ARGUMENTS", args);

                    stopMsg.setReplySubject(amcListenerSubject);
                    stopMsg.setSendSubject(inbox);

                    transport.send(sign(stopMsg));

                } // try
                catch (TibrvException rve) {

                    Log.error(CNAME, MsgId.MSG_ID_12, "Unable to stop subscription: " + rve);

                } // catch

            } // for

        } // synchronized(asyncDataSubscriptions)

        // Kill the AMDLISTENER and AMCListener so that their messages no longer
        // conflict
        // with our threads of control.
        amdListener.destroy();
        amcListener.destroy();
        // The flag is set only after both listeners are destroyed, so callbacks already queued may
        // still check isShutdown() and see false.
        shutdown = true;
    }

    /**
     * Used to subscribe to asynchronous method. Called from Agent.
     * 
     */
    protected void startSubscription(MethodSubscription s)
            throws MicroAgentException {

        MethodDescriptor methodDescriptor = findMethodDescriptor(
                getMicroAgentDescriptor(), s.getMethodName());

        // startSubscription rejects an unknown method, while stopSubscription does not check for
        // null before calling isAsync.
        if (methodDescriptor == null) {
            throw new MicroAgentException("Invalid method");
        }

        if (!methodDescriptor.isAsync()) {
            return;
        } // if

        // _onUnsolicitedMsg has no start message; its data is cached by onAmiAsyncData and
        // returned by invokeMethod.
        if (methodDescriptor.getName().equals("_onUnsolicitedMsg")) { // Unsolicited
            // Data is processed
            // specially
            return;
        } // if

        if (isShutdown()) {
            onAmiAsyncError(s, new MicroAgentException(
                    "Microagent has shutdown."));
            return;
        } // if

        // The context is taken before the message is built, so a failed send uses up a context
        // number without registering it.
        int asyncSubContext = getNextContext();

        AsyncMethSub ams;
        try {

            // Compose message that will be used to start AMI asynchronous
            // method.
            // including invocation information and information required
            // to keep it "fresh".

            TibrvMsg asyncMsg = new TibrvMsg(); // Verb message
            TibrvMsg asyncArgMsg = new TibrvMsg(); // Arguments for verb

            TibrvMsg invocationMsg = new TibrvMsg(); // Async method
            // Invocation Msg
            TibrvMsg invocationArgMsg = new TibrvMsg(); // Method
            // Arguments

            // NOTE: We could avoid some processing/data copying by doing
            // extract of agent arguments directly --.

            DataElement[] de = s.getArguments();
            if (de != null) {
                for (int i = 0; i < de.length; i++) {
                    invocationArgMsg.add(de[i].getName(), de[i].getValue());
                } // for
            } // if

            invocationMsg.add("NAME", s.getMethodName());
            invocationMsg.add("CONTEXT", asyncSubContext);
            invocationMsg.add("ARGUMENTS", invocationArgMsg);

            if (mode3_0) {
                // DURATION 0 is sent to 1.x applications, and for them checkAmi never sends
                // refreshes.
                asyncArgMsg.add("DURATION", 0);
            } else {
                asyncArgMsg.add("DURATION", ASYNC_DURATION);
            } // if
            asyncArgMsg.add("REPLY_SUBJECT", amdListenerSubject);
            asyncArgMsg.add("METHOD", invocationMsg);

            asyncMsg.add("NAME", "_startAsyncMethod");
            asyncMsg.add("CONTEXT", asyncSubContext);
            asyncMsg.add("ARGUMENTS", asyncArgMsg);

            asyncMsg.setReplySubject(amcListenerSubject);
            asyncMsg.setSendSubject(inbox);

            // The start message itself is kept and sent again as the refresh message, with the
            // same context and reply subjects.
            ams = new AsyncMethSub(asyncMsg, System.currentTimeMillis(), s,
                    asyncSubContext);

            transport.send(sign(asyncMsg));

        } catch (TibrvException te) {
            throw new MicroAgentException("Unable to start subscription: " + te);
        }

        // The subscription is registered only after a successful send. A data reply that arrives
        // before this put finds no entry and is logged as being for a non-existent subscription.
        asyncDataSubscriptions.put(new Integer(asyncSubContext), ams);

    } // startSubscription

    /**
     * Used by the AgentFactory to stop an active asynchronous method
     * subscription.
     * 
     */
    protected void stopSubscription(MethodSubscription s)
            throws MicroAgentException {

        // Make sure the subscription is still in place

        MethodDescriptor methodDescriptor = findMethodDescriptor(
                getMicroAgentDescriptor(), s.getMethodName());

        if (!methodDescriptor.isAsync()) {
            return;
        } // if

        if (methodDescriptor.getName().equals("_onUnsolicitedMsg")) { // Unsolicited
            // Data is processed
            // specially
            return;
        } // if

        if (isShutdown()) {
            onAmiAsyncError(s, new MicroAgentException(
                    "Microagent has shutdown."));
            return;
        } // if

        int context = 0;

        synchronized (asyncDataSubscriptions) {

            for (Enumeration e = asyncDataSubscriptions.elements(); e
                    .hasMoreElements();) {

                AsyncMethSub ams = (AsyncMethSub) e.nextElement();

                // A match uses MethodSubscription.equals, and the first match wins. If none is
                // found, context stays at 0, which is never a valid subscription context.
                if (s.equals(ams.m)) {
                    context = ams.context;
                    break;
                } // if

            } // for

        } // synchronized

        if (context == 0) {
            Log.warning(CNAME, MsgId.MSG_ID_13, "stopSubscription called for "
                    + " for non-existent subscription : " + s + " in "
                    + getMicroAgentID());
            return;
        }

        // Send notification only to that AMI application that is represented by
        // this
        // AMIMicroAgent.

        TibrvMsg asyncArgMsg = new TibrvMsg();
        TibrvMsg asyncMsg = new TibrvMsg();

        try {
            asyncArgMsg.add("CONTEXT", context);
            asyncArgMsg.add("REPLY_SUBJECT", amdListenerSubject);

            asyncMsg.add("NAME", "_stopAsyncMethod");
            asyncMsg.add("CONTEXT", context);
            asyncMsg.add("ARGUMENTS", asyncArgMsg);

            asyncMsg.setSendSubject(inbox);
            asyncMsg.setReplySubject(amcListenerSubject);

            transport.send(sign(asyncMsg));

        } catch (TibrvException te) {
            throw new MicroAgentException("Unable to stop subscription: " + te);
        }

        // The entry is removed right after the send, so the control reply to this stop is later
        // dropped as unknown.
        asyncDataSubscriptions.remove(new Integer(context));

    }

    /**
     * Invokes a method on the AMI application. Blocks until the response is
     * returned.
     * 
     */
    protected MicroAgentData invokeMethod(MethodInvocation mi) {

        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, In invokeMethod() for: " + mi);
        }

        if (isShutdown()) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, MicroAgent has shutdown");
            }
            return new MicroAgentData(getMicroAgentID(),
                    new MicroAgentException("Microagent has shutdown."));
        } // if

        // This should be the only non-asynchronous
        // method on the microagent that will vary at run-time between
        // versions of AMI. It is handled as a special case by returning
        // the last unsolicited data received.

        if (mi.getMethodName().equals("_onUnsolicitedMsg")) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14,
                        "AMITibRvMicroAgent, _onUnsolicitedMsg returning Last UnsolicitedData");
            }
            return lastUnsolicitedData;
        } // if

        MethodDescriptor md = findMethodDescriptor(describe(),
                mi.getMethodName());

        // Look up maximum response time associated with method

        int maxResponseTime = 0;
        // Response times are cached per method name. A descriptor value of 0, or a missing
        // descriptor, becomes the 10 second default.
        Integer mrt = (Integer) responseTimes.get(mi.getMethodName());

        if (mrt == null) {
            if (md != null) {
                maxResponseTime = md.getMaxResponseTime();

                responseTimes.put(mi.getMethodName(), new Integer(
                        maxResponseTime));

            } // if
        } else {
            maxResponseTime = mrt.intValue();
        } // if

        if (maxResponseTime == 0) {
            maxResponseTime = 10;
            responseTimes.put(mi.getMethodName(), new Integer(maxResponseTime));
        } // if

        TibrvMsg methReplyMsg = null;

        try {

            TibrvMsg arguments = new TibrvMsg();

            DataElement[] de = mi.getArguments();
            Object val = null;
            if (de != null) {

                for (int i = 0; i < de.length; i++) {

                    val = de[i].getValue();

                    // BigInteger arguments are sent as their two's-complement byte array.
                    // buildCompositeData and buildTabularData rebuild BigInteger values from byte
                    // arrays in the same way.
                    if (val instanceof java.math.BigInteger) {
                        val = ((java.math.BigInteger) val).toByteArray();
                        arguments.add(de[i].getName(), val);

                    } else {
                        arguments.add(de[i].getName(), val);
                    } // if

                } // for

            } // if

            TibrvMsg methInvocationMsg = new TibrvMsg();
            methInvocationMsg.setSendSubject(inbox);
            methInvocationMsg.add("CONTEXT", 0);
            methInvocationMsg.add("NAME", mi.getMethodName());
            methInvocationMsg.add("ARGUMENTS", arguments);

            long currrentTime = 0;
            if (DEBUG) {
                String message = "AMITibRvMicroAgent, invokeMethod()"
                        + " Making RV call with InvocationMsg: "
                        + methInvocationMsg + " MaxResponseTime: "
                        + maxResponseTime;
                Log.debug(CNAME, MsgId.MSG_ID_15, message);
                currrentTime = System.currentTimeMillis();
            }

            // maxResponseTime is in seconds, as sendRequest expects. A null return means the
            // request timed out.
            methReplyMsg = transport.sendRequest(methInvocationMsg,
                    maxResponseTime);

            if (DEBUG) {
                String message = "AMITibRvMicroAgent, invokeMethod()"
                        + " Got RV reply, TimeTaken : "
                        + (System.currentTimeMillis() - currrentTime)
                        + " millseconds" + "  ReplyMsg: " + methReplyMsg;
                Log.debug(CNAME, MsgId.MSG_ID_16, message);
            }

        } catch (TibrvException te) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, invokeMethod()"
                                + " Got exception: " + te.getMessage());
                Log.exception(CNAME, MsgId.MSG_ID_14, te);
            } // if
            return new MicroAgentData(getMicroAgentID(),
                    new MicroAgentException("Unable to invoke method: "
                            + te.toString()));
        } // catch

        if (methReplyMsg == null) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, invokeMethod()"
                        + " AMI Method Invocation timed out.");
            } // if
            return new MicroAgentData(getMicroAgentID(), new MicroAgentException(
                    "AMI Method Invocation timed out."));
        } // if

        // A successful synchronous reply also counts as a sign of life, so frequent invocations
        // keep pulse true.
        setLastMsgTime(System.currentTimeMillis()); // We've heard from AMI.

        // Process the reply

        String errorMsg; // Human readable error message

        Boolean error;

        try {
            // Do not move the following call under the IF, because it
            // as a sideeffect is validating the CONTEXT field

            error = (Boolean) AmiTibrvUtils.getVal("ERROR", Boolean.class,
                    !mi.getMethodName().equals("_heartbeat"), methReplyMsg,
                    "AMI method invocation reply");

            // The value is not used; the required read makes the call fail on a reply that has no
            // CONTEXT.
            Integer context = (Integer) AmiTibrvUtils.getVal("CONTEXT",
                    Integer.class, true, methReplyMsg,
                    "AMI method invocation reply");

            errorMsg = (String) AmiTibrvUtils.getVal("ERROR_MSG", String.class,
                    false, methReplyMsg, "AMI method invocation reply");

        } catch (TibrvException te) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, invokeMethod()"
                                + " Unable to process AMI method invocation reply:" + te.getMessage());

            } // if
            return new MicroAgentData(getMicroAgentID(),
                    new MicroAgentException(
                            "Unable to process AMI method invocation reply: "
                                    + te.toString()));
        } catch (AmiMsgFormatError amfe) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, invokeMethod()"
                        + " AMI Message format error, ErrorMessage:" + amfe.getMessage());
            } // if
            return new MicroAgentData(getMicroAgentID(), new MicroAgentException(
                    amfe.toString()));
        } // catch

        if ((error != null) && error.booleanValue()) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, invokeMethod()"
                        + " AMI application returned an error. Error msg " + errorMsg);
            } // if
            return new MicroAgentData(getMicroAgentID(), new MicroAgentException(
                    "AMI application returned error. Error msg: " + errorMsg));
        } // if

        // At this point, we know we didn't encounter an exception, the "ERROR"
        // field was false.

        try {
            return getDataFromReply(methReplyMsg, md);
        } // try
        catch (AmiMsgFormatError amfe) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, invokeMethod()"
                        + " AmiMsgFormatError: " + amfe.getMessage());
            } // if
            return new MicroAgentData(getMicroAgentID(), new MicroAgentException(
                    "AmiMsgFormatError: " + amfe.getMessage()));
        } // catch
        catch (MicroAgentException mae) {
            if (DEBUG) {
                Log.debug(CNAME, MsgId.MSG_ID_14, "AMITibRvMicroAgent, invokeMethod()"
                        + " MicroAgentException: " + mae.getMessage());
            } // if
            return new MicroAgentData(getMicroAgentID(), mae);
        } // catch

    } // invokeMethod

    // Methods to pass on asynchronous events that arrive from AMI
    // to listening parties.
    void onAmiAsyncData(MethodSubscription s, MicroAgentData d) {

        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_17, "In onAmiAsyncData for Subscription: " + s);
        }
        if (s.getMethodName().equals("_onUnsolicitedMsg")) {
            // The latest unsolicited data, or the latest error below, replaces the previous value.
            // invokeMethod returns whatever is cached at the time of the call.
            lastUnsolicitedData = d;
        }
        super.onAsyncData(s, d);

    } // onAmiAsyncData

    void onAmiAsyncError(MethodSubscription s, MicroAgentException e) {

        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_18, "In onAmiAsyncError for subscription: " + s
                    + " Microagent=" + getMicroAgentID() + " Exception: " + e.getMessage());
            Log.exception(CNAME, MsgId.MSG_ID_18, e);
        }
        if (s.getMethodName().equals("_onUnsolicitedMsg")) {
            lastUnsolicitedData = new MicroAgentData(getMicroAgentID(), e);
        }
        super.onAsyncErrorStatus(s, e);
    } // onAmiAsyncError

    void onAmiAsyncOK(MethodSubscription s) {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_19, "In onAmiAsyncOK for subscription: " + s);
        }
        super.onAsyncStatusOK(s);
    } // onAmiAsyncOK

    // The following are a set of methods used as the basis for mapping between
    // data in AMI's Tibrv-based representation and MicroAgent data structures.

    public String getInbox() {
        return inbox;
    } // getInbox()

    String getAmiVersion() {
        return amiVersion;
    } // getAmiVersion()

    /**
     * The message is returned unchanged; every outgoing message passes through here before send.
     */
    TibrvMsg sign(TibrvMsg msg) {
        return msg;
    } // sign()

    /**
     * Parse computational results from an AMI Method from TibrvMsg based format
     * to MicroAgent TabularData and CompositeData format.
     * 
     */
    private MicroAgentData getDataFromReply(TibrvMsg reply,
            MethodDescriptor methodDescriptor) throws AmiMsgFormatError,
            MicroAgentException {

        if (methodDescriptor == null) {
            return new MicroAgentData(getMicroAgentID(), null);
        } // if
        DataDescriptor rdesc = methodDescriptor.getReturnDescriptor();
        // A method that declares no return descriptor must not get a RETURNS field back. When none
        // is present, the result is data with a null value.
        if (rdesc == null) {
            try {
                if (reply.getField("RETURNS") != null) {
                    throw new AmiMsgFormatError("Method "
                            + methodDescriptor.getName()
                            + " returned data but its descriptor does not describe any returns.");
                } // if
            } catch (com.tibco.tibrv.TibrvException te) {
                throw new AmiMsgFormatError(
                        "Trying to examine method reply for method: "
                                + methodDescriptor.getName() + ", exception: "
                                + te);
            } // catch
            return new MicroAgentData(getMicroAgentID(), null);
        } // if

        // Only composite returns, including their tabular subtype, are supported.
        if (!(rdesc instanceof CompositeDataDescriptor)) {
            throw new AmiMsgFormatError("Method " + methodDescriptor.getName()
                    + " returns an unsupported type: " + rdesc);
        } // if

        CompositeDataDescriptor returnDescriptor = (CompositeDataDescriptor) rdesc;

        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_20, "Extracting data from Reply For Method: "
                            + methodDescriptor.getName());
        }
        // Type checking runs for the first two replies of each method and then stops: the count is
        // 1 after the first checked reply and 2 after the second, after which passedReplyCheck
        // stays true.
        boolean passedReplyCheck = false;
        if ((replyCheck.get(methodDescriptor.getName()) instanceof Integer)
                && ((Integer) replyCheck.get(methodDescriptor.getName()))
                        .intValue() == 2) {
            passedReplyCheck = true;
        } // if

        Vector dataVector = new Vector(4, 4);

        for (int i = 0; i < reply.getNumFields(); i++) {

            try {

                TibrvMsgField f1 = reply.getFieldByIndex(i);

                if (f1 == null) {

                    throw new AmiMsgFormatError("Null field in reply from method "
                            + methodDescriptor.getName());

                } // if

                if ((f1.name == null) || (!f1.name.equals("RETURNS"))) {
                    continue;
                } // if

                if (!(f1.data instanceof TibrvMsg)) {
                    throw new AmiMsgFormatError("Null field in reply from method "
                            + methodDescriptor.getName());
                } // if

                if (rdesc == null) {
                    throw new AmiMsgFormatError("Method "
                            + methodDescriptor.getName()
                            + " returned data but its descriptor does not describe any returns.");
                } // if

                Hashtable row = new Hashtable();

                for (int j = 0; j < ((TibrvMsg) f1.data).getNumFields(); j++) {

                    TibrvMsgField f2 = ((TibrvMsg) (f1.data))
                            .getFieldByIndex(j);
                    if ((f2 == null) || (f2.name == null)) {
                        continue;
                    } // if
                    row.put(f2.name, f2.data);

                } // for

                // If the method declared that data is tabular, make sure
                // that all of the indexes are present in the reply

                if (returnDescriptor instanceof TabularDataDescriptor) {
                    String indexes[] = ((TabularDataDescriptor) returnDescriptor)
                            .getIndexNames();
                    for (int j = 0; j < indexes.length; j++) {
                        if (!row.containsKey(indexes[j])) {
                            throw new AmiMsgFormatError("Invalid AMI Reply. INDEX "
                                    + indexes[j] + " not present in reply to "
                                    + methodDescriptor.getName());
                        } // if
                    } // for
                } // if

                dataVector.addElement(row);

            } // try
            catch (com.tibco.tibrv.TibrvException te) {
                throw new AmiMsgFormatError(
                        "Unable to extract argument descriptor from msg for method: "
                                + methodDescriptor.getName() + ", exception: "
                                + te);
            } // catch

        } // for

        Object returnData = null;

        try {

            // A reply with no RETURNS field at all gives null data rather than an error.
            if (dataVector.size() == 0) {
                returnData = null;
            } else if (returnDescriptor instanceof TabularDataDescriptor) {
                returnData = buildTabularData(
                        methodDescriptor.getName(),
                        !passedReplyCheck,
                        dataVector,
                        ((TabularDataDescriptor) returnDescriptor)
                                .getColumnNames(),
                        ((TabularDataDescriptor) returnDescriptor)
                                .getColumnTypes(),
                        ((TabularDataDescriptor) returnDescriptor)
                                .getIndexNames());

            } else {
                // For a composite return, only the first RETURNS field is used.
                if (dataVector.size() > 1) {
                    Log.error(
                            CNAME,
                            MsgId.MSG_ID_21,
                            "Method "
                                    + methodDescriptor.getName()
                                    + " returned tabular data but INDEX was not specified. "
                                    + "Ignoring all but first RETURNS field");

                } // if

                returnData = buildCompositeData(methodDescriptor.getName(),
                        !passedReplyCheck, (Hashtable) dataVector.elementAt(0),

                        returnDescriptor.getElementDescriptors());
            } // else
        } // try
        catch (IllegalArgumentException iae) {
            // An IllegalArgumentException from building the data is reported as a message format
            // error.
            throw new AmiMsgFormatError(iae.toString());
        } // catch

        // The count is only advanced after a reply has been fully built, so a reply that fails the
        // type check does not count toward the two checked replies.
        if (!passedReplyCheck) {
            if (replyCheck.get(methodDescriptor.getName()) == null) {
                replyCheck.put(methodDescriptor.getName(), new Integer(1));
            } else {
                replyCheck.put(methodDescriptor.getName(), new Integer(2));
            } // else
        } // if

        return new MicroAgentData(getMicroAgentID(), returnData);

    } // getDataFromReply

    /**
     * Convert a Hashtable to the CompositeData equivalent. Assumes all data is
     * already in Java object format, except BigIntegers, which arrive as byte
     * arrays and are reconstructed here.
     * 
     */
    private CompositeData buildCompositeData(String methName,
            boolean checkData, Hashtable h, DataDescriptor[] dd)
            throws AmiMsgFormatError {

        DataElement[] de = new DataElement[dd.length];
        for (int i = 0; i < de.length; i++) {
            String name = dd[i].getName();
            String type = dd[i].getType();

            Object obj = h.get(name);

            // Every described element must be present, whether or not checking is on; extra fields
            // in the reply are ignored.
            if (obj == null) {
                throw new AmiMsgFormatError("Method " + methName
                        + " reply doesn't contain field " + name);
            } // if

            // The cast assumes a BigInteger field arrives as a byte array. Any other type throws
            // ClassCastException, which is not caught here.
            if (type.equals("java.math.BigInteger")) {
                obj = new java.math.BigInteger((byte[]) obj);
            } // if

            try {

                // The type named in the descriptor must resolve to a class that can be loaded.
                // When checkData is false, this lookup is skipped.
                if (checkData && !Class.forName(type).isInstance(obj)) {
                    throw new AmiMsgFormatError("Method " + methName
                            + " reply field " + name + " is of type "
                            + obj.getClass() + ", expected " + type);
                } // if

            } // try
            catch (ClassNotFoundException cnfe) {
                throw new AmiMsgFormatError("Method " + methName
                        + " returns a type for which the Class cannot be found"
                        + ": " + type + ", " + cnfe);
            } // catch

            de[i] = new DataElement(name, obj);

        } // for

        return new CompositeData(de);

    } // buildCompositeData

    /**
     * Convert a Vector of Hashtables to the TabularData equivalent. Assumes all
     * data is already in Java object format, except BigIntegers, which arrive
     * as byte arrays and are reconstructed here.
     * 
     */
    private TabularData buildTabularData(String methName, boolean checkData,
            Vector dv, String[] colNames, String[] colTypes, String[] indexNames)
            throws AmiMsgFormatError {

        Object[][] data = new Object[dv.size()][colNames.length];

        Class c = null;
        for (int j = 0; j < colNames.length; j++) {

            // The column class is only loaded when checking is on; c is used only under the same
            // condition.
            if (checkData) {

                try {
                    c = Class.forName(colTypes[j]);
                } catch (ClassNotFoundException cnfe) {
                    throw new AmiMsgFormatError("Method "
                            + methName
                            + " returns a type for which the Class cannot be found: "
                            + colTypes[j] + ", " + cnfe);
                } // catch

            } // if

            for (int i = 0; i < dv.size(); i++) {

                Object obj = ((Hashtable) dv.elementAt(i)).get(colNames[j]);

                if (obj == null) {
                    throw new AmiMsgFormatError("Method " + methName
                            + " returned invalid result. Row "
                            + i + " is missing column "
                            + colNames[j]);
                } // if

                if (colTypes[j].equals("java.math.BigInteger")) {
                    obj = new java.math.BigInteger((byte[]) obj);
                } // if

                if (checkData && !c.isInstance(obj)) {
                    throw new AmiMsgFormatError("Method " + methName
                            + " returned invalid result. Row "
                            + i + " column "
                            + colNames[j] + " is " + obj + ", expected "
                            + colTypes[j]);
                } // if

                data[i][j] = obj;

            } // for

        } // for

        return new TabularData(colNames, indexNames, data);

    } // buildTabularData()

    /**
     * Find the method descriptor with the given name in a
     * MicroAgentDescriptor.
     * 
     */
    private MethodDescriptor findMethodDescriptor(MicroAgentDescriptor mad,
            String name) {

        // With no descriptor, or no method of that name, the result is null.
        if (mad == null) {
            return null;
        }

        MethodDescriptor[] all = mad.getMethodDescriptors();

        for (int i = 0; i < all.length; i++) {

            if ((all[i] != null) && all[i].getName().equals(name)) {
                return all[i];
            }
        }

        return null;
    } // findMethodDescriptor

}
