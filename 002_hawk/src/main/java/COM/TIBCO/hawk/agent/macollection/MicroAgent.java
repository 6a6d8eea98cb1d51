package COM.TIBCO.hawk.agent.macollection;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * MicroAgent base class, the actual MicroAgent implementation should extend
 * this class.
 * Sub-classes implements the following three method,
 * protected MicroAgentData invokeMethod(MethodInvocation) to handle synchronous
 * invocation.
 * protected void startSubscription(MethodSubscription) to handle subscription.
 * protected void stopSubscription(MethodSubscription) to handle when subscribed
 * method is no longer needed.
 */
public abstract class MicroAgent implements MAWork {

    static public String CNAME = MicroAgent.class.getName();
    static public boolean DEBUG = false;

    private boolean wasRemoved = false;
    private Hashtable allMethSubs;
    private MicroAgentDescriptor descriptor;
    private MicroAgentID maid;
    private Thread subTimerThread;
    private long _last_serviced_time;
    private boolean _running;

    private static MAThreads maThreads = null;
    private boolean usingMAThreads = AgentArgs.use_thread_pool;

    /**
     * Constructor for MicroAgent base class.
     * MicroAgentDescriptor describes the MicroAgent and provides MicroAgent
     * information.
     * MicroAgentID uniquely identifies the MicroAgent.
     *
     * @param descriptor MicroAgentDescriptor Object that describes the MicroAgent.
     * @param maid MicroAgentID.
     */
    protected MicroAgent(MicroAgentDescriptor descriptor, MicroAgentID maid) {
        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_01,
            " In MicroAgent constructor for " + maid);
        if (descriptor == null) {
            throw(new IllegalArgumentException(
                "MicroAgentDescriptor must not be null"));
        }
        if (maid == null) {
            throw(new IllegalArgumentException(
                "MicroAgentID must not be null"));
        }

        this.descriptor = descriptor;
        this.maid = maid;

        allMethSubs = new Hashtable();

