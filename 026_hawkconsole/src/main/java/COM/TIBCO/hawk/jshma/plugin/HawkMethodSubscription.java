/*
 * Subscribes through a console to a microagent method and collects each result delivered to it as
 * handler. The constructor resolves the microagent and method descriptor, builds the arguments
 * from the named parameters and registers the subscription. onData turns each reply into a table
 * stamped with the time of receipt. Each table goes into a history that getHistory drains, and
 * onto the queue if one was given. Error and termination callbacks set the fields read by the
 * status getters, and destroy cancels the subscription at most once.
 */
package COM.TIBCO.hawk.jshma.plugin;

import COM.TIBCO.hawk.jshma.util.ContextControl;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.jshma.util.Queue;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A subscription to a microagent method through a console. Each result is kept in the history
 * as a table with the attribute "TimeStamp", and also put on the result queue when one is given.
 */
public class HawkMethodSubscription implements SubscriptionHandler
{
    private Subscription mSubscription;
    private MethodDescriptor mMethodDescriptor;
    private Queue mResultQueue;
    /**
     * Results not yet collected; addResult and getHistory synchronize on this list.
     */
    private ArrayList mHistory = new ArrayList();
    /**
     * Set by onError and reset to null by onErrorCleared; null while no error is pending.
     */
    private MicroAgentException mSubscriptionError = null;
    /**
     * Set by destroy or by onTermination; once it is set, destroy no longer cancels.
     */
    private boolean mTerminated = false;

    /**
     * Subscribes to the method; an interval of 0 or less subscribes to an asynchronous method,
     * any other interval polls every interval seconds.
     */
    public HawkMethodSubscription(HawkConsoleBase console, String agentName, String microAgentName,
                                  String methodName, NamedArray params, int interval, Queue resultQueue)
    throws HawkConsoleException, MicroAgentException
    {
        mResultQueue = resultQueue;
        MicroAgentID mid = console.getMicroAgentID(agentName, microAgentName);
        mMethodDescriptor = HawkConsoleBase.findMethod(console.getTIBHawkConsole().getAgentManager().describe(mid), methodName);
        // The interval is in seconds and is passed in milliseconds: 30 becomes 30000.
        MethodSubscription ms = interval > 0
            ? new MethodSubscription(methodName, HawkConsoleBase.getArguments(mMethodDescriptor, params), interval * 1000L)
            : new MethodSubscription(methodName, HawkConsoleBase.getArguments(mMethodDescriptor, params));
        // Passing this as handler routes results and status changes to onData and the callbacks
        // below.
        mSubscription = console.getTIBHawkConsole().getAgentManager().subscribe(mid, ms, this, null);
    }

    public void addResult(NamedTabularData data)
    {
        synchronized (mHistory) {
            mHistory.add(data);
        }
        if (mResultQueue != null)
            mResultQueue.enqueue(data);
    }

    public void onSubscriptionStatus(String status, MicroAgentException exception)
    {
        ContextControl.getTrace().log(8, "Subscription " + mSubscription + ": " + status
            + (exception == null ? "" : " " + exception));
    }

    /** Returns the results received since the last call and empties the history. */
    public List getHistory()
    {
        synchronized (mHistory) {
            // Copying and clearing under one lock means a result added at the same time lands
            // either in this copy or in the next one.
            List history = new ArrayList(mHistory);
            mHistory.clear();
            return history;
        }
    }

    public boolean hasSubscriptionError()
    {
        return mSubscriptionError != null;
    }

    public Object getSubscriptionError()
    {
        return mSubscriptionError;
    }

    public boolean subscriptionTerminated()
    {
        return mTerminated;
    }

    public synchronized void destroy()
    {
        if (!mTerminated) {
            mTerminated = true;
            mSubscription.cancel();
        }
    }

    //========================================
    // SubscriptionHandler
    //========================================
    public void onData(Subscription sub, MicroAgentData data)
    {
        Object value = data.getData();
        // A reply that carries an exception is treated as an error, not stored as a result.
        if (value instanceof MicroAgentException) {
            onError(sub, (MicroAgentException)value);
            return;
        }
        NamedTabularData result = HawkConsoleBase.toNamedTabularData(value, mMethodDescriptor);
        // A null reply still yields an empty table, so every delivery leaves a timestamped entry
        // in the history.
        if (result == null)
            result = new NamedTabularData();
        result.setTableAttr("TimeStamp", new Date());
        addResult(result);
    }

    public void onError(Subscription sub, MicroAgentException error)
    {
        mSubscriptionError = error;
        onSubscriptionStatus("Error", error);
    }

    public void onErrorCleared(Subscription sub)
    {
        mSubscriptionError = null;
        onSubscriptionStatus("Error cleared", null);
    }

    public void onTermination(Subscription sub, MicroAgentException reason)
    {
        // A termination reported by the subscription sets the flag, so a later destroy skips the
        // cancel.
        mTerminated = true;
        onSubscriptionStatus("Terminated", reason);
    }
}
