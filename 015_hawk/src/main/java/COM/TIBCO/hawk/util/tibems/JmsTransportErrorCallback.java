/*
 * Reacts to errors on a Hawk JMS transport: onError decides whether the connection is gone, and
 * recoverConnection then starts a background thread that reconnects that transport. The shared
 * transportList inherited from the base class marks transports already in recovery; a transport
 * enters it in recoverConnection and leaves it when a recovery attempt succeeds. Retry count and
 * interval come from TransportFactory, and the listener and fatal callback hear the outcome.
 */
package COM.TIBCO.hawk.util.tibems;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.tibrv.BaseTransportErrorCallBack;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvJMSTransport;
import com.tibco.tibrv.TibrvTransport;

/**
 * Handles errors on JMS transports and attempts to recover the
 * TIBCO JMS sessions.
 */
public class JmsTransportErrorCallback extends BaseTransportErrorCallBack {

    private static final String CNAME = JmsTransportErrorCallback.class.getName();
    /**
     * Processes errors on the TibrvTransport object and starts a recovery
     * when the JMS connection has been terminated.
     */
    public void onError(Object rvObject,
                        int tibrvStatus,
                        String message,
                        Throwable internal){
        // Assumes every object reported here is a TibrvHawkJMSTransport; any other transport type
        // throws ClassCastException.
        TibrvHawkJMSTransport transport = (TibrvHawkJMSTransport) rvObject;
        boolean isFatal = false;
        // A fatal status short-circuits the checks; otherwise a TibrvException is judged by the
        // transport's own checks, and any other non-null throwable only by its message text.
        if (907 == tibrvStatus)
            isFatal = true;
        else if (internal instanceof TibrvException) {
            if ( transport.isConnectionTerminated((TibrvException)internal) )
                isFatal = true;
        }
        else if (internal != null && transport.isConnectionTerminatedByException(
                (java.lang.Exception)internal) )
                isFatal = true;

        if ( isFatal ) {
            boolean recover = false;
            try {
                recover = recoverConnection((TibrvTransport)rvObject);
            }
            catch(TibrvException tve) {
            }
        }
    }

    //Check if transport is already in transportList  and if it is not in list, initialize
    //Recovery thread to recover tibems connection.
    synchronized public boolean recoverConnection(Object transportObj) throws TibrvException {
        TibrvHawkJMSTransport transport = (TibrvHawkJMSTransport) transportObj;
        // Synchronization makes the contains-then-add step atomic, so repeated errors on one
        // transport start only one recovery thread; a duplicate call just logs and returns true.
        if (transportList.contains(transport)) {
            Log.debug(CNAME, MsgId.MSG_ID_07,
                    "Transport already in recovery mode - " + transport);
            return true;
        }
        else
            transportList.add(transport);
        // The thread starts itself from its constructor, so no reference to it needs to be kept
        // here.
        new RecoverConnectionThread(transport,
                TransportFactory.getReconnectCount(), TransportFactory.getReconnectInterval());
        return true;
    }

    //Reinitializes hawk servers subscribers when tibems connection is recovered.
    private class RecoverConnectionThread extends Thread {
        TibrvJMSTransport transport;
        int retryCount;
        int retryInterval;
        boolean isStop;

        RecoverConnectionThread(TibrvTransport rvTransport, int count, int interval) {
            transport = (TibrvJMSTransport) rvTransport;
            retryCount = count;
            retryInterval = interval;
            // The fields are assigned before start, so the new thread sees the count and interval.
            start();
        }

        void setStop(boolean stop) {
            this.isStop = true;
        }

        TibrvTransport getTransport() {
            return transport;
        }

        public void run() {
            TibrvException exc = null;
            if (lsnr != null)
                lsnr.onInternalWarning("Console transport disconnected");
            onTransportDisconnected();
            // With the factory defaults of 1800 attempts and 1000 ms, this retries about once a
            // second for roughly 30 minutes; the stop flag is only checked between attempts.
            for (int i = 0; ((!isStop) && (i < retryCount)); i++) {
                synchronized (this) {
                    int time = i + 1;
                    Log.warning(CNAME, MsgId.MSG_ID_05, "Recovering connection.  Attempt " +
                            time + " of " + retryCount + "...");
                    try {
                        // Listeners are torn down before the reconnect and rebuilt after it, so on
                        // success they are bound to the new connection; a TibrvException from any
                        // of these steps counts as a failed attempt.
                        destroyListeners(transport);
                        transport.recoverConnection();
                        restoreListeners(transport);
                        Log.info(CNAME, MsgId.MSG_ID_06, "Connection restored: " + transport);
                        exc = null;
                        transportList.remove(transport);
                        break;
                    } catch (TibrvException rve) {
                        exc = rve;
                    }
                }
                try {
                    // The sleep follows every failed attempt, the last one included, while a
                    // success breaks out before reaching it.
                    Thread.sleep(retryInterval);
                } catch (Exception e) {
                }
            }
            // exc keeps the last attempt's error, so non-null means every attempt failed and the
            // fatal callback is told; otherwise the listener hears of the reconnect.
            if (exc != null) {
                if (fatalCallBack != null)
                    fatalCallBack.onUnrecoverableConnection(exc);
            } else {
                if (lsnr != null)
                    lsnr.onInternalWarning("Console transport reconnected");
                onTransportRecovered();
            }
        }
    }
}