        // With the thread pool, one MAThreads instance is created lazily and shared by all agents.
        // The lock is on getClass(), which is the concrete subclass, so two different subclasses
        // constructed at the same time may each see null. Without the pool, each agent gets its
        // own daemon timer thread.
        if (usingMAThreads) {
            synchronized(getClass()) {
                if (maThreads == null) {
                    maThreads = new MAThreads();
                }
            }

            maThreads.addJob(this);
        } else {
            final String threadName = "SubscriptionTimerThread_" +
                               getMicroAgentID().getName() + "_" +
                               getMicroAgentID().getChecksum();
            subTimerThread = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            // This one-second sleep matches getServiceInterval(). An interrupt
                            // only cuts the sleep short; the thread exits only once wasRemoved is
                            // set.
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {}

                        if (wasRemoved) {
                            if (DEBUG) {
                                Log.debug(CNAME, MsgId.MSG_ID_02, threadName +
                                                    " interrupted.");
                            }
                            return;
                        }

                        // Any exception from a tick is logged and swallowed, so one failing
                        // subscription cannot end the timer thread.
                        try {
                            processSubscriptions();
                        } catch (Exception e) {
                            Log.error(CNAME, MsgId.MSG_ID_07,
                                "An error while processing subscription for " +
                                "MicroAgent=" + getMicroAgentID() +
                                " Exception: " + e);
                            Log.exception(CNAME, MsgId.MSG_ID_07, e);
                        }
                    }
                }
            }, threadName);

            subTimerThread.setDaemon(true);
            subTimerThread.start();
        }
    }

    /**
     * Used to subscribe a MicroAgent for some event.
     *
     * @param id MicroAgentID of the associated MicroAgent.
     * @param s MethodSubscription
     * @param handler SubscriptionHandler
     * @param handback Handback, an arbitrary Object
     *
     * @return Subscription needed to cancel a subscription
     *
     * @throws MicroAgentException
     */
    public final Subscription subscribe(MicroAgentID id,
                                        MethodSubscription s,
                                        SubscriptionHandler handler,
                                        Object handback) throws MicroAgentException {
        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_06,
            "In MicroAgent.subscribe() MircoAgent=" + id + " MethodSubscription=" + s);
        if (wasRemoved) {
            throw(new MicroAgentException("MicroAgent was removed, " +
                getMicroAgentID()));
        }

        ClientSub cs = new ClientSub(id, s, handler, handback);

        synchronized(allMethSubs) {
            SubscriptionInfo si;
            // A MethodSubscription that equals one already in the table shares a single
            // SubscriptionInfo, so startSubscription runs once per distinct subscription, not once
            // per client. A client that joins while the subscription is in error is told at once,
            // because no new onError will arrive until the error clears and recurs.
            if ((si = (SubscriptionInfo)allMethSubs.get(s)) != null) {
                si.addClientSub(cs);
                if (si.getErrorState()) {
                    handler.onError(cs, si.getMicroAgentException());
                }
            } else {
                // need to create a new SubscriptionInfo.
                si = new SubscriptionInfo(s);
                si.addClientSub(cs);
                // The entry is put into the table only after startSubscription succeeds. If
                // startSubscription fails, nothing is stored, the ClientSub is discarded and the
                // caller gets the exception.
                try {
                    startSubscription(s);
                    allMethSubs.put(s, si);
                } catch (MicroAgentException mae) {
                    throw(new MicroAgentException(mae.getMessage()));
                }
            }
        }

        return(cs);

    }    // subscribe

    /**
     * Used to invoke a synchronously method on a MicroAgent.
     * Returns MicroAgent return data.
     *
     * @param mi A MethodInvocation Object.
     * @return MicroAgentData Object
     */
    public final MicroAgentData invoke(MethodInvocation mi) {

        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_03,
            " In MicroAgent.invoke(), Synchronous method, argument mi: " + mi);

        MicroAgentData d;

        if (wasRemoved) {
            return(new MicroAgentData(getMicroAgentID(),
                new MicroAgentException("MicroAgent was removed")));
        }

        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_04, "\t mi is a synchronous method");

        // Failures are never thrown to the caller. Throwables, including Errors, are packed into
        // the returned MicroAgentData as a MicroAgentException.
        try {
            d = invokeMethod(mi);
        } catch (Throwable t) {
            if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_05,
                "\t invokeMethod(mi) threw exception: " + t.toString() + ", " +
                "packaging it up in MicroAgentData return");
            if (t instanceof Exception) {
                try {
                    d = new MicroAgentData(getMicroAgentID(),
                    new MicroAgentException((Exception)t));
                } catch (IOException ioe) {
                    d = new MicroAgentData(getMicroAgentID(), new MicroAgentException(t.toString()));
                }
            } else {
                d = new MicroAgentData(getMicroAgentID(), new MicroAgentException(t.toString()));
            }
        }

        return(d);

    }

    /**
     * Returns MicroAgent description used by remote application.
     *
     * @return MicroAgentDescriptor
     */
    public final MicroAgentDescriptor describe() {
        return(descriptor);
    }

    /**
     * MicroAgent needs to implement this method to start providing
     * periodic data to the corresponding "Subscription".
     *
     * @param s MethodSubscription
     *
     * @throws MicroAgentException
     */
    protected abstract void startSubscription(MethodSubscription s) throws
        MicroAgentException;

    /**
     * MicroAgent needs to implement this method to stop providing
     * periodic data to the corresponding "Subscription".
     *
     * @param s MethodSubscription
     *
     * @throws MicroAgentException
     */
    protected abstract void stopSubscription(MethodSubscription s) throws
        MicroAgentException;

    /**
     * MicroAgent needs to implement this method to handle synchronous MethodInvocation
     * and also for the handling of asynchronous data using MethodSubscriptions.
     * Asynchronous data return are to asserted during the MethodSubscription invocation.
     *
     * @param mi MethodInvocation
     */
    protected abstract MicroAgentData invokeMethod(MethodInvocation mi);

    /**
     * Used by MicroAgents with asynchronous data returns.
     * Return data delivered back to the Subscription handler.
     *
     * @param s MethodSubscription
     * @param d MicroAgentData
     */
    protected final void onAsyncData(MethodSubscription s, MicroAgentData d) {
        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_06,
                    "In MicroAgent.onAsyncData() MethodSubscription=" + s + " Data=" + d);
        if (wasRemoved) {
            return;
        }

        SubscriptionInfo si;
        ClientSub cs;

        // The table is read here without taking the allMethSubs lock, so a concurrent prune may
        // race with this delivery; canceled clients are skipped.
        if ((si = (SubscriptionInfo)allMethSubs.get(s)) != null) {
            // In the error state, each live client first gets onErrorCleared and then the data, so
            // handlers always see the clear before new data.
            if (si.getErrorState()) {
                // report cleared state to all clients
                for (cs = si.list; cs != null; cs = cs.next) {
                    if (!cs.isCanceled()) {
                        cs.getSubscriptionHandler().onErrorCleared(cs);
                        cs.getSubscriptionHandler().onData(cs, d);
                    }
                }
                si.setErrorState(false);
            } else {
                // normal operation - deliver data to all clients
                for (cs = si.list; cs != null; cs = cs.next) {
                    if (!cs.isCanceled()) {
                        cs.getSubscriptionHandler().onData(cs, d);
                    }
                }
            }

            si.setTime(System.currentTimeMillis());
        } else if (!s.getMethodName().equals("_onUnsolicitedMsg")) {
            Log.warning(CNAME, MsgId.MSG_ID_07,
                    "Received data for stopped subscription " +
                    getMicroAgentID().getName() + "::+" + s);
        }
    }


    /**
     * Used by MicroAgents with asynchronous data returns.
     * Return data delivered back to the Subscription handler.
     *
     * @param s MethodSubscription
     * @param mae MicroAgentException
     */
    protected final void onAsyncErrorStatus(MethodSubscription s,
                                            MicroAgentException mae) {

        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_08,
            "In MicroAgent.onAsyncErrorStatus()");
        if (wasRemoved) {
            return;
        }

        SubscriptionInfo si;
        ClientSub cs;

        if ((si = (SubscriptionInfo)allMethSubs.get(s)) != null) {
            // Only the first error after a normal period is reported. Later errors leave the
            // stored exception unchanged, unlike the polled path, which replaces it.
            if (!si.getErrorState()) {
                // normal state - error to all client subs
                for (cs = si.list; cs != null; cs = cs.next) {
                    if (!cs.isCanceled()) {
                        cs.getSubscriptionHandler().onError(cs, mae);
                    }
                }
                si.setErrorState(true);
                si.setMicroAgentException(mae);
            } // else already in error state - do nothing
            // The time is updated on every async callback, whether data, error or OK status
            // arrives.
            si.setTime(System.currentTimeMillis());
        }

    } // onAsyncErrorStatus


    /**
     * Used by MicroAgents with asynchronous data returns.
     * Return data delivered back to the Subscription handler.
     *
     * @param s MethodSubscription
     */
    protected final void onAsyncStatusOK(MethodSubscription s) {
        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_09,
            "In MicroAgent.onAsyncStatusOK()");
        if (wasRemoved) {
            return;
        }

        SubscriptionInfo si;
        ClientSub cs;

        if ((si = (SubscriptionInfo) allMethSubs.get(s)) != null) {
            if (si.getErrorState()) {
                // alert all client subs that error state was cleared
                for (cs = si.list; cs != null; cs = cs.next) {
                    if (!cs.isCanceled()) {
                        cs.getSubscriptionHandler().onErrorCleared(cs);
                    }
                }
                si.setErrorState(false);
            } // else already in normal state
            si.setTime(System.currentTimeMillis());
        }
    } // onAsyncStatusOK

    /**
     * Runs every tick, from the shared MAThreads pool or from this agent's own timer thread. It
     * first snapshots and prunes the subscription table under the lock. Then it polls the due
     * non-async subscriptions outside the lock, so a slow invokeMethod does not block subscribe().
     */
    void processSubscriptions() {
        if (wasRemoved) {
            return;
        }

        SubscriptionInfo si[];
        synchronized(allMethSubs) {
            // create an array of SubscriptionInfo objects, will be
            // processed unsync'd
            si = new SubscriptionInfo[allMethSubs.size()];
            Enumeration e = allMethSubs.elements();
            int index = 0;
            while (e.hasMoreElements()) {
                si[index] = (SubscriptionInfo)e.nextElement();
                index++;
            }
            // Pruning happens under the lock, so a subscribe() for the same MethodSubscription
            // either joins the entry before it is dropped or creates a fresh one afterwards.
            // stopSubscription is called while the lock is held, so a subclass must not block on
            // anything that waits for subscribe().
            for (index = 0; index < si.length; index++) {
                // get rid of canceled ClientSubs
                si[index].purgeCanceled();
                if (si[index].list == null) {
                    // no more ClientSubs on this SubscriptionInfo, remove it.
                    allMethSubs.remove(si[index].getMethodSubscription());
                    // let subclass stop the subscription
                    try {
                        if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_11,
                            " Stopping subscription [" + si[index].getMethodSubscription() + "} ...");
                        stopSubscription(si[index].getMethodSubscription());
                    } catch (MicroAgentException mae) {
                        Log.error(CNAME, MsgId.MSG_ID_10,
                            "stopSubscription call failed for " +
                            getMicroAgentID().getName() + "::+" +
                            si[index].getMethodSubscription());
                    }
                }
            }
        }

        MicroAgentData data;
        long now = System.currentTimeMillis();

        for (int i = 0; i < si.length; i++) {
            // A subscription is due when at least its interval in milliseconds has passed since
            // its last setTime. For example, interval 5000 and last time 10000 make it due once
            // now is 15000 or later. Because ticks are about one second apart, the effective
            // period rounds up to the next tick.
            if ((si[i].list != null) && // only unpurged si
                (!si[i].getMethodSubscription().isAsync()) && // not async data
                ((now - si[i].getTime()) >=
                    si[i].getMethodSubscription().getInterval()) // current
            ) {

                data = null;
                MicroAgentException mae = null;
                try {
                    data = invokeMethod(si[i].getMethodSubscription());
                    // A subclass may return an Exception as the data payload instead of throwing
                    // it. Rethrowing it here routes both cases through the same error conversion
                    // below.
                    if (data.getData() instanceof Exception) {
                        if (data.getData() instanceof MicroAgentException) {
                            if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_11,
                                "\t MicroAgentException delivered in data");
                            throw((MicroAgentException)data.getData());
                        } else {
                            if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_12,
                                "\t Exception delivered in data");
                            throw((Exception)data.getData());
                        }
                    }
                } catch (Throwable t) {
                    if (t instanceof MicroAgentException) {
                        mae = (MicroAgentException)t;
                    } else if (t instanceof Exception) {
                        try {
                            mae = new MicroAgentException((Exception)t);
                        } catch (IOException ioe) {
                            mae = new MicroAgentException(t.toString());
                        }
                    } else {
                        mae = new MicroAgentException(t.toString());
                    }
                    data = null;
                }

                // Clients are told about an error only on the transition into the error state.
                // Repeated failures just replace the stored exception below, so handlers never see
                // a flood of identical onError calls.
                for (ClientSub cs = si[i].list; cs != null; cs = cs.next) {
                    if (cs.isCanceled()) {
                        continue;
                    }
                    SubscriptionHandler subh = cs.getSubscriptionHandler();
                    if (data != null) {
                        if (si[i].getErrorState()) {
                            subh.onErrorCleared(cs);
                        }
                        subh.onData(cs, data);
                    } else if (mae != null) {
                        if (!si[i].getErrorState()) {
                            subh.onError(cs, mae);
                        }
                    } else {
                        // This is only reached if invokeMethod returned null data without
                        // throwing. In that case the call to data.getData() above would already
                        // have thrown, so data or mae is always set here.
                        Log.error(CNAME, MsgId.MSG_ID_13,
                           "Inconsistent microagent state for method subscription " +
                           si[i].getMethodSubscription());
                    }
                }

                if (data != null) {
                    if (si[i].getErrorState()) {
                        si[i].setErrorState(false);
                    }
                } else if (mae != null) {
                    if (si[i].getErrorState()) {
                        si[i].setMicroAgentException(mae);
                    } else {
                        si[i].setErrorState(true);
                        si[i].setMicroAgentException(mae);
                    }
                }
                // The time is taken after the invocation, not before it, so the next interval
                // counts from when this poll finished.
                si[i].setTime(System.currentTimeMillis()); // used 'data' up above, but
                                                      // now set current
                                                      // processing time
            }
        } // for each MicroAgentSubscription
    } // processSubscriptions

    /**
     * Handles being removed.
     */
    final void wasRemoved() {
        // A second removal is logged and ignored, so clients receive onTermination at most once.
        if (wasRemoved) {
            Log.error(CNAME, MsgId.MSG_ID_14,
                "Attempt to remove MicroAgent more than once, " + getMicroAgentID());
            return;
        }

        // The flag is set before the snapshot is taken, so the guards in subscribe, invoke and the
        // async callbacks reject new work while clients are being terminated. The subscriptions
        // are not passed to stopSubscription here; removed() is the subclass hook for cleanup.
        wasRemoved = true;

        SubscriptionInfo si[];
        synchronized(allMethSubs) {
            // create an array of SubscriptionInfo objects, will be
            // processed unsync'd
            si = new SubscriptionInfo[allMethSubs.size()];
            Enumeration e = allMethSubs.elements();
            int index = 0;
            while (e.hasMoreElements()) {
                si[index] = (SubscriptionInfo)e.nextElement();
                index++;
            }
        }

        for (int i = 0; i < si.length; i++) {
            for (ClientSub cs = si[i].list; cs != null; cs = cs.next) {
                if (!cs.isCanceled()) {
                    cs.getSubscriptionHandler().onTermination(
                        cs, new MicroAgentException("MicroAgent removed"));
                }
            }
        }

        removed();
    }

    /**
     * Handles the callback when MicroAgent is removed.
     */
    protected void removed() {

    }

    /**
     * Returns the MicroAgentID.
     *
     * @return MicroAgentID
     */
    public MicroAgentID getMicroAgentID() {
        return(maid);
    }

    /**
     * Returns the MicroAgentDescriptor.
     *
     * @return MicroAgentDescriptor
     */
    public MicroAgentDescriptor getMicroAgentDescriptor() {
        return(descriptor);
    }

    public String toString() {
        return("MicroAgent: " + getMicroAgentID());
    }

    class SubscriptionInfo {
        private MethodSubscription ms;
        private boolean error;
        private MicroAgentException exception;
        private long time;
        ClientSub list;

        SubscriptionInfo(MethodSubscription ms) {
            this.ms = ms;
            error = false;
            time = System.currentTimeMillis();
            list = null;
        }

        MethodSubscription getMethodSubscription() {
            return(ms);
        }

        /**
         * Canceled head nodes are dropped first. The loop then unlinks canceled nodes after tmp
         * and advances only past nodes it keeps, so runs of adjacent canceled nodes are all
         * removed.
         */
        void purgeCanceled() {
            while ( (list != null) && (list.isCanceled()) ) {
                list = list.next;
            }
            ClientSub tmp = list;
            while ( (tmp != null) && (tmp.next != null) ) {
                if (tmp.next.isCanceled()) {
                    tmp.next = tmp.next.next;
                } else {
                    tmp = tmp.next;
                }
            }
        }

        boolean getErrorState() {
            return(error);
        }

        void setErrorState(boolean state) {
            error = state;
        }

        MicroAgentException getMicroAgentException() {
            return(exception);
        }

        void setMicroAgentException(MicroAgentException e) {
            exception = e;
        }

        long getTime() {
            return(time);
        }

        void setTime(long time) {
            this.time = time;
        }

        /**
         * New clients are pushed onto the head of the list, so delivery runs newest-first.
         */
        void addClientSub(ClientSub cs) {
            // caller synchronizes on MicroAgent's allMethSubs
            cs.next = list;
            list = cs;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("error:" + error + " ");
            sb.append("exception:" + exception + " ");
            sb.append("time:" + time + " ");
            sb.append("list:(");
            ClientSub tmp = list;
            while (tmp != null) {
                sb.append("[" + tmp.toString() + "]");
                tmp = tmp.next;
            }
            sb.append(")");

            return(sb.toString());
        }
    } // SubscriptionInfo

    class ClientSub implements Subscription {
        private MicroAgentID id;
        private MethodSubscription sub;
        private Object handback;
        private SubscriptionHandler handler;
        private boolean canceled = false;
        ClientSub next = null;

        ClientSub(MicroAgentID id, MethodSubscription sub,
            SubscriptionHandler handler, Object handback) {
            this.id = id;
            this.sub = sub;
            this.handback = handback;
            this.handler = handler;
        }

        boolean isCanceled() {
            return(canceled);
        }

        SubscriptionHandler getSubscriptionHandler() {
            return(handler);
        }

        public String toString() {
            return("MicroAgentID: " + id + " MethodSubscription: " + sub +
                " Handback: " + handback + " SubscriptionHandler: " + handler +
                " Canceled: " + canceled);
        }

        /**
         * Canceling only sets a flag. The node stays in the list until the next
         * processSubscriptions prunes it, and the subscription is stopped once no clients remain.
         */
        public void cancel() {
            canceled = true;
        }

        public MicroAgentID getMicroAgentID() {
            return(id);
        }

        public MethodSubscription getMethodSubscription() {
            return(sub);
        }

        public Object getHandback() {
            return(handback);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    //      METHODS REQUIRED BY INTERFACE MAWork


    //
    // define whether the Work object is valid to be serviced
    //
    public boolean isValid() {
        return( (!wasRemoved) );
    }

    //
    // getter/setter for the last time the Work object was serviced
    //
    public long getLastServicedTime() {
        return(_last_serviced_time);
    }

    public void setLastServicedTime(long l) {
        _last_serviced_time = l;
    }

    //
    // the minimum intervals that the work should be triggered
    //
    public long getServiceInterval() {
        // The interval is in milliseconds and matches the one-second sleep of the dedicated timer
        // thread.
        return(1000);
    }

    //
    // getter/setter to indicate whether the MAWork is currently running
    //
    public boolean isRunning() {
        return(_running);
    }

    public void setRunning(boolean r) {
        _running = r;
    }

    //
    // return true if the work has some jobs to do
    //
    public boolean requiresService() {
        // An agent with no subscriptions reports no work, so the pool can skip it.
        return(allMethSubs.size() != 0);
    }

    //
    // hint to caller on how long the work requires to be completed
    //
    public long maxTimeRequired() {
        return(0);
    }

    //
    // the work
    //
    public void work() {
        if (wasRemoved) return;

        processSubscriptions();
    }

}
